#!/usr/bin/env bash
# Makes the Android parts that Maven can't: unpacks the AARs' classes onto the class path and has
# Debian's aapt build R and the resource package that Robolectric reads (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
    echo "needs Debian's aapt and android-framework-res: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/classes $T/test-classes $T/aar/x $T/generated-sources/r

unpack() { # $1 = aar, $2 = where its classes go
    local name dir
    name=$(basename "$1" .aar); dir=$T/aar/x/$name
    if [ ! -d "$dir" ] || [ "$1" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # unzip exits 11 when a jar holds nothing but META-INF
        [ ! -f "$jar" ] || unzip -qqo "$jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ]
    done
}

res_args=(); packages=()
for aar in $T/aar/main/*.aar; do
    unpack "$aar" $T/classes
    dir=$T/aar/x/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for aar in $T/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" --extra-packages "$extra" -F $T/resources.ap_
# the app keeps its own Manifest.java (the permission names), so aapt's copy goes
rm -f $T/generated-sources/r/com/elvetor/boxundriver/Manifest.java

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.elvetor.boxundriver
PROPS
