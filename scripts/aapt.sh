# Build step run by Maven (generate-sources): unpacks the AARs, puts their classes on the class path,
# makes R and the resource package with Debian's aapt, writes Robolectric's test_config.properties,
# and makes the paste-site stand-in's TLS key store once (target/site.p12, also the JVM's trust store).
set -e
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P=""
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o ../../$d/classes.jar -x 'META-INF/*')
  [ -d $d/res ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); P="$P:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<E
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=pzy64.pastebin
E
HOST=$(awk '{print $2; exit}' stubs/hosts)
[ -f $T/site.p12 ] || keytool -genkeypair -alias site -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=$HOST" -ext "SAN=dns:$HOST" -keystore $T/site.p12 -storetype PKCS12 \
  -storepass stand-in -keypass stand-in >/dev/null 2>&1
