#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (target/aar-test for the
# tests), puts their classes on the class path and compiles every resource, the app's first, with
# Debian's aapt into R (the app's and each library's package) and the APK that Robolectric loads.
set -e
cd target
rm -rf aarx && mkdir -p aarx aapt generated-sources/r classes test-classes
unpack() { # $1 aar folder, $2 classes folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=aarx/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
        done
        if [ "$2" = classes ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            res="$res -S $dir/res"
            packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
        fi
    done
}
res=""; packages=""
unpack aar classes
unpack aar-test test-classes
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
    --extra-packages "${packages#:}" -J generated-sources/r -F aapt/resources.ap_
