#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path (target/classes) and
# compiles their resources with the app's own through Debian's aapt, generating R for the app and
# for each library package, and the resource package that Robolectric reads.
set -euo pipefail
target=$1
aars=$target/aars
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"

res=(-S src/main/res)
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  case ${dir##*/} in androidx.test.*) continue ;; esac  # test-only: surefire adds its classes.jar
  unzip -q -o "$dir/classes.jar" -d "$target/classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  # A library whose R.txt lists ids has code that reads its own package's R.
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$target/classes/META-INF"

tmp=$target/r-tmp
rm -rf "$tmp" && mkdir -p "$tmp"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$framework" --extra-packages "$extra" -J "$tmp" -F "$target/resources.ap_"
# aapt writes a Manifest.java for each package; the app keeps its own, so only R goes on.
find "$tmp" -name Manifest.java -delete
rm -rf "$gen" && mv "$tmp" "$gen"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.mirodor.watchdogs2
PROPS
