#!/usr/bin/env bash
# Makes the R classes (com.my.mail.R, the other R packages the code imports, and the support AARs' own R)
# and the resource apk that Robolectric loads, with Debian's aapt2. Run by the Maven build (generate-sources); it also unpacks the AARs.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
gen=$target/generated-sources/r
mkdir -p "$gen"

# each AAR: unpacked once to target/aars/<name>, its classes onto the class path. The compiled classes are
# dropped each build, so that no class of a file now left out stays behind on the class path.
rm -rf "$target/classes" "$target/kotlin-classes"
mkdir -p "$target/classes"
for aar in "$target"/aar-files/*.aar; do
    dir=$target/aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
done

packages=ru.pelraro.auth:ru.pelraro.resources:ru.filemanager:ru.pelraro.mailapp:ru.pelraro.flexsettings
# aapt2, not aapt 1: only aapt2 keeps the attr ids that ru/pelraro/util/log/R.java holds (res/values/public.xml)
compiled=$target/res-compiled
mkdir -p "$compiled"
overlays=()
for dir in "$target"/aars/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        zip=$compiled/$(basename "$dir").zip
        [ -f "$zip" ] || aapt2 compile --dir "$dir/res" -o "$zip"
        overlays+=(-R "$zip")
        packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
rm -f "$compiled/app.zip"
aapt2 compile --dir src/main/res -o "$compiled/app.zip"
overlays+=(-R "$compiled/app.zip")

rm -rf "$gen/com/my/mail/R.java"
aapt2 link --auto-add-overlay --no-version-vectors \
    --extra-packages "$packages" \
    --java "$gen" --manifest src/main/AndroidManifest.xml "${overlays[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -A src/main/assets \
    -o "$target/resources.ap_"
