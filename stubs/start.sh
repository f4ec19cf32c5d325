#!/usr/bin/env bash
# Starts the stand-in for the game's server (stubs/gameserver, not the real server) and then the
# game window. Builds nothing: run `mvn package` first. The client finds the stand-in through
# stubs/hosts; its record stores (settings, caches) and the stand-in's heroes are kept under
# RUN_DIR (default: the temp folder's rpg-client-run). Closing the window ends both.
set -euo pipefail
cd "$(dirname "$0")/.."
RUN_DIR="${RUN_DIR:-${TMPDIR:-/tmp}/rpg-client-run}"
mkdir -p "$RUN_DIR/tmp"
FORMS="${M2_REPO:-$HOME/.m2/repository}/com/intellij/forms_rt/7.0.3/forms_rt-7.0.3.jar"
# The stand-in plays battles on the client's own classes (Battles), which need the forms jar too.
java -Djava.awt.headless=true -cp "target/classes:$FORMS" gameserver.GameServer "$RUN_DIR/heroes.dat" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
for _ in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/5190) 2>/dev/null && break
  sleep 0.1
done
java -Djdk.net.hosts.file=stubs/hosts -Djava.io.tmpdir="$RUN_DIR/tmp" \
  -cp "target/classes:$FORMS" applet.Main
