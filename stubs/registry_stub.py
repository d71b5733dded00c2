"""Stand-in for the company registries DaData and the tax register's business search, which cannot
be reached here: answers from companies.json. Run: python3 stubs/registry_stub.py PORT"""
import datetime, json, pathlib, re, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl, urlsplit

COMPANIES = json.loads((pathlib.Path(__file__).parent / "companies.json").read_text("utf-8"))


def find(number, *keys):
    return [c for c in COMPANIES if any(c.get(key) == number for key in keys)]


def dadata(c):
    registered = datetime.datetime.strptime(c["dtreg"], "%d.%m.%Y").timestamp() * 1000
    return {"data": {
        "inn": c["inn"], "kpp": c["kpp"], "ogrn": c["ogrn"],
        "name": {"full_with_opf": c["namep"], "short_with_opf": c["namec"]},
        "state": {"registration_date": int(registered)},
        "address": {"value": c["address"], "data": {"postal_code": c["index"]}},
        "management": {"name": c["head"]["fio"], "post": c["head"]["position"]}}}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if not re.fullmatch(r"Token \S+", self.headers.get("Authorization", "")):
            return self.reply(401, {})
        query = json.loads(self.rfile.read(int(self.headers["Content-Length"]))).get("query")
        self.reply(200, {"suggestions": [dadata(c) for c in find(query, "inn", "ogrn")]})

    def do_GET(self):
        self.reply(200, {"items": [c for key, number in parse_qsl(urlsplit(self.path).query) for c in find(number, key)]})

    def reply(self, status, body):
        self.send_response(status)
        self.end_headers()
        self.wfile.write(json.dumps(body).encode())


HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
