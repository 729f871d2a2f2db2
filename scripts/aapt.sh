#!/usr/bin/env bash
# Links the app's resources and the AARs' into target/resources.apk with Debian's aapt, and writes
# R.java for the app package and for each AAR's package (their classes read their own R).
# Usage: aapt.sh AAR_DIR TARGET_DIR
set -euo pipefail
aars=$1 target=$2
root=$(cd "$(dirname "$0")/.." && pwd)
res=$target/aar-res
rm -rf "$res" "$target/generated-sources/r"
mkdir -p "$res" "$target/generated-sources/r"
args=(-S "$root/src/main/res")
packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$dir/res" ] || continue
  cp -r "$dir/res" "$res/$name"
  # aapt 1 reads neither <id name="x"/> nor a format on an android: attribute inside a styleable.
  python3 - "$res/$name" <<'PY'
import pathlib, re, sys
for f in pathlib.Path(sys.argv[1]).glob("values*/*.xml"):
    t = f.read_text(encoding="utf-8")
    n = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    n = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', n)
    n = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', n)
    if n != t:
        f.write_text(n, encoding="utf-8")
PY
  args+=(-S "$res/$name")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
  $([ -d "$root/src/main/assets" ] && echo -A "$root/src/main/assets") \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
