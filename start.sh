#!/bin/sh
# Builds the game, starts the score stand-in server and opens the game in MicroEmulator at 240x320.
cd "$(dirname "$0")" || exit 1
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt || exit 1
CP="target/classes:$(cat target/cp.txt)"
java -cp "$CP" ScoreServer 8765 &
SERVER=$!
trap 'kill $SERVER' EXIT
java -cp "$CP" org.microemu.app.Main --usesystemclassloader --resizableDevice 240 320 --propertiesjad sanguo.jad Sanguo
