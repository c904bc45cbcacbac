#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; run by exec-maven-plugin.
#
#   android.sh classes AAR_DIR OUT_DIR
#       extract classes.jar (and libs/*.jar) of every AAR in AAR_DIR into OUT_DIR (android-libs module)
#
#   android.sh resources          (app module, phase generate-sources; environment below)
#       1. copies each AAR's res/ and rewrites the few aapt2-only forms that aapt 1 rejects;
#       2. links src/main/res + the libraries' res with aapt into target/resources.ap_, writes
#          R.java for $APP_PACKAGE with non-final nested classes;
#       3. writes for each library package a small R whose nested classes extend the app's, so
#          library bytecode (getstatic androidx/appcompat/R$styleable.X) resolves to the app's IDs;
#       4. writes com/android/tools/test_config.properties for Robolectric (binary resources);
#       5. extracts the classes of test-scope AARs (androidx.test:monitor) into target/test-classes.
#     APP_PACKAGE  manifest package (com.ms.engage)
#     SRC_MAIN     folder with AndroidManifest.xml, res/ and optionally assets/
#     TARGET       the module's build directory; AARs in $TARGET/aar/{main,test}
#     FRAMEWORK_RES  framework resources for aapt -I: Debian's
#                  /usr/share/android-framework-res/framework-res.apk (API 29)
#
# Needs aapt and android-framework-res (Debian packages), unzip.
set -euo pipefail

extract_classes() { # AAR_DIR OUT_DIR
  local aar_dir=$1 out=$2 aar tmp jar
  mkdir -p "$out"
  [ -d "$aar_dir" ] || return 0
  tmp=$(mktemp -d)
  for aar in "$aar_dir"/*.aar; do
    [ -e "$aar" ] || continue
    rm -rf "$tmp"/*
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp/classes.jar" "$tmp"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$out"
    done
  done
  rm -rf "$tmp"
  # no jar manifest, signature, module descriptor or multi-release part of any library in the merged jar
  rm -rf "$out/META-INF/MANIFEST.MF" "$out"/META-INF/*.SF "$out"/META-INF/*.RSA "$out"/META-INF/*.DSA \
    "$out/module-info.class" "$out/META-INF/versions"
}

if [ "${1:-}" = classes ]; then
  extract_classes "$2" "$3"
  echo "android.sh: classes of $(ls "$2"/*.aar 2>/dev/null | wc -l) AARs -> $3"
  exit 0
fi
[ "${1:-}" = resources ] || { echo "usage: android.sh classes AAR_DIR OUT_DIR | android.sh resources" >&2; exit 2; }

: "${APP_PACKAGE:?}" "${SRC_MAIN:?}" "${TARGET:?}"
AAPT=${AAPT:-aapt}
MIN_SDK=${MIN_SDK:-23}
TARGET_SDK=${TARGET_SDK:-34}
command -v "$AAPT" >/dev/null || { echo "android.sh: '$AAPT' not found (apt-get install aapt)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android.sh: needs unzip" >&2; exit 1; }
FRAMEWORK_APK=${FRAMEWORK_RES:?}
[ -f "$FRAMEWORK_APK" ] || { echo "android.sh: $FRAMEWORK_APK not found (apt-get install android-framework-res)" >&2; exit 1; }

MANIFEST=$SRC_MAIN/AndroidManifest.xml
RES=$SRC_MAIN/res
ASSETS=$SRC_MAIN/assets
UNPACKED=$TARGET/aar-unpacked
FIXEDRES=$TARGET/aar-res
GEN=$TARGET/generated-sources/r
RES_APK=$TARGET/resources.ap_
TEST_CONFIG_DIR=$TARGET/generated-test-resources/robolectric/com/android/tools

rm -rf "$UNPACKED" "$FIXEDRES" "$GEN"
mkdir -p "$UNPACKED" "$FIXEDRES" "$GEN" "$TEST_CONFIG_DIR"

# ---- 1. library res/, rewritten for aapt 1 ---------------------------------------------------------
S_ARGS=()
PACKAGES=()
for aar in "$TARGET"/aar/main/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  d=$UNPACKED/$name
  mkdir -p "$d"
  unzip -q -o "$aar" 'AndroidManifest.xml' 'res/*' -d "$d" 2>/dev/null || true
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && PACKAGES+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$FIXEDRES/$name"
    S_ARGS+=(-S "$FIXEDRES/$name")
  fi
done
# <id name=".."/>                -> <item type="id" name=".."/>     aapt2 shorthand
# <attr name="android:x" format> -> <attr name="android:x">          "Attribute ... has already been defined"
# <dimen name="x">30%</dimen>    -> <item type="dimen">30%</item>   "Fraction types not allowed"
# "@id/x" in layouts             -> "@+id/x"                        forward references
find "$FIXEDRES" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -E -i \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]+)">([-0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g'
find "$FIXEDRES" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

# ---- 2. aapt --------------------------------------------------------------------------------------
A_ARGS=()
[ -d "$ASSETS" ] && A_ARGS=(-A "$ASSETS")
APP_RES=()
[ -d "$RES" ] && APP_RES=(-S "$RES")
rm -f "$RES_APK"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -M "$MANIFEST" "${APP_RES[@]}" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -I "$FRAMEWORK_APK" -J "$GEN" -F "$RES_APK" --output-text-symbols "$TARGET"

APP_R=$GEN/${APP_PACKAGE//.//}/R.java
sed -i -E 's/^    public static final class ([a-z_]+) \{/    public static class \1 {/' "$APP_R"
TYPES=$(sed -n -E 's/^    public static class ([a-z_]+) \{.*/\1/p' "$APP_R")
# the code also reads ids as R.ViewIds.x, R.IdRes2.x and R.id_2.x: the same ids, through inheritance
sed -i -e '$ d' "$APP_R"
cat >> "$APP_R" <<'IDS'
    public static class ViewIds extends id {}
    public static class IdRes2 extends id {}
    public static class id_2 extends id {}
}
IDS

# ---- 3. library R classes -------------------------------------------------------------------------
for pkg in $(printf '%s\n' "${PACKAGES[@]}" | sort -u); do
  out=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  {
    echo "package $pkg;"
    echo "/** Generated by build/android.sh: the app's resources, through inheritance. */"
    echo "public final class R {"
    echo "    private R() {}"
    for t in $TYPES; do
      echo "    public static final class $t extends $APP_PACKAGE.R.$t { private $t() {} }"
    done
    echo "}"
  } > "$out"
done

# ---- 4. Robolectric test config -------------------------------------------------------------------
mkdir -p "$TARGET/empty-assets"
cat > "$TEST_CONFIG_DIR/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$( [ -d "$ASSETS" ] && echo "$ASSETS" || echo "$TARGET/empty-assets" )
android_resource_apk=$RES_APK
android_custom_package=$APP_PACKAGE
PROPS

# ---- 5. test-scope AARs ---------------------------------------------------------------------------
extract_classes "$TARGET/aar/test" "$TARGET/test-classes"

echo "android.sh: $(( ${#S_ARGS[@]} / 2 )) library res dirs linked; R for $APP_PACKAGE + $(printf '%s\n' "${PACKAGES[@]}" | sort -u | wc -l) library packages; $RES_APK"
