#!/usr/bin/env bash
# Build step run by Maven: compiles the JNI stand-ins in stubs/native/ (one C file per library) into
# <target dir>/native/lib<name>.so, for System.loadLibrary("<name>") with -Djava.library.path=<target dir>/native.
# Each C file names the pkg-config packages it links against on a "pkg-config:" line of its opening comment.
# Usage: build/natives.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
out="$target/native"
mkdir -p "$out"

if [ -z "${JAVA_HOME:-}" ]; then
  JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi

for src in "$base"/stubs/native/*.c; do
  name=$(basename "$src" .c)
  pkgs=$(sed -n 's/^ \* pkg-config:\s*//p' "$src" | head -n 1)
  # shellcheck disable=SC2086 # pkg-config output is a list of flags
  gcc -shared -fPIC -O2 -pthread -Wl,--no-undefined \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    ${pkgs:+$(pkg-config --cflags $pkgs)} \
    -o "$out/lib$name.so" "$src" \
    ${pkgs:+$(pkg-config --libs $pkgs)}
done
