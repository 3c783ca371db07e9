/*
 * Registers a multipart POST route for one config and passes each upload through a fixed chain of
 * handlers. The chain runs isUserAuthorized, then a precondition that admits one upload at a time
 * and starts a timeout, then Vert.x's BodyHandler storing the file in the upload directory, then
 * validation and renaming. An admitted upload ends in endUploading, either directly on success or
 * through handleError after any context.fail. endUploading clears the busy flag, cancels the
 * timer, sends the status and, on 201, publishes an MQTT "added" event naming the final path.
 * isDownloading, timerId and uploadedFileName are shared by every request on the route.
 */
package com.se.gxl.fileupload.web;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.gxl.webserver.api.WebServerRouterConfigurator;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.FileUpload;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;

import java.nio.file.Paths;

public class FileUploadConfigurator implements WebServerRouterConfigurator {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUploadConfigurator.class);

    private static final String PAYLOAD_EVENT_ID_TAG = "event";
    private static final String PAYLOAD_EVENT_SEVERITY_TAG = "severity";
    private static final String PAYLOAD_EVENT_TIMESTAMP_TAG = "timestamp";
    private static final String PAYLOAD_EVENT_VALUE_TAG = "value";

    /**
     * 201; only this status lets endUploading publish the MQTT event.
     */
    public static final int SUCCESS_CODE = HttpResponseStatus.CREATED.code();

    public static final String EVENT_ID_ADDED = "added";
    public static final String EVENT_SEVERITY_NOTICE = "notice";

    public static final String MQTT_TOPIC_SEPARATOR = "/";

    private final Vertx vertx;

    private final FileUploadConfig config;

    private final MqttMessageSender messageSender;

    private final FileUtility fileUtility;

    /**
     * Set when a request is admitted and cleared only in endUploading; while it is set, other
     * requests get 503.
     */
    private boolean isDownloading;

    /**
     * Id of the admitted request's timeout timer; endUploading cancels it.
     */
    private long timerId;

    /**
     * Final path of the latest upload, kept so endUploading can put it in the MQTT payload.
     */
    private String uploadedFileName;

    public FileUploadConfigurator(Vertx vertx,
                                  FileUploadConfig config,
                                  MqttMessageSender messageSender) {
        this.vertx = vertx;
        this.config = config;
        this.messageSender = messageSender;
        this.fileUtility = new FileUtility(vertx.fileSystem());
    }

    @Override
    public void applyConfiguration(Router router) {
        // The busy check and the optional wipe run before BodyHandler, so the body is not yet
        // being stored while the directory is cleared. BodyHandler.create(true) enables file
        // uploads into uploadPath.
        router.post(config.getEndpoint())
                .consumes(HttpHeaderValues.MULTIPART_FORM_DATA.toString())
                .handler(this::isUserAuthorized)
                .handler(this::checkPreCondition)
                .handler(BodyHandler.create(true).setUploadsDirectory(config.getUploadPath()))
                .handler(this::handleFileUpload)
                .failureHandler(this::handleError);
    }

    private void checkPreCondition(RoutingContext context) {
        // Rejected requests return before the flag or the timer is touched, so the running upload
        // is unaffected.
        if (isDownloading) {
            context.response()
                    .setStatusCode(HttpResponseStatus.SERVICE_UNAVAILABLE.code())
                    .end();
            return;
        }

        isDownloading = true;
        // For example, a timeout of 30 gives a 30000 ms timer whose expiry fails the context with
        // 408, which is then handled by handleError.
        timerId = vertx.setTimer(config.getTimeout() * 1000L,
                t -> context.fail(HttpResponseStatus.REQUEST_TIMEOUT.code()));

        if (Boolean.TRUE.equals(config.getWipeBeforeUploading())) {
            // Pausing holds the body back during the asynchronous wipe. next() runs before
            // resume() so that BodyHandler registers its handlers before data flows again.
            context.request().pause();
            fileUtility.wipeDirectory(config.getUploadPath(), wipe -> {
                if (wipe.succeeded()) {
                    context.next();
                    context.request().resume();
                } else {
                    LOGGER.error("Failed to wipe directory {0}", config.getUploadPath());
                    context.fail(HttpResponseStatus.INTERNAL_SERVER_ERROR.code());
                }
            });
        } else {
            context.next();
        }
    }

    private void handleFileUpload(RoutingContext context) {
        FileUpload fileUpload = getValidFileUploadAndHandleError(context);
        if (fileUpload == null) {
            return;
        }

        // A null result means the client's name resolved outside uploadPath.
        uploadedFileName = getTargetFileName(fileUpload);
        if (uploadedFileName == null) {
            context.fail(HttpResponseStatus.INTERNAL_SERVER_ERROR.code());
            return;
        }

        // With neither naming switch set, the generated file is already in place and no move is
        // needed.
        if (!config.getUseOriginalFileName() && !config.getUseFixedFileName()) {
            endUploading(context, HttpResponseStatus.CREATED.code());
        } else {
            String filename = fileUpload.uploadedFileName();
            // The parents should already be the same at this point, just another sanity check.
            if (!Paths.get(filename).getParent().normalize().toString().equals(
                    Paths.get(uploadedFileName).getParent().normalize().toString())) {
                context.fail(HttpResponseStatus.INTERNAL_SERVER_ERROR.code());
                return;
            }

            // The move replaces any existing file at the destination, so a fixed name overwrites
            // the previous upload.
            fileUtility.rename(filename, uploadedFileName, rename -> {
                if (rename.succeeded()) {
                    endUploading(context, HttpResponseStatus.CREATED.code());
                } else {
                    LOGGER.error("Failed to rename {0} to {1}", fileUpload.uploadedFileName(), uploadedFileName);
                    context.fail(HttpResponseStatus.INTERNAL_SERVER_ERROR.code());
                }
            });
        }
    }

    private FileUpload getValidFileUploadAndHandleError(RoutingContext context) {
        // Zero files and several files both give 400; BodyHandler has already stored any received
        // files, and handleError deletes them.
        if (context.fileUploads().size() != 1) {
            LOGGER.error("The number of files {0} must be 1", context.fileUploads().size());
            context.fail(HttpResponseStatus.BAD_REQUEST.code());
            return null;
        }

        FileUpload fileUpload = context.fileUploads().iterator().next();
        // The checks run in this order, and the first failure decides the status: 400 for the
        // extension, 413 for the file size, 400 for the directory size.
        if (!validateExtension(fileUpload)) {
            LOGGER.error("Failed to validate extension of {0}", fileUpload.fileName());
            context.fail(HttpResponseStatus.BAD_REQUEST.code());
        } else if (!validateFileSize(fileUpload)) {
            LOGGER.error("Failed to validate file size of {0}", fileUpload.size());
            context.fail(HttpResponseStatus.REQUEST_ENTITY_TOO_LARGE.code());
        } else if (!validateDirectorySize()) {
            LOGGER.error("Failed to validate directory size");
            context.fail(HttpResponseStatus.BAD_REQUEST.code());
        } else {
            return fileUpload;
        }

        return null;
    }

    private boolean validateExtension(FileUpload fileUpload) {
        // Both sides are lowercased, so an allowed ".CSV" accepts "data.csv". An entry without a
        // dot, such as "csv", is a plain suffix and would also accept "datacsv".
        return config.getAllowedExtensions().stream()
                .anyMatch(ext -> ext.equals("*")
                        || fileUpload.fileName().toLowerCase().endsWith(ext.toLowerCase()));
    }

    private boolean validateFileSize(FileUpload fileUpload) {
        // With a limit of 1000, a 1000-byte file passes and a 1001-byte file is rejected; -1 skips
        // the check.
        return config.getSingleFileSizeLimit() < 0
                || config.getSingleFileSizeLimit() >= fileUpload.size();
    }

    private boolean validateDirectorySize() {
        // The directory total already includes the file that was just stored.
        return config.getDirectorySizeLimit() < 0
                || config.getDirectorySizeLimit() >= fileUtility.getDirectorySize(config.getUploadPath());
    }

    private void handleError(RoutingContext context) {
        // statusCode is the code that was passed to fail, for example 408 when the timer expires.
        LOGGER.error("Failed to upload file: " + context.statusCode(), context.failure());
        context.fileUploads().forEach(f -> {
            String uploadedFileName = f.uploadedFileName();
            // Only files whose normalized path string begins with uploadPath are deleted; any
            // other file is logged and kept.
            if (!Paths.get(uploadedFileName).normalize().toString().startsWith(config.getUploadPath())) {
                LOGGER.warn("Do not remove uploaded file {0} because it is not in the upload directory {1}",
                        uploadedFileName, config.getUploadPath());
            } else {
                fileUtility.delete(uploadedFileName);
            }
        });
        // Ends the response with the failure's own status rather than leaving it to the router.
        endUploading(context, context.statusCode());
    }

    private void endUploading(RoutingContext context, int statusCode) {
        // Clearing the flag and cancelling the timer before responding lets the next request in
        // and stops the timer from failing a context that has already ended.
        isDownloading = false;
        vertx.cancelTimer(timerId);

        context.response().setStatusCode(statusCode).end();
        // All three conditions must hold; messageSender may be null.
        if (Boolean.TRUE.equals(config.getSendMqttNotification())
                && messageSender != null
                && statusCode == SUCCESS_CODE) {
            // For example, an mqttAddress of "devices/upload" gives the topic
            // "devices/upload/added".
            messageSender.send(
                    config.getMqttAddress() + MQTT_TOPIC_SEPARATOR + EVENT_ID_ADDED,
                    constructMqttMessage(uploadedFileName));
        }
    }

    private String constructMqttMessage(String path) {

        // The timestamp is the epoch milliseconds written as a decimal string, and value carries
        // the final file path.
        return new JsonObject()
                .put(PAYLOAD_EVENT_ID_TAG, EVENT_ID_ADDED)
                .put(PAYLOAD_EVENT_SEVERITY_TAG, EVENT_SEVERITY_NOTICE)
                .put(PAYLOAD_EVENT_TIMESTAMP_TAG, Long.toString(System.currentTimeMillis()))
                .put(PAYLOAD_EVENT_VALUE_TAG, path)
                .toString();
    }

    private String getTargetFileName(FileUpload file) {
        // The fixed name wins even when useOriginalFileName is also true.
        if (Boolean.TRUE.equals(config.getUseFixedFileName())) {
            return Paths.get(config.getUploadPath(), config.getFixedFileName()).toString();
        }
        if (Boolean.TRUE.equals(config.getUseOriginalFileName())) {
            String filename = file.fileName();
            // The filename could contain ../ which would move the file out of directory
            // The way to check this is to normalize the path first then check whether it
            // starts with the upload path.
            // When the file is uploaded to the directory, those dot-dots are denormalized
            // and the file would be uploaded to upload path.
            // Trying to rename upload file to normalized path would fail because the sub
            // directories do not exist.
            String absoluteFilePath = Paths.get(config.getUploadPath(), filename).normalize().toString();
            // For example, uploadPath "/data/up" with the name "../x" normalizes to "/data/x",
            // which is rejected here with null and becomes a 500.
            if (!absoluteFilePath.startsWith(config.getUploadPath())) {
                return null;
            } else {
                return absoluteFilePath;
            }
        } else {
            // Neither switch is set, so the path BodyHandler generated is kept.
            return file.uploadedFileName();
        }
    }
}
