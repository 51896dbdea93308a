#!/usr/bin/env bash
# Builds the program's resources with Debian's aapt: the resource apk that Robolectric
# reads, R.java for the manifest package and every other R package (parts and AARs),
# the merged assets, and the test_config.properties that points Robolectric at them.
set -euo pipefail
out=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
manifest=$root/app/AndroidManifest.xml
gen=$out/generated-sources/r assets=$out/merged-assets
rm -rf "$gen" "$assets"; mkdir -p "$gen" "$assets" "$out/generated-resources/com/android/tools"
args=() extra=()
for res in "$root"/[0-9]*/src/main/res; do [ -d "$res" ] && args+=(-S "$res"); done
# Each part's res dir names its R package in a file beside it.
for pkg in "$root"/[0-9]*/src/main/r-package; do [ -f "$pkg" ] && extra+=("$(tr -d ' \n' < "$pkg")"); done
for aar in "$root"/target/aar/*/; do
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
  args+=(-S "$aar/res")
  extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
for dir in "$root"/[0-9]*/src/main/assets "$root"/[0-9]*/src/test/assets; do
  [ -d "$dir" ] && cp -r "$dir"/. "$assets"/
done
pkgs=$(IFS=:; echo "${extra[*]:-}")
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" -J "$gen" \
  ${pkgs:+--extra-packages "$pkgs"} "${args[@]}" -A "$assets" -F "$out/resources.ap_"
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
cat > "$out/generated-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_assets=$assets
android_resource_apk=$out/resources.ap_
android_custom_package=$package
PROPS
