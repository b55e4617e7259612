#!/usr/bin/env bash
# Run by Maven in generate-sources, with the local repository as its argument. Google's POMs name
# their AAR dependencies without a type, so Maven can't resolve them transitively: the closure is
# listed flat below and copied with dependency:copy. The classes of each jar and AAR go to
# target/classes (the test ones to target/test-classes). Then Debian's aapt2 links the app's and the
# AARs' res/ against the framework: R.java for the app and each library package, and the resource
# APK that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MAIN="androidx.activity:activity:1.2.4:aar androidx.annotation:annotation:1.2.0:jar
androidx.appcompat:appcompat:1.3.1:aar androidx.appcompat:appcompat-resources:1.3.1:aar
androidx.arch.core:core-common:2.1.0:jar androidx.arch.core:core-runtime:2.1.0:aar
androidx.cardview:cardview:1.0.0:aar androidx.collection:collection:1.1.0:jar
androidx.constraintlayout:constraintlayout:2.0.4:aar androidx.constraintlayout:constraintlayout-solver:2.0.4:jar
androidx.coordinatorlayout:coordinatorlayout:1.1.0:aar androidx.core:core:1.6.0:aar
androidx.customview:customview:1.1.0:aar androidx.drawerlayout:drawerlayout:1.1.1:aar
androidx.exifinterface:exifinterface:1.3.6:aar androidx.fragment:fragment:1.3.6:aar
androidx.interpolator:interpolator:1.0.0:aar androidx.lifecycle:lifecycle-common:2.3.1:jar
androidx.lifecycle:lifecycle-livedata-core:2.3.1:aar androidx.lifecycle:lifecycle-runtime:2.3.1:aar
androidx.lifecycle:lifecycle-viewmodel:2.3.1:aar androidx.lifecycle:lifecycle-viewmodel-savedstate:2.3.1:aar
androidx.loader:loader:1.0.0:aar androidx.recyclerview:recyclerview:1.2.1:aar
androidx.savedstate:savedstate:1.1.0:aar androidx.tracing:tracing:1.0.0:aar
androidx.transition:transition:1.2.0:aar androidx.vectordrawable:vectordrawable:1.1.0:aar
androidx.vectordrawable:vectordrawable-animated:1.1.0:aar androidx.versionedparcelable:versionedparcelable:1.1.1:aar
androidx.viewpager:viewpager:1.0.0:aar com.google.android.material:material:1.4.0:aar
com.android.volley:volley:1.2.1:aar com.github.bumptech.glide:glide:4.16.0:aar
com.github.bumptech.glide:gifdecoder:4.16.0:aar com.github.bumptech.glide:annotations:4.16.0:jar
com.github.bumptech.glide:disklrucache:4.16.0:jar com.sothree.slidinguppanel:library:3.4.0:aar
me.zhanghai.android.materialratingbar:library:1.4.0:aar"
# The old support classes that slidinguppanel calls: classes only, their res/ would clash.
CLASSES="com.android.support:support-compat:28.0.0:aar com.android.support:recyclerview-v7:28.0.0:aar
com.android.support:support-annotations:28.0.0:jar com.android.support:collections:28.0.0:jar
android.arch.lifecycle:runtime:1.1.1:aar android.arch.lifecycle:common:1.1.1:jar android.arch.core:common:1.1.1:jar"
# Robolectric's own AARs.
TEST="androidx.test:monitor:1.8.0:aar androidx.test.espresso:espresso-idling-resource:3.7.0:aar"

items() {
    local dir=$1
    shift
    for a in "$@"; do
        IFS=: read -r g n v t <<< "$a"
        echo "<artifactItem><groupId>$g</groupId><artifactId>$n</artifactId><version>$v</version><type>$t</type><outputDirectory>$dir</outputDirectory></artifactItem>"
    done
}
if [ ! -d "$T/libs" ]; then
    mkdir -p "$T"
    cat > "$T/libs.xml" <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>libs</groupId><artifactId>libs</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.6.1</version><configuration><artifactItems>
$(items "$T/libs" $MAIN; items "$T/libs/classes" $CLASSES; items "$T/libs/test" $TEST)
</artifactItems></configuration></plugin></plugins></build></project>
POM
    mvn -B -q -f "$T/libs.xml" dependency:copy -Dmaven.repo.local="$1" || { rm -rf "$T/libs"; exit 1; }
fi

mkdir -p "$T/aar" "$T/flat" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
packages=()
for f in "$T"/libs/*.* "$T"/libs/classes/* "$T"/libs/test/*; do
    out=$T/classes
    [[ $f == */test/* ]] && out=$T/test-classes
    if [[ $f == *.jar ]]; then
        unzip -qo "$f" -d "$out" -x '*module-info.class' 'META-INF/*'
        continue
    fi
    dir=$T/aar/${f#$T/libs/}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$f" -d "$dir"
        unzip -qo "$dir/classes.jar" -d "$out" -x '*module-info.class' 'META-INF/*'
        if [[ $f == $T/libs/*.aar && -d $dir/res ]]; then
            aapt2 compile --dir "$dir/res" -o "$T/flat/$(basename "$f").zip"
        fi
    fi
    if [[ $f == $T/libs/*.aar && -s $dir/R.txt ]]; then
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
