#!/bin/sh
# Usage: aapt.sh <build dir> <app package>   (Maven runs it from the module dir)
# 1. unzips each AAR in <build dir>/aar/ and puts its classes.jar (+ libs/*.jar) into <build dir>/classes
# 2. aapt: app res + every AAR's res -> <build dir>/resources.ap_ and R.java for the app and every AAR package
# 3. writes com/android/tools/test_config.properties so Robolectric finds the apk and manifest
set -e
T=$(cd "$1" && pwd); PKG=$2
FW=/usr/share/android-framework-res/framework-res.apk
RES="-S src/main/res"; EXTRA="com.lanritec.mobileclient.lib:com.lanritec.mobileclient.sdk"
mkdir -p "$T/classes" "$T/generated-sources/aapt" "$T/test-classes/com/android/tools"
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    # aapt 1 vs aapt2-era AARs: <id name="x"/> -> <item type="id" name="x"/>; no format= on android: attrs
    # in styleables ("already defined"); forward @id/ references in layouts -> @+id/
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id \(name="[^"]*"\) */>#<item type="id" \1/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  # an R class is needed for every AAR whose R.txt is non-empty (its code reads R.<type>.<name>)
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$p" ] && [ "$p" != "$PKG" ]; then EXTRA="$EXTRA${EXTRA:+:}$p"; fi
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I "$FW" \
  -J "$T/generated-sources/aapt" --extra-packages "$EXTRA" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
P
