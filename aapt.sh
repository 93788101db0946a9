#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied into target/aars and
# target/test-aars, makes R and the resource apk with Debian's aapt, and points Robolectric at them.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/gen" && mkdir -p "$T/aar" "$T/gen" "$T/ids/values" "$T/classes" "$T/test-classes/com/android/tools"
unpack() { # $1: AAR folder, $2: class folder
  for f in "$1"/*.aar; do
    d=$T/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  done
}
unpack "$T/aars" "$T/classes"
# aapt1 can't read some aapt2-era values, nor attributes newer than Debian's framework (API 29): android:lStar
# becomes a library attribute of the same R name
rm -rf "$T"/aar/*/res/*-v3[0-9]*
sed -i -e 's/<id name=/<item type="id" name=/' -e 's/<dimen name="\([^"]*\)">\([0-9.]*%\)<\/dimen>/<item type="dimen" name="\1">\2<\/item>/' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"android:lStar"\/>/"android_lStar" format="float"\/>/' "$T"/aar/*/res/values*/*.xml
find "$T"/aar/*/res/color* -name '*.xml' -exec sed -i 's/android:lStar="[^"]*"//' {} + 2>/dev/null || true
{ echo '<resources>'; grep -rhoE '@\+id/\w+' src/main/res "$T"/aar/*/res | sort -u | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'; echo '</resources>'; } > "$T/ids/values/ids.xml"
res=(); pkgs=()
for d in "$T"/aar/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S "$T/ids" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
unpack "$T/test-aars" "$T/test-classes"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.solsanor.iptv\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
