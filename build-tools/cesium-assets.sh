#!/bin/sh
# Copies CesiumJS (Build/Cesium of the npm package "cesium", pinned below) to
# src/main/assets/cesium/Cesium, which git ignores; flight_viewer.html loads Cesium/Cesium.js from
# there. npm keeps the tarball in its cache, so later runs work offline; a copy of the pinned
# version already in place is kept.
set -eu
cd "$(dirname "$0")/.."
VERSION=1.145.0
DEST=src/main/assets/cesium/Cesium
[ "$(cat "$DEST/.version" 2>/dev/null)" = "$VERSION" ] && exit 0
WORK=target/cesium
rm -rf "$WORK" && mkdir -p "$WORK"
tgz=$(cd "$WORK" && npm pack --silent --prefer-offline "cesium@$VERSION")
tar -xzf "$WORK/$tgz" -C "$WORK" package/Build/Cesium
rm -rf "$DEST" && cp -r "$WORK/package/Build/Cesium" "$DEST"
echo "$VERSION" > "$DEST/.version"
echo "cesium-assets: CesiumJS $VERSION in $DEST"
