#!/usr/bin/env bash
# Builds the program, brings up what stands in for the device (stubs/hosts.sh) and starts
# EdgeAppsDeployment with the JVM settings the device passes, trusting the certificate of the HTTPS
# receiver stand-in (stubs/https). Needs root.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
mvn -B -q -DskipTests package
bash stubs/hosts.sh
export EDM_VERSION=${EDM_VERSION:-1.0.0}
export FILE_UPLOAD_CONFIG_PATH=${FILE_UPLOAD_CONFIG_PATH:-$root/src/main/etc/fileupload}
exec java -Djava.library.path=target/native -Dsystemd.service.name=edge.apps \
  -Djavax.net.ssl.trustStore=/var/lib/https-receiver/truststore.jks \
  -Dvertx.logger-delegate-factory-class-name=com.se.gxl.systemd.journal.jni.SystemDLogFactory \
  -cp "target/classes:$(cat target/classpath.txt)" com.se.iotbridge.EdgeAppsDeployment
