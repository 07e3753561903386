#!/bin/sh
# Builds the host (JVM) stand-ins for the app's native JNI libraries:
# libconvert.so, libtranswav.so, libffmpeg.so into stubs/native/build/.
# Needs gcc, a JDK, libmp3lame-dev and libmpg123-dev.
set -eu
cd "$(dirname "$0")"
if [ -z "${JAVA_HOME:-}" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
CC=${CC:-gcc}
CFLAGS="-O2 -Wall -Wextra -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
mkdir -p build
$CC $CFLAGS -o build/libconvert.so convert.c -Wl,--no-undefined -lmp3lame
$CC $CFLAGS -o build/libtranswav.so transwav.c -Wl,--no-undefined -lmpg123
$CC $CFLAGS -o build/libffmpeg.so ffmpeg.c
