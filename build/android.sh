#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AAR dependencies, makes R and the
# resource apk with Debian's aapt, compiles the engine stand-in's native library, and tells
# Robolectric where the manifest and resources are. Run by Maven (exec-maven-plugin) with JAVA_HOME.
set -euo pipefail
java_home="$1"
target=target
package=jp.co.welrovan.otome.games.samuraibladeforeign

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native" "$target/test-classes/com/android/tools"

# AARs: classes (and any jars in libs/) go into target/classes, resources to aapt.
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/test-aar/*.aar; do
  rm -rf "$target/test-aar/unpacked" && mkdir -p "$target/test-aar/unpacked"
  unzip -qo "$aar" classes.jar -d "$target/test-aar/unpacked"
  unzip -qo "$target/test-aar/unpacked/classes.jar" -d "$target/test-aar/classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.apk"

# The engine stand-in: libcocos2dcpp, on java.library.path for the tests and the start.
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libcocos2dcpp.so" stubs/native/cocos2dcpp.c

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.apk
android_custom_package=$package
PROPS
