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
# each library is built only when its source is newer, so parallel builds don't rewrite a loaded one
lib() {
    [ build/lib$1.so -nt $1.c ] || { $CC $CFLAGS -o build/lib$1.so.tmp $1.c -Wl,--no-undefined $2 && mv -f build/lib$1.so.tmp build/lib$1.so; }
}
lib convert -lmp3lame
lib transwav -lmpg123
lib ffmpeg ""
