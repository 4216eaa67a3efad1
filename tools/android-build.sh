#!/bin/bash
# Android's build steps that Maven has no plugin for here: the AARs' classes join the class path
# and Debian's aapt packages the resources, writes R and tells Robolectric where the app is.
# Usage: android-build.sh <target dir>; Maven copies the AARs to <target>/aar/.
set -e
target=$1
classes=$target/classes; tests=$target/test-classes; gen=$target/generated-sources/r
mkdir -p "$classes" "$tests/com/android/tools" "$gen"
res=(); pkgs=norrovan.puro.puratv:com.ralbeza.puratv
for aar in "$target"/aar/*.aar; do
    d=${aar%.aar}
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    out=$classes
    case $d in *monitor*) out=$tests;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$out"
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    --custom-package cl.puro.puratv --extra-packages "$pkgs" -F "$target/resources.ap_"
cat > "$tests/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=cl.puro.puratv
PROPS
