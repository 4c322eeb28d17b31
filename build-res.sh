#!/usr/bin/env bash
# Unpack AARs, put their classes on the classpath, compile all resources with aapt.
# Args: <basedir> <target dir> <framework-res.apk>
set -euo pipefail
BASEDIR=$1; TARGET=$2; FRAMEWORK=$3
AARS=$TARGET/aars
GEN=$TARGET/generated-sources/r
rm -rf "$AARS" "$GEN"
mkdir -p "$AARS" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

unpack() { # <aar file> <classes output dir>
  local f=$1 out=$2 n d
  n=$(basename "$f" .aar); d=$AARS/$n
  unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$out"; fi
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do unzip -q -o "$j" -d "$out"; done; fi
  rm -f "$out/META-INF/MANIFEST.MF"
  # aapt (v1) does not know the AAPT2 shorthand <id name="x"/>; rewrite it as <item type="id" name="x"/>
  if [ -d "$d/res" ]; then
    { grep -rl '<id ' "$d/res" --include='*.xml' || true; } | xargs -r sed -i -E 's#<id ([^>]*)/>#<item type="id" \1/>#g'
  fi
}

res_args=(); pkgs=()
for f in "$TARGET"/aar-files/*.aar; do
  unpack "$f" "$TARGET/classes"
  d=$AARS/$(basename "$f" .aar)
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then res_args+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
done
# test-scoped AARs (e.g. androidx.test:monitor pulled in by Robolectric) -> test-classes only
for f in "$TARGET"/aar-files-test/*.aar; do
  [ -e "$TARGET/aar-files/$(basename "$f")" ] && continue
  unpack "$f" "$TARGET/test-classes"
done

# app assets, then the tests' tours, in one folder (Robolectric reads assets only from the resource apk)
rm -rf "$TARGET/assets"; mkdir -p "$TARGET/assets"
cp -r "$BASEDIR/src/main/assets/." "$TARGET/assets/"
if [ -d "$BASEDIR/src/test/assets" ]; then cp -r "$BASEDIR/src/test/assets/." "$TARGET/assets/"; fi

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" $([ -d "$BASEDIR/src/test/res" ] && echo -S "$BASEDIR/src/test/res") "${res_args[@]}" \
  -A "$TARGET/assets" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_" \
  --extra-packages "$extra"
