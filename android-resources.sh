#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks what dependency:copy put in target/libs: the classes of
# each jar and AAR go to target/classes (*.test ones to target/test-classes). Then Debian's aapt2
# links the app's and the AARs' res/ against the framework: R.java for the app and each library
# package, and the resource APK that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/flat" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
packages=()
for f in "$T"/libs/*; do
    name=$(basename "$f")
    out=$T/classes
    [[ $name == *.test ]] && out=$T/test-classes
    if [[ $name == *.jar ]]; then
        unzip -qo "$f" -d "$out" -x '*module-info.class' 'META-INF/*'
        continue
    fi
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        unzip -qo "$f" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x '*module-info.class' 'META-INF/*'
        [[ $name == *.aar && -d $dir/res ]] && aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
    fi
    if [[ $name == *.aar && -s $dir/R.txt ]]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
rm -f "$T/flat/app.zip"
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
libraries=()
for z in "$T"/flat/*.aar.zip; do libraries+=(-R "$z"); done
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml "${libraries[@]}" -R "$T/flat/app.zip" \
    --auto-add-overlay --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -o "$T/app.apk"
echo "android_resource_apk=$T/app.apk" > "$T/test-classes/com/android/tools/test_config.properties"
