#!/usr/bin/env bash
# Runs the example app (example/src) on Robolectric against the stub backend on 127.0.0.1:18080,
# then prints what the server received.
set -euo pipefail
cd "$(dirname "$0")/.."
log=$(mktemp)
java stubs/server/backend/StubServer.java 18080 example-app example-secret stubs/server/config.json >"$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true; rm -f "$log"' EXIT
for _ in $(seq 1 100); do grep -q listening "$log" && break; sleep 0.2; done
mvn -B -q -Pexample test -Dexample.serverLog="$log" | grep -v '^/api/' || true
echo "== The stub server received:"
grep '^/api/' "$log"
