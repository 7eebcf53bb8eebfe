#!/usr/bin/env bash
# Starts the app as this host runs it: the stand-in server (stubs/server), then the launcher activity
# under Robolectric, which prints the texts its screen shows and writes target/activation.png.
set -eu
cd "$(dirname "$0")/.."
bash stubs/server/start.sh &
server=$!
trap 'kill $server' EXIT
mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
