#!/bin/bash
# Starts the app under Robolectric and acts on its screens with commands from stdin or a file.
# Usage: tools/start.sh [--web] [commands-file]   (--web: the local replacement of the remote sites)
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
mvn -B -q -f "$root/pom.xml" test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile="$root/target/cp.txt" >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "$root/target/test-classes:$root/target/classes:$(cat "$root/target/cp.txt")" cl.puro.puratv.Lanzador "$@"
