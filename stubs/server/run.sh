#!/bin/sh
# Starts the stand-in for the backend https://api.storyhub.example (and its Qiniu-style upload host and SMS
# code service) on 127.0.0.1 in the foreground, logging to stdout. Usage: stubs/server/run.sh [port] (default 8089).
# Compiles src/ into build/ with plain javac when a source is newer than the compiled classes.
set -e
dir=$(cd "$(dirname "$0")" && pwd)
if [ ! -f "$dir/build/storyhub/StoryHub.class" ] || [ -n "$(find "$dir/src" -name '*.java' -newer "$dir/build/storyhub/StoryHub.class")" ]; then
    mkdir -p "$dir/build"
    javac -encoding UTF-8 -d "$dir/build" "$dir"/src/storyhub/*.java
fi
exec java -Dfile.encoding=UTF-8 -cp "$dir/build" storyhub.StoryHub "${1:-8089}" "$dir"
