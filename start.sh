#!/usr/bin/env bash
# The app's start: starts the stub API server (stubs/) as a process, then runs the app under Robolectric from its
# launcher (StartApp), signed in as a seed user of stubs/seed.json, and writes a PNG of each screen it shows to
# target/screens/.   Usage: ./start.sh [ACCOUNT] [PASSWORD]   (default: zhang zhang123)
set -euo pipefail
cd "$(dirname "$0")"
account=${1:-zhang}
password=${2:-zhang123}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath
java -cp "target/test-classes:target/classes:$(cat target/test.classpath)" stubapi.StubApiServer 0 stubs/seed.json >target/stub-api.log 2>&1 &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do grep -q "Stub API server on" target/stub-api.log && break; sleep 0.1; done
url=$(grep -o "http://[0-9.:]*" target/stub-api.log)
echo "Stub API server: $url"
bash stubs/prosody.sh >/dev/null   # the XMPP server the push service logs into
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dshouxiner.api.url="$url" \
	-Daccount="$account" -Dpassword="$password"
