#!/bin/sh
# Makes R.java (the app's and each resource-bearing AAR's package) and the resource package
# Robolectric reads. Usage: tools/aapt.sh TARGET_DIR FRAMEWORK_RES_APK
set -eu
cd "$(dirname "$0")/.."
t=$1
s=""; p=""
for d in "$t"/aar-jars/*/; do
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
    s="$s -S $d/res"
    p="$p:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res $s --extra-packages "${p#:}" -I "$2" -F "$t/resources.ap_"
# the committed Manifest.java stays the only copy
rm -f "$t/generated-sources/r/com/talsaro/android/KidApp/Manifest.java"
