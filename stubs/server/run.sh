#!/usr/bin/env bash
# Runs CMD with the backend stand-in (Backend.java) up: starts it in the background on BIND_ADDR (default 127.0.0.1)
# with DATA_FILE (default stubs/server/data.txt), waits until it is ready, runs CMD, stops it, exits with CMD's status.
# Usage: [BIND_ADDR=127.0.0.N] [DATA_FILE=path] [SERVER_LOG=path] bash stubs/server/run.sh CMD...
here="$(cd "$(dirname "$0")" && pwd)"
bind="${BIND_ADDR:-127.0.0.1}"
data="$(realpath "${DATA_FILE:-$here/data.txt}")"
log="${SERVER_LOG:-$(mktemp /tmp/backend-XXXXXX.log)}"
(cd "$here/../.." && exec java "$here/Backend.java" "$data" "$bind") >"$log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
trap 'exit 130' INT TERM
for _ in $(seq 240); do
	grep -q '^ready' "$log" && break
	kill -0 $pid 2>/dev/null || break
	sleep 0.5
done
if ! grep -q '^ready' "$log"; then
	echo "backend stand-in did not start on $bind:" >&2
	cat "$log" >&2
	exit 1
fi
echo "backend stand-in on $bind (log: $log)" >&2
"$@"
