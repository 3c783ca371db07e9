package com.se.gxl.backup.web;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.backup.web.model.Backup;
import com.se.gxl.backup.web.util.BackupRestoreZipHandler;
import com.se.gxl.edm.helpers.EdmConfiguratorHelper;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.EdmWebServerConfigurator;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZMQClientFactory;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZmqForumRepository;
import com.se.gxl.webserver.api.WebServerRouterConfigurator;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.FileUpload;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;
import io.vertx.ext.web.handler.ResponseContentTypeHandler;
import io.vertx.ext.web.handler.TimeoutHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

/*
 * This class is used to configure the web server to used Backup and restore feature
 * It define the routing, request processing, and administer the HTTP response
 * */
public class BackupWebServerConfigurator implements WebServerRouterConfigurator {
    // Constants
    private static final Logger LOGGER = LoggerFactory.getLogger(BackupWebServerConfigurator.class);
    /**
     * Prefix passed as {0} to the log formats used in this class.
     */
    private static final String LOGS_PREFIX_EDM_BACKUP_RESTORE = "[Backup/Restore] ";
    /**
     * {0} takes the log prefix and {1} takes the rejected device id.
     */
    private static final String LOG_FAILURE_WRONG_DEVICE = "{0} Failure : Current device is not recognized : {1}";

    /**
     * Matches any device id followed by backup, snapshots or restore and an optional suffix.
     */
    private static final String PATH_GENERIC = "/em-edm/devices/(.*)/(backup|snapshots|restore)(.*)";
    private static final String PATH_GET_BACKUP_DEFINITION = "/em-edm/devices/:id/backup/definition";
    private static final String PATH_POST_CREATE_BACKUP = "/em-edm/devices/:id/backup";
    private static final String PATH_GET_BACKUP_STATUS = "/em-edm/devices/:id/backup/:id2";
    private static final String PATH_POST_UPLOAD_SNAPSHOT = "/em-edm/devices/:id/snapshots";
    private static final String PATH_GET_SNAPSHOT_METADATA = "/em-edm/devices/:id/snapshots/:id2";
    private static final String PATH_DELETE_SNAPSHOT = "/em-edm/devices/:id/snapshots/:id2";
    private static final String PATH_GET_SNAPSHOT_FILE = "/em-edm/devices/:id/snapshots/:id2/file";
    private static final String PATH_GET_RESTORE_DEFINITION = "/em-edm/devices/:id/restore/definition";
    private static final String PATH_POST_RESTORE = "/em-edm/devices/:id/restore";
    private static final String PATH_GET_RESTORE_STATUS = "/em-edm/devices/:id/restore/status";

    /**
     * Default root is /var/lib/se/snapshots on a system whose separator is "/".
     */
    private static final Path DEFAULT_UPLOAD_FS_PATH = Paths.get(File.separator + "var", "lib", "se", "snapshots");
    private static final String BACKUP_RESTORE_DIRECTORY = "BACKUP_RESTORE_DIRECTORY";
    /**
     * Context key under which the created snapshot id goes from handleCreateSnapshotService to
     * handlePostUploadRestore.
     */
    private static final String SNAPSHOT_ID = "snapshotId";
    // 8 minutes
    private static final long DEFAULT_BACKUP_UPLOAD_TIMEOUT = 8 * 60 * 1000L;
    /**
     * This is 5,000,000 bytes (decimal megabytes). Larger bodies are rejected by the BodyHandler.
     */
    private static final long BACKUP_UPLOAD_FILE_LIMIT = 5 * 1000L * 1000L;
    private static final int DOWNLOAD_BUFFER_SIZE = 1024;

    // Class variables
    private final String backupRestorePath = Optional.ofNullable(System.getenv(BACKUP_RESTORE_DIRECTORY))
            .orElse(DEFAULT_UPLOAD_FS_PATH.toString());
    private final BackupRestoreZipHandler backupRestoreZipHandler; // handler responsible to process zip file
    private final BackupRestoreService backupRestoreService; // service to process backup, restore requests
    public static final String PASSPHRASE = "passPhrase"; // passPhrase body field

    /**
     *
     * @param vertx object
     * @param forumService wrapper for zmq object
     */
    private BackupWebServerConfigurator(final Vertx vertx, final ForumService forumService) {
        LOGGER.info("{0} Web server upload path will handle files at: {1}", LOGS_PREFIX_EDM_BACKUP_RESTORE, backupRestorePath);
        this.backupRestoreZipHandler = new BackupRestoreZipHandler(vertx);
        this.backupRestoreService = new BackupRestoreService(forumService);

        // This handler is registered on the shared Vertx instance. It logs uncaught exceptions
        // from any handler, not only this class's routes.
        vertx.exceptionHandler(ar -> LOGGER.error("{0}  Exception  occurred on web server: {1}", LOGS_PREFIX_EDM_BACKUP_RESTORE, ar.getMessage()));
    }
    /*
    * Return an instance of this class
    * */
    public static WebServerRouterConfigurator create(final Vertx vertx) {
        // Each configurator builds its own ZMQ repository, named after this class.
        return new BackupWebServerConfigurator(vertx, createZMQObject(vertx));
    }
    /*
    * Dedicated method to create ZmqForum instance
    * */
    private static ZmqForumRepository createZMQObject(Vertx vertx) {
        // The last argument is passed to the factory as true. Its effect is defined by
        // ZMQClientFactory.
        return ZMQClientFactory.createZMQObject(vertx,
                BackupWebServerConfigurator.class.getSimpleName(),
                "vertx.verticle.zmq", true);
    }

    /**
     * If no handlers are present in a route, the route is skipped.
     * @param routeFactory the router factory instance, to allow to bind new operations.
     *                     Each route() and routeWithRegex() add a new route.
     */
    @Override
    public void applyConfiguration(final Router routeFactory) {
        // Endpoint to post snapshot
        routeFactory.post(PATH_POST_UPLOAD_SNAPSHOT)
                .consumes(HttpHeaderValues.MULTIPART_FORM_DATA.toString())
                .handler(this::isUserAuthorized)
                .handler(this::prepareMultipartUpload)
                .handler(this::checkBackupUploadPreCondition)
                .handler(this::handleCreateSnapshotService)
                .handler(TimeoutHandler.create(DEFAULT_BACKUP_UPLOAD_TIMEOUT))
                .handler(BodyHandler.create(backupRestorePath)
                        .setDeleteUploadedFilesOnEnd(true)
                        .setBodyLimit(BACKUP_UPLOAD_FILE_LIMIT))
                .blockingHandler(this::handlePostUploadRestore)
                .failureHandler(rc -> {
                    final Optional<Throwable> failure = Optional.ofNullable(rc.failure());
                    if (failure.isPresent()) {
                        LOGGER.error("{0} Failure on file upload request", failure, LOGS_PREFIX_EDM_BACKUP_RESTORE);
                        LOGGER.trace(rc.failure().fillInStackTrace());
                    }
                    // The failure handler replies with the status given to fail(), for example 400
                    // from the file checks.
                    endUploading(rc.statusCode(), rc);
                });

        // Generic backup route
        routeFactory.routeWithRegex(PATH_GENERIC)
                .produces(HttpHeaderValues.APPLICATION_JSON.toString())
                .handler(BodyHandler.create(false).setBodyLimit(EdmWebServerConfigurator.BODY_LIMIT))
                .handler(ResponseContentTypeHandler.create())
                .handler(EdmWebServerConfigurator::checkRequestValidity);
        // Definition for the backup JSON
        routeFactory.get(PATH_GET_BACKUP_DEFINITION)
                .handler(this::isUserAuthorized)
                .handler(this::handleGetBackupDefinition);
        // Definition for the restore JSON
        routeFactory.get(PATH_GET_RESTORE_DEFINITION)
                .handler(this::isUserAuthorized)
                .handler(this::handleGetRestoreDefinition);
        // Endpoint for the backup creation
        routeFactory.post(PATH_POST_CREATE_BACKUP)
                .handler(this::isUserAuthorized)
                .handler(this::handlePostCreateBackup);
        // Endpoint to get the backup info
        routeFactory.get(PATH_GET_BACKUP_STATUS)
                .handler(this::isUserAuthorized)
                .handler(this::handleGetBackupStatus);
        // Endpoint to get metadata for the snapshot using its id
        routeFactory.get(PATH_GET_SNAPSHOT_METADATA)
                .handler(this::isUserAuthorized)
                .handler(this::handleGetSnapshotMetadata);
        // Endpoint to delete the snapshot using its id
        routeFactory.delete(PATH_DELETE_SNAPSHOT)
                .handler(this::isUserAuthorized)
                .handler(this::handleDeleteSnapshotById);
        // Endpoint to get the zip file of the snapshot
        routeFactory.get(PATH_GET_SNAPSHOT_FILE)
                .handler(this::isUserAuthorized)
                .handler(this::handleGetSnapshotFileById);
        // Endpoint to trigger the restore process
        routeFactory.post(PATH_POST_RESTORE)
                .handler(this::isUserAuthorized)
                .handler(this::handlePostRestore);
        // Endpoint to get the status of the restore process
        routeFactory.get(PATH_GET_RESTORE_STATUS)
                .handler(this::isUserAuthorized)
                .handler(this::handleGetRestoreStatus);
    }
    /*
    * Handle Get a backup definition
    * @param context : routing context, contains all data related to the request and associated response
    * */
    private void handleGetBackupDefinition(final RoutingContext context) {
        final String deviceId = context.request().getParam("id");
        // Only the device id "bridge_component" is served. Any other id gets 404 before the
        // service is called. The same rule applies in every handler below.
        if (!"bridge_component".equals(deviceId)) {
            LOGGER.error(LOG_FAILURE_WRONG_DEVICE, LOGS_PREFIX_EDM_BACKUP_RESTORE, deviceId);
            WebServerRouterConfigurator.handleStatusResponse(HttpResponseStatus.NOT_FOUND.code(), context);
            return;
        }
        backupRestoreService.getBackupCommandDefinition(EdmConfiguratorHelper.getEdmOptionsFromContext(context))
                .map(JsonObject::mapFrom)
                .onSuccess(response -> WebServerRouterConfigurator.sendJsonObjectResponse(response, context))
                .onFailure(error -> EdmWebServerConfigurator.handleException(error, context));
    }
    /*
    * Handle Get a restore definition
     * @param context : routing context, contains all data related to the request and associated response
    * */
    private void handleGetRestoreDefinition(RoutingContext context) {
        final String deviceId = context.request().getParam("id");
        if (!"bridge_component".equals(deviceId)) {
            LOGGER.error(LOG_FAILURE_WRONG_DEVICE, LOGS_PREFIX_EDM_BACKUP_RESTORE, deviceId);
            WebServerRouterConfigurator.handleStatusResponse(HttpResponseStatus.NOT_FOUND.code(), context);
            return;
        }
        backupRestoreService.getRestoreCommandDefinition(EdmConfiguratorHelper.getEdmOptionsFromContext(context))
                .map(JsonObject::mapFrom)
                .onSuccess(response -> WebServerRouterConfigurator.sendJsonObjectResponse(response, context))
                .onFailure(error -> EdmWebServerConfigurator.handleException(error, context));
    }
    /*
    * Handle Get the status of backup
     * @param context : routing context, contains all data related to the request and associated response
    * */
    private void handleGetBackupStatus(final RoutingContext context) {
        // Request params
        final String deviceId = context.request().getParam("id");
        if (!"bridge_component".equals(deviceId)) {
            LOGGER.error(LOG_FAILURE_WRONG_DEVICE, LOGS_PREFIX_EDM_BACKUP_RESTORE, deviceId);
            WebServerRouterConfigurator.handleStatusResponse(HttpResponseStatus.NOT_FOUND.code(), context);
            return;
        }
        final String backupId = context.request().getParam("id2");
        // Call service
        backupRestoreService.getBackupStatus(backupId, EdmConfiguratorHelper.getEdmOptionsFromContext(context))
                .map(JsonObject::mapFrom)
                .onSuccess(response -> WebServerRouterConfigurator.sendJsonObjectResponse(response, context))
                .onFailure(error -> EdmWebServerConfigurator.handleException(error, context));
    }
    /*
    * Handle create a backup
     * @param context : routing context, contains all data related to the request and associated response
    * */
    private void handlePostCreateBackup(final RoutingContext context) {
        // Request params
        final String deviceId = context.request().getParam("id");
        if (!"bridge_component".equals(deviceId)) {
            LOGGER.error(LOG_FAILURE_WRONG_DEVICE, LOGS_PREFIX_EDM_BACKUP_RESTORE, deviceId);
            WebServerRouterConfigurator.handleStatusResponse(HttpResponseStatus.NOT_FOUND.code(), context);
            return;
        }
        // Call service
        try {
            final EdmOptions options = EdmConfiguratorHelper.getEdmOptionsFromContext(context);
            // A missing body is mapped as an empty JSON object, so a Backup is always built. A
            // malformed body throws and is handled by the catch below.
            final Backup backup = Optional.ofNullable(context.getBodyAsJson())
                    .orElse(new JsonObject())
                    .mapTo(Backup.class);
            backupRestoreService.createBackup(backup, options)
                    .map(backupId -> PATH_GET_BACKUP_STATUS.replace(":id2", backupId).replace(":id", deviceId))
                    .onSuccess(backupId ->  EdmWebServerConfigurator.handleEdmSuccessPostResponse(backupId, context))
                    .onFailure(error -> EdmWebServerConfigurator.handleException(error, context));
        } catch ( Exception e) {
            EdmWebServerConfigurator.handleException(e, context);
        }
    }
    /*
    * Handle check backup pre condition
     * @param context : routing context, contains all data related to the request and associated response
    * */
    private void checkBackupUploadPreCondition(final RoutingContext context) {
        LOGGER.info("{0} File upload received, launching pre-process", LOGS_PREFIX_EDM_BACKUP_RESTORE);
        LOGGER.trace("{0} Request triggered ({1}): {2} {3}", LOGS_PREFIX_EDM_BACKUP_RESTORE, context, context.request().method().name(),
                context.request().uri());

        final String deviceId = context.request().getParam("id");
        if (!"bridge_component".equals(deviceId)) {
            LOGGER.error(LOG_FAILURE_WRONG_DEVICE, LOGS_PREFIX_EDM_BACKUP_RESTORE, deviceId);
            WebServerRouterConfigurator.handleStatusResponse(HttpResponseStatus.NOT_FOUND.code(), context);
            return;
        }

        // Only a recognized device continues to snapshot creation and the body upload.
        context.next();
    }
    /*
    * Handle creation of snapshot
     * @param context : routing context, contains all data related to the request and associated response
    * */
    private void handleCreateSnapshotService(final RoutingContext context) {
        // pause the request in order to get the path before using the body handler
        context.request().pause();
        // The request is paused before the asynchronous snapshot creation so no body bytes are
        // read until the snapshot id is stored. next() then moves on to the BodyHandler and
        // resume() lets the upload flow. Only the success path continues the chain; a failure goes
        // to the route's failure handler.
        backupRestoreService.createSnapshot(EdmConfiguratorHelper.getEdmOptionsFromContext(context))
                .onSuccess(createdId -> {
                    context.put(SNAPSHOT_ID, createdId);
                    // next() is called before resume(), so the BodyHandler is registered on the
                    // request before data starts flowing.
                    context.next();
                    // resume the request
                    context.request().resume();
                })
                .onFailure(context::fail);
    }
    /*
    * Handle multipart upload preparation
     * @param context : routing context, contains all data related to the request and associated response
    * */
    private void prepareMultipartUpload(RoutingContext context) {
        // Multipart decoding must be enabled before the body arrives. Otherwise the form fields
        // and file uploads are not parsed.
        context.request().setExpectMultipart(true);
        context.next();
    }

    /*
     * Handle function to process uploaded snapshot (check it and unzip it into the snapshot directory)
    * @param context : routing context, contains all data related to the request and associated response
    * */
    private void handlePostUploadRestore(RoutingContext context) {
        LOGGER.info("{0} File upload file has started", LOGS_PREFIX_EDM_BACKUP_RESTORE);
        // Exactly one uploaded file is accepted. Zero or several files fail with 400, which the
        // route's failureHandler turns into the response.
        if (context.fileUploads().isEmpty() || context.fileUploads().size() > 1) {
            LOGGER.error("{0} Request does not contains any file or too many files", LOGS_PREFIX_EDM_BACKUP_RESTORE);
            context.fail(HttpResponseStatus.BAD_REQUEST.code());
            return;
        }
        // safe path to read the uploaded file
        final FileUpload file = context.fileUploads().iterator().next();

        // The name is lower-cased only for the extension test, so ".ZIP" is accepted as well.
        final String filename = file.fileName().toLowerCase();
        final String uploadedFileName = Paths.get(file.uploadedFileName()).normalize().toString();
        if (!filename.endsWith(".zip")) {
            LOGGER.error("{0} Invalid file extension", LOGS_PREFIX_EDM_BACKUP_RESTORE);
            context.fail(HttpResponseStatus.BAD_REQUEST.code());
            return;
        }

        // Retrieve the snapshotId from handleCreateSnapshotService
        final String snapshotId = context.get(SNAPSHOT_ID);
        // An empty or null id means handleCreateSnapshotService did not store one. This ends with
        // 500 directly rather than through fail().
        if (null == snapshotId || snapshotId.isEmpty()) {
            LOGGER.error("An error occurs - snapshot id is currently null or empty.");
            endUploading(HttpResponseStatus.INTERNAL_SERVER_ERROR.code(), context);
            return;
        }

        // Colons in the snapshot id become underscores in the directory name. Id "a:b" extracts to
        // <backupRestorePath>/a_b.
        final String computedUploadDir = Paths.get(backupRestorePath, snapshotId.replace(":", "_")).toAbsolutePath().toString();
        // ":id2" must be replaced before ":id" because ":id" is a prefix of ":id2". In the other
        // order, snapshot "abc" would yield ".../snapshots/bridge_component2". Correct result:
        // /em-edm/devices/bridge_component/snapshots/abc.
        final String location = PATH_GET_SNAPSHOT_METADATA.replace(":id2", snapshotId).replace(":id", "bridge_component");

        // The normalized upload path must begin with backupRestorePath as a plain string prefix.
        // Anything else ends the request with 500 before unzipping.
        if (!uploadedFileName.startsWith(backupRestorePath)) {
            LOGGER.error("Filename {0} is not valid", uploadedFileName);
            endUploading(HttpResponseStatus.INTERNAL_SERVER_ERROR.code(), context);
            return;
        }
        try {
            LOGGER.debug("{0} Unzipping uploaded file {1} to {2}", LOGS_PREFIX_EDM_BACKUP_RESTORE, uploadedFileName, computedUploadDir);
            // The Location header is set only after a successful unzip, so a 201 always carries it
            // and error responses never do.
            BackupRestoreZipHandler.unZipFile(uploadedFileName, computedUploadDir, false);
            context.response().putHeader("Location", location);
        } catch (IOException e) {
            LOGGER.error("File {0} cannot be unzipped", e, filename);
            endUploading(HttpResponseStatus.INTERNAL_SERVER_ERROR.code(), context);
            return;
        }
        LOGGER.info("{0} File {1} uploaded and unzipped successfully", LOGS_PREFIX_EDM_BACKUP_RESTORE, computedUploadDir);
        // The upload temp file is removed when the response ends, because of
        // setDeleteUploadedFilesOnEnd on the BodyHandler.
        endUploading(HttpResponseStatus.CREATED.code(), context);
    }
    /*
    * Handle end of uploading process
    * @param status : http status
     * @param context : routing context, contains all data related to the request and associated response
    * */
    private static void endUploading(final int status, final RoutingContext context) {
        WebServerRouterConfigurator.traceResponse(LOGS_PREFIX_EDM_BACKUP_RESTORE + " (" + context + ")", status, context);
        // Several paths can try to end the same response: the failure handler, the timeout and the
        // upload handler. Ending it twice would throw, so later attempts are only logged.
        if (!context.response().ended()) {
            LOGGER.trace("{0} Ending response for request {1} with status {2}", LOGS_PREFIX_EDM_BACKUP_RESTORE, context, status);
            context.response().setStatusCode(status).end();
        } else {
            LOGGER.warn("{0} Trying to end a finished response: {1}", LOGS_PREFIX_EDM_BACKUP_RESTORE, context);
        }
    }
    /*
    * Handle Get the metadata of snapshot using its id
     * @param context : routing context, contains all data related to the request and associated response
    * */
    private void handleGetSnapshotMetadata(final RoutingContext context) {
        final String deviceId = context.request().getParam("id");
        if (!"bridge_component".equals(deviceId)) {
            LOGGER.error(LOG_FAILURE_WRONG_DEVICE, LOGS_PREFIX_EDM_BACKUP_RESTORE, deviceId);
            WebServerRouterConfigurator.handleStatusResponse(HttpResponseStatus.NOT_FOUND.code(), context);
            return;
        }
        final String snapshotId = context.request().getParam("id2");

        backupRestoreService.getSnapshotMetadata(snapshotId, EdmConfiguratorHelper.getEdmOptionsFromContext(context))
                .map(JsonObject::mapFrom)
                .onSuccess(response -> WebServerRouterConfigurator.sendJsonObjectResponse(response, context))
                .onFailure(error -> EdmWebServerConfigurator.handleException(error, context));
    }
    /*
    * Handle Delete snapshot using its id
     * @param context : routing context, contains all data related to the request and associated response
    * */
    private void handleDeleteSnapshotById(final RoutingContext context) {
        final String deviceId = context.request().getParam("id");
        final String snapshotId = context.request().getParam("id2");
        // Options are read before the device check here. An unknown device still gets 404 without
        // the service being called.
        final EdmOptions options = EdmConfiguratorHelper.getEdmOptionsFromContext(context);

        if (!"bridge_component".equals(deviceId)) {
            LOGGER.error(LOG_FAILURE_WRONG_DEVICE, LOGS_PREFIX_EDM_BACKUP_RESTORE, deviceId);
            WebServerRouterConfigurator.handleStatusResponse(HttpResponseStatus.NOT_FOUND.code(), context);
            return;
        }
        backupRestoreService.deleteSnapshot(snapshotId, options)
                .onComplete(ar -> EdmWebServerConfigurator.handleEdmDeletedResponse(ar, context));
    }
    /*
    * Handle Get zip file of snapshot using its id
     * @param context : routing context, contains all data related to the request and associated response
    * */
    private void handleGetSnapshotFileById(RoutingContext context) {
        final String deviceId = context.request().getParam("id");
        if (!"bridge_component".equals(deviceId)) {
            LOGGER.error(LOG_FAILURE_WRONG_DEVICE, LOGS_PREFIX_EDM_BACKUP_RESTORE, deviceId);
            WebServerRouterConfigurator.handleStatusResponse(HttpResponseStatus.NOT_FOUND.code(), context);
            return;
        }

        String snapshotId = context.request().getParam("id2");
        // Colons become underscores, as at upload time, so the download reads the directory the
        // upload created. Normalizing first lets a "..", segment be caught by the containment
        // check below.
        String snapshotIdPath = Paths.get(backupRestorePath, snapshotId.replace(":", "_"))
                .normalize()
                .toString();

        // compare path components so that sibling directories sharing the prefix are rejected
        if (!Paths.get(snapshotIdPath).startsWith(Paths.get(backupRestorePath))) {
            LOGGER.error("Filename {0} is not valid", snapshotIdPath);
            WebServerRouterConfigurator.handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
            return;
        }

        // Files are streamed from the snapshot directory in 1024-byte buffers. If the zip name
        // cannot be generated, the failure is only logged.
        backupRestoreService.generateZipName(context)
                .onSuccess(result -> backupRestoreZipHandler.downloadZipFiles(snapshotIdPath, result, context.response(),
                        DOWNLOAD_BUFFER_SIZE, 0))
                .onFailure(error -> LOGGER.error("Cannot parse zip file name ", error));
    }
    /*
    * Handle Restore using its request params
     * @param context : routing context, contains all data related to the request and associated response
    * */
    private void handlePostRestore(final RoutingContext context) {
        boolean isForceRestore = false;
        String deviceId = context.request().getParam("id");
        // The device is checked before any query parameter is read, and an unknown device gets
        // 404.
        if (context.request().params() == null || !"bridge_component".equals(deviceId)) {
            LOGGER.error(LOG_FAILURE_WRONG_DEVICE, LOGS_PREFIX_EDM_BACKUP_RESTORE, deviceId);
            WebServerRouterConfigurator.handleStatusResponse(HttpResponseStatus.NOT_FOUND.code(), context);
            return;
        }

        String snapshotId = context.request().params().get("snapshotId");
        // Only a non-blank id is trimmed. Null or blank values go to the service as received.
        if (null != snapshotId && !snapshotId.trim().isEmpty()){
            snapshotId = snapshotId.trim();
        }

        final String force = context.request().params().get("force");
        // Boolean.parseBoolean yields true only for "true" in any letter case. Any other value, or
        // no parameter at all, means no forced restore.
        if (null != force) {
            isForceRestore = Boolean.parseBoolean(force.trim());
        }

        final JsonObject body = context.getBodyAsJson();
        // A missing JSON body passes a null passphrase to the service.
        final String passPhrase = body != null ? body.getString(PASSPHRASE) : null;
        final EdmOptions options = EdmConfiguratorHelper.getEdmOptionsFromContext(context);

        backupRestoreService.restore(snapshotId, passPhrase, isForceRestore, options)
                .map(applyId -> PATH_GET_RESTORE_STATUS.replace(":id", deviceId))
                .otherwise(error -> {
                    LOGGER.warn("Something went wrong while restoring", error);
                    return PATH_GET_RESTORE_STATUS.replace(":id", deviceId);
                })
                .onSuccess(applyId -> EdmWebServerConfigurator.handleEdmSuccessPostResponse(applyId, context))
                .onFailure(error -> EdmWebServerConfigurator.handleException(error, context));
    }
    /*
    * Handle Get status of restore
     * @param context : routing context, contains all data related to the request and associated response
    * */
    private void handleGetRestoreStatus(RoutingContext context) {
        // Request params
        final String deviceId = context.request().getParam("id");
        if (!"bridge_component".equals(deviceId)) {
            LOGGER.error(LOG_FAILURE_WRONG_DEVICE, LOGS_PREFIX_EDM_BACKUP_RESTORE, deviceId);
            WebServerRouterConfigurator.handleStatusResponse(HttpResponseStatus.NOT_FOUND.code(), context);
            return;
        }
        // Call service
        backupRestoreService.getRestoreStatus(EdmConfiguratorHelper.getEdmOptionsFromContext(context))
                .map(JsonObject::mapFrom)
                .onSuccess(restoreStatus -> WebServerRouterConfigurator.sendJsonObjectResponse(restoreStatus, context))
                .onFailure(error -> EdmWebServerConfigurator.handleException(error, context));
    }

}
