#!/usr/bin/env bash
# Unpacks the AARs Maven fetched, puts their classes where javac and the tests find them,
# makes R with aapt from the project's and the AARs' resources, writes Robolectric's
# test_config.properties and an empty libpjsua2 for the pjsua2 stand-in's loadLibrary.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/aar-test-classes $T/generated-sources/r $T/test-classes/com/android/tools $T/native
res_args=()
packages=(com.elvalio.revechatsdk)
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  dest=$T/classes
  case "$name" in androidx.test*|*espresso*) dest=$T/aar-test-classes ;; esac
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$dest" -x "META-INF/*" || [ $? -eq 11 ]; }
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.renvenor.app
PROPS
[ -f $T/native/libpjsua2.so ] || { echo > $T/native/empty.c; gcc -shared -fPIC -o $T/native/libpjsua2.so $T/native/empty.c; }
