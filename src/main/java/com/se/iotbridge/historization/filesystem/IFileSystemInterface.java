/*
 * File operations used by historization: delete, list directory with filter, and measure size.
 */
package com.se.iotbridge.historization.filesystem;

import io.vertx.core.Future;

import java.util.List;

public interface IFileSystemInterface {

    Future<Boolean> deleteFile(String path);

    Future<Void> deleteFileAsync(String path);

    Future<List<String>> readDir(String path, String filters);

    long getFileSize(String path);
}
