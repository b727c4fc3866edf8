#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes to the class path, res to aapt) and runs
# Debian's aapt once: R classes for the app and each library, and the resource
# apk Robolectric loads. Called by Maven (exec-maven-plugin, generate-sources).
set -euo pipefail
FRAMEWORK_RES="$1"
T=target
rm -rf "$T/aar" "$T/generated-sources/r" "$T/test-aar-classes"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-aar-classes"
RES_ARGS=()
PACKAGES="androidx.indicator.widget:androidx.picker.widget"
for aar in "$T"/aar-main/*.aar "$T"/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    dest="$T/classes"
    case "$aar" in "$T"/aar-test/*) dest="$T/test-aar-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    case "$aar" in "$T"/aar-test/*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Debian's aapt (API 29) reads neither <id name=".."/> nor format= on android: attrs.
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr [^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' {} +
        RES_ARGS+=(-S "$dir/res")
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        PACKAGES="$PACKAGES:$pkg"
    fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    "${ASSETS[@]}" -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" --extra-packages "$PACKAGES" \
    -F "$T/resources.ap_"
