#!/bin/bash
# Run by exec-maven-plugin at generate-sources, after copy-dependencies put the AARs in target/aars/<scope>/.
# Unzips each AAR's jars into target/(test-)classes, links app + AAR res with aapt1 into target/app.ap_,
# compiles R for the app and every AAR package, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target; res=(); pkgs=(); assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/aar $T/r; mkdir -p $T/aar $T/r $T/classes $T/test-classes/com/android/tools
for f in $T/aars/*/*.aar; do
  out=$T/classes; [[ $f == $T/aars/test/* ]] && out=$T/test-classes
  d=$T/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  [ -d "$d/res" ] || continue; res+=(-S "$d/res")
  # aapt1 knows neither <id name=".."/> nor android:lStar (API 31)
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' -e '/<attr name="android:lStar"\/>/d' {} +
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/app.ap_ \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
# androidx.core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar: alias it
sed -i 's/^\(\s*public static final int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/' $T/r/androidx/core/R.java
rm $T/r/com/example/cascadereaction/R.java   # the committed src/main/java R.java keeps its ids (pinned in res/values/public.xml)
javac -nowarn -d $T/classes $(find $T/r -name R.java)
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$PWD/$T/app.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
rm -rf $T/aars   # refilled every build; a stale AAR of an older version would clash in aapt
