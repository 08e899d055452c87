#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to target/aar: its res stays in target/aar/<name>/ for aapt,
# its classes.jar and libs/*.jar go into target/classes (javac's and the tests' class path).
# AARs built on the old support library are rewritten to AndroidX first (Jetifier).
set -euo pipefail
cd "$(dirname "$0")/.."
aar=target/aar; out=target/classes; stamp=$aar/.unpacked
mkdir -p "$out"
list=$(ls $aar/*.aar)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$list" ] && [ -d "$out/androidx" ]; then exit 0; fi
jet=()
for f in $aar/arouter-api-*.aar $aar/refresh-layout-kernel-*.aar; do [ -f "$f" ] && jet+=("$f"); done
if [ ${#jet[@]} -gt 0 ]; then
  mkdir -p target/jetifier/out
  java -cp "target/jetifier/*" build/Jet.java target/jetifier/out "${jet[@]}"
  for f in "${jet[@]}"; do cp target/jetifier/out/"$(basename "$f")" "$f"; done
fi
for f in $aar/*.aar; do
  d=$aar/$(basename "$f" .aar); rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "../$(basename "$f")")
  # aapt v1 reads ids only in the <item type="id"> form
  [ -d "$d/res/values" ] && sed -i 's#<id name="\([^"]*\)"[^/]*/>#<item type="id" name="\1"/>#g' "$d"/res/values/*.xml
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    j=$(realpath "$j"); (cd "$out" && jar xf "$j")
  done
done
rm -rf "$out/META-INF"
echo "$list" > "$stamp"
