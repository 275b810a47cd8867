#!/bin/sh
# Stand-in for the hosted Parse backend of the app: starts it (idempotent).
# PostgreSQL cluster 15/main -> role/db "jobinpro" with PostGIS -> node index.js in the background
# (pid /tmp/jobinpro-parse.pid, log /tmp/jobinpro-parse.log) -> waits for /parse/health -> setup.js.
set -e
cd "$(dirname "$0")"
PORT="${PARSE_PORT:-1337}"
PID_FILE=/tmp/jobinpro-parse.pid
LOG_FILE=/tmp/jobinpro-parse.log

if ! pg_lsclusters -h 2>/dev/null | grep -q '^15 *main .* online'; then
  pg_ctlcluster 15 main start
fi
for i in $(seq 1 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
psql_pg() { PGOPTIONS=--client-min-messages=warning runuser -u postgres -- psql -qtAX -v ON_ERROR_STOP=1 "$@"; }
[ "$(psql_pg -c "SELECT 1 FROM pg_roles WHERE rolname='jobinpro'")" = 1 ] \
  || psql_pg -c "CREATE ROLE jobinpro LOGIN PASSWORD 'jobinpro'"
[ "$(psql_pg -c "SELECT 1 FROM pg_database WHERE datname='jobinpro'")" = 1 ] \
  || psql_pg -c "CREATE DATABASE jobinpro OWNER jobinpro"
psql_pg -d jobinpro -c "CREATE EXTENSION IF NOT EXISTS postgis"

[ -d node_modules ] || npm ci --no-audit --no-fund

if [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
  echo "Parse stand-in already running (pid $(cat "$PID_FILE"))"
else
  PARSE_PORT="$PORT" nohup node index.js >"$LOG_FILE" 2>&1 &
  echo $! >"$PID_FILE"
fi
for i in $(seq 1 60); do
  curl -fsS "http://127.0.0.1:$PORT/parse/health" >/dev/null 2>&1 && break
  if ! kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then echo "Parse stand-in died, see $LOG_FILE"; tail -20 "$LOG_FILE"; exit 1; fi
  sleep 1
done
curl -fsS "http://127.0.0.1:$PORT/parse/health" >/dev/null
PARSE_PORT="$PORT" node setup.js
echo "Parse stand-in ready on http://127.0.0.1:$PORT/parse"
