#!/bin/bash
# Run by pom.xml: unpacks the AARs that Maven copied to target/aars, puts their classes in
# target/classes, and makes R and target/oddz51.apk from src/main/res and the AARs' res with aapt.
set -euo pipefail
cd target
rm -rf aar gen && mkdir -p aar gen classes
res=() pkgs=()
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  [ -d "$d/res" ] || continue
  # aapt knows no <id name=…/> in values files.
  find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
  res+=(-S "$d/res")
done
out=$(aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F oddz51.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" 2>&1) || { echo "$out"; exit 1; }
if grep -qE 'ERROR|error:' <<<"$out"; then echo "$out"; exit 1; fi
javac -nowarn -d classes $(find gen -name R.java)
