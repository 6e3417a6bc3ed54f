#!/bin/bash
# Usage: aar-prep.sh <project basedir>
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies has copied every AAR to target/aar-files.
#  1. unpacks each AAR to target/aar/<groupId.artifactId-version>/
#  2. unpacks its classes.jar (and libs/*.jar) into target/classes, so javac and surefire see the classes
#  3. runs Debian's aapt over src/main/res + every library's res: R.java for the app and each library package,
#     and target/resources.ap_ (compiled resources + manifest) for Robolectric's binary resource mode
#  4. writes target/test-classes/com/android/tools/test_config.properties, which Robolectric reads
set -euo pipefail
B="$(cd "${1:-.}" && pwd)"; T="$B/target"
APP_PACKAGE="${APP_PACKAGE:-de.belsarex.nlc21cm21}"
FW="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
STAMP="$T/aar-prep.stamp"
if [ -f "$STAMP" ] && [ -f "$T/resources.ap_" ] && [ -d "$T/classes/androidx" ] && \
   [ -z "$(find "$B/pom.xml" "$0" "$B/src/main/AndroidManifest.xml" "$B/src/main/res" "$T/aar-files" -newer "$STAMP" -print -quit)" ]; then
  echo "aar-prep: up to date"; exit 0
fi
unz() { if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
OUT="$T/aar"; rm -rf "$OUT" "$T/generated-sources/r"; mkdir -p "$OUT" "$T/classes" "$T/generated-sources/r"
RES_ARGS=(); PKGS=()
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$OUT/$n"; mkdir -p "$d"; unz "$f" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$T/classes"; done
  case "$n" in com.android.support.*|android.arch.*) continue ;; esac  # old support lib (for Glide 3): classes only, its res duplicate androidx's
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
echo "aar-prep: $(ls "$T"/aar-files/*.aar | wc -l) AARs; R classes for $APP_PACKAGE and ${#PKGS[@]} library packages: $EXTRA"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES_ARGS[@]}" \
  -I "$FW" -J "$T/generated-sources/r" --custom-package "$APP_PACKAGE" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
touch "$STAMP"
