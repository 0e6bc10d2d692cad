#!/bin/bash
# Runs in generate-sources (exec-maven-plugin). Args: basedir builddir
# 1. classes of the AARs -> target/classes (main) and target/aar-test-classes (test only)
# 2. res/ of the AARs and src/main/res -> aapt2 -> R.java (target/generated-sources/aapt) and
#    target/android/resources.ap_ (read by Robolectric). androidx.cardview and com.obvavo.retrofitwrapper
#    get no generated R: their R.java files are given, and every resource they name that exists keeps
#    their id (aapt2 --stable-ids).
set -euo pipefail
base=$1; out=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # API 29, from Debian's android-framework-res
command -v aapt2 >/dev/null || { echo "aapt2 missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f $FRAMEWORK ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
given="$base/src/main/java/androidx/cardview/R.java $base/src/main/java/com/obvavo/retrofitwrapper/R.java"
skipR=androidx.cardview

# --- 1. unzip each AAR (copied by maven-dependency-plugin) and its classes
unpack() { # dir-with-aars classes-dest
  local aar d j
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || [ $? -eq 11 ]  # 11: some names absent
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
  rm -f "$2"/META-INF/MANIFEST.MF
}
mkdir -p $out/classes $out/aar-test-classes
unpack $out/aar/main $out/classes
unpack $out/aar/test $out/aar-test-classes

# --- 2. resources: libraries first, the app last, so that the app's values win
A=$out/android; rm -rf $A $out/generated-sources/aapt; mkdir -p $A/flat $out/generated-sources/aapt
overlays=(); pkgs=(com.valdano.intent.sdk)
for d in $out/aar/main/*/; do
  n=$(basename $d)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    aapt2 compile --dir $d/res -o $A/flat/$n.zip
    overlays+=(-R $A/flat/$n.zip)
  fi
  if [ -s $d/R.txt ] && [ "$pkg" != "$skipR" ]; then pkgs+=($pkg); fi
done
if [ -d $base/src/main/res ]; then
  aapt2 compile --dir $base/src/main/res -o $A/flat/app.zip
  overlays+=(-R $A/flat/app.zip)
fi

# the ids of the given R classes, as "com.breleven:type/name = 0x7f......"
awk '/static final class /{type=$5} /static final int [A-Za-z_0-9]+ = 0x/{sub(";","",$7); name = $5; if (type == "style") gsub("_", ".", name); if (type != "styleable") print "com.breleven:" type "/" name " = " $7}' $given > $A/stable-ids.txt

extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link --warn-manifest-validation -o $A/resources.ap_ -I $FRAMEWORK --manifest $base/src/main/AndroidManifest.xml \
  --auto-add-overlay "${overlays[@]}" --stable-ids $A/stable-ids.txt \
  --java $out/generated-sources/aapt --extra-packages "$extra"
