#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml).
#  1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath)
#  2. puts each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test-only)
#  3. merges the AAR manifests into the app's (tools/ManifestMerge.java), then runs Debian's aapt over
#     app res + every AAR's res -> the app's R.java, R.txt, and the binary resources apk
#     target/resources.ap_ (compiled manifest, resources.arsc, res/); each library's R.java from its R.txt
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
basedir=$1; target=$2; framework=$3; pkg=$4
command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "android-res.sh: needs Debian's aapt and $framework: apt-get install -y aapt android-framework-res" >&2; exit 1; }
main_list=$target/aar/main.txt; test_list=$target/aar/test.txt
aars=$target/aar/unpacked; gen=$target/generated-sources/aapt
rm -rf "$aars" "$gen"; mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

x() { # extract zip $1 into dir $2 (unzip if present, else the JDK's jar)
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (mkdir -p "$2" && cd "$2" && jar xf "$1"); fi
}
split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }   # the file has no final newline

# AARs are built by aapt2; rewrite the two aapt2-only forms that aapt (1) rejects:
#  <id name="x"/> -> <item type="id" name="x"/>;  format= on a redeclared android: attr -> dropped;
#  "@id/x" in a layout -> "@+id/x"; android:lStar (API 31, which framework-res 29 lacks) -> dropped
#  from androidx.core's ColorStateListItem (core uses its own lStar attribute below API 31)
fix_res() {
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id( [^>]*)/>#<item type="id"\1/>#g' \
    -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' \
    -e '/<attr name="android:lStar"/d' {} +
  # aapt2 takes a reference to an id that a later line of the layout declares; aapt 1 wants it declared first
  find "$1" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}
res_args=(-S "$basedir/src/main/res"); lib_manifests=()
symbols=$target/aar/symbols; rm -rf "$symbols"; mkdir -p "$symbols"   # library package -> its R.txt lines
unpack() { # $1 aar path, $2 classes destination, $3 = res|nores
  local aar=$1 d; d=$aars/$(basename "$aar" .aar)
  mkdir -p "$d"; x "$aar" "$d"
  [ -f "$d/classes.jar" ] && x "$d/classes.jar" "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$2"; done
  if [ "$3" = res ]; then
    if [ -d "$d/res" ]; then fix_res "$d/res"; res_args+=(-S "$d/res"); fi
    local p; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -s "$d/R.txt" ] && [ -n "$p" ] && [ "$p" != "$pkg" ] && cat "$d/R.txt" >> "$symbols/$p"
    lib_manifests+=("$d/AndroidManifest.xml")
  fi
  return 0
}
while read -r a; do unpack "$a" "$target/classes" res; done < <(split "$main_list")
# test-only AARs (androidx.test:monitor, espresso-idling-resource, ...): classes only
while read -r a; do grep -qF "$a" "$main_list" || unpack "$a" "$target/test-classes" nores; done < <(split "$test_list")

manifest=$target/aar/AndroidManifest.xml   # app manifest + library entries (see tools/ManifestMerge.java)
java "$basedir/tools/ManifestMerge.java" "$basedir/src/main/AndroidManifest.xml" "$manifest" "$pkg" "${lib_manifests[@]}"
assets=(); [ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" \
  "${res_args[@]}" "${assets[@]}" \
  --output-text-symbols "$target/aar" -J "$gen" -F "$target/resources.ap_"

# Each library's R class, as AGP makes it: the symbols of the AAR's R.txt with the app's final ids
# (aapt's --extra-packages would instead copy every symbol into every package). A symbol the app
# lacks (android:lStar, dropped above) keeps the library's own value, so its class still links.
for f in "$symbols"/*; do
  lib=$(basename "$f"); out=$gen/${lib//.//}/R.java; mkdir -p "$(dirname "$out")"
  awk -v pkg="$lib" -v want="$f" -v app="$target/aar/R.txt" '
    BEGIN { while ((getline l < app) > 0) { split(l, a, " "); val[a[2] " " a[3]] = l }
            while ((getline l < want) > 0) {
              split(l, a, " "); k = a[2] " " a[3]; if (k in seen) continue; seen[k] = 1
              line = (k in val) ? val[k] : l; n = split(line, b, " ")
              v = b[4]; for (i = 5; i <= n; i++) v = v " " b[i]
              if (!(b[2] in body)) types[++nt] = b[2]
              body[b[2]] = body[b[2]] "        public static final " b[1] " " b[3] " = " v ";\n" }
            print "package " pkg ";\n\npublic final class R {"
            for (i = 1; i <= nt; i++) printf "    public static final class %s {\n%s    }\n", types[i], body[types[i]]
            print "}" }' > "$out"
done

# The partner SDK's classes import jp.co.valvilio.rennevia.partnersdk.R for the resources of this app
sdk=$gen/jp/co/valvilio/rennevia/partnersdk; mkdir -p "$sdk"
sed 's/^package .*;/package jp.co.valvilio.rennevia.partnersdk;/' "$gen/${pkg//.//}/R.java" > "$sdk/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_resources=$basedir/src/main/res
android_merged_assets=$basedir/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
