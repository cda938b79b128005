#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources): puts the unpacked AARs' classes on the class
# path, runs Debian's aapt over src/main/res and the AARs' res/ to make R for every package the code
# imports and the resource APK that Robolectric loads, and writes the test host settings.
set -euo pipefail
base=$1; target=$2
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk
# AARs used by the tests only
test_aars=" androidx.test.monitor androidx.tracing.tracing androidx.test.espresso.espresso-idling-resource "

mkdir -p "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_dirs=(-S "$base/src/main/res")
packages="com.talvalio:com.drarinor.applib:com.drarinor.paymodule:com.hyphenate.cxyycdchatui"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name/
  [ "$aar" -nt "$dir" ] && rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  out=$target/classes
  [[ $test_aars == *" $name "* ]] && out=$target/aar-test-classes
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    # the Alipay SDK's AuthTask (sign-in through the Alipay app) is left out: stubs/src holds its stand-in
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' 'com/alipay/sdk/app/AuthTask*' 2>/dev/null || true
  done
  if [[ $test_aars != *" $name "* ]]; then
    [ -d "$dir"res ] && [ -n "$(ls -A "$dir"res)" ] && res_dirs+=(-S "${dir}res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml 2>/dev/null | head -1 || true)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_dirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.drarinor.violation.ycd
PROPS

# The app's fixed hosts point at the stand-ins on this machine (stubs/hosts), and the stand-ins'
# own certificate is trusted for https.
cp "$base/stubs/hosts" "$target/hosts"
if [ ! -f "$target/stubs.jks" ] || [ "$base/stubs/hosts" -nt "$target/stubs.jks" ]; then
  rm -f "$target/stubs.jks"
  keytool -genkeypair -keystore "$target/stubs.jks" -storepass changeit -keypass changeit \
    -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stubs" \
    -ext "SAN=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++?",":""), $i}' "$base/stubs/hosts")" >/dev/null 2>&1
fi
