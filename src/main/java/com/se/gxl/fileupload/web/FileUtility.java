/*
 * Wraps a Vert.x FileSystem with the file operations the upload route needs: an asynchronous wipe
 * of a directory's entries, an asynchronous move that overwrites its target, and blocking helpers
 * for size and deletion. The asynchronous methods report through a Handler of AsyncResult<Void>,
 * which is called exactly once per call, with success or with the failure cause.
 */
package com.se.gxl.fileupload.web;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.file.CopyOptions;
import io.vertx.core.file.FileSystem;

public class FileUtility {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtility.class);

    private final FileSystem fileSystem;

    public FileUtility(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    public void wipeDirectory(String dir, Handler<AsyncResult<Void>> handler) {
        // A directory that does not exist counts as already wiped and succeeds.
        fileSystem.exists(dir, exists -> {
            if (exists.succeeded()) {
                if (exists.result()) {
                    deleteDirContent(dir, handler);
                } else {
                    handler.handle(Future.succeededFuture());
                }
            } else {
                LOGGER.error("Failed to check if {0} exists", exists.cause(), dir);
                handler.handle(Future.failedFuture(exists.cause()));
            }
        });
    }

    private void deleteDirContent(String dir, Handler<AsyncResult<Void>> handler) {
        fileSystem.readDir(dir, readDir -> {
            if (readDir.succeeded()) {
                try {
                    // Deletes the entries with blocking calls inside the readDir callback. The
                    // first failure stops the loop, leaving any later entries in place, and fails
                    // the handler; a non-empty subdirectory cannot be deleted this way.
                    readDir.result().forEach(fileSystem::deleteBlocking);
                } catch (RuntimeException e) {
                    LOGGER.error("Failed to delete content of directory {0}", e, dir);
                    handler.handle(Future.failedFuture(e));
                    return;
                }
                handler.handle(Future.succeededFuture());
            } else {
                LOGGER.error("Failed to read directory {0}", readDir.cause(), dir);
                handler.handle(Future.failedFuture(readDir.cause()));
            }
        });
    }

    public void rename(String src, String dst, Handler<AsyncResult<Void>> handler) {
        // setReplaceExisting(true) lets the move overwrite an existing destination instead of
        // failing.
        fileSystem.move(src, dst, new CopyOptions().setReplaceExisting(true), move -> {
            if (move.succeeded()) {
                handler.handle(Future.succeededFuture());
            } else {
                handler.handle(Future.failedFuture(move.cause()));
            }
        });
    }

    /**
     * Sums only the direct entries' own sizes, so a subdirectory counts by its own entry size, not
     * by its contents; a missing directory counts as 0.
     */
    public long getDirectorySize(String dir) {
        if (fileSystem.existsBlocking(dir)) {
            return fileSystem.readDirBlocking(dir)
                    .stream()
                    .mapToLong(f -> fileSystem.propsBlocking(f).size())
                    .sum();
        } else {
            return 0;
        }
    }

    public void delete(String file) {
        // A file that does not exist is ignored instead of raising an error.
        if (fileSystem.existsBlocking(file)) {
            fileSystem.deleteBlocking(file);
        }
    }
}
