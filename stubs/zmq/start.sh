#!/bin/bash
# Starts the stand-in for the device's ZMQ forum router and its forum providers (ForumRouter.java,
# DeviceForumProvider.java with seed.json and the services of the other files here), compiled into
# $ZMQ_STUB_DIR/classes, in the background and waits until the providers have registered at the router.
# Classpath (needs jeromq and vertx-core): env CP, else the file named by env CP_FILE, else
# target/classpath.txt (e.g. mvn dependency:build-classpath -Dmdep.outputFile=target/classpath.txt).
# Logs and pid files go to $ZMQ_STUB_DIR (default /tmp/zmq-stub); env BRIDGE_ZMQ_SOCKET moves the router.
set -e
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/../.." && pwd)
cp=${CP:-$(cat "${CP_FILE:-$root/target/classpath.txt}")}
dir=${ZMQ_STUB_DIR:-/tmp/zmq-stub}
mkdir -p "$dir"
: > "$dir/router.log"
javac -nowarn -d "$dir/classes" -cp "$cp" "$here"/*.java
java -cp "$dir/classes:$cp" ForumRouter > "$dir/router.log" 2>&1 &
echo $! > "$dir/router.pid"
java -cp "$dir/classes:$cp" DeviceForumProvider "${ZMQ_STUB_SEED:-$here/seed.json}" > "$dir/provider.log" 2>&1 &
echo $! > "$dir/provider.pid"
for i in $(seq 1 120); do
  if grep -q "registered '' -> device_provider" "$dir/router.log"; then
    echo "ZMQ forum router stand-in ready (pids $(cat "$dir/router.pid") $(cat "$dir/provider.pid"), logs in $dir)"
    exit 0
  fi
  sleep 0.5
done
echo "ZMQ forum router stand-in not ready after 60 s, see $dir/router.log and $dir/provider.log" >&2
exit 1
