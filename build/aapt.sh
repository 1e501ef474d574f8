#!/bin/sh
# Unpacks each AAR that Maven copied to BUILD/aar-files: its classes go to BUILD/classes, its res/ to BUILD/aars/NAME.
# Then compiles src/main/res with them: R.java for the app and each library, and the resource APK that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
out=${1:-target}; mkdir -p "$out"; out=$(cd "$out" && pwd)
res=""; pkgs=""
mkdir -p "$out/classes" "$out/generated-sources/r"
for file in "$out"/aar-files/*.aar; do
  dir=$out/aars/$(basename "$file" .aar)
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && unzip -qo "$file")
  (cd "$out/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "${pkgs#:}" -F "$out/resources.ap_"
