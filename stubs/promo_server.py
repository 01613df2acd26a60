#!/usr/bin/env python3
"""Replacement for the app maker's promo list server (stubs/, see README).

Answers any POST with the JSON array the start screen reads: one {"link", "icon"} object per line
of promo_apps.tsv (store link, tab, image file in icons/), with icon URLs that point back at this
server, and serves those images at /icons/<file>. It listens on the port of the app's baseUrl."""
import json, os, re, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
STRINGS = os.path.join(HERE, "..", "src", "main", "res", "values", "strings.xml")


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        with open(os.path.join(HERE, "promo_apps.tsv")) as data:
            rows = [line.rstrip("\n").split("\t") for line in data if line.strip()]
        apps = [{"link": link, "icon": f"http://{self.headers['Host']}/icons/{icon}"} for link, icon in rows]
        self.reply(200, "application/json", json.dumps(apps).encode())

    def do_GET(self):
        name = os.path.basename(urllib.parse.urlparse(self.path).path)
        path = os.path.join(HERE, "icons", name)
        if self.path.startswith("/icons/") and os.path.isfile(path):
            with open(path, "rb") as image:
                self.reply(200, "image/png", image.read())
        else:
            self.reply(404, "text/plain", b"not found")

    def reply(self, status, kind, body):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    base_url = re.search(r'name="baseUrl">([^<]+)<', open(STRINGS).read()).group(1)
    port = urllib.parse.urlparse(base_url).port
    print(f"promo list server on port {port}", flush=True)
    ThreadingHTTPServer(("", port), Handler).serve_forever()
