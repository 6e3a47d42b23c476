#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar: their classes go into target/classes, their
# res/ to aapt, which writes R for the app and for every library package, and packs the app's
# resources and assets into target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/../.."
rm -rf target/aar-unpacked target/generated-sources/r
mkdir -p target/aar-unpacked target/classes target/generated-sources/r
res=""
packages=""
for aar in target/aar/*.aar; do
  dir=target/aar-unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d target/classes -x 'META-INF/*'; fi
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res="$res -S $dir/res"; fi
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)
  packages="$packages:$package"
done
# src/test/res holds the layouts that tests inflate.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S src/test/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${packages#:}" -J target/generated-sources/r -F target/resources.ap_
