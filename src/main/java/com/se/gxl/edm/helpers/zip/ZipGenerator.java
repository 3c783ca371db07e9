package com.se.gxl.edm.helpers.zip;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.streams.ReadStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Streams a ZIP archive of the given entries. Entries are taken from the iterator one at a time
 * and stored under their file name; each step reads up to bufferSize bytes of the current entry on
 * a worker thread, deflates them through a ZipOutputStream into the intermediary stream, and emits
 * what the intermediary holds as one Buffer. Emission follows pause/resume/fetch; closing the
 * intermediary stream stops the generation without calling the end or exception handler.
 */
public class ZipGenerator implements ReadStream<Buffer> {

    private static final Logger LOG = LoggerFactory.getLogger(ZipGenerator.class);
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private final Vertx vertx;
    private final Iterator<FileEntryHandler> files;
    private final int bufferSize;
    private final Intermediary intermediary = new Intermediary();
    /**
     * Everything the ZipOutputStream writes lands in the intermediary and leaves only through
     * drain.
     */
    private final ZipOutputStream zip = new ZipOutputStream(intermediary);

    private FileEntryHandler entry;
    private InputStream input;
    private Handler<Buffer> handler;
    private Handler<Void> endHandler;
    private Handler<Throwable> exceptionHandler;
    /**
     * Demand starts unbounded, so chunks flow as soon as a handler is set.
     */
    private long demand = Long.MAX_VALUE;
    /**
     * True while an open or a blocking step is in flight. Only one runs at a time, so the zip
     * stream is written by one step after another.
     */
    private boolean busy;
    /**
     * finished means the archive is closed; done means no further step may run.
     */
    private boolean finished;
    private boolean done;

    /**
     * A null bufferSize reads 8192 bytes per step; a null compressionLevel uses the default
     * deflate level.
     */
    public ZipGenerator(Vertx vertx, Iterator<FileEntryHandler> files, Integer bufferSize, Integer compressionLevel)
            throws IOException {
        this.vertx = vertx;
        this.files = files;
        this.bufferSize = bufferSize != null ? bufferSize : DEFAULT_BUFFER_SIZE;
        zip.setLevel(compressionLevel != null ? compressionLevel : Deflater.DEFAULT_COMPRESSION);
    }

    /**
     * The stream the archive bytes are written to before being emitted.
     */
    public OutputStream getIntermediaryStream() {
        return intermediary;
    }

    @Override
    public ZipGenerator exceptionHandler(Handler<Throwable> handler) {
        this.exceptionHandler = handler;
        return this;
    }

    @Override
    public ZipGenerator handler(Handler<Buffer> handler) {
        this.handler = handler;
        // Setting the handler starts production.
        produce();
        return this;
    }

    @Override
    public ZipGenerator pause() {
        demand = 0L;
        return this;
    }

    @Override
    public ZipGenerator resume() {
        return fetch(Long.MAX_VALUE);
    }

    @Override
    public ZipGenerator fetch(long amount) {
        // Adding to a large demand can wrap negative: Long.MAX_VALUE + 1 is negative. It is then
        // clamped back to unbounded.
        demand += amount;
        if (demand < 0L) {
            demand = Long.MAX_VALUE;
        }
        produce();
        return this;
    }

    @Override
    public ZipGenerator endHandler(Handler<Void> endHandler) {
        this.endHandler = endHandler;
        return this;
    }

    /**
     * Runs one step when nothing is in flight, a data handler is set and there is demand.
     */
    private void produce() {
        if (busy || done) {
            return;
        }
        // This check comes before the handler and demand checks, so a closed intermediary ends
        // generation even while paused. The open entry is released, and neither the end nor the
        // exception handler is called.
        if (intermediary.closed) {
            LOG.info("ZIP generation stopped: intermediary stream closed");
            done = true;
            releaseEntry();
            return;
        }
        if (handler == null || demand == 0L) {
            return;
        }
        busy = true;
        // A new entry is opened only when none is open. With no entry left, the blocking step
        // closes the archive.
        if (input == null && files.hasNext()) {
            entry = files.next();
            entry.open().onComplete(this::entryOpened);
        } else {
            // Ordered execution keeps blocking steps in sequence on the worker.
            vertx.executeBlocking(this::nextChunk, true).onComplete(this::chunkReady);
        }
    }

    private void entryOpened(AsyncResult<InputStream> opened) {
        busy = false;
        if (opened.failed()) {
            // The entry never opened, so releaseEntry will not close it.
            entry = null;
            fail(opened.cause());
            return;
        }
        input = opened.result();
        try {
            // Only the file name is kept: "a/b/report.csv" is stored as "report.csv". Two entries
            // with the same file name make putNextEntry throw a ZipException, which goes to fail.
            zip.putNextEntry(new ZipEntry(Paths.get(entry.getPath()).getFileName().toString()));
        } catch (IOException e) {
            fail(e);
            return;
        }
        produce();
    }

    /**
     * Blocking step: copies the next block of the current entry into the archive, or ends the
     * archive when no entry is left, and returns the bytes produced (possibly none).
     */
    private Buffer nextChunk() throws IOException {
        if (input == null) {
            // Closing writes the central directory. finished makes this chunk the last one.
            zip.close();
            finished = true;
        } else {
            final byte[] bytes = new byte[bufferSize];
            // read may return fewer than bufferSize bytes, and only that many are written.
            final int read = input.read(bytes);
            if (read < 0) {
                // -1 ends the entry. Its stream is released, so the next step opens the next
                // entry.
                zip.closeEntry();
                releaseEntry();
            } else {
                zip.write(bytes, 0, read);
            }
        }
        // The result can be empty, because the deflater may buffer input without writing output
        // yet.
        return intermediary.drain();
    }

    private void chunkReady(AsyncResult<Buffer> chunk) {
        busy = false;
        if (chunk.failed()) {
            fail(chunk.cause());
            return;
        }
        // Empty buffers are not emitted and use up no demand. Unbounded demand is never
        // decremented.
        if (chunk.result().length() > 0 && handler != null) {
            if (demand != Long.MAX_VALUE) {
                demand--;
            }
            handler.handle(chunk.result());
        }
        // The end handler runs only after the last chunk has been emitted.
        if (finished) {
            done = true;
            if (endHandler != null) {
                endHandler.handle(null);
            }
        } else {
            produce();
        }
    }

    private void fail(Throwable error) {
        // done is set first, so no later step runs and the error is reported once.
        done = true;
        releaseEntry();
        if (exceptionHandler != null) {
            exceptionHandler.handle(error);
        } else {
            LOG.error("ZIP generation failed", error);
        }
    }

    private void releaseEntry() {
        // The entry is closed only when its stream was opened.
        if (input != null) {
            entry.close();
        }
        entry = null;
        input = null;
    }

    /**
     * In-memory stream between the ZipOutputStream and the emitted buffers.
     */
    private static final class Intermediary extends ByteArrayOutputStream {
        /**
         * Volatile, because close may come from another thread while produce reads the flag on the
         * event loop.
         */
        private volatile boolean closed;

        /**
         * Copying and resetting under one lock means no byte written in between is lost or sent
         * twice.
         */
        private synchronized Buffer drain() {
            final Buffer buffer = Buffer.buffer(toByteArray());
            reset();
            return buffer;
        }

        @Override
        public void close() {
            // zip.close() in nextChunk also calls this. By then finished is set, and no step
            // checks the flag again. The buffered bytes stay available to drain.
            closed = true;
        }
    }
}
