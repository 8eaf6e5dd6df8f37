#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpacks the AARs Maven resolved (their classes
# into the class output, their res/ to aapt) and runs Debian's aapt to make R and the resource apk
# that Robolectric reads.
#   main: compile-scope AARs -> target/classes, then aapt
#   test: AARs only the tests bring -> target/test-classes, then Robolectric's test_config.properties
set -euo pipefail
mode=$1
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 aar, $2 class output dir
    # Named by the whole path: two AARs may share a file name (android.arch's core and lifecycle runtime).
    local dir="$target/aar/$(basename "$1" .aar)-$(printf %s "$1" | cksum | cut -d' ' -f1)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$1" -d "$dir"
    fi
    mkdir -p "$2"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    echo "$dir"
}

if [ "$mode" = main ]; then
    res_args=() packages=()
    for aar in $(tr ':' ' ' < "$target/aar-compile.txt"); do
        dir=$(unpack "$aar" "$target/classes")
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
    gen="$target/generated-sources/aapt"
    rm -rf "$gen" && mkdir -p "$gen"
    extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
        -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
    # The app commits its own Manifest class; aapt writes one into every package for <permission>.
    find "$gen" -name Manifest.java -delete
else
    compile=" $(tr ':' ' ' < "$target/aar-compile.txt") "
    for aar in $(tr ':' ' ' < "$target/aar-test.txt"); do
        case "$compile" in *" $aar "*) ;; *) unpack "$aar" "$target/test-classes" > /dev/null ;; esac
    done
    config="$target/test-classes/com/android/tools"
    mkdir -p "$config"
    cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=start.satisfaction.localcar
PROPS
fi
