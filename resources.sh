#!/bin/bash
# Run by the pom: unpacks the aar libraries, puts their classes on the classpath and compiles the
# app's and the libraries' resources with Debian's aapt into R and a resource apk for Robolectric.
set -e
cd target
rm -rf lib r && mkdir -p lib r classes test-classes/com/android/tools
res= pkgs=
for aar in aar/*.aar; do
  d=lib/$(basename $aar .aar)
  unzip -qo $aar -d $d
  [ -f $d/classes.jar ] && unzip -qqo $d/classes.jar -d classes -x 'META-INF/*'
  if [ -d $d/res ]; then
    find $d/res -name '*.xml' -path '*/values*' | xargs -r sed -i -E 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" (name="android:)/<attr \1/g'
    find $d/res -name '*.xml' -not -path '*/values*' | xargs -r sed -i 's/="@id\//="@+id\//g'
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r --extra-packages ${pkgs#:} -F res.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.altefen.translator\n' \
  "$(realpath ../src/main/AndroidManifest.xml)" "$PWD/res.apk" > test-classes/com/android/tools/test_config.properties
