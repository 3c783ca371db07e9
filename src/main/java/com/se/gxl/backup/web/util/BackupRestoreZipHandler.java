package com.se.gxl.backup.web.util;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.zip.AbstractZipDownload;
import com.se.gxl.edm.helpers.zip.FileEntry;
import com.se.gxl.edm.helpers.zip.FileEntryHandler;

import io.vertx.core.Vertx;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This Class extends the AbstractZipDownload in order to be able to manage Zip download. <br>
 * This implementation adds a {@link #unZipFile(String, String, boolean)} to be able to unzip the backup file.
 *
 */
public class BackupRestoreZipHandler extends AbstractZipDownload {

    private static final Logger LOGGER = LoggerFactory.getLogger(BackupRestoreZipHandler.class);

    /**
     * Constructor of {@link BackupRestoreZipHandler}.
     *
     * @param vertx : vertx instance to use in {@link AbstractZipDownload}
     */
    public BackupRestoreZipHandler(Vertx vertx) {
        super(vertx);
    }

    /**
     * Method that returns the {@link FileEntryHandler} iterator from a given files path.
     *
     * @param filesPath : files path where the {@link FileEntryHandler} should be extracted.
     * @return {@link Iterator<FileEntryHandler>}.
     */
    @Override
    protected Iterator<FileEntryHandler> getFiles(String filesPath) {
        final File directory = new File(filesPath);
        // A missing or unreadable directory makes list() return null, which becomes an empty
        // iterator instead of an exception.
        List<FileEntryHandler> fileList = Arrays.stream(Optional.ofNullable(directory.list()).orElse(new String[]{}))
                .map(fileName -> new FileEntry(Paths.get(directory.getPath(), fileName).toString()))
                .collect(Collectors.toList());
        return fileList.iterator();
    }

    /**
     * Method that allow to unzip source file in destination path.
     *
     * @param srcFilePath    : source file path.
     * @param destFilePath : destination path.
     * @param deleteSrcFile: Boolean that allow to delete source file or not after use.
     * @throws IOException the IO exception
     */
    public static void unZipFile(String srcFilePath, String destFilePath, boolean deleteSrcFile) throws IOException {
        // The destination is normalized once so that the prefix check on each entry compares two
        // normalized paths; without it, a destination holding ".." segments would never prefix the
        // normalized entry path.
        final Path destination = Paths.get(destFilePath).normalize();

        // A first full pass validates every entry name before anything is written, so an archive
        // with one entry escaping the destination is rejected without leaving partial files
        // behind.
        try (FileInputStream fis = new FileInputStream(srcFilePath); ZipInputStream zis = new ZipInputStream(fis)) {
            for (ZipEntry zipEntry = zis.getNextEntry(); zipEntry != null; zipEntry = zis.getNextEntry()) {
                final Path path = destination.resolve(zipEntry.getName()).normalize();
                // An entry such as "../x" resolves outside the destination after normalization;
                // any such entry aborts the whole restore with an IOException.
                if (!path.startsWith(destination)) {
                    LOGGER.error("Invalid zip file: file {0} doesn''t match destination {1}", zipEntry, destination);
                    throw new IOException("Invalid zip entry");
                }
            }
        }

        // Only the destination itself is created here; its parent must already exist or
        // createDirectory fails.
        if (!Files.exists(destination)) {
            Files.createDirectory(destination);
        }

        try (FileInputStream fis = new FileInputStream(srcFilePath); ZipInputStream zis = new ZipInputStream(fis)) {
            for (ZipEntry zipEntry = zis.getNextEntry(); zipEntry != null; zipEntry = zis.getNextEntry()) {
                final Path path = destination.resolve(zipEntry.getName()).normalize();
                // Directory entries must come before the files inside them, since neither branch
                // creates missing parents; createDirectory also fails if the directory already
                // exists.
                if (zipEntry.isDirectory()) {
                    Files.createDirectory(path);
                } else {
                    createBufferedOutputStream(path, zis);
                }
                zis.closeEntry();
            }
        }

        // The source archive is removed only after both passes succeed; any exception above leaves
        // it in place.
        if(deleteSrcFile){
            Files.delete(Paths.get(srcFilePath));
        }
    }

    /**
     * Method that writes the content of the current zip entry into the given file.
     *
     * @param path : Path of the file to write.
     * @param zis  : Zip input stream in order to extract zip stream.
     * @throws IOException if an I/O error occurs or the parent directory does not exist
     */
    private static void createBufferedOutputStream(Path path, ZipInputStream zis) throws IOException {
        try (BufferedOutputStream bos = new BufferedOutputStream(Files.newOutputStream(path))) {
            // Copies one byte at a time; the BufferedOutputStream batches the writes, and read
            // returns -1 at the end of the current entry, not of the archive.
            for (int c = zis.read(); c != -1; c = zis.read()) {
                bos.write(c);
            }
        }
    }
}
