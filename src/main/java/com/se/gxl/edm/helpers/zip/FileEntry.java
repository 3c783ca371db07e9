/*
 * File-system source for one ZIP entry. It opens a FileInputStream for its path when asked and
 * keeps it, so that close() can release it later.
 */
package com.se.gxl.edm.helpers.zip;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileEntry implements FileEntryHandler {

    private static final Logger LOG = LoggerFactory.getLogger(FileEntry.class);
    private final String path;
    /**
     * Null until open() succeeds, and reset to null after a successful close().
     */
    private FileInputStream fileInputStream;

    public FileEntry(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Future<InputStream> open() {
        Promise<InputStream> promise = Promise.promise();
        try {
            // Reopening first releases the earlier stream, so at most one stream per entry is held
            // open.
            if (fileInputStream != null) {
                close();
            }
            fileInputStream = new FileInputStream(path);
            promise.complete(fileInputStream);
        } catch (FileNotFoundException e) {
            LOG.error(e);
            // A missing or unreadable file fails the returned future instead of throwing.
            promise.fail(e);
        }
        return promise.future();
    }

    @Override
    public void close() {
        try {
            fileInputStream.close();
            fileInputStream = null;
        } catch (IOException e) {
            LOG.error(e);
        }
    }
}
