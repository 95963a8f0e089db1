#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after maven-dependency-plugin
# copied every resolved AAR to target/aars. It
#  1. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes, so javac and
#     surefire see them (target/classes is on both class paths);
#  2. runs Debian's aapt over the app's res/ plus every AAR's res/ to make R.java for the
#     app package and every library package, and the binary resource apk Robolectric loads;
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
set -euo pipefail
APP_PACKAGE="$1"
T=target
AARS=$T/aars
EXPL=$T/aar-exploded
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$EXPL" "$T/generated-sources/r"
mkdir -p "$EXPL" "$T/classes" "$T/generated-sources/r"
res_args=(-S src/main/res)
pkgs=()
for aar in "$AARS"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  d="$EXPL/$name"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  # classes: straight into target/classes (META-INF/MANIFEST.MF left out)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qq -o "$j" -d "$T/classes"
  done
  # aapt (v1) fix-ups for resources written for aapt2:
  #  <id name="x"/>                      -> <item type="id" name="x"/>
  #  <attr format="..." name="android:x"/> (re-typing a framework attr) -> <attr name="android:x"/>
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"( ?)/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:([^"]*)"#<attr name="android:\1"#g'
  fi
  # resources and package for R
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # an R class for every library whose code may use one (it has resources or a non-empty R.txt)
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
# aapt (v1) rejects a layout's forward reference @id/x to an id made later by @+id/x (aapt2
# allows it): declare every id the libraries use in one extra values file
mkdir -p "$T/aapt-ids/res/values"
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$EXPL"/*/res 2>/dev/null | sed -E 's#@\+?id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$T/aapt-ids/res/values/ids.xml"
res_args+=(-S "$T/aapt-ids/res")
extra=$(printf '%s\n' "${pkgs[@]}" com.caldroid | sort -u | grep -vx "$APP_PACKAGE" | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -A src/main/assets \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
P
echo "android-prep: $(ls "$AARS"/*.aar | wc -l) AARs, R for $APP_PACKAGE + ${#pkgs[@]} library packages"
