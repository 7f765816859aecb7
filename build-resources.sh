#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path and runs Debian's aapt over the app's and the libraries' resources:
# R classes for com.gboxTools.config and every library package, the resource file and Robolectric's test_config.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T
exec 9>$T/.build-lock
flock 9
mkdir -p $T/aar $T/classes $T/test-libs $T/generated-sources/r $T/classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  case "$d" in */monitor-*|*/espresso-*) to=$T/test-libs ;; *) to=$T/classes ;; esac
  if [ ! -f "$to/.$(basename "$d")" ]; then
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $to; fi
    touch "$to/.$(basename "$d")"
  fi
  [ $to = $T/classes ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.gboxTools.config
PROPS
