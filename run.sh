#!/usr/bin/env bash
# "bash run.sh test" runs the tests, "bash run.sh server" the server, each on its database, with
# MariaDB installed and started where it is missing and the registry stand-in of stubs/.
set -eu
cd "$(dirname "$0")"
case "${1:-}" in
    test) db=billing_test ;;
    server) db=billing ;;
    *) echo "bash run.sh test|server"; exit 2 ;;
esac
command -v mariadb >/dev/null || { apt-get update -q && apt-get install -y -q mariadb-server; }
mariadb -u root -e 'SELECT 1' >/dev/null 2>&1 || service mariadb start
[ "$db" = billing ] || mariadb -u root -e "DROP DATABASE IF EXISTS $db"
mariadb -u root -e "USE $db" 2>/dev/null || mariadb -u root -e "CREATE DATABASE $db CHARACTER SET utf8mb4; USE $db;
    SOURCE db/schema.sql; CREATE USER IF NOT EXISTS billing@localhost IDENTIFIED BY 'billing'; GRANT ALL ON $db.* TO billing@localhost"
python3 stubs/registry_stub.py 8091 &
trap "kill $!" EXIT
if [ "$db" = billing ]; then
    mvn -q -B compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath
    java -cp "target/classes:$(cat target/classpath)" ru.seltevo.bgbilling.server.Server
else
    mvn -B test
fi
