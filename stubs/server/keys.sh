#!/usr/bin/env bash
# Stand-in support: makes the self-made TLS key of the backend stand-in server (the app's real hosts
# cannot be reached; stubs/hosts maps them to 127.0.0.1). Run from the project root; idempotent.
# target/stub-keystore.p12 (server key, SAN = every host in stubs/hosts) and
# target/stub-truststore.p12 (its certificate, for -Djavax.net.ssl.trustStore), password changeit.
set -euo pipefail
cd "$(dirname "$0")/../.."
ks=target/stub-keystore.p12 ts=target/stub-truststore.p12 pw=changeit
mkdir -p target
quiet() { local out; out=$("$@" 2>&1) || { echo "$out" >&2; return 1; }; }
if [ ! -f "$ks" ]; then
  san=$(sed -e 's/^127\.0\.0\.1[[:space:]]*//' stubs/hosts | tr -s ' \n' '\n' | grep -v '^$' | sed 's/^/dns:/' | paste -sd, -)
  quiet keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.merchant.example" \
    -ext "SAN=$san,ip:127.0.0.1" -storetype PKCS12 -keystore "$ks" -storepass "$pw" -keypass "$pw"
  rm -f "$ts"
fi
if [ ! -f "$ts" ]; then
  quiet keytool -exportcert -alias stub -keystore "$ks" -storepass "$pw" -rfc -file target/stub-cert.pem
  quiet keytool -importcert -noprompt -alias stub -file target/stub-cert.pem -storetype PKCS12 -keystore "$ts" -storepass "$pw"
fi
