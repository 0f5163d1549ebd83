#!/usr/bin/env bash
# Called by pom.xml in generate-sources, after the AARs are copied to target/aar/<scope>.
# Maven puts no AAR on a class path: their classes.jar is unpacked into target/classes (compile
# scope) or target/test-classes (the others), and their res/ goes with src/main/res into Debian's
# aapt, which writes target/resources.apk and the libraries' R classes. The app's own R class is
# src/main/java/shiro/apk/and/obb/unpacker/R.java; res/values/public.xml gives it its ids.
set -euo pipefail
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/generated-sources/r $t/classes $t/test-classes
res=(); pkgs=()
for aar in $t/aar/*/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  case "$aar" in */compile/*) out=$t/classes;; *) out=$t/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
  if [ -n "$(find "$d/res" -type f 2>/dev/null)" ]; then
    # aapt 1 knows ids only as <item type="id">
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.apk
rm $t/generated-sources/r/shiro/apk/and/obb/unpacker/R.java
