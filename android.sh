# Android build step for Maven: unpacks the support library's AARs (classes into target/classes,
# Robolectric's test AARs into target/test-classes), links the app's res and assets with theirs
# into R and a resource apk with aapt, and points Robolectric at them.
set -e
cd target
rm -rf aar && mkdir -p aar classes generated-sources/r test-classes/com/android/tools
res=
for scope in compile test; do
    out=classes; [ $scope = test ] && out=test-classes
    for a in aars/$scope/*.aar; do
        d=aar/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
        [ $scope = compile ] && [ -d "$d/res" ] && res="$res -S $d/res"
    done
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F app.ap_ \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/app.ap_
android_custom_package=com.brasavo.colorunity
END
