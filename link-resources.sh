#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks each AAR that Maven copied, puts its classes on the class path,
# links src/main/res with every library's res through Debian's aapt, generates R for the app and for
# each library package, and writes the resource APK and test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
B=$PWD/target
rm -rf "$B/libres" "$B/generated-sources/r"
mkdir -p "$B/aars" "$B/libres" "$B/generated-sources/r" "$B/classes" "$B/test-classes/com/android/tools"
S=(-S src/main/res)
P=()
for f in "$B"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=$B/aars/$n
  rm -rf "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$B/classes"
  [ -f "$d/AndroidManifest.xml" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$B/libres/$n"
    # aapt1 reads neither <id name>, a format on an android: attr in a styleable, nor a forward @id in a layout
    find "$B/libres/$n" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
    find "$B/libres/$n" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S+=(-S "$B/libres/$n")
  fi
done
rm -rf "$B/classes/META-INF"
EXTRA=$(printf '%s\n' "${P[@]}" | grep -v '^es\.valmera\.alertlt$' | sort -u | paste -sd: -)
A=()
[ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$B/generated-sources/r" \
  --extra-packages "$EXTRA" -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=es.valmera.alertlt
android_merged_assets=$PWD/src/main/assets
PROPS
