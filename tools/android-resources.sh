#!/bin/sh
# Unpacks the AARs that Maven copied (their classes into the build's classes), then has Debian's
# aapt make R for the app and for the AARs that read their own R, and the resource package that
# Robolectric loads (named in test_config.properties, where Robolectric looks for it).
# usage: android-resources.sh AAR_DIR CLASSES_DIR R_DIR TARGET_DIR TEST_CLASSES_DIR FRAMEWORK_RES
set -e
aars=$1 classes=$2 rdir=$3 target=$4 testclasses=$5 framework=$6
res=''
for a in "$aars"/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" classes.jar 'res/*' -d "$d" 2>/dev/null || unzip -qo "$a" classes.jar -d "$d"
  unzip -qo "$d/classes.jar" -d "$classes"
  unzip -qo "$d/classes.jar" -d "$target/classes-aar"
  # aapt 1 knows ids only as <item type="id">
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name=|<item type="id" name=|' {} +
    res="$res -S $d/res"
  fi
done
rm -rf "$classes/META-INF" "$target/classes-aar/META-INF"
assets=; [ -d src/main/assets ] && assets="-A src/main/assets"
mkdir -p "$rdir" "$testclasses/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$rdir" -M src/main/AndroidManifest.xml -S src/main/res $res \
  $assets -I "$framework" -F "$target/resources.ap_" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.activity:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.vectordrawable.graphics.drawable
# The fragment library reads androidx.fragment.R$id, which src/main/java/androidx/fragment/R$id.java
# gives. To read the library's classes javac needs R$id's outer class R too, so both are compiled
# here, ahead of the rest (pom.xml keeps R$id.java out of the main compile).
mkdir -p "$target/fragment-r/androidx/fragment"
printf 'package androidx.fragment;\n\npublic final class R {\n}\n' > "$target/fragment-r/androidx/fragment/R.java"
javac --release 17 -d "$classes" "$target/fragment-r/androidx/fragment/R.java" 'src/main/java/androidx/fragment/R$id.java'
# the code has its own Manifest class with the permission names
rm -f "$rdir/com/bravelin/rcsservice/Manifest.java"
cat > "$testclasses/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.bravelin.rcsservice
END
