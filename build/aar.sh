#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (classes into target/classes, test-only ones into target/test-classes),
# runs Debian's aapt for the app and the libraries (R classes and the resource package Robolectric loads),
# and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
tr ':' '\n' < "$T/aar-compile.txt" > "$T/aar-compile.lst"; echo >> "$T/aar-compile.lst"
tr ':' '\n' < "$T/aar-test.txt" > "$T/aar-test.lst"; echo >> "$T/aar-test.lst"
res=(); pkgs=()
unpack() { # aar, classes dir
  local aar=$1 out=$2 dir
  local ver; ver=$(basename "$(dirname "$aar")")
  local art; art=$(basename "$(dirname "$(dirname "$aar")")")
  local grp; grp=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")
  dir="$T/aar/${grp}_${art}-${ver}"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
while read -r a; do [ -n "$a" ] && unpack "$a" "$T/classes"; done < "$T/aar-compile.lst"
while read -r a; do
  [ -n "$a" ] && ! grep -qxF "$a" "$T/aar-compile.lst" && unpack "$a" "$T/test-classes"
done < "$T/aar-test.lst"
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
extra=$(IFS=:; echo "${pkgs[*]}"):com.weldera.libaudio
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.taldelor.musicroom
P
