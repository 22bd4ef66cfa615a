#!/usr/bin/env python3
"""Stand-in for the tag server, which can't be had here.

It listens on 127.0.0.1 at the port it is given, reads the app's tag info request (the JSON that
NFCTagParsor.parsingNDEFMessageTagInfo builds), looks the tag's code up in its data file, and
answers in the JSON that NFCTagJsonParser reads. An unknown tag gets result code 404 with a
message; a request without a tag code gets HTTP 400.

    python3 stubs/tag_server.py PORT [DATA_FILE]    (DATA_FILE defaults to stubs/tags.json)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

DATA_FILE = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "tags.json")


def answer(request, data):
    """The response for one request: the tag's contents, or 404 for a tag the data file lacks."""
    protocol = request["nfc"]["request"]["protocol"]
    tag = protocol["tag"]
    contents = data["tags"].get(tag["code"])
    if contents is None:
        result = {"code": "404", "msg": data["unknown_tag_message"] % tag["code"], "expire_url": ""}
        reply = {"id": protocol["id"], "result": result}
    else:
        result = {"code": "200", "msg": "OK", "expire_url": ""}
        reply = {"id": protocol["id"], "result": result, "tag": {"chip_uid": tag["chip_uid"], "content": contents}}
    return {"nfc": {"p_version": request["nfc"]["p_version"], "app_version": data["app_version"],
                    "response": {"protocol": reply}}}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            request = json.loads(body.decode("utf-8"))
            if not request["nfc"]["request"]["protocol"]["tag"]["code"]:
                raise ValueError("no tag code")
        except (ValueError, KeyError, TypeError):
            self.send_error(400, "bad tag info request")
            return
        with open(DATA_FILE, encoding="utf-8") as f:
            data = json.load(f)
        reply = json.dumps(answer(request, data)).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("tag server on 127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
