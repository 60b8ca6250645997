#!/usr/bin/env bash
# Does the Android part of the build that Maven has no plug-in for: unpacks the AARs and apklibs
# that maven-dependency-plugin copied, puts their classes into target/classes, links the resources
# with Debian's aapt (which writes R), and writes the properties file Robolectric reads.
set -euo pipefail
base=$1
target=$2
aars=$target/aars
unpacked=$target/unpacked
rdir=$target/generated-sources/r
srcdir=$target/generated-sources/apklib
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$unpacked" "$target/classes" "$rdir" "$srcdir"

# unzip exits 11 when a jar has no META-INF to leave out
unzip_classes() { unzip -q -o "$1" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }

res_args=(-S "$base/src/main/res")
# the face SDK reads its R (com.megvii.bus.R) from the app's own resources
packages=(com.megvii.bus)
for f in "$aars"/*.aar "$aars"/*.apklib; do
  [ -e "$f" ] || continue
  name=$(basename "$f")
  dir=$unpacked/${name%.*}
  if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$f" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip_classes "$dir/classes.jar"; fi
    for jar in "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip_classes "$jar"
    done
    if [ -d "$dir/src" ]; then cp -r "$dir/src/." "$srcdir/"; fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$rdir" --extra-packages "$extra" \
  -F "$target/resources.ap_"

props=$target/test-classes/com/android/tools
mkdir -p "$props"
cat > "$props/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zenbetec.maixiaopu
PROPS
