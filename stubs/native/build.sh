#!/bin/sh
# Builds the three native stand-ins in this directory (each .c says what it stands in for) into
# the directory given as $1 (default: target/native of the repository); run the program with
# -Djava.library.path=<that directory>. Needs gcc, a JDK (JAVA_HOME, else found from javac) and
# librrd-dev (Debian: apt-get install -y gcc librrd-dev).
set -e
src=$(cd "$(dirname "$0")" && pwd)
out=${1:-$src/../../target/native}
[ -n "$JAVA_HOME" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
cc="gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
$cc -o "$out/libgxl.forum.logging.systemd.library.so" "$src/systemd_journal.c"
$cc -o "$out/libgxl-access-control-jni.so" "$src/access_control.c"
$cc -o "$out/libgxl.historization.jni.library.so" "$src/historization.c" -lrrd -lpthread
