#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks each AAR that the dependency plugin copied to target/aar,
# puts its classes.jar's classes into target/classes, and links its res/ with the app's through
# Debian's aapt into R (target/gen) and the resources APK that Robolectric reads.
set -e
res=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" target/classes
  (cd "$dir" && jar xf "../$(basename "$aar")")
  [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "../../$dir/classes.jar")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
mkdir -p target/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -J target/gen -F target/resources.ap_
