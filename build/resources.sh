#!/usr/bin/env bash
# Android build steps Maven has no plugin for: puts each AAR's classes on the class path, makes R
# with Debian's aapt from the app's, the stand-ins' and the AARs' resources, and tells Robolectric
# where the resulting resource package and manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S src/main/res -S stubs/res)
packages=com.norvofen.common
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
done
# AARs only the tests use (Robolectric's AndroidX Test) go on the test class path alone.
for file in "$target"/aar-test/*.aar; do
  [ -f "$target/aar/$(basename "$file")" ] || unzip -qo "$file" classes.jar -d "${file%.aar}"
  [ -f "${file%.aar}/classes.jar" ] && unzip -qo "${file%.aar}/classes.jar" -d "$target/test-classes"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -F "$target/ujyaalo.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/ujyaalo.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
