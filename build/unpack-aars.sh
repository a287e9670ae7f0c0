#!/usr/bin/env bash
# Unpacks the AARs of a class path (file $1) for the module whose target folder is $2: classes and
# libs/*.jar into $2/classes, res (fixed for aapt 1) listed in $2/aar/res-dirs.txt, the packages
# of those with resources in $2/aar/packages.txt. AARs built on the Support Library are jetified
# first with Jetify.java on the class path $3. Skipped while the list is unchanged.
set -euo pipefail
list=$1 target=$2 jetifier_cp=${3:-}
out=$target/aar
if [ -f "$out/.stamp" ] && cmp -s "$list" "$out/.stamp"; then exit 0; fi
rm -rf "$out"; mkdir -p "$out/jetified" "$target/classes"
pairs=(); aars=()
for aar in $(tr ':' '\n' < "$list"); do
  case "$aar" in
    */koin-android-scope/*|*/koin-android-viewmodel/*|*/material-dialogs/*|*/expandablerecyclerview/*|\
    */slidinguppanel/*|*/android-process-button/*|*/rxbinding2/*)
      jetified=$out/jetified/$(basename "$aar"); pairs+=("$aar" "$jetified"); aars+=("$jetified");;
    *) aars+=("$aar");;
  esac
done
if [ ${#pairs[@]} -gt 0 ]; then
  java -cp "$jetifier_cp" "$(dirname "$0")/Jetify.java" "${pairs[@]}"
fi
: > "$out/res-dirs.txt"; : > "$out/packages.txt"
n=0
for aar in "${aars[@]}"; do
  n=$((n + 1)); dir=$out/$n-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes" -x "META-INF/MANIFEST.MF"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    "$(dirname "$0")/fix-res.sh" "$dir/res"
    echo "$dir/res" >> "$out/res-dirs.txt"
  fi
  if [ -s "$dir/R.txt" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$out/packages.txt"
  fi
done
cp "$list" "$out/.stamp"
