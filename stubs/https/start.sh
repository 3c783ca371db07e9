#!/bin/bash
# Starts the stand-in for the HTTPS publication server (receiver.py) unless it runs already: makes a
# fresh self-signed certificate for localhost and 127.0.0.1, and the truststore that holds it
# ($HTTPS_RECEIVER_DIR/truststore.jks, which stubs/run.sh and the tests pass to the JVM with
# -Djavax.net.ssl.trustStore), then serves on https://127.0.0.1:$HTTPS_RECEIVER_PORT.
# Needs openssl, a JDK's keytool, and HTTPS_RECEIVER_USER / HTTPS_RECEIVER_PASSWORD (the credentials
# it accepts). Uploads, log and pid file go to $HTTPS_RECEIVER_DIR (default /var/lib/https-receiver).
# Stop: kill $(cat /var/lib/https-receiver/receiver.pid)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
export HTTPS_RECEIVER_DIR=${HTTPS_RECEIVER_DIR:-/var/lib/https-receiver} HTTPS_RECEIVER_PORT=${HTTPS_RECEIVER_PORT:-8443}
dir=$HTTPS_RECEIVER_DIR
if [ -f "$dir/receiver.pid" ] && kill -0 "$(cat "$dir/receiver.pid")" 2>/dev/null; then
  echo "HTTPS receiver stand-in runs already"
  exit 0
fi
mkdir -p "$dir"
openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=localhost \
  -addext subjectAltName=DNS:localhost,IP:127.0.0.1 -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
rm -f "$dir/truststore.jks"
keytool -importcert -noprompt -alias https-receiver -file "$dir/cert.pem" -keystore "$dir/truststore.jks" \
  -storetype JKS -storepass changeit >/dev/null 2>&1
nohup python3 "$here/receiver.py" > "$dir/receiver.log" 2>&1 &
echo $! > "$dir/receiver.pid"
for _ in $(seq 50); do
  if (exec 3<>"/dev/tcp/127.0.0.1/$HTTPS_RECEIVER_PORT") 2>/dev/null; then
    echo "HTTPS receiver stand-in ready on https://127.0.0.1:$HTTPS_RECEIVER_PORT (uploads in $dir/uploads)"
    exit 0
  fi
  sleep 0.1
done
echo "HTTPS receiver stand-in did not listen, see $dir/receiver.log" >&2
exit 1
