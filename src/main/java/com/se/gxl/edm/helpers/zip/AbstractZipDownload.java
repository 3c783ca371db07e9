/*
 * Streams a set of files to an HTTP client as a ZIP archive built on the fly. A subclass supplies
 * the entries for a folder through getFiles. downloadZipFiles then checks the folder, writes the
 * ZIP headers and pumps a ZipGenerator into the response. End and error handlers close out the
 * response. The missing-folder and no-files cases are answered at once with 404 and 204 and a
 * failed future.
 */
package com.se.gxl.edm.helpers.zip;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.streams.Pump;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

public abstract class AbstractZipDownload {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractZipDownload.class);
    private final Vertx vertx;

    protected AbstractZipDownload(Vertx vertx) {
        this.vertx = vertx;
    }


    /**
     * Returns the entries to pack for the given folder. An empty iterator makes the download
     * answer 204.
     */
    abstract protected java.util.Iterator<FileEntryHandler> getFiles(String folderName);

    /**
     * Streams the files found under the source path as a ZIP download
     *
     * @param sourcePath Path where files are located
     * @param zipName Used for downloaded ZIP name
     * @param response HTTP response
     * @return future completed when the download ends, failed when there is nothing to download
     */
    public Future<Void> downloadZipFiles(String sourcePath,
                                         String zipName,
                                         final HttpServerResponse response) {
        return downloadZipFiles(sourcePath, zipName, response, null, null);
    }

    /**
     * bufferSize and compressionLevel may be null. They are passed unchanged to ZipGenerator.
     */
    public Future<Void> downloadZipFiles(String sourcePath,
                                         String zipName,
                                         final HttpServerResponse response,
                                         Integer bufferSize, Integer compressionLevel) {
        LOG.info("Start ZIP download");

        final Iterator<FileEntryHandler> filesIterator = getFiles(sourcePath);
        final Path path = Paths.get(sourcePath);

        // Checked before any header is written, so the 404 status can still be set.
        if (!Files.exists(path)) {
            LOG.info("No file detected for download");
            response.setStatusCode(HttpResponseStatus.NOT_FOUND.code());
            response.end();
            return Future.failedFuture("File doesn't exists");
        }

        if (Files.exists(path) && filesIterator.hasNext()) {
            response.putHeader(HttpHeaders.CONTENT_TYPE, "application/zip, application/octet-stream")
                    .putHeader("Content-Disposition", "attachment; filename=" + zipName);
            // Chunked encoding is needed because the archive size is unknown until zipping ends.
            response.setChunked(true);

            Promise<Void> promise = Promise.promise();
            try {
                final ZipGenerator zip = new ZipGenerator(vertx, filesIterator, bufferSize, compressionLevel);
                // The pump copies generated ZIP data into the response and pauses the generator
                // while the response write queue is full, so memory stays bounded.
                Pump pump = Pump.pump(zip, response);

                zip.endHandler(v -> {
                    LOG.info("File zip has finished");
                    response.end();
                    // tryComplete is used because the end handler and both error handlers share
                    // one promise, and only the first completion takes effect. On the error paths
                    // the future is completed, not failed, once the response has been dealt with.
                    promise.tryComplete();
                });

                zip.exceptionHandler(error -> {
                    LOG.error("DownloadZipFiles: Zip Exception handler called: ", error);
                    pump.stop();
                    sendInternalErrorResponse(error, response);
                    promise.tryComplete();
                });

                response.exceptionHandler(error -> {
                    LOG.error("DownloadZipFiles: Response Exception handler called: ", error);
                    try {
                        // When the client side fails, closing the generator's intermediary stream
                        // and stopping the pump stop further archive data from being produced for
                        // a dead response.
                        zip.getIntermediaryStream().close();
                        pump.stop();
                    } catch (IOException e) {
                        LOG.error("DownloadZipFiles: I/O error: ", e);
                    }
                    promise.tryComplete();
                });

                pump.start();
            } catch (IOException e) {
                LOG.error("DownloadZipFiles: IOException caught ", e);
                sendInternalErrorResponse(e, response);
                promise.tryComplete();
            }

            return promise.future();
        }

        LOG.info("No file detected for download");
        response.setStatusCode(HttpResponseStatus.NO_CONTENT.code());
        response.end();
        return Future.failedFuture("no file to export");
    }

    /**
     * Once headers have gone out, the status can no longer change, so the response is reset
     * instead.
     */
    private void sendInternalErrorResponse(Throwable error, HttpServerResponse response) {
        LOG.error(error);
        if (response.headWritten()) {
            response.reset();
            return;
        }
        final String message = error.getMessage();
        response
                .setStatusCode(HttpResponseStatus.INTERNAL_SERVER_ERROR.code())
                .setStatusMessage(message == null
                        ? HttpResponseStatus.INTERNAL_SERVER_ERROR.reasonPhrase()
                        : message.replaceAll("[\\r\\n]+", " "));
        response.end();
    }
}
