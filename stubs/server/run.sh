#!/bin/sh
# Stand-in server: compiles and starts the stand-in for the app's own mail server (stubs/server/src,
# plain JDK 17) on 127.0.0.1:18080 with the letters of stubs/server/data.json. Options are passed on:
#   --host H --port P --data FILE
set -e
dir=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$dir/build"
javac -d "$dir/build" "$dir"/src/*.java
has_data=no
for a in "$@"; do [ "$a" = "--data" ] && has_data=yes; done
if [ $has_data = no ]; then set -- --data "$dir/data.json" "$@"; fi
exec java -Djava.awt.headless=true -cp "$dir/build" MailServer "$@"
