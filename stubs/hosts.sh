#!/usr/bin/env bash
# Brings up, on this machine, what stands in for the device around the program, each only if it is
# not running yet: the native library stand-ins (stubs/native, built into target/native), the
# device files (/etc/gxl/properties), Debian's D-Bus system bus with the program's policy
# (stubs/dbus), Debian's mosquitto on 127.0.0.1:1883, Debian's redis-server behind the IOTB
# stand-in (stubs/redis), the ZMQ forum router with the device's providers (stubs/zmq, JeroMQ)
# the cloud agent on D-Bus (stubs/dbus/CloudAgent.java), and the servers that publication and its
# connection tests reach on this machine: Debian's openssh-server (sshd on port 22) with the user
# publisher, and the HTTPS receiver (stubs/https) on 127.0.0.1:8443 taking the same user and password.
# Needs root, and the Debian packages gcc librrd-dev dbus mosquitto redis-server openssh-server openssl.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)

"$root/stubs/native/build.sh" "$root/target/native"

install -D -m 644 "$root/src/main/etc/gxl/properties/global.json" /etc/gxl/properties/global.json
mkdir -p /var/time-series /var/spool/se/diagnostic /var/lib/se/security.extension.d /var/lib/se/snapshots
# the device's web UI folder, with a placeholder page for the missing art
install -D -m 644 "$root/src/main/www/index.html" /var/www/data/index.html

install -D -m 644 "$root/stubs/dbus/edge-apps.conf" /etc/dbus-1/system.d/edge-apps.conf
if ! pgrep -x dbus-daemon >/dev/null; then
  mkdir -p /var/run/dbus
  rm -f /var/run/dbus/system_bus_socket /var/run/dbus/pid
  dbus-daemon --system --fork
else
  dbus-send --system --type=method_call --dest=org.freedesktop.DBus / org.freedesktop.DBus.ReloadConfig
fi

pgrep -x mosquitto >/dev/null || mosquitto -d -c "$root/stubs/mosquitto.conf"

bash "$root/stubs/redis/start.sh"

if ! pgrep -f ' ForumRouter$' >/dev/null; then
  mvn -B -q dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile="$root/target/classpath.txt" -f "$root/pom.xml"
  bash "$root/stubs/zmq/start.sh"
fi

bash "$root/stubs/dbus/start-cloud-agent.sh"

publisher_user=publisher publisher_password=publisher-secret
id "$publisher_user" >/dev/null 2>&1 || useradd -m "$publisher_user"
echo "$publisher_user:$publisher_password" | chpasswd
if ! pgrep -x sshd >/dev/null; then
  mkdir -p /run/sshd
  ssh-keygen -A >/dev/null
  /usr/sbin/sshd
fi
HTTPS_RECEIVER_USER=$publisher_user HTTPS_RECEIVER_PASSWORD=$publisher_password bash "$root/stubs/https/start.sh"
