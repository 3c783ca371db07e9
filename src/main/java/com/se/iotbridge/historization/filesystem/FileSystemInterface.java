/*
 * File operations built on the Vert.x file system and java.nio. Two delete paths exist:
 * deleteFileAsync uses the non-blocking Vert.x calls, and deleteFile runs a java.nio delete on a
 * worker thread through executeBlocking. readDir adapts the callback-style Vert.x directory
 * listing to a Future, and getFileSize measures synchronously on the calling thread.
 */
package com.se.iotbridge.historization.filesystem;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.file.FileSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * fileSystem implementation
 *
 */
public class FileSystemInterface  implements IFileSystemInterface{

    private static final Logger LOGGER = LoggerFactory.getLogger(FileSystemInterface.class);
    private final Vertx vertx;

    public FileSystemInterface(Vertx vertx){

        this.vertx = vertx;
    }

    @Override
    public long getFileSize(String path) {

        File file = new File(path);
        // Commons IO reports the size of a directory as the sum of its contents, counted
        // recursively.
        return FileUtils.sizeOf(file);
    }

    @Override
    public Future<Void> deleteFileAsync(String path) {

        FileSystem fileSystem = vertx.fileSystem();

        // A missing file counts as already deleted, so the future succeeds.
        return fileSystem.exists(path).compose(fileExists -> {
            if (Boolean.TRUE.equals(fileExists)) {
                LOGGER.debug("File " + path + " is going to be deleted");
                try {
                    return fileSystem.delete(path);
                } catch (Exception e) {
                    // If the file has disappeared by the time the call fails, the delete is still
                    // treated as successful.
                    if (!fileSystem.existsBlocking(path)) {
                        return Future.succeededFuture();
                    }
                    return Future.failedFuture("Exception" + e.getMessage() + " while delete file " + path);
                }

            }
            return Future.succeededFuture();
        });
    }


    @Override
    public Future<Boolean> deleteFile(String path) {

        Promise<Boolean> resultPromise = Promise.promise();

        // A null path is reported as a successful delete without touching the file system.
        if (path != null) {

            vertx.executeBlocking(context -> {

                        // deleteBlocking returns a promise that is already completed, so its state
                        // can be read at once without a handler.
                        Promise<Boolean> promise = deleteBlocking(path);
                        if (promise.future().succeeded()) {
                            resultPromise.tryComplete(promise.future().result());
                        } else {
                            resultPromise.tryFail(promise.future().cause());
                        }
                    });

            return resultPromise.future();

        } else {
            return Future.succeededFuture(true);
        }

    }

    /**
     * Delete file blockingly.
     *
     * @param path
     * @return Promise containing the result
     */
    private static Promise<Boolean> deleteBlocking(String path) {

        Promise<Boolean> promise = Promise.promise();

        try {
            // deleteIfExists returns false for a missing path instead of throwing, which maps to a
            // false result rather than a failure.
            if (!Files.deleteIfExists(Paths.get(path))) {
                LOGGER.debug("Could not delete file {0}. Does not exist.", path);
                promise.tryComplete(false);
            } else {
                promise.tryComplete(true);
            }
        } catch (SecurityException | IOException e) {
            LOGGER.error("Failed to delete file {0}", e, path);
            promise.tryFail(e);
        }
        return promise;
    }

    /**
     * Read dir
     *
     * @param path
     * @param filter
     * @return Future containing the result
     */
    @Override
    public Future<List<String>> readDir(String path, String filter) {
        final FileSystem fileSystem = vertx.fileSystem();
        final Promise<List<String>> filesResult = Promise.promise();

        // The filter is a regular expression matched against entry names; a null filter lists
        // every entry.
        fileSystem.readDir(path,filter, result -> {
            // A successful call with a null list is still turned into a failure.
            if (result.succeeded() && result.result() != null) {
                filesResult.tryComplete(result.result());
            } else {
                filesResult.tryFail(result.cause());
            }
        });

        return filesResult.future();
    }

}
