#!/usr/bin/env python3
"""Stand-in for the Supabase backend of the native screens (pt.jalleren.app.native_.data.MtmSupabase).

The real backend (Supabase: PostgREST over PostgreSQL) can't be had here. This serves the part of its
REST API that MtmSupabase calls, over the tables of seed.json beside this file, kept in memory (each
start begins again from the seed):
  GET  /rest/v1/<table>?select=a,b&<column>=eq.<value>&order=<column>.asc|desc,...
  POST /rest/v1/<table>                      inserts a row (id and created_at filled in)
  POST /rest/v1/rpc/execute_t2t_signal       {"p_signal_id", "p_direction"}: records the execution
chat_messages_view is chat_messages with each channel's slug. Every request needs the anon key in
the apikey header. Usage: python3 stubs/supabase_stub.py [port]  (54321, the manifest's, by default)
"""
import datetime
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

ANON_KEY = "local-anon-key"  # the manifest's SUPABASE_ANON_KEY
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"), encoding="utf-8") as f:
    TABLES = json.load(f)
# Checked on insert, as the database's foreign keys would: table -> (column, referenced table).
FOREIGN_KEYS = {"chat_messages": ("channel_id", "chat_channels"), "t2t_executions": ("signal_id", "t2t_signals")}
LOCK = threading.Lock()


class Refused(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def now():
    return datetime.datetime.now(datetime.timezone.utc)


def rows_of(name):
    if name == "chat_messages_view":
        slugs = {c["id"]: c["slug"] for c in TABLES["chat_channels"]}
        return [dict(m, channel_slug=slugs.get(m["channel_id"])) for m in TABLES["chat_messages"]]
    if name not in TABLES:
        raise Refused(404, f'relation "public.{name}" does not exist')
    return TABLES[name]


def as_text(value):
    """A value as a filter compares it: booleans and null as JSON writes them."""
    return json.dumps(value) if value is None or isinstance(value, bool) else str(value)


def select(rows, params):
    columns, order = "*", ""
    for key, value in params:
        if key == "select":
            columns = value
        elif key == "order":
            order = value
        else:
            op, _, arg = value.partition(".")
            if op != "eq":
                raise Refused(400, f"operator {op} is not served here")
            rows = [r for r in rows if as_text(r.get(key)) == arg]
    # Sorted by the last key first, so the first key decides; nulls last ascending, first descending.
    for part in reversed([p for p in order.split(",") if p]):
        column, _, direction = part.partition(".")
        rows = sorted(rows, key=lambda r: (r.get(column) is None, r.get(column)), reverse=direction == "desc")
    if columns != "*":
        rows = [{c: r.get(c) for c in columns.split(",")} for r in rows]
    return rows


def insert(table, row):
    rows = rows_of(table)
    if table in FOREIGN_KEYS:
        column, other = FOREIGN_KEYS[table]
        if not any(r["id"] == row.get(column) for r in TABLES[other]):
            raise Refused(409, f'insert on "{table}" violates the foreign key on {column}')
    row = dict(row, id=max((r["id"] for r in rows), default=0) + 1, created_at=row.get("created_at") or now().isoformat())
    rows.append(row)
    return row


def execute_t2t_signal(args):
    signal = next((s for s in TABLES["t2t_signals"] if s["id"] == args.get("p_signal_id")), None)
    if signal is None:
        return {"ok": False, "error": "Sinal não encontrado."}
    if signal.get("expires_at") and datetime.datetime.fromisoformat(signal["expires_at"]) <= now():
        return {"ok": False, "error": "Sinal expirado."}
    direction = args.get("p_direction") or signal["direction"]
    execution = insert("t2t_executions", {"signal_id": signal["id"], "direction": direction})
    return {"ok": True, "label": f"Ordem {direction} registada (#{execution['id']})."}


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body=None):
        data = b"" if body is None else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def serve(self, work):
        url = urlsplit(self.path)
        try:
            if self.headers.get("apikey") != ANON_KEY:
                raise Refused(401, "Invalid API key")
            if not url.path.startswith("/rest/v1/"):
                raise Refused(404, "not found")
            with LOCK:
                status, body = work(url.path[len("/rest/v1/"):], parse_qsl(url.query))
        except Refused as e:
            status, body = e.status, {"message": str(e)}
        self.reply(status, body)

    def do_GET(self):
        self.serve(lambda name, params: (200, select(rows_of(name), params)))

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"null")

        def work(name, params):
            if name == "rpc/execute_t2t_signal":
                return 200, execute_t2t_signal(body)
            insert(name, body)
            return 201, None
        self.serve(work)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 54321
    server = ThreadingHTTPServer(("localhost", port), Handler)
    print(f"Supabase stand-in listening on http://localhost:{port}", flush=True)
    server.serve_forever()
