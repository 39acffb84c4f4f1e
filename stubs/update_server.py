# Local stand-in for the app's database update server: serves version.txt, data.zip and stubs/files/.
"""Build an updated sample database from src/main/assets/data.sql and serve it over HTTP.

At start a fresh SQLite database is built from the shipped data.sql, the optional --extra SQL
files are applied, parameter.version (id 1) is set to --version (default: shipped version + 1)
and PRAGMA user_version is set to 1 (the app's SQLiteOpenHelper version). The database is
zipped as the entry "data.sqlite" into data.zip in a temporary directory.

    GET /version.txt  -> the version as text
    GET /data.zip     -> the zip
    GET /<name>       -> stubs/files/<name> (404 if missing)

Python 3 standard library only. Stops on SIGTERM or SIGINT.
"""
import argparse
import os
import shutil
import signal
import sqlite3
import sys
import tempfile
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_SQL = os.path.join(HERE, os.pardir, "src", "main", "assets", "data.sql")
FILES_DIR = os.path.join(HERE, "files")


def read_text(path):
    with open(path, encoding="utf-8") as f:
        return f.read()


def build_zip(workdir, extras, version):
    """Builds data.sqlite and data.zip in workdir; returns (zip path, version)."""
    db_path = os.path.join(workdir, "data.sqlite")
    db = sqlite3.connect(db_path)
    try:
        db.executescript(read_text(DATA_SQL))
        for extra in extras:
            db.executescript(read_text(extra))
        if version is None:
            row = db.execute("select version from parameter where id = 1").fetchone()
            version = (float(row[0]) if row and row[0] is not None else 0.0) + 1
        cur = db.execute("update parameter set version = ? where id = 1", (version,))
        if cur.rowcount == 0:
            db.execute("insert into parameter (id, version) values (1, ?)", (version,))
        db.commit()
        db.execute("PRAGMA user_version = 1")
        db.commit()
    finally:
        db.close()
    zip_path = os.path.join(workdir, "data.zip")
    with zipfile.ZipFile(zip_path, "w", zipfile.ZIP_DEFLATED) as zf:
        zf.write(db_path, "data.sqlite")
    os.remove(db_path)
    return zip_path, version


def make_handler(version_text, zip_path):
    files_root = os.path.realpath(FILES_DIR)

    class Handler(BaseHTTPRequestHandler):
        def log_message(self, fmt, *args):  # quiet
            pass

        def _send(self, code, body):
            self.send_response(code)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def do_GET(self):
            # The app asks for pictures with "?dl=1", so only the path part counts.
            path = unquote(urlsplit(self.path).path)
            if path == "/version.txt":
                return self._send(200, version_text.encode("ascii"))
            if path == "/data.zip":
                with open(zip_path, "rb") as f:
                    return self._send(200, f.read())
            target = os.path.realpath(os.path.join(files_root, path.lstrip("/")))
            if target.startswith(files_root + os.sep) and os.path.isfile(target):
                with open(target, "rb") as f:
                    return self._send(200, f.read())
            return self._send(404, b"not found\n")

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--host", default="localhost")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--version", type=float, default=None,
                        help="database version to offer (default: shipped version + 1)")
    parser.add_argument("--extra", action="append", default=[], metavar="FILE",
                        help="extra SQL file applied after data.sql (repeatable)")
    args = parser.parse_args()

    workdir = tempfile.mkdtemp(prefix="update_server_")
    try:
        zip_path, version = build_zip(workdir, args.extra, args.version)
        version_text = repr(float(version)) + "\n"
        server = ThreadingHTTPServer((args.host, args.port), make_handler(version_text, zip_path))
        server.daemon_threads = True

        def stop(signum, frame):
            raise KeyboardInterrupt

        signal.signal(signal.SIGTERM, stop)
        signal.signal(signal.SIGINT, stop)
        print("update server on http://%s:%d/ offering version %s"
              % (args.host, server.server_address[1], version_text.strip()), flush=True)
        try:
            server.serve_forever()
        except KeyboardInterrupt:
            pass
        finally:
            server.server_close()
    finally:
        shutil.rmtree(workdir, ignore_errors=True)
    return 0


if __name__ == "__main__":
    sys.exit(main())
