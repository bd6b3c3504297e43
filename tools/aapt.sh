#!/usr/bin/env bash
# Packages the app's resources with every AAR's (Debian's aapt v1) and writes all R classes.
# Also puts each AAR's classes.jar into the class folders. Argument: the build folder.
set -euo pipefail
mkdir -p "$1"; b=$(cd "$1" && pwd); top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$b/classes" "$b/test-classes" "$b/generated-sources/r"
res=(); pkgs=com.talletia.extres
for a in "$b"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$b/aars/$n"
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && unzip -qo "$a")
  if [ -f "$d/classes.jar" ]; then
    if [ "$n" = monitor ]; then (cd "$b/test-classes" && unzip -qo "$d/classes.jar"); else (cd "$b/classes" && unzip -qo "$d/classes.jar"); fi
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$n" != monitor ] && pkgs="$pkgs:$p"
done
assets=(); [ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  --auto-add-overlay --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk "${assets[@]}" \
  -F "$b/resources.ap_" -J "$b/generated-sources/r"
