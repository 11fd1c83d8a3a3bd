#!/bin/sh
# Lays out target/src-main: every file of src/main/java (as a symbolic link) but the paths
# given as arguments (files or folders, relative to src/main/java), which stay out of the
# build until they compile. kotlinc and javac read target/src-main instead of src/main/java.
# SELECT_ALL=1 in the environment keeps every file (to see all compile errors at once).
set -eu
cd "$(dirname "$0")/.."
OUT=target/src-main
rm -rf "$OUT" && mkdir -p target
cp -rs "$PWD/src/main/java" "$OUT"
[ "${SELECT_ALL:-}" = 1 ] && set --
for p in "$@"; do
  [ -e "$OUT/$p" ] || { echo "select-sources: no such path to exclude: $p" >&2; exit 1; }
  rm -rf "$OUT/$p"
done
echo "select-sources: $(find "$OUT" -name '*.kt' -o -name '*.java' | wc -l) source files, $# paths left out"
