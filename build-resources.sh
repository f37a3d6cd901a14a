#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/aar, and compiles the app's and the
# libraries' resources with Debian's aapt into R.java and the resource APK that Robolectric loads.
# Run by Maven (generate-sources) from the project folder; $1 is the framework-res.apk to link against.
set -euo pipefail
framework_res=$1
target=target
rm -rf "$target/aar/unpacked" "$target/generated-sources/aapt"
mkdir -p "$target/aar/unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt" "$target/android"

res_args=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    dir="$target/aar/unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 does not know the short <id name="x"/> form.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # Only packages whose classes read their own R need one written for them.
        if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -a -c "${package//.//}/R\\$" > /dev/null; then
            packages+=("$package")
        fi
    fi
done

for aar in "$target"/aar/test/*.aar; do
    [ -f "$aar" ] || continue
    dir="$target/aar/unpacked/test-$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I "$framework_res" \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/aapt" \
    -F "$target/android/resources.ap_"
