#!/usr/bin/env bash
# Run by Maven (generate-sources) after target/aars.txt lists the resolved AARs. Links src/main/res with every
# AAR's res (Debian's aapt2, against API 29 framework-res) into target/aapt/resources.ap_, writes R for the app
# and each library package plus BuildConfig, and Robolectric's test_config.properties, and unpacks each AAR's
# classes into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target W=target/aapt G=target/generated-sources/aapt M=src/main/AndroidManifest.xml
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt2 >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then
  S=; [ "$(id -u)" = 0 ] || S=sudo
  $S apt-get update -qq && DEBIAN_FRONTEND=noninteractive $S apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
PKG=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' $M | head -1)
[ -n "$PKG" ] || { echo "aapt.sh: $M has no package attribute" >&2; exit 1; }
attr() { sed -n "s/.*android:$1=\"\([^\"]*\)\".*/\1/p" $M | head -1; }
VC=$(attr versionCode) VN=$(attr versionName); VC=${VC:-1} VN=${VN:-1.0}
AARS=$(tr ':' ' ' < $T/aars.txt)
for j in $T/kotlin-parcelize-compiler-*.jar; do # the Gradle-built parcelize plugin, for Maven's unshaded kotlinc
  if [ ! $T/kotlin-parcelize.jar -nt $j ]; then python3 build/unshade.py $j $T/kotlin-parcelize.jar; fi
done
mkdir -p $W/lib $T/classes

# 1. Unpack each AAR once (its dir name carries the version) and compile its res.
res=() assets=()
for f in $AARS; do
  d=$W/lib/$(basename "$f" .aar)
  if [ ! -f $d/.done ]; then
    rm -rf $d && mkdir -p $d
    (cd $d && unzip -qo "$f" classes.jar 'libs/*.jar' 'res/*' 'assets/*' AndroidManifest.xml R.txt 2>/dev/null || true)
    if [ -d $d/res ]; then aapt2 compile --dir $d/res -o $d/res.zip; fi
    touch $d/.done
  fi
  if [ -f $d/res.zip ]; then res+=(-R $d/res.zip); fi
  if [ -d $d/assets ]; then assets+=($d/assets); fi
done
if ! cmp -s $T/aars.txt $W/unpacked.txt; then
  for f in $AARS; do
    for j in $W/lib/$(basename "$f" .aar)/{classes.jar,libs/*.jar}; do
      if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
    done
  done
  cp $T/aars.txt $W/unpacked.txt
fi

# 2. Compile the app's res when changed; link all (app last, so it overrides the libraries).
if [ -d src/main/res ] && { [ ! -f $W/app.zip ] || [ -n "$(find src/main/res -newer $W/app.zip -print -quit)" ]; }; then
  rm -f $W/app.zip && aapt2 compile --dir src/main/res -o $W/app.zip
fi
if [ -f $W/app.zip ]; then res+=(-R $W/app.zip); fi
A=$PWD/src/main/assets
if [ ${#assets[@]} -gt 0 ]; then
  A=$PWD/$W/assets && rm -rf $A && mkdir -p $A
  for a in "${assets[@]}" src/main/assets; do if [ -d $a ]; then cp -r $a/. $A/; fi; done
fi
rm -rf $G && mkdir -p $G
aapt2 link -I $FW --manifest $M -o $W/resources.ap_ --java $G --output-text-symbols $W/R.txt --auto-add-overlay \
  --min-sdk-version 21 --target-sdk-version 29 --version-code "$VC" --version-name "$VN" "${res[@]}" \
  $(if [ -d "$A" ]; then echo -A "$A"; fi)

# 3. R for each library package: the symbols its R.txt names, with the app's final values.
rm -f $W/R-*.txt
for f in $AARS; do
  d=$W/lib/$(basename "$f" .aar)
  p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml 2>/dev/null | head -1)
  if [ -s $d/R.txt ] && [ -n "$p" ] && [ "$p" != "$PKG" ]; then cat $d/R.txt >> $W/R-$p.txt; fi
done
for r in $W/R-*.txt; do
  [ -f "$r" ] || continue
  p=${r#$W/R-} && p=${p%.txt} && o=$G/${p//.//}/R.java && mkdir -p $(dirname $o)
  awk -v p=$p 'NR==FNR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k]=v; next }
    (($2" "$3) in val) && !seen[$2" "$3]++ { b[$2]=b[$2] "public static " $1 " " $3 "=" val[$2" "$3] ";\n" }
    END { printf "package %s;\npublic final class R {\n", p; for (c in b) printf "public static final class %s {\n%s}\n", c, b[c]; print "}" }' \
    $W/R.txt $r > $o
done

# 4. BuildConfig, and Robolectric's config (found on the test class path).
mkdir -p $G/${PKG//.//} $T/test-config/com/android/tools
cat > $G/${PKG//.//}/BuildConfig.java <<EOF
package $PKG;
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "$PKG";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = $VC;
  public static final String VERSION_NAME = "$VN";
}
EOF
cat > $T/test-config/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$W/resources.ap_
android_merged_manifest=$PWD/$M
android_merged_assets=$A
android_custom_package=$PKG
EOF
