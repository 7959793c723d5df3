#!/bin/sh
# Starts an Eclipse workbench (Equinox with Debian's 4.26 bundles) with the plug-in bundle
# target/csdt-plugin.jar installed, on the X display $DISPLAY (Xvfb for a headless machine).
# Usage, from the project folder after mvn package: 006_csdt/host/run.sh [workspace folder]
# The plug-in reads sites.keys from the folder of -Dsites.config (here the jetty:run configuration).
set -e
host=$PWD/target/csdt-host
rm -rf "$host/osgi"; mkdir -p "$host/configuration" "$host/osgi"
bundles=reference:file:$PWD/target/csdt-plugin.jar

# wrap NAME VERSION JAR [PACKAGE...]: the packages (all of the jar's when none is named) of a plain
# jar as the bundle NAME VERSION.
wrap() {
  name=$1 version=$2 jar=$3; shift 3
  dir=$host/osgi/$name; mkdir -p "$dir"
  [ $# -gt 0 ] || set -- $(unzip -Z1 "$jar" | grep '\.class$' | sed 's|/[^/]*$||' | sort -u | tr / .)
  exports="" sep=""
  for pkg in "$@"; do
    (cd "$dir" && unzip -q -o "$jar" "$(echo $pkg | tr . /)/*")
    exports="$exports$sep$pkg;version=$version" sep=",
 "
  done
  printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nExport-Package: %s\n' \
    "$name" "$version" "$exports" > "$dir.mf"
  jar cfm "$dir.jar" "$dir.mf" -C "$dir" .
  bundles="$bundles,reference:file:$dir.jar"
}
# Debian ships the OSGi service packages in one plain jar, and Bouncy Castle without bundle headers.
cmpn=/usr/share/java/osgi.cmpn.jar
wrap org.osgi.service.prefs 1.1.1 $cmpn org.osgi.service.prefs
wrap org.osgi.service.event 1.4.0 $cmpn org.osgi.service.event
wrap org.osgi.service.cm 1.6.0 $cmpn org.osgi.service.cm
wrap org.osgi.service.metatype 1.4.0 $cmpn org.osgi.service.metatype
wrap org.osgi.util.promise 1.1.0 $cmpn org.osgi.util.promise
wrap org.osgi.util.function 1.1.0 $cmpn org.osgi.util.function
wrap org.osgi.service.component 1.4.0 $cmpn org.osgi.service.component org.osgi.service.component.annotations \
  org.osgi.service.component.runtime org.osgi.service.component.runtime.dto
wrap bcprov 1.72.0 /usr/share/java/bcprov.jar
wrap bcpg 1.72.0 /usr/share/java/bcpg.jar
# Debian's SWT 4.26 jar still says Bundle-Version 3.114.100; the 4.26 bundles ask for 3.117 or later.
mkdir -p "$host/osgi/META-INF"; cp /usr/share/java/org.eclipse.swt.jar "$host/osgi/"
unzip -p /usr/share/java/org.eclipse.swt.jar META-INF/MANIFEST.MF \
  | sed 's/^Bundle-Version: .*/Bundle-Version: 3.122.0/' > "$host/osgi/META-INF/MANIFEST.MF"
(cd "$host/osgi" && zip -q org.eclipse.swt.jar META-INF/MANIFEST.MF)

for jar in /usr/lib/eclipse/plugins/*.jar "$host/osgi/org.eclipse.swt.jar" guava commons-io commons-lang3 \
    icu4j atinject-jsr330-api jna jna-platform batik-awt-util batik-bridge batik-css batik-dom batik-gui-util \
    batik-i18n batik-parser batik-svg-dom batik-util batik-xml batik-constants xml-apis-ext org.apache.felix.scr \
    geronimo-annotation-1.3-spec servlet-api commons-jxpath xz; do
  case "$jar" in */org.eclipse.osgi_*|*/org.eclipse.osgi.services_*) continue;;
    /*) ;; *) jar=/usr/share/java/$jar.jar;; esac
  case "$jar" in */org.eclipse.equinox.event_*|*/org.apache.felix.scr.jar|*/org.eclipse.core.runtime_*) jar=$jar@2:start;; esac
  bundles="$bundles,reference:file:$jar"
done
cat > "$host/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
INI
exec java -Djava.library.path=/usr/lib/jni -Dsites.config="${SITES_CONFIG:-$PWD/target/sites-config}" \
  -jar /usr/lib/eclipse/plugins/org.eclipse.osgi_*.jar -configuration "$host/configuration" -clean -consoleLog \
  -data "${1:-$host/workspace}"
