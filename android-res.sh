#!/usr/bin/env bash
# Unpacks the AARs in target/aars into target/classes, runs Debian's aapt over src/main/res and
# every AAR's res (R.java for the app and each library package, target/resources.ap_) and writes
# Robolectric's test_config.properties. Usage: android-res.sh BASEDIR BUILD_DIR
set -euo pipefail
base=$1 build=$2
manifest=$base/src/main/AndroidManifest.xml
app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
framework=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

work=$build/aar classes=$build/classes gen=$build/generated-sources/aapt
rm -rf "$work" "$gen" "$build/aar-ids"
mkdir -p "$work" "$classes" "$gen" "$build/aar-ids/values" "$build/test-classes/com/android/tools"

res_args=() packages=()
for aar in "$build"/aars/*.aar; do
  dir=$work/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
  done
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    # aapt v1 knows neither aapt2's <id name=".."/> nor a format on an android: attr
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' {} +
  fi
  if [ -s "$dir/R.txt" ] || { [ ! -e "$dir/R.txt" ] && [ -d "$dir/res" ]; }; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$build/aars"

# ids that AAR layouts use before they declare them (aapt v1 needs them declared)
{ echo '<resources>'
  cat "$work"/*/R.txt 2>/dev/null | awk '$1=="int" && $2=="id" {print "  <item type=\"id\" name=\"" $3 "\"/>"}' | sort -u
  echo '</resources>'; } > "$build/aar-ids/values/ids.xml"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$manifest" \
  -S "$base/src/main/res" "${res_args[@]}" -S "$build/aar-ids" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$build/resources.ap_"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$build/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$app_package
EOT
