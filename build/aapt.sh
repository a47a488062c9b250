#!/usr/bin/env bash
# Unpacks the AAR dependencies and runs Debian's aapt over the app's and the AARs' resources:
# R.java for every package, the resources APK, and the Robolectric config that points at both.
# Usage: aapt.sh TARGET_DIR FRAMEWORK_RES_APK (maven-antrun-plugin calls it in generate-sources).
set -euo pipefail
target=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# unpack DIR OUT: unzips each AAR once, with its classes and libs into OUT.
unpack() {
    for aar in "$target"/aar/$1/*/*.aar; do
        name=$(basename "$aar" .aar)
        [ "$1" = test ] && [ -d "$target/aar-x/main/$name" ] && continue
        dir="$target/aar-x/$1/$name"
        [ -d "$dir" ] && continue
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
        done
        # aapt v1 rejects <id name=.../> in values and format= on android: attributes.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
        fi
    done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

res=(-S "$root/src/main/res")
packages=()
for dir in "$target"/aar-x/main/*; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
    "${res[@]}" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.example.adminschool
PROPS
