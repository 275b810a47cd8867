#!/bin/sh
# Stops the EMMA server stand-in started by start.sh.
PIDFILE=${EMMA_PIDFILE:-/tmp/emma-server.pid}
if [ -f "$PIDFILE" ]; then
    kill "$(cat "$PIDFILE")" 2>/dev/null && echo "EMMA stand-in stopped"
    rm -f "$PIDFILE"
else
    echo "EMMA stand-in not running"
fi
