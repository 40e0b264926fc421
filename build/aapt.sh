#!/bin/bash
# Android build step that Maven lacks (run by the pom in generate-sources):
# unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes), and runs Debian's aapt over the app's and the AARs' resources to make
# R.java for the app and each AAR package, and the resource table Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/aar-res" "$T/generated-sources/r" "$T/classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
    # aapt 1 reads the AARs' resources only after these rewrites
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
        's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
         s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
         s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.cardview keeps the R.java of the first commit
    [ "$pkg" = androidx.cardview ] || pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.mw.applockerblocker
PROPS
