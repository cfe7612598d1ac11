#!/usr/bin/env bash
# Build step run by Maven (initialize): puts the AARs' classes on the class paths, compiles the app's and the AARs'
# resources with Debian's aapt into target/resources.apk and R classes, and writes Robolectric's test config.
# Usage: build/android.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/aapt"

res_dirs=()
packages=()
unpack() { # $1: folder of copied AARs, $2: class output
  local aar dir
  for aar in $(find "$1" -name '*.aar' 2>/dev/null | sort); do
    dir=${aar%.aar}
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$2"; fi
    for jar in "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$2"; fi
    done
    if [ -d "$dir/res" ]; then
      # aapt 10 does not read three newer forms: rewrite them in the unpacked copy.
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      find "$dir/res" -name '*.xml' \( -path '*/layout*' -o -path '*/xml*' \) -exec sed -i -e 's#="@id/#="@+id/#g' {} +
      res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_dirs[@]}" -J "$target/generated-sources/aapt" \
  --extra-packages "$extra" -F "$target/resources.apk"

# Kotlin finds Java classes by package folders: give the binding classes a root of their own.
mkdir -p "$target/java-roots/com/zenveria/android"
ln -sfn "$base/src/main/java/com/zenveria/android/databinding" "$target/java-roots/com/zenveria/android/databinding"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zenveria.android
EOF
