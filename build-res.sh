#!/bin/bash
# Unpacks each AAR that Maven copied to target/dependency, puts its classes in target/classes,
# and makes R for the app and the AARs with Debian's aapt.
set -e
cd target
mkdir -p classes generated-sources/r
res=() packages=()
for aar in dependency/*.aar; do
  dir=${aar%.aar}
  mkdir -p "$dir" && (cd "$dir" && jar xf "../../$aar")
  (cd classes && jar xf "../$dir/classes.jar")
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -J generated-sources/r \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
