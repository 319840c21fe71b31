#!/usr/bin/env bash
# Builds the stand-in of the native library ApcUsb_ul (see ApcUsb_ul.c) into target/native/libApcUsb_ul.so.
# Run it from anywhere; JAVA_HOME defaults to the JDK of the javac on the PATH.
set -euo pipefail
cd "$(dirname "$0")/../.."
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o target/native/libApcUsb_ul.so stubs/native/ApcUsb_ul.c
