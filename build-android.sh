#!/usr/bin/env bash
# The Android steps that Maven has no plugin for here (called by pom.xml, generate-sources):
# unpacks each AAR onto the class path, makes R and the resource package (.ap_) with Debian's
# aapt, and compiles the native library "native-lib" for this machine's JVM.
# Usage: build-android.sh TARGET_DIR JAVA_HOME
set -euo pipefail
target=$1
java_home=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/native"

res=(-S "$base/src/main/res")
pkgs=()
for f in "$target"/aars/*.aar; do
  d=$target/aar/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$target/classes"; fi
    done
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  # Each library with resources gets its own R.
  if [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

aapt package -f -m --auto-add-overlay "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A "$base/src/main/assets" -M "$base/src/main/AndroidManifest.xml" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"

gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
  "$base/src/main/cpp/native-lib.c" -o "$target/native/libnative-lib.so"
