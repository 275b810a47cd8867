#!/bin/sh
# Stand-in for the hosted Parse backend of the app: stops the node server started by
# start.sh (PostgreSQL is left running; `pg_ctlcluster 15 main stop` stops it).
PID_FILE=/tmp/jobinpro-parse.pid
if [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
  kill "$(cat "$PID_FILE")"
  for i in $(seq 1 20); do kill -0 "$(cat "$PID_FILE")" 2>/dev/null || break; sleep 0.5; done
  echo "Parse stand-in stopped"
fi
rm -f "$PID_FILE"
