#!/usr/bin/env bash
# Makes one R table for the app, its own R packages and every library with resources, with Debian's
# aapt 1: R.java files into $gen, R.txt and the resource package (assets inside) that Robolectric
# loads into $work. Skipped while a fingerprint of the inputs is unchanged.
# Arguments: repository root, app target folder, android-deps' aar folder, framework-res.apk.
set -euo pipefail
root=$1 target=$2 libs=$3 framework=$4
work=$target/android gen=$target/generated-sources/r
own=pl.norririo.framework.core:pl.norririo.framework.core_treespot_framework:pl.norririo.framework.treespot_framework
own=$own:pl.norririo.treespot.application_basic:pl.norririo.treespot.application_core:pl.norririo.library.photopager:pl.norririo.library.photo_gallery_library
mkdir -p "$work" "$gen"
fingerprint=$( { find "$root/src/main/res" "$root/src/main/assets" "$root/src/main/AndroidManifest.xml" \
  "$libs/res-dirs.txt" "$0" -type f 2>/dev/null || true; } | sort | xargs md5sum | md5sum)
if [ -f "$work/app-resources.ap_" ] && [ "$(cat "$work/.fingerprint" 2>/dev/null)" = "$fingerprint" ]; then exit 0; fi
rm -rf "$work/res" "$gen"/*
cp -r "$root/src/main/res" "$work/res"
"$(dirname "$0")/fix-res.sh" "$work/res"
args=(-S "$work/res")
while read -r dir; do args+=(-S "$dir"); done < "$libs/res-dirs.txt"
if [ -d "$root/src/main/assets" ]; then args+=(-A "$root/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${args[@]}" -I "$framework" \
  --min-sdk-version 21 --target-sdk-version 34 --custom-package pl.norririo.treespot.dobra_widawa_natura \
  --extra-packages "$own:$(paste -sd: "$libs/packages.txt")" -J "$gen" --output-text-symbols "$work" \
  -F "$work/app-resources.ap_"
echo "$fingerprint" > "$work/.fingerprint"
