#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/ on the class path and builds the resources with aapt.
#   main: classes of target/aar-main/*.aar -> target/classes, their res + src/main/res -> target/resources.ap_,
#         the libraries' R classes -> target/classes (the app keeps its own R.java).
#   test: classes of the test-only AARs (target/aar-all less target/aar-main) -> target/test-classes.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() {  # $1 = aar, $2 = where its classes go
  local d="$T/aar/$(basename "$1" .aar)"
  rm -rf "$d" && mkdir -p "$d" "$2"
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  return 0
}

if [ "$1" = test ]; then
  for a in "$T"/aar-all/*.aar; do [ -f "$T/aar-main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"; done
  exit 0
fi

res=(-S src/main/res) pkgs=()
for a in "$T"/aar-main/*.aar; do
  unpack "$a" "$T/classes"
  d="$T/aar/$(basename "$a" .aar)"
  if [ -d "$d/res" ]; then
    # aapt1 knows neither aapt2's <id name="x"/> nor android:lStar (API 31; the framework here is API 29)
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"); fi
done

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/galneza/vpn/R.java"
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 javac -nowarn -d "$T/classes"
