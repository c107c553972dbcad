#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes; the test-only androidx ones in target/test-aar-classes), and compiles the
# app's resources with theirs through Debian's aapt: R for the app and each library package,
# and target/app-resources.apk, which Robolectric reads through test_config.properties.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")"
base=$(pwd)
target=$base/target
mkdir -p "$target/aar" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"

if [ ! -f "$target/aar/.unpacked" ]; then
    for aar in $(find "$target/aars" -name '*.aar' | sort); do
        rel=${aar#$target/aars/}
        dir=$target/aar/$(echo "${rel%.aar}" | tr '/' '_')
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        classes=$target/classes
        case $rel in androidx/*) classes=$target/test-aar-classes ;; esac
        if [ -f "$dir/classes.jar" ]; then
            (cd "$classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
        fi
    done
    touch "$target/aar/.unpacked"
fi

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/*/; do
    case $dir in */androidx_*) continue ;; esac
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/app-resources.apk"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/app-resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.studio.mhunter.flutter
PROPS
