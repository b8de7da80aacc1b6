#!/bin/bash
# Run by Maven in generate-sources, with the AARs' paths joined by ':'. Maven puts no AAR on a class
# path, so each AAR's classes.jar is unpacked into target/classes; then Debian's aapt makes R for the
# app and each AAR's package, and target/resources.ap_ that Robolectric reads.
set -e
cd "$(dirname "$0")"
rm -rf target/aars target/generated-sources/aapt
mkdir -p target/aars target/classes target/generated-sources/aapt
res=(-S src/main/res)
packages=()
for aar in ${1//:/ }; do
    dir=target/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/aapt -F target/resources.ap_
