#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the classes of the support-library AARs on the
# class paths (main AARs into target/classes, Robolectric's test AARs into target/test-classes) and
# compiles the app's resources with those of the libraries into target/resources.ap_ and R sources.
set -euo pipefail
base=$1
framework=$2
target=$base/target

unjar() { # unzip without META-INF; exit code 11 means an empty jar (support-v4 28)
    if unzip -Z1 "$1" | grep -q '^META-INF/'; then
        unzip -q -o "$1" -x 'META-INF/*' -d "$2"
    else
        unzip -q -o "$1" -d "$2" || [ $? -eq 11 ]
    fi
}

res_args=()
packages=()
mkdir -p "$target/classes" "$target/test-classes" "$target/tmp" "$target/generated-sources/r"
for kind in main test; do
    out=$target/classes
    [ "$kind" = test ] && out=$target/test-classes
    for aar in "$target/aars/$kind"/*.aar; do
        [ -f "$aar" ] || continue
        dir=$target/aars/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$out"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unjar "$jar" "$out"
        done
        if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
