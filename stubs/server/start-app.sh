#!/usr/bin/env bash
# Starts the stand-in server (StubServer.java) in the background, waits until it answers, runs the app's start
# runner (StartApp, under Robolectric) with the JVM pointed at the server (hosts file + trust store), then stops
# the server (the pom's argLine holds the hosts file). Extra arguments go to mvn (for instance -o or -Dbuild.dir=/tmp/x).
set -u
cd "$(dirname "$0")/../.."
ROOT=$PWD
OUT=$ROOT/target/stub-server
mkdir -p "$OUT"
java stubs/server/StubServer.java stubs/server "$OUT" > "$OUT/server.log" 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null; wait $SERVER 2>/dev/null' EXIT
for i in $(seq 1 60); do
    if ! kill -0 $SERVER 2>/dev/null; then
        echo "stub server did not start:" >&2; cat "$OUT/server.log" >&2; exit 1
    fi
    curl -sf -o /dev/null --resolve apps.example:80:127.0.0.1 http://apps.example/adserver/api/2/cutpastephotoslaunch && break
    sleep 0.5
done
curl -sf -o /dev/null --resolve apps.example:80:127.0.0.1 http://apps.example/adserver/api/2/cutpastephotoslaunch \
    || { echo "stub server does not answer:" >&2; cat "$OUT/server.log" >&2; exit 1; }
mvn -q -B "$@" test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapp.jvmArgs="-Djavax.net.ssl.trustStore=$OUT/truststore.p12 -Djavax.net.ssl.trustStorePassword=stubserver"
