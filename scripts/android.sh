#!/bin/bash
# Run by Maven in generate-sources. Unpacks the AARs that copy-dependencies left in target/aars, puts
# each classes.jar into target/classes, and links their resources with the app's through Debian's
# aapt2 against framework-res.apk: R into target/generated-sources/r, the resource apk that
# Robolectric loads into target/resources.ap_.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
mkdir -p "$t/classes" "$t/flat" "$t/generated-sources/r"
flats=()
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$t/classes" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$t/flat/$name.zip"
        flats+=("$t/flat/$name.zip")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt2 compile --dir "$root/src/main/res" -o "$t/flat/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
    --manifest "$root/src/main/AndroidManifest.xml" -o "$t/resources.ap_" \
    --java "$t/generated-sources/r" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" "${flats[@]}" -R "$t/flat/app.zip"
