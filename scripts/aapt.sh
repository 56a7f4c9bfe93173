#!/usr/bin/env bash
# Makes R (com.app.yulin, com.jalmetro.open.nfc.ui and each AAR's package) and target/resources.ap_
# with Debian's aapt, and puts the AARs' classes where javac and surefire find them.
# Called by Maven (exec-maven-plugin, generate-sources) with the framework-res.apk path.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes
res_args=()
packages=com.jalmetro.open.nfc.ui
unpack() { # $1 = aar file, $2 = where its classes go
  local d=$t/aar/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 reads neither the aapt2 shorthand <id name=.../> nor API 31's android:lStar.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res_args+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
}
for a in $t/aars/*.aar; do [ -f "$a" ] && unpack "$a" $t/classes; done
for a in $t/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" $t/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" --extra-packages "$packages" -J $t/generated-sources/r -F $t/resources.ap_
# The first commit holds its own com.app.yulin.Manifest.
rm -f $t/generated-sources/r/com/app/yulin/Manifest.java
# androidx reads ColorStateListItem_android_lStar, dropped above with its attr.
grep -rl 'int ColorStateListItem_lStar' $t/generated-sources/r | xargs -r sed -i \
  's/\(\s*\)public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([^;]*\);/&\n\1public static \2int ColorStateListItem_android_lStar = \3;/'
