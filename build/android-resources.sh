#!/usr/bin/env bash
# Packages the library's resources and assets with Debian's aapt2, together with the resources of the
# AndroidX AARs that the build unpacked, the way an Android build merges them:
#  - target/facesdk.ap_ : the resource table, resources and assets, for Robolectric;
#  - target/generated-sources/r : the R classes of the AndroidX packages, whose code needs them at run time.
# The library's own R (com.ralnevio.facesdk.R) is committed; res/values/public.xml pins it, and the
# R.java that aapt2 writes for it is dropped.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aapt
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work/compiled" "$target/generated-sources/r"

overlays=()
packages=()
while IFS= read -r aar; do
  [ -d "$aar/res" ] || continue
  name=$(basename "$aar")
  packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  cp -r "$aar/res" "$work/$name"
  # core's android:lStar is newer than the API 29 framework that aapt2 links against
  find "$work/$name" -name '*.xml' -exec sed -i '/android:lStar/d' {} +
  aapt2 compile --dir "$work/$name" -o "$work/compiled/$name.zip"
  overlays+=(-R "$work/compiled/$name.zip")
done < "$target/aars/androidx.txt"

aapt2 compile --dir "$base/src/main/res" -o "$work/compiled/facesdk.zip"
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  -A "$base/src/main/assets" --auto-add-overlay "${overlays[@]}" -R "$work/compiled/facesdk.zip" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --java "$target/generated-sources/r" -o "$target/facesdk.ap_"
rm -f "$target/generated-sources/r/com/ralnevio/facesdk/R.java"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/facesdk.ap_
android_custom_package=com.ralnevio.facesdk
PROPS
