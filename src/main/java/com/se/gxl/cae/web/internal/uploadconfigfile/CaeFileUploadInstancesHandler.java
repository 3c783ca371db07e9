/*
 * Takes one Base64-encoded part of an uploaded file and writes it into "<fileName>.tmp" under an
 * upload directory, building the file part by part. uploadFilesContent validates and decodes the
 * part. saveConfigFile checks that the directory exists, createFolderAndConfigFile creates it when
 * missing, and createOrAppendFileContent does the write. Part 1 truncates the file and later parts
 * append to its end, so part 1 must be sent first and the rest in order. Every failure reaches the
 * handler as an EdmException: 400 for bad input, 500 for a missing directory setting or for
 * directory or write errors.
 */
package com.se.gxl.cae.web.internal.uploadconfigfile;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.file.FileSystem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

public class CaeFileUploadInstancesHandler {

    private static final Logger LOG = LoggerFactory.getLogger(CaeFileUploadInstancesHandler.class);

    private final Vertx vertx;
    /**
     * Vert.x file system used for the asynchronous exists and mkdir checks; the write itself uses
     * a blocking FileOutputStream.
     */
    private final FileSystem fs;

    private CaeFileUploadInstancesHandler(Vertx vertx) {
        this.vertx = vertx;
        this.fs = vertx.fileSystem();
    }

    public static CaeFileUploadInstancesHandler getCaeFileUploadHandler(Vertx vertx) {
        return new CaeFileUploadInstancesHandler(vertx);
    }

    /**
     * Checks run in a fixed order, and the first failing check calls the handler once and returns.
     * Only a part that passes every check reaches saveConfigFile.
     */
    public void uploadFilesContent(String fileName, String fileContentBase64, Integer filePartNumber,
                                   Integer fileParNumberTotal, Integer fileContentLength, String uploadDirectoryPath, Handler<AsyncResult<Object>> handler) {

        // A missing directory is a server setting problem, not bad client input, so it gives 500,
        // and it is checked before the other inputs are logged.
        if(uploadDirectoryPath == null || (uploadDirectoryPath != null && uploadDirectoryPath.isEmpty())){
            LOG.error("CAE Upload Device Services Files - Upload directory path is null or empty");
            handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.INTERNAL_SERVER_ERROR.code())));
            return;
        }

        LOG.debug("CAE Upload Device Services Files - file name: {0}", fileName);
        LOG.debug("CAE Upload Device Services Files - part number: {0}/{1}", filePartNumber, fileParNumberTotal);
        LOG.debug("CAE Upload Device Services Files - file content length: {0}", fileContentLength);
        LOG.debug("CAE Upload Device Services Files - file content (Base64): {0}", fileContentBase64);

        if(fileName == null || (fileName != null && fileName.isEmpty())){
            LOG.error("CAE Upload Device Services Files - File name is null or empty");
            handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code())));
            return;
        }
        // Part numbers start at 1, so 0 or a negative number gives 400.
        if(filePartNumber == null || (filePartNumber != null && filePartNumber <= 0)){
            LOG.error("CAE Upload Device Services Files - part number is null or empty");
            handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code())));
            return;
        }

        // filePartNumber is already known to be non-null here, so unboxing is safe. The null test
        // on the total runs first. A total below the part, such as part 3 of 2, gives 400.
        if(fileParNumberTotal == null || (fileParNumberTotal < filePartNumber)){
            LOG.error("CAE Upload Device Services Files - total of part numbers value is null or is lower than the part number value");
            handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code())));
            return;
        }

        if(fileContentBase64 == null){
            LOG.error("CAE Upload Device Services Files - File content is null");
            handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code())));
            return;
        }

        // An invalid Base64 string makes decode throw IllegalArgumentException, which is
        // reported as 400. Each byte is read as one char (ISO-8859-1), so any file, text or not,
        // is written back byte for byte.
        String fileContent;
        try {
            fileContent = new String(Base64.getDecoder().decode(fileContentBase64), StandardCharsets.ISO_8859_1);
        } catch (IllegalArgumentException e) {
            LOG.error("CAE Upload Device Services Files - File content is not valid Base64");
            handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code())));
            return;
        }

        LOG.debug("CAE Upload Device Services Files - file content: {0}", fileContent);

        // The length check counts the decoded bytes, one char each. A null length skips the
        // check.
        if(fileContentLength != null && !fileContentLength.equals(fileContent.length())) {
            LOG.error("CAE Upload Device Services Files - Content length value doesn't match with the file content: expected=" + fileContentLength + " , data length=" + fileContent.length());
            handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code())));
            return;
        }

        // Passes success on with no value and failure with its original cause unchanged.
        saveConfigFile(fileName, fileContent, filePartNumber, fileParNumberTotal, uploadDirectoryPath, ar -> {
            if (ar.succeeded()) {
                handler.handle(Future.succeededFuture());
            } else {
                handler.handle(Future.failedFuture(ar.cause()));
            }
        });
    }

    /**
     * Save the config file to the upload directory
     * if the directory is not yet created, will be created along with the file to be saved
     *
     * @param handler operation handler
     */
    public void saveConfigFile(String fileName, String fileContent, Integer filePartNumber, Integer fileParNumberTotal,
                               String uploadDirectoryPath, Handler<AsyncResult<Object>> handler) {
        // Boolean.TRUE.equals treats a null result like false, so the directory-creation path is
        // taken.
        fs.exists(uploadDirectoryPath, ar -> {
            if (ar.succeeded()) {
                if (Boolean.TRUE.equals(ar.result())) {
                    createOrAppendFileContent(fileName, fileContent, filePartNumber, fileParNumberTotal, uploadDirectoryPath, handler);
                } else {
                    LOG.debug("CAE Upload Device Services Files - directory {0} is not yet created", uploadDirectoryPath);
                    createFolderAndConfigFile(fileName, fileContent, filePartNumber, fileParNumberTotal, uploadDirectoryPath, handler);
                }
            } else {
                LOG.error("CAE Upload Device Services Files - Error when checking {0} directory", ar.cause(), uploadDirectoryPath);
                handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.INTERNAL_SERVER_ERROR.code())));
            }
        });
    }

    /**
     * Create Upload directory if it doesn't exist
     *
     * @param handler operation handler
     */
    public void createFolderAndConfigFile(String fileName, String fileContent, Integer filePartNumber,
                                          Integer fileParNumberTotal, String uploadDirectoryPath, Handler<AsyncResult<Object>> handler) {
        // mkdir creates only the last directory of the path, so a missing parent directory makes
        // it fail with 500.
        fs.mkdir(uploadDirectoryPath, ar -> {
            if (ar.succeeded()) {
                LOG.debug("CAE Upload Device Services Files - directory {0} created", uploadDirectoryPath);
                createOrAppendFileContent(fileName, fileContent, filePartNumber, fileParNumberTotal, uploadDirectoryPath, handler);
            } else {
                LOG.error("CAE Upload Device Services Files - Error when creating {0} directory", ar.cause(), uploadDirectoryPath);
                handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.INTERNAL_SERVER_ERROR.code())));
            }
        });
    }

    /**
     * Create or append file according to the part number value
     *
     * @param handler operation handler
     */
    public void createOrAppendFileContent(String fileName, String fileContent, Integer filePartNumber, Integer fileParNumberTotal,
                                          String uploadDirectoryPath, Handler<AsyncResult<Object>> handler) {
        // For example, "cfg.json" is written as "cfg.json.tmp".
        String editFileName = fileName +".tmp";
        LOG.debug("CAE Upload Device Services Files - Writing {0} file part {1}/{2}",
                editFileName, filePartNumber, fileParNumberTotal);

        FileOutputStream fos = null;

        try {
            // the target must stay inside the upload directory (path-wise, not just by string prefix)
            Path basePath = Paths.get(uploadDirectoryPath).normalize();
            // For example, base "/data/up" with fileName "../x" resolves to "/data/x.tmp", which
            // is outside "/data/up", so the part is refused with 500.
            Path resolvedPath = basePath.resolve(editFileName).normalize();

            if(!resolvedPath.startsWith(basePath)) {
                handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.INTERNAL_SERVER_ERROR.code())));
                return;
            }
            String filePath = resolvedPath.toString();

            // Part 1 gives false and truncates any existing file; part 2 or above gives true and
            // adds to its end.
            boolean appendFileContent = filePartNumber > 1;

            if (appendFileContent) {
                LOG.debug("CAE Upload Device Services Files - Part number value is {0} : content will be appending into the {1} file",
                        filePartNumber, editFileName);
            } else {
                LOG.debug("CAE Upload Device Services Files - Part number value is 1 : if it already exists, {0} file will be overwritten",
                        editFileName);
            }

            //if appendFileContent is true, append the content at the end of the file
            fos = new FileOutputStream(filePath, appendFileContent);

            try {
                // ISO-8859-1 reverses the earlier decode, so the bytes written are exactly the
                // decoded Base64 bytes.
                fos.write(fileContent.getBytes(StandardCharsets.ISO_8859_1));
            }finally {
                if(fos != null)
                    fos.close();
            }

            LOG.info("CAE Upload Device Services Files - {0} file part {1}/{2} successfully written",
                    editFileName, filePartNumber, fileParNumberTotal);

            // Runs only after the stream is closed, so the part is fully on disk when success is
            // reported.
            handler.handle(Future.succeededFuture());

        } catch (IOException e) {
            // Any IOException from opening, writing or closing ends here and gives 500.
            LOG.error("CAE Upload Device Services Files - Error when writing {0} file part {1}/{2}",
                    e.getCause(), editFileName, filePartNumber, fileParNumberTotal);
            handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.INTERNAL_SERVER_ERROR.code())));
        }
    }
}
