#!/bin/sh
# Starts the EMMA server stand-in (server.js) in the background and waits until it answers.
# Env: EMMA_PORT (1338), EMMA_LOG (/tmp/emma-requests.jsonl), EMMA_PIDFILE (/tmp/emma-server.pid).
DIR=$(cd "$(dirname "$0")" && pwd)
PORT=${EMMA_PORT:-1338}
PIDFILE=${EMMA_PIDFILE:-/tmp/emma-server.pid}
OUT=${EMMA_OUT:-/tmp/emma-server.out}

if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    echo "EMMA stand-in already running (pid $(cat "$PIDFILE"))"
    exit 0
fi

EMMA_PORT=$PORT nohup node "$DIR/server.js" > "$OUT" 2>&1 &
echo $! > "$PIDFILE"

i=0
while [ $i -lt 50 ]; do
    if curl -sf "http://127.0.0.1:$PORT/ws/_requests" > /dev/null 2>&1; then
        echo "EMMA stand-in on http://127.0.0.1:$PORT/ws/ (pid $(cat "$PIDFILE"))"
        exit 0
    fi
    if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
        break
    fi
    sleep 0.2
    i=$((i + 1))
done
echo "EMMA stand-in did not start, see $OUT" >&2
cat "$OUT" >&2
exit 1
