# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, and aapt
# makes R (ours and each library's package) and target/resources.ap_ for Robolectric.
set -e
cd target
rm -rf aars r && mkdir -p aars r classes
for a in aar/*.aar; do
    d=aars/$(basename "$a" .aar)
    mkdir "$d" && (cd "$d" && jar xf "../../$a")
    (cd classes && jar xf "../$d/classes.jar")
done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aars/*/AndroidManifest.xml | paste -sd:)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
    $(for r in aars/*/res; do [ -d "$r" ] && echo "-S $r"; done) \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J r -F resources.ap_
