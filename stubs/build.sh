#!/bin/sh
# Builds the stand-ins of stubs/ into stubs/target (never committed; see README, "Stand-ins
# (stubs/)"): the HTTPS server's classes, its keystore and a truststore holding its certificate
# (SubjectAlternativeName: every name in stubs/hosts and 127.0.0.1), and libdji_log_bridge.so.
set -eu
cd "$(dirname "$0")"
JDK="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
rm -rf target && mkdir -p target/classes target/native
"$JDK/bin/javac" -nowarn --release 17 -d target/classes server/StubServer.java
SAN="$(sed 's/#.*//' hosts | tr -s ' \t' '\n' | grep -v -e '^$' -e '^127\.0\.0\.1$' | sed 's/^/dns:/' | tr '\n' ,)ip:127.0.0.1"
"$JDK/bin/keytool" -genkeypair -keystore target/stub-server.p12 -storetype PKCS12 -storepass changeit -alias stub \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" -ext "SAN=$SAN"
"$JDK/bin/keytool" -exportcert -keystore target/stub-server.p12 -storepass changeit -alias stub -file target/stub-server.cer
"$JDK/bin/keytool" -importcert -noprompt -keystore target/truststore.p12 -storetype PKCS12 -storepass changeit -alias stub \
  -file target/stub-server.cer
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" -o target/native/libdji_log_bridge.so dji_log_bridge/dji_log_bridge.c
echo "stubs: server, certificate and libdji_log_bridge built in stubs/target"
