#!/bin/bash
# Builds the CICS dump plug-in with its stand-ins, starts the dump server stand-in on this machine and
# runs the Eclipse IDE with them.
#   ./run.sh start   the IDE for a user
#   ./run.sh test    every test inside a headless workbench; prints "N passed, N failed"
# Settings: SYMDUMP_PORT (8421; the profile file's address names it), SYMDUMP_DATA
# (stubs/server/dumps.xml), SYMDUMP_SITE (stubs/server/site.properties), SYMDUMP_PROFILE
# (stubs/profile.properties).
set -e
cd "$(dirname "$0")"
MODE=${1:-start}
PORT=${SYMDUMP_PORT:-8421}
DATA=${SYMDUMP_DATA:-stubs/server/dumps.xml}
SITE=${SYMDUMP_SITE:-stubs/server/site.properties}
PROFILE=$(realpath "${SYMDUMP_PROFILE:-stubs/profile.properties}")
mvn -B -q package
mkdir -p target/config-$MODE
PLUGINS=$PWD/platform/launch/target/plugins
JARS="$PLUGINS/*.jar"
if [ "$MODE" = test ]; then
	# the tests change the site file's CAVHCONF, so they get a copy of it
	cp "$SITE" target/site.properties
	SITE=target/site.properties
	JARS="$JARS $PWD/tests/target/com.ca.symdump.cics.tests-*.jar"
fi
if (echo > /dev/tcp/localhost/"$PORT") 2>/dev/null; then
	echo "port $PORT is in use; set SYMDUMP_PORT" >&2
	exit 1
fi
java stubs/server/DumpServer.java "$PORT" "$DATA" "$SITE" &
SERVER=$!
trap 'kill $SERVER' EXIT
until (echo > /dev/tcp/localhost/"$PORT") 2>/dev/null; do sleep 1; done

BUNDLES=
for JAR in $JARS; do
	unzip -p "$JAR" META-INF/MANIFEST.MF | grep -q Bundle-SymbolicName || continue
	case $(basename "$JAR") in
	org.eclipse.osgi-[0-9]* | org.eclipse.equinox.launcher-*) continue ;;
	org.apache.felix.scr-* | org.eclipse.equinox.common-* | org.eclipse.equinox.event-*) START=@2:start ;;
	org.eclipse.core.runtime-*) START=@start ;;
	*) START= ;;
	esac
	BUNDLES="$BUNDLES${BUNDLES:+,}reference:file:$JAR$START"
done
cat > target/config-$MODE/config.ini <<END
osgi.bundles=$BUNDLES
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
osgi.clean=true
END
ECLIPSE="java -Dosgi.framework=file:$PLUGINS/org.eclipse.osgi-3.22.0.jar -Dtestingtools.profile=$PROFILE
	-Dsymdump.site=$PWD/$SITE -jar $PLUGINS/org.eclipse.equinox.launcher-1.6.900.jar -configuration target/config-$MODE -data target/workspace-$MODE -consoleLog"
if [ "$MODE" != test ]; then
	$ECLIPSE
	exit
fi
rm -rf target/workspace-test
timeout 900 xvfb-run -a $ECLIPSE 2>&1 | tee target/test.log
grep -qE '^[0-9]+ passed, 0 failed$' target/test.log
