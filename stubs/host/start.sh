#!/usr/bin/env bash
# Starts the listings API stand-in, then the device stand-in with the app's launcher activity.
# Then type commands, one a line: tap <id name or text> | type <id name> <text> | back | screen | shot <file.png> | quit
set -eu
cd "$(dirname "$0")/../.."
mvn -B -q -o test-compile 2>/dev/null || mvn -B -q test-compile
mvn -B -q -o dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt >/dev/null
cp="target/test-classes:target/classes:$(cat target/test-classpath.txt)"
# STANDIN_ADDRESS and STANDIN_HOSTS (a hosts file mapping the names to that address) let a second
# copy run beside this one on another loopback address.
args="-Drobolectric.usePreinstrumentedJars=false -Drobolectric.conscryptMode=OFF
 -Dstandin.address=${STANDIN_ADDRESS:-127.0.0.1} -Djdk.net.hosts.file=${STANDIN_HOSTS:-stubs/server/hosts} -Djavax.net.ssl.trustStore=target/standin/truststore.p12
 -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
 -Dstandin.keystore=target/standin/server.p12 -Dstandin.seed=stubs/server/seed.json"
java $args -cp "$cp" standin.server.StandInServer > target/standin-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 2
java $args -cp "$cp" standin.host.DeviceSession 2> target/device.log
