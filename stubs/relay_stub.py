#!/usr/bin/env python3
"""Stand-in for the relay server and the accounting base, for development and tests.

It is not the real relay nor the real base. One process plays both:
  * the relay: POST /instances/<id>/requests takes a request envelope
    {"path","method","headers","body"} and returns {"id"}; GET
    /instances/<id>/requests/<rid> answers {"status":"pending"} or
    {"status":"done","code":<int>,"body":"<string>"} (waits up to ~2 s first);
  * a plain base behind it: a worker thread takes envelopes from the relay's
    queue and answers pairing, device revocation and the reports, read from
    demo_data.json beside this script.

Usage: python3 stubs/relay_stub.py [--port 8765] [--https]
The first (and only) line on stdout is the QR pairing payload JSON.
Instance "demo" accepts the fixed token "demo-token" from the start.
"""
import argparse
import hashlib
import json
import os
import queue
import re
import secrets
import ssl
import subprocess
import sys
import tempfile
import threading
from datetime import date
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "demo_data.json")
BASE_NAME = "Демо-база (заглушка)"
BASE_VERSION = "0.1-stub"
LONG_POLL_SECONDS = 2.0

PERIOD_REPORTS = {"sales", "top-products", "top-customers", "income-expenses", "cash-flow"}
PLAIN_REPORTS = {"balances", "debts", "supplier-debts", "costs", "illiquid", "management-balance"}

# ---- relay state (shared by handler threads and the base worker) ----
requests_lock = threading.Lock()
requests = {}  # rid -> {"instance", "envelope", "done": Event, "code", "body"}
jobs = queue.Queue()

# ---- base state (touched only by the base worker thread) ----
codes = set()  # (instance, code) pairs not yet used
tokens = {"demo-token": "demo"}  # token -> instance it was issued for


def num(x):
    """Whole floats as ints, so 300000.0 prints as 300000."""
    return int(x) if float(x).is_integer() else x


def total(items, field="amount", group=None):
    return num(sum(i.get(field, 0) for i in items if group is None or i.get("group") == group))


def answer(code, obj):
    return code, json.dumps(obj)


def build_report(name, query):
    src = DATA[name]
    out = {"asOf": date.today().isoformat()}
    if "currency" in src:
        out["currency"] = src["currency"]
    if name in PLAIN_REPORTS:
        out.update({k: v for k, v in src.items() if k != "currency"})
        out.setdefault("items", [])
        out.setdefault("totals", [])
        return answer(200, out)

    start, end = query.get("start", [None])[0], query.get("end", [None])[0]
    items = src.get("items", [])
    before = []
    if start and end:
        try:
            start, end = date.fromisoformat(start).isoformat(), date.fromisoformat(end).isoformat()
        except ValueError:
            return answer(400, {"error": "bad period, expected YYYY-MM-DD"})
        before = [i for i in items if i["date"] < start]
        items = [i for i in items if start <= i["date"] <= end]
        out["asOf"] = end
    items = [{k: v for k, v in i.items() if k != "date"} for i in items]

    if name == "sales":
        totals = [{"key": "revenue", "amount": total(items, "revenue", "departments")},
                  {"key": "profit", "amount": total(items, "profit", "departments")}]
    elif name == "income-expenses":
        inc, exp = total(items, group="income"), total(items, group="expenses")
        totals = [{"key": "income", "amount": inc}, {"key": "expenses", "amount": exp},
                  {"key": "profit", "amount": num(inc - exp)}]
    elif name == "cash-flow":
        opening = num(src.get("opening", 0) + total(before, group="inflows") - total(before, group="outflows"))
        inflow, outflow = total(items, group="inflows"), total(items, group="outflows")
        totals = [{"key": "opening", "amount": opening}, {"key": "inflow", "amount": inflow},
                  {"key": "outflow", "amount": outflow},
                  {"key": "closing", "amount": num(opening + inflow - outflow)}]
    else:  # top-products, top-customers: summed by name, largest first, ten at most
        sums = {}
        for i in items:
            sums[i["name"]] = sums.get(i["name"], 0) + i.get("amount", 0)
        ranked = sorted(sums.items(), key=lambda kv: kv[1], reverse=True)[:10]
        items = [{"name": n, "amount": num(a)} for n, a in ranked]
        totals = []
    out["items"] = items
    out["totals"] = totals
    return answer(200, out)


def base_handle(instance, env):
    """The accounting base stand-in: returns (http code, body string)."""
    parts = urlsplit(str(env.get("path", "")))
    path, query = parts.path.rstrip("/") or "/", parse_qs(parts.query)
    method = str(env.get("method", "GET")).upper()
    headers = env.get("headers") or {}
    if not isinstance(headers, dict):
        headers = {}
    token = next((str(v) for k, v in headers.items() if k.lower() == "x-api-key"), None)
    authorized = token is not None and tokens.get(token) == instance

    m = re.fullmatch(r"/v1/pairing/([^/]+)", path)
    if m and method == "POST":
        code = m.group(1)
        if (instance, code) not in codes:
            return answer(404, {"error": "unknown or used pairing code"})
        codes.discard((instance, code))
        new_token = secrets.token_hex(16)
        tokens[new_token] = instance
        return answer(200, {"name": BASE_NAME, "version": BASE_VERSION, "token": new_token})
    if path == "/v1/device" and method == "POST":
        if not authorized:
            return answer(401, {"error": "unauthorized"})
        del tokens[token]
        return answer(200, {})
    name = path[len("/v1/"):] if path.startswith("/v1/") else None
    if method != "GET" or name not in PERIOD_REPORTS | PLAIN_REPORTS:
        return answer(404, {"error": "not found"})
    if not authorized:
        return answer(401, {"error": "unauthorized"})
    if name not in DATA:
        return answer(404, {"error": "no data for this report"})
    return build_report(name, query)


def base_worker():
    while True:
        rid = jobs.get()
        with requests_lock:
            req = requests[rid]
        try:
            code, body = base_handle(req["instance"], req["envelope"])
        except Exception as e:  # a bug in the stand-in should still answer
            code, body = answer(500, {"error": repr(e)})
        with requests_lock:
            req["code"], req["body"] = code, body
        req["done"].set()


class RelayHandler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass  # stdout carries only the payload line; stay quiet

    def reply(self, code, obj):
        data = json.dumps(obj).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        m = re.fullmatch(r"/instances/([^/]+)/requests/?", urlsplit(self.path).path)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length > 0 else b""
        if not m:
            return self.reply(404, {"error": "not found"})
        try:
            envelope = json.loads(raw.decode("utf-8"))
        except (ValueError, UnicodeDecodeError):
            return self.reply(400, {"error": "broken JSON"})
        if not isinstance(envelope, dict):
            return self.reply(400, {"error": "envelope must be a JSON object"})
        rid = secrets.token_hex(8)
        with requests_lock:
            requests[rid] = {"instance": m.group(1), "envelope": envelope,
                             "done": threading.Event(), "code": None, "body": None}
        jobs.put(rid)
        self.reply(200, {"id": rid})

    def do_GET(self):
        m = re.fullmatch(r"/instances/([^/]+)/requests/([^/]+)", urlsplit(self.path).path)
        with requests_lock:
            req = requests.get(m.group(2)) if m else None
        if req is None or req["instance"] != m.group(1):
            return self.reply(404, {"error": "unknown request"})
        if not req["done"].wait(LONG_POLL_SECONDS):
            return self.reply(200, {"status": "pending"})
        with requests_lock:
            code, body = req["code"], req["body"]
        self.reply(200, {"status": "done", "code": code, "body": body})


class RelayServer(ThreadingHTTPServer):
    allow_reuse_address = True
    daemon_threads = True

    def handle_error(self, request, client_address):
        # One short line on stderr (e.g. a failed TLS handshake), no traceback.
        sys.stderr.write("relay_stub: %s: %r\n" % (client_address[0], sys.exc_info()[1]))


def make_tls_context():
    """Self-signed certificate made with openssl; returns (context, SHA-256 hex of DER)."""
    with tempfile.TemporaryDirectory() as tmp:
        cert, key = os.path.join(tmp, "cert.pem"), os.path.join(tmp, "key.pem")
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2",
                        "-subj", "/CN=127.0.0.1", "-addext", "subjectAltName=IP:127.0.0.1",
                        "-keyout", key, "-out", cert],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(cert, key)
        with open(cert) as f:
            der = ssl.PEM_cert_to_DER_cert(f.read())
    return ctx, hashlib.sha256(der).hexdigest()


def main():
    global DATA
    ap = argparse.ArgumentParser(description="Relay + accounting base stand-in (dev/tests only).")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--https", action="store_true", help="serve TLS with a fresh self-signed certificate")
    args = ap.parse_args()
    with open(DATA_FILE, encoding="utf-8") as f:
        DATA = json.load(f)

    server = RelayServer(("127.0.0.1", args.port), RelayHandler)
    fingerprint, scheme = "", "http"
    if args.https:
        ctx, fingerprint = make_tls_context()
        # Handshake in the handler thread, so one stuck client can't block accept().
        server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
        scheme = "https"

    code = secrets.token_hex(6)
    codes.add(("base", code))
    threading.Thread(target=base_worker, daemon=True).start()
    payload = {"relayUrl": "%s://127.0.0.1:%d" % (scheme, server.server_address[1]),
               "instanceId": "base", "code": code, "fingerprint": fingerprint}
    sys.stdout.write(json.dumps(payload, separators=(",", ":")) + "\n")
    sys.stdout.flush()
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


DATA = {}

if __name__ == "__main__":
    main()
