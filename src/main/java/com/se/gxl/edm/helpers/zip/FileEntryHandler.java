/*
 * Source of a ZIP entry: a path plus an input stream opened asynchronously and closed on request.
 */
package com.se.gxl.edm.helpers.zip;

import io.vertx.core.Future;

import java.io.InputStream;

public interface FileEntryHandler {
    String getPath();

    Future<InputStream> open();

    void close();
}
