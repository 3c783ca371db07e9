#!/bin/bash
# Stand-in for the device's Redis service (redis-server with the IOTB module, the Lua factory
# scripts and the factory objects): starts Debian's redis-server on /var/run/redis/redis-real.sock
# (no TCP port, no persistence) unless it answers already, then redis_standin.py on
# /var/run/redis/redis.sock, installs the Lua factory scripts (each after relations.lua), loads
# seed.json into database 4 (objects not there yet; all of them after a FLUSHDB with --reset) and
# waits for PING.
# Needs the apt package redis-server. Stop: kill $(cat /var/run/redis/redis-standin.pid) and
# redis-cli -s /var/run/redis/redis-real.sock shutdown.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
RUN=/var/run/redis
REAL=$RUN/redis-real.sock
SOCK=$RUN/redis.sock
mkdir -p $RUN /var/lib/redis /usr/share/redis/factory/DataSampling

if ! redis-cli -s $REAL ping >/dev/null 2>&1; then
  redis-server --port 0 --unixsocket $REAL --unixsocketperm 777 --save '' --appendonly no \
    --dir /var/lib/redis --daemonize yes --pidfile $RUN/redis-real.pid --logfile $RUN/redis-real.log
  for _ in $(seq 50); do redis-cli -s $REAL ping >/dev/null 2>&1 && break; sleep 0.1; done
fi

if ! redis-cli -s $SOCK ping >/dev/null 2>&1; then
  nohup python3 "$HERE/redis_standin.py" serve >$RUN/redis-standin.log 2>&1 &
  echo $! >$RUN/redis-standin.pid
fi

for script in iot.data_sampling.Group.lua iot.notification.NotificationRecipient.lua; do
  cat "$HERE/relations.lua" "$HERE/$script" > /usr/share/redis/factory/DataSampling/$script
done
python3 "$HERE/redis_standin.py" seed "$HERE/seed.json" "$@"

for _ in $(seq 50); do
  [ "$(redis-cli -s $SOCK ping 2>/dev/null)" = PONG ] && { echo "redis stand-in ready on $SOCK"; exit 0; }
  sleep 0.1
done
echo "redis stand-in did not answer on $SOCK (see $RUN/redis-standin.log)" >&2
exit 1
