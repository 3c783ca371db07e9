/*
 * Adapts a ZMQ socket to the Vert.x WriteStream interface in two stages. write(Buffer) only queues
 * the buffer with a pending promise, and flush() later drains the queue in FIFO order. Each buffer
 * is sent through write(Buffer, Handler), which settles that promise with the send result. The
 * end, drain and exception methods do nothing, so the queue bound is the only limit on pending
 * writes.
 */
package com.se.gxl.forum.zmq.bridge.utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.streams.WriteStream;

import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.zeromq.ZMQ;

/**
 * Write Stream wrapper that overrides Vert.x's Eventbus message's consumption.
 */
public class ZmqSocketWriteStream implements WriteStream<Buffer> {

    private static final ZmqLogger LOG = new ZmqLogger(ZmqSocketWriteStream.class);
    /**
     * LinkedBlockingQueue.add throws IllegalStateException once 5000 buffers are pending, so
     * write(Buffer) fails that way rather than blocking until flush() runs.
     */
    private static final int QUEUE_SIZE = 5000;
    private final ZMQ.Socket socket;
    Queue<Data> queue = new LinkedBlockingQueue<>(QUEUE_SIZE);

    public ZmqSocketWriteStream(ZMQ.Socket socket) {
        this.socket = Objects.requireNonNull(socket);
    }

    @Override
    public Future<Void> write(Buffer buffer) {
        // The returned future stays pending until some caller runs flush(), which is the only
        // place the promise is settled.
        Data data = new Data(buffer);
        queue.add(data);
        return data.getPromise().future();
    }

    public void flush() {
        // Drains on the calling thread, so the socket is used by whichever thread calls flush();
        // buffers queued during the loop are picked up in the same pass.
        while (!queue.isEmpty()) {
            Data data = queue.poll();
            if (data != null) {
                write(
                        data.buffer,
                        ar -> {
                            if (ar.succeeded()) {
                                data.promise.complete();
                            } else {
                                data.promise.fail(ar.cause());
                            }
                        });
            }
        }
    }

    @Override
    public void write(Buffer data, Handler<AsyncResult<Void>> handler) {

        // substring(4) drops the 4-byte length prefix that ZmqFrameBuilder writes, so only the
        // JSON part is traced; the socket identity bytes label the log line.
        LOG.trace(new String(socket.getIdentity()), "VertX -> ZMQ.callback - sending ZMQ frame ("
                + Thread.currentThread().getName() + "):", new String(data.getBytes()).substring(4));

        // Flag 1 is ZMQ's DONTWAIT, so send returns false instead of blocking when the frame
        // cannot be queued, and that becomes a failed future.
        boolean sent = socket.send(data.getBytes(), 1);
        if (sent) {
            handler.handle(Future.succeededFuture());
        } else {
            LOG.error(new String(socket.getIdentity()), "VertX -> ZMQ.callback - ZMQ frame was not send.", new String(data.getBytes()), null);
            handler.handle(Future.failedFuture("VertX -> ZMQ.callback - ZMQ frame was not send."));
        }
    }

    @Override
    public WriteStream<Buffer> exceptionHandler(Handler<Throwable> handler) {
        return this;
    }

    @Override
    public Future<Void> end() {
        return Future.succeededFuture();
    }

    @Override
    public void end(Handler<AsyncResult<Void>> handler) {
        handler.handle(Future.succeededFuture());
    }

    public WriteStream<Buffer> setWriteQueueMaxSize(int maxSize) {
        return this;
    }

    /**
     * Always false, so a Vert.x pipe never pauses on this stream.
     */
    @Override
    public boolean writeQueueFull() {
        return false;
    }

    @Override
    public WriteStream<Buffer> drainHandler(Handler<Void> handler) {
        return this;

    }

    static class Data {
        Buffer buffer;
        Promise<Void> promise;

        Data(Buffer data) {
            this.buffer = data;
            this.promise = Promise.promise();
        }

        Promise<Void> getPromise() {
            return promise;
        }
    }
}
