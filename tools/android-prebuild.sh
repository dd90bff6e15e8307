#!/usr/bin/env bash
# Pre-build for a plain-Maven Android build (run by exec-maven-plugin at generate-sources).
#  1. unzips every .aar copied by maven-dependency-plugin to target/aars/{main,test}/
#     and puts its classes.jar (+ libs/*.jar) content into target/classes (main) or target/test-classes (test)
#     (library res/ is rewritten for aapt v1 by tools/fix-aar-res.py)
#  2. runs Debian's aapt (v1) over the app res + every library res: R.java for the app package, R.txt,
#     and the resource package target/app.ap_ for Robolectric (skipped when nothing changed)
#  3. writes R.java for every library package with tools/gen-lib-r.py
set -euo pipefail
BASE=$1; TARGET=$2; FW=$3
cd "$BASE"
mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/r"
# attribute names the framework package knows (used by fix-aar-res.py)
export FW_ATTRS=$TARGET/framework-attrs.txt
[ -s "$FW_ATTRS" ] || aapt dump resources "$FW" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$FW_ATTRS"

for kind in main test; do
  dir=$TARGET/aars/$kind
  [ -d "$dir" ] || continue
  [ $kind = main ] && out=$TARGET/classes || out=$TARGET/test-classes
  for aar in "$dir"/*.aar; do
    [ -f "$aar" ] || continue
    x=${aar%.aar}
    if [ ! -d "$x" ] || [ "$aar" -nt "$x" ]; then
      rm -rf "$x"; mkdir -p "$x"
      unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$x" 2>/dev/null || true
      for j in "$x/classes.jar" "$x"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
      done
      [ $kind = main ] && python3 "$BASE/tools/fix-aar-res.py" "$x"
      touch "$x"
    fi
  done
done

# 2. aapt, only when an input is newer than the last output
STAMP=$TARGET/app.ap_
A_ARGS=(); [ -d src/main/assets ] && A_ARGS=(-A src/main/assets)
if [ -f "$STAMP" ] && [ -z "$(find src/main/res "${A_ARGS[@]:1}" src/main/AndroidManifest.xml "$TARGET/aars/main" -newer "$STAMP" -print -quit)" ]; then
  echo "aapt: up to date"; exit 0
fi
S_ARGS=()
for d in "$TARGET"/aars/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); fi
done
rm -rf "$TARGET/generated-sources/r"; mkdir -p "$TARGET/generated-sources/r" "$TARGET/r-txt"
echo "aapt: app res + $(( ${#S_ARGS[@]} / 2 )) library res dirs"
# R of the packages the sources import it from besides yo.app (same ids)
aapt package -f -m --auto-add-overlay --extra-packages yo.lib.mp.model.mp:landscaperes:res \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -I "$FW" \
  -J "$TARGET/generated-sources/r" \
  --output-text-symbols "$TARGET/r-txt" \
  -F "$TARGET/app.ap_.tmp"
# 3. R classes of the library packages (their R.txt symbols, with the app's final ids)
python3 "$BASE/tools/gen-lib-r.py" "$TARGET/r-txt/R.txt" "$TARGET/generated-sources/r" "$TARGET"/aars/main/*/
mv "$TARGET/app.ap_.tmp" "$TARGET/app.ap_"
