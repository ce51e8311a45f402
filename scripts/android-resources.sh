#!/usr/bin/env bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path: this unpacks each AAR that
# the build lists, its classes into target/classes (target/test-classes for the test-only ones),
# then runs Debian's aapt once against framework-res (API 29) to write R for the app and for every
# library package, and the resource apk with the assets that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
aars=target/aars
rm -rf "$aars" target/generated-sources/r
mkdir -p "$aars" target/classes target/test-classes target/generated-sources/r

res=()
pkgs=()
unpack() { # $1 the AAR, $2 where its classes go
    local dir=$aars/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ "$2" = target/classes ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        if [ -d "$dir/res" ]; then
            # three things Debian's aapt refuses in these libraries' res
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
                -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
            res+=(-S "$dir/res")
        fi
    fi
}

runtime=$(tr ':' '\n' < target/aars-runtime.txt)
for aar in $runtime; do unpack "$aar" target/classes; done
for aar in $(tr ':' '\n' < target/aars-test.txt); do
    grep -qxF "$aar" <<< "$runtime" || unpack "$aar" target/test-classes
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_custom_package=com.belvonix.autowa
PROPS
