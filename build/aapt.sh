#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path and makes R and the compiled resources with Debian's aapt.
set -euo pipefail
out="$1"; base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/empty-sourcepath"
res=(); pkgs=(); xres=(); xpkgs=()
for a in $(find "$out/aars" -name "*.aar"); do [ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"; done
for m in $(find "$out/aars" -name AndroidManifest.xml | sort); do
  d="$(dirname "$m")"
  if [ ! -f "$d/.classes-done" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out/classes"; done
    touch "$d/.classes-done"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  [ -d "$d/res" ] || continue
  # androidx resources clash with the support library's: they get their R classes from a run of their own
  # WorkManager's and App Startup's own resources are read through the app's resource table
  case "$d" in "$out/aars/androidx/work/"*|"$out/aars/androidx/startup/"*) res+=(-S "$d/res"); pkgs+=("$p");;
    "$out/aars/androidx/"*) xres+=(-S "$d/res"); xpkgs+=("$p");; *) res+=(-S "$d/res"); pkgs+=("$p");; esac
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
xextra=$(printf '%s\n' "${xpkgs[@]}" | sort -u | paste -sd: -)
mkdir -p "$out/androidx"; printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="androidx.core"/>\n' > "$out/androidx/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$out/androidx/AndroidManifest.xml" "${xres[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" --extra-packages "$xextra"
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/app.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.norrador.ggtalk
CFG
