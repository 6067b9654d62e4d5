#!/usr/bin/env bash
# Android build step for Maven (pom.xml runs it before compiling): unpacks the AndroidX AARs that
# maven-dependency-plugin copied, puts their classes on the class paths (target/classes, and
# target/test-classes for the test libraries), and compiles the app's and the libraries' resources
# with Debian's aapt into R sources and the resource apk that Robolectric reads
# (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
rm -rf "$out/aar" "$out/gen"
mkdir -p "$out/aar" "$out/gen" target/classes target/test-classes

res=(-S src/main/res)
packages=()
for aar in "$out"/test-aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/test-classes
done
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qo "$jar" -d target/classes
    done
    if [ -d "$dir/res" ]; then
        # aapt (v1) reads <item type="id" …/> but not aapt2's <id …/>
        { grep -rlZ '<id name=' "$dir/res" || true; } | xargs -0r sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g'
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out/gen" -F "$out/resources.ap_"
