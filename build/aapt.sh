#!/usr/bin/env bash
# Links src/main/res with every unpacked AAR's res (Debian aapt v1, API 29 framework) and writes R.java
# for the app's three packages and each library package, plus target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
res=(-S src/main/res); pkgs=com.renrevik.business.main:com.renrevik.business.base
for d in target/aar/*/; do
  case "$d" in *support-fragment*) continue;; esac   # its attrs clash with androidx.core's
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
done
rm -rf target/generated-sources/r; mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
[ -f stubs/server/keys.sh ] && bash stubs/server/keys.sh || true
