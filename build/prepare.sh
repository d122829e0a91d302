#!/bin/bash
# Prepares what javac and Robolectric need before compiling:
#  1. the support libraries' classes (AARs copied by maven-dependency-plugin) into target/classes,
#  2. R.java and target/resources.ap_ from src/main/res plus every AAR's res, linked with aapt,
#  3. com/android/tools/test_config.properties, which points Robolectric at those resources,
#  4. the binder interfaces' Java from src/main/aidl, made by aidl,
#  5. the scanner's JNI glue target/native/libzbar.so.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for a in $T/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true
  out=$T/classes; case $(basename "$d") in androidx.test*) out=$T/test-classes;; esac
  unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res -S stubs/android/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  ${extra:+--extra-packages "$extra"} -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $T/test-classes/com/android/tools/test_config.properties
mkdir -p $T/generated-sources/aidl
for f in $(find src/main/aidl -name 'I*.aidl'); do
  aidl -Isrc/main/aidl -o $T/generated-sources/aidl "$f"
done
# The scanner's JNI glue, named libzbar.so for ZbarManager's System.loadLibrary("zbar"), linked to
# Debian's libzbar.so.0.
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T/native
gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o $T/native/libzbar.so src/main/jni/*.c -l:libzbar.so.0
