#!/bin/bash
# Starts the stand-in for the device's cloud agent (CloudAgent.java) in the background unless the
# name com.se.agent.cloud is owned on the D-Bus system bus already, and waits until it is.
# Needs the system bus with stubs/dbus/edge-apps.conf, mosquitto on 127.0.0.1:1883, the program's
# classes (target/classes, compiled here when missing) and its runtime classpath: env CP, else the
# file named by env CP_FILE, else target/classpath.txt (mvn dependency:build-classpath
# -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt).
# Records, uploads, log and pid file go to $CLOUD_AGENT_DIR (default /tmp/cloud-agent).
# Stop: kill $(cat /tmp/cloud-agent/agent.pid)
set -e
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/../.." && pwd)
owned() {
  dbus-send --system --print-reply --dest=org.freedesktop.DBus /org/freedesktop/DBus \
    org.freedesktop.DBus.NameHasOwner string:com.se.agent.cloud 2>/dev/null | grep -q 'boolean true'
}
if owned; then
  echo "com.se.agent.cloud is owned already"
  exit 0
fi
[ -f "$root/target/classes/com/se/agent/cloud/Messaging.class" ] || mvn -B -q compile -f "$root/pom.xml"
cp=${CP:-$(cat "${CP_FILE:-$root/target/classpath.txt}")}
export CLOUD_AGENT_DIR=${CLOUD_AGENT_DIR:-/tmp/cloud-agent}
mkdir -p "$CLOUD_AGENT_DIR"
java -cp "$root/target/classes:$cp" "$here/CloudAgent.java" > "$CLOUD_AGENT_DIR/agent.log" 2>&1 &
echo $! > "$CLOUD_AGENT_DIR/agent.pid"
for i in $(seq 1 120); do
  if owned; then
    echo "cloud agent stand-in ready (pid $(cat "$CLOUD_AGENT_DIR/agent.pid"), records in $CLOUD_AGENT_DIR/messages.jsonl)"
    exit 0
  fi
  kill -0 "$(cat "$CLOUD_AGENT_DIR/agent.pid")" 2>/dev/null || break
  sleep 0.5
done
echo "cloud agent stand-in did not take com.se.agent.cloud, see $CLOUD_AGENT_DIR/agent.log" >&2
exit 1
