#!/bin/sh
# Puts the AARs' classes on the class path and links the resources with Debian's aapt:
# generates com.seldelin.photos.R (and each library package's R) and Robolectric's test_config.properties.
set -e
T="$1"
B=$(cd "$(dirname "$0")/.." && pwd)
X="$T/aar-x"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar)
  [ -f "$X/$n/.done" ] && continue
  rm -rf "$X/$n"; mkdir -p "$X/$n"
  unzip -q -o "$aar" -d "$X/$n" 'classes.jar' 'AndroidManifest.xml' 'res/*' 2>/dev/null || true
  [ -f "$X/$n/classes.jar" ] && unzip -q -o "$X/$n/classes.jar" -d "$T/classes"
  if [ -d "$X/$n/res" ]; then
    # Debian's aapt is v1: no <id name="x"/> shorthand, and no android:lStar (API 31)
    find "$X/$n/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
  fi
  touch "$X/$n/.done"
done
S="-S $B/src/main/res"; P=""
for d in "$X"/*; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$p" ] && P="${P:+$P:}$p"
done
A=""; [ -d "$B/src/main/assets" ] && A="-A $B/src/main/assets"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" $S $A \
  --extra-packages "$P" -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
{
  echo "android_resource_apk=$(cd "$T" && pwd)/resources.ap_"
  echo "android_merged_manifest=$B/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.seldelin.photos"
  if [ -n "$A" ]; then echo "android_merged_assets=$B/src/main/assets"; fi
} > "$T/test-classes/com/android/tools/test_config.properties"
