#!/bin/bash
# Build step run by Maven (generate-sources): Debian's aapt makes R.java and the resource apk
# from src/main/res and the resources of the AARs that the dependency plugin copied to
# target/aar; the AARs' classes.jar go to target/classes (main) or target/test-classes (test).
# $1: the framework-res.apk to compile against.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar/x
mkdir -p $t/aar/x $t/generated-sources/r $t/classes $t/test-classes
res=()
packages=()
for aar in $t/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/x/$name
  unzip -qo "$aar" -d "$dir"
  if [ -f $t/aar/main/$name.aar ]; then classes=$t/classes; else classes=$t/test-classes; fi
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $classes; fi
  if [ $classes = $t/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$1" -J $t/generated-sources/r -F $t/resources.ap_ ${extra:+--extra-packages "$extra"}
