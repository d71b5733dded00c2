/*
 * The settings of the file that system property "setup" names, and the connection pool.
 */
package ru.seltevo.bgbilling.server.util;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.mariadb.jdbc.MariaDbPoolDataSource;

import ru.seltevo.bgbilling.kernel.server.bean.enums.KernelSetupKeys;

/**
 * Keeps one process-wide instance that loads a properties file and opens a MariaDB connection pool
 * from its db.url setting. getSetup creates the instance on first use, with setup.properties in
 * the working directory as the default file, so the system property must be set before that first
 * call.
 */
public class Setup {
    private static Setup setup;

    private final Properties properties = new Properties();
    private final MariaDbPoolDataSource dataSource;

    private Setup(Path file) throws IOException, SQLException {
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        }
        dataSource = new MariaDbPoolDataSource(get("db.url", ""));
    }

    public static synchronized Setup getSetup() {
        if (setup == null) {
            try {
                // A failed load leaves setup null, so the next call tries again.
                setup = new Setup(Path.of(System.getProperty("setup", "setup.properties")));
            } catch (IOException | SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return setup;
    }

    public String get(String key, String def) {
        // Properties.getProperty returns only String values, so a key stored through putObject
        // with another type reads as def.
        return key == null ? def : properties.getProperty(key, def);
    }

    public int getInt(String key, int def) {
        try {
            // A missing key parses "" and falls back to def, as does any non-number. Surrounding
            // spaces are trimmed, so " 8090 " gives 8090.
            return Integer.parseInt(get(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getInt(KernelSetupKeys key) {
        return getInt(key.getKey(), key.getDefaultValue());
    }

    public void putObject(String key, Object value) {
        properties.put(key, value);
    }

    public Connection getDBConnectionFromPool() throws SQLException {
        // Callers must close the connection to return it to the pool.
        return dataSource.getConnection();
    }
}
