#!/usr/bin/env bash
# Starts the app the way a user opens it: first the stand-in server (stubs/server, on 127.0.0.1:18080, where the
# app's default hosts point), then the app in Robolectric (src/test/java/ru/pelraro/start/StartApp.java), which
# prints the log and saves the screen it reaches to target/screens/start.png.
set -u
cd "$(dirname "$0")/.."
mkdir -p target
sh stubs/server/run.sh > target/stub-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 1 50); do
    (echo > /dev/tcp/127.0.0.1/18080) 2>/dev/null && break
    sleep 0.2
done
mvn -B -ntp -Dstyle.color=never test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
