#!/usr/bin/env python3
"""Stand-in for the HTTPS server that HTTPS data publication posts to (HttpsMessageTransport).

Answers each POST, on any path, that carries Basic authentication with the expected user and
password: stores every file part of its multipart/form-data body as UPLOADS/<filename> and
answers 200 (400 when there is no file part). Any other authentication gets 401.

  receiver.py     serve on HTTPS_RECEIVER_PORT (default 8443) of 127.0.0.1 with the certificate
                  HTTPS_RECEIVER_DIR/cert.pem and key.pem (default dir /var/lib/https-receiver),
                  uploads in HTTPS_RECEIVER_DIR/uploads
User and password: HTTPS_RECEIVER_USER and HTTPS_RECEIVER_PASSWORD.
"""
import base64
import http.server
import os
import re
import ssl

DIR = os.environ.get('HTTPS_RECEIVER_DIR', '/var/lib/https-receiver')
PORT = int(os.environ.get('HTTPS_RECEIVER_PORT', '8443'))
AUTHORIZATION = 'Basic ' + base64.b64encode(
    (os.environ['HTTPS_RECEIVER_USER'] + ':' + os.environ['HTTPS_RECEIVER_PASSWORD']).encode()).decode()
UPLOADS = os.path.join(DIR, 'uploads')


class Receiver(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        if self.headers.get('Authorization') != AUTHORIZATION:
            self.send_response(401)
            self.send_header('WWW-Authenticate', 'Basic realm="publication"')
            self.send_header('Content-Length', '0')
            self.end_headers()
            return
        boundary = re.search(r'boundary="?([^";]+)', self.headers.get('Content-Type', ''))
        stored = []
        for part in body.split(b'--' + boundary.group(1).encode())[1:-1] if boundary else []:
            head, _, content = part.partition(b'\r\n\r\n')
            name = re.search(rb'filename="([^"]*)"', head)
            if name:
                filename = os.path.basename(name.group(1).decode())
                with open(os.path.join(UPLOADS, filename), 'wb') as f:
                    f.write(content[:-2])
                stored.append(filename)
        self.log_message('stored %s from %s', stored, self.path)
        self.send_response(200 if stored else 400)
        self.send_header('Content-Length', '0')
        self.end_headers()


if __name__ == '__main__':
    os.makedirs(UPLOADS, exist_ok=True)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(DIR, 'cert.pem'), os.path.join(DIR, 'key.pem'))
    server = http.server.ThreadingHTTPServer(('127.0.0.1', PORT), Receiver)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
