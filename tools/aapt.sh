#!/usr/bin/env bash
# Makes the R classes (com.my.mail.R, the other R packages the code imports, and the support AARs' own R)
# and the resource apk that Robolectric loads, with Debian's aapt. Run by the Maven build (generate-sources); it also unpacks the AARs.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes"

# each AAR: unpacked once to target/aars/<name>, its classes onto the class path
for aar in "$target"/aar-files/*.aar; do
    dir=$target/aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
done

packages=ru.pelraro.auth:ru.pelraro.resources:ru.filemanager:ru.pelraro.mailapp
res=(-S src/main/res)
for dir in "$target"/aars/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    --extra-packages "$packages" \
    -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"
