#!/usr/bin/env bash
# The start command: builds, then launches the app under Robolectric (src/test/java/.../AppStart.java), which starts
# the stand-in server (stubs/server) in its own process. START_SECONDS sets how long the app runs (default 15).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile
mvn -q -B surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seconds="${START_SECONDS:-15}" \
  -DtrimStackTrace=false -Dsurefire.useFile=false
