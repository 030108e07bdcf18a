#!/usr/bin/env bash
# Run by the pom (generate-sources): unzips the AARs that Maven copied into target/aars, puts their
# classes on the class paths, runs Debian's aapt over the app's and the AARs' resources (R.java for
# every package, and the resources apk that Robolectric reads), and makes the stand-in server's
# certificate. Usage: android-resources.sh <framework-res.apk>
set -euo pipefail
framework=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
aars=$target/aar-unzipped
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# Classes: the app's AARs into target/classes, the test-only ones into target/test-classes.
unzip_classes() { # aar, destination
    local tmp; tmp=$(mktemp -d)
    unzip -qo "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
    rm -rf "$tmp" "$2/META-INF" "$2/module-info.class"
}
res_dirs=(); packages=()
for aar in "$target"/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    unzip_classes "$aar" "$target/classes"
    dir=$aars/$name
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || true
        if [ -d "$dir/res" ]; then
            # Written for aapt2; Debian's aapt needs these forms.
            rm -rf "$dir"/res/*-v3[0-9] "$dir"/res/*-v3[0-9]-*
            find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' \
                -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="fraction" name="\1">\2</item>#g' \
                -e 's#"@id/#"@+id/#g'
        fi
    fi
    if [ -d "$dir/res" ]; then
        res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] || unzip_classes "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

# What Robolectric reads to find the app's manifest and resources.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=id.compro.compass
EOF

# The stand-in server's certificate, naming every host in stubs/server/hosts, and a truststore
# holding it, which surefire's argLine hands to the JVM.
stub=$target/stub-server
if [ ! -f "$stub/truststore.p12" ]; then
    mkdir -p "$stub"
    san=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$base/stubs/server/hosts")
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
        -ext "SAN=$san" -keystore "$stub/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias stub -keystore "$stub/keystore.p12" -storepass changeit -file "$stub/stub.cer"
    keytool -importcert -noprompt -alias stub -file "$stub/stub.cer" \
        -keystore "$stub/truststore.p12" -storetype PKCS12 -storepass changeit
fi
