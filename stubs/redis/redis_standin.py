#!/usr/bin/env python3
"""Stand-in for the device's Redis server with its IOTB module, at /var/run/redis/redis.sock.

Every client connection gets its own connection to a real redis-server (so SELECT and the
RESP version chosen by HELLO stay per client). Plain commands and the replies are passed through
unchanged; an IOTB.* command is rewritten to "EVAL <relations.lua iotb.lua> 0 IOTB.<NAME> <args...>",
which carries it out with plain commands inside the real server.

  redis_standin.py serve                   run the stand-in (foreground)
  redis_standin.py seed FILE [--reset]     write the factory objects of FILE into their database:
                                           only objects not yet there, or all after FLUSHDB with --reset
Sockets: REDIS_STANDIN_SOCKET (default /var/run/redis/redis.sock) and
REDIS_REAL_SOCKET (default /var/run/redis/redis-real.sock).
"""
import asyncio
import json
import os
import socket
import sys

LISTEN = os.environ.get('REDIS_STANDIN_SOCKET', '/var/run/redis/redis.sock')
UPSTREAM = os.environ.get('REDIS_REAL_SOCKET', '/var/run/redis/redis-real.sock')
IOTB = b''
for script in ('relations.lua', 'iotb.lua'):
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), script), 'rb') as f:
        IOTB += f.read()


def parse(buf, pos):
    """One request at pos: (args, end), or None while incomplete. Handles RESP and inline requests."""
    if buf[pos:pos + 1] == b'*':
        nl = buf.find(b'\r\n', pos)
        if nl < 0:
            return None
        p, args = nl + 2, []
        for _ in range(int(buf[pos + 1:nl])):
            nl = buf.find(b'\r\n', p)
            if nl < 0:
                return None
            n = int(buf[p + 1:nl])
            p = nl + 2
            if len(buf) < p + n + 2:
                return None
            args.append(buf[p:p + n])
            p += n + 2
        return args, p
    nl = buf.find(b'\n', pos)
    return None if nl < 0 else (buf[pos:nl].split(), nl + 1)


def encode(args):
    return b'*%d\r\n' % len(args) + b''.join(b'$%d\r\n%s\r\n' % (len(a), a) for a in args)


async def client(cr, cw):
    try:
        ur, uw = await asyncio.open_unix_connection(UPSTREAM)
    except OSError as e:
        cw.write(b'-ERR stand-in cannot reach redis-server: %s\r\n' % str(e).encode())
        cw.close()
        return

    async def requests():
        buf = b''
        while True:
            data = await cr.read(65536)
            if not data:
                break
            buf += data
            pos, out = 0, []
            while pos < len(buf):
                r = parse(buf, pos)
                if r is None:
                    break
                args, end = r
                if args and args[0].upper().startswith(b'IOTB.'):
                    out.append(encode([b'EVAL', IOTB, b'0', args[0].upper()] + args[1:]))
                else:
                    out.append(buf[pos:end])
                pos = end
            buf = buf[pos:]
            uw.write(b''.join(out))
            await uw.drain()
        uw.write_eof()

    async def replies():
        while True:
            data = await ur.read(65536)
            if not data:
                break
            cw.write(data)
            await cw.drain()

    up, down = asyncio.ensure_future(requests()), asyncio.ensure_future(replies())
    try:
        done, _ = await asyncio.wait([up, down], return_when=asyncio.FIRST_COMPLETED)
        if up in done and up.exception() is None:
            await down  # the client ended its input: its remaining replies are still delivered
    except Exception:
        pass
    finally:
        up.cancel()
        down.cancel()
        uw.close()
        cw.close()


async def serve():
    os.makedirs(os.path.dirname(LISTEN), exist_ok=True)
    if os.path.exists(LISTEN):
        os.unlink(LISTEN)
    server = await asyncio.start_unix_server(client, LISTEN)
    os.chmod(LISTEN, 0o777)
    async with server:
        await server.serve_forever()


def call(f, *args):
    """Sends one command on the socket file f and returns its (RESP2) reply."""
    f.write(encode([a if isinstance(a, bytes) else str(a).encode() for a in args]))
    f.flush()
    return reply(f)


def reply(f):
    line = f.readline()[:-2]
    kind, rest = line[:1], line[1:]
    if kind == b'-':
        raise RuntimeError(rest.decode())
    if kind == b':':
        return int(rest)
    if kind == b'$':
        n = int(rest)
        return None if n < 0 else f.read(n + 2)[:-2].decode()
    if kind == b'*':
        return [reply(f) for _ in range(int(rest))]
    return rest.decode()


def seed(path, reset):
    with open(path) as fp:
        data = json.load(fp)
    s = socket.socket(socket.AF_UNIX)
    s.connect(UPSTREAM)
    f = s.makefile('rwb')
    call(f, 'SELECT', data['db'])
    if reset:
        call(f, 'FLUSHDB')
    added = 0
    for key, fields in data['objects'].items():
        if call(f, 'EXISTS', key):
            continue
        args = []
        for name, value in fields.items():
            args += [name, value if isinstance(value, str) else json.dumps(value, separators=(',', ':'))]
        call(f, 'HSET', key, *args)
        added += 1
    print('seed: %d of %d objects written to database %s' % (added, len(data['objects']), data['db']))
    s.close()


if __name__ == '__main__':
    if sys.argv[1:2] == ['serve']:
        asyncio.run(serve())
    elif sys.argv[1:2] == ['seed'] and len(sys.argv) > 2:
        seed(sys.argv[2], '--reset' in sys.argv[3:])
    else:
        sys.exit(__doc__)
