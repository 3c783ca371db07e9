/*
 * Exposes an HTTP POST endpoint that accepts one multipart firmware file and stores it at a fixed
 * path built from environment variables or defaults. Each request goes through device and module
 * id checks, is queued and paused while the upload directory is cleared, then resumes so the body
 * is written into that directory and moved to the final file name. The static queue,
 * currentRequest and the isPaused flag are shared by every instance and every request. When a new
 * request arrives, older queued requests have their connections closed. endDownloading is the
 * single exit that resumes a paused request, removes it from the queue and writes the status.
 */
package com.se.gxl.firmware.web;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.webserver.api.WebServerRouterConfigurator;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Vertx;
import io.vertx.core.file.CopyOptions;
import io.vertx.core.file.FileSystem;
import io.vertx.ext.web.FileUpload;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;
import io.vertx.ext.web.handler.TimeoutHandler;

import java.io.File;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static io.netty.handler.codec.http.HttpHeaderValues.MULTIPART_FORM_DATA;
import static io.netty.handler.codec.http.HttpResponseStatus.BAD_REQUEST;
import static io.netty.handler.codec.http.HttpResponseStatus.CREATED;
import static io.netty.handler.codec.http.HttpResponseStatus.INTERNAL_SERVER_ERROR;
import static io.netty.handler.codec.http.HttpResponseStatus.NOT_FOUND;
import static java.lang.Boolean.TRUE;
import static java.lang.System.getenv;

public class FirmwareWebServerConfigurator
        implements WebServerRouterConfigurator {

    /**
     * Names of the environment variables read in the constructor; when a variable is unset, the
     * matching default below is used.
     */
    public static final String FW_UPLOAD_DIRECTORY = "FWUPDATE_UPLOAD_DIRECTORY";
    public static final String FW_UPLOAD_FILE_NAME = "FWUPDATE_FILE_NAME";
    public static final String DEFAULT_UPLOAD_FILE_NAME = "update.raucb";

    /**
     * The :id and :id2 path parameters are checked against fixed values in
     * checkFirmwareUpdatePreCondition before any body is read.
     */
    private static final String FIRMWARE_UPLOAD_PATH = "/em-edm/devices/:id/modules/:id2/files";

    private static final String EDM_FW_UPLOAD = "EDM FW upload";

    /**
     * File.separator is prefixed so the result is absolute; on a system with "/" as separator this
     * gives "/var/fw-update".
     */
    private static final String DEFAULT_UPLOAD_FS_PATH = Paths
            .get(File.separator + "var", "fw-update").toString();

    /**
     * 15 minutes is 900000 ms and is passed to TimeoutHandler. The body limit below works out to
     * 128 * 1000 * 1000 = 128000000 bytes, which uses decimal megabytes rather than 134217728
     * bytes.
     */
    private static final long DEFAULT_FW_TIMEOUT = TimeUnit.MINUTES.toMillis( 15 );
    // Maximum accepted upload body size, in bytes
    private static final long FW_UPLOAD_FILE_LIMIT = 128L * 1000L * 1000L;

    private static final Logger LOGGER = LoggerFactory
            .getLogger( FirmwareWebServerConfigurator.class );

    /**
     * Every directory check, delete and move goes through this async file system, so each one
     * completes in a callback.
     */
    private final FileSystem fs;
    /**
     * Absolute destination that each accepted upload is moved onto, replacing any existing file.
     */
    private final String computedUploadFileName;

    // static FirmwareUpdate to enable sequence control
    private static LinkedList<RoutingContext> requestContexts = new LinkedList<>();

    // remember last request context to enable loop cancel
    private static RoutingContext currentRequest;

    // Some many vertx thread handle FW update request, atomic enables safe
    // state marking
    private static final AtomicBoolean isPaused = new AtomicBoolean( false );

    /**
     * Used for three things: the directory where BodyHandler writes raw uploads, the directory
     * emptied before each upload, and the prefix that an uploaded file's path must start with.
     */
    private String uploadPath;

    /**
     * Private, so instances are obtained through create.
     */
    private FirmwareWebServerConfigurator(Vertx vertx) {
        fs = vertx.fileSystem();
        uploadPath = getenv(FW_UPLOAD_DIRECTORY);
        if (uploadPath == null) {
            uploadPath = DEFAULT_UPLOAD_FS_PATH;
        }
        String uploadFileName = getenv(FW_UPLOAD_FILE_NAME);
        uploadFileName = uploadFileName == null ? DEFAULT_UPLOAD_FILE_NAME
                : uploadFileName;

        // toAbsolutePath resolves a relative directory against the process working directory. With
        // the defaults, "/var/fw-update" and "update.raucb" give "/var/fw-update/update.raucb".
        computedUploadFileName = Paths
                .get(uploadPath, uploadFileName)
                .toAbsolutePath()
                .toString();

        LOGGER.info(
                "Firmware Update WebServer upload path : {0} will handle firmware downloaded file at {1}",
                uploadPath, computedUploadFileName);
    }

    public static WebServerRouterConfigurator create(Vertx vertx) {
        return new FirmwareWebServerConfigurator( vertx );
    }

    @Override
    public void applyConfiguration(Router router) {
        // Handler order matters. The id checks and directory cleanup run before the timeout and
        // body handlers. prepareMultipartUpload must set multipart mode before BodyHandler reads
        // the body, and handleFirmwareUpdate needs the uploads that BodyHandler has collected.
        // consumes limits the route to multipart/form-data requests.
        router.post( FIRMWARE_UPLOAD_PATH ).
                consumes( MULTIPART_FORM_DATA.toString() )
                .handler( this::isUserAuthorized )
                .handler( this::checkFirmwareUpdatePreCondition )
                .handler( TimeoutHandler.create( DEFAULT_FW_TIMEOUT ) )
                .handler( this::prepareMultipartUpload )
                .handler( BodyHandler.create( uploadPath ).setBodyLimit(
                        FW_UPLOAD_FILE_LIMIT ) )
                .handler( this::handleFirmwareUpdate )
                .failureHandler( rc -> {
                    // context.fail(code) with no throwable leaves failure() null. In that case
                    // only the status is written. When a throwable is present, other queued
                    // requests are also closed first.
                    final Optional<Throwable> failure = Optional
                            .ofNullable( rc.failure() );
                    if (failure.isPresent()) {
                        LOGGER.error(
                                "{0}({1}) Failure appears on" + " "
                                        + "firmware update request: {2}",
                                failure,
                                EDM_FW_UPLOAD,
                                rc);
                        LOGGER.info(
                                "{0}({1})" + " " + "Deleting dir contents: {2}",
                                failure,
                                EDM_FW_UPLOAD,
                                uploadPath);
                        // Closes the responses of queued requests other than currentRequest, so a
                        // failure does not leave older uploads open.
                        cancelPreviousRequests( rc );
                    }
                    // Always runs, whether or not a throwable is present, so the queue entry is
                    // removed and a response is sent with the failing status.
                    endDownloading( rc.statusCode(), rc );
                } );
    }

    /**
     * Synchronized so that setting currentRequest and adding to the queue happen together for this
     * instance. The static queue itself is also guarded by the class lock.
     */
    private synchronized void checkFirmwareUpdatePreCondition(
            final RoutingContext context) {
        LOGGER.info(
                "{0}({1}) Firmware update file upload received, launching" + " "
                        + "pre-process",
                EDM_FW_UPLOAD,
                context);
        LOGGER.trace(
                "{0}({1}) Request triggered: {2} {3}",
                EDM_FW_UPLOAD,
                context,
                context.request().method().name(),
                context.request().uri());

        // The literal is the receiver of equals, so a missing id parameter also fails the check.
        // Failing with 404 hands control to the route's failure handler.
        if (!"bridge_component".equals( context.request()
                .getParam( "id" ) )) {
            LOGGER.error(
                    "{0}({1}) Firmware upload on an unknown device with id: " +
                            "{2}",
                    EDM_FW_UPLOAD,
                    context,
                    context.request().getParam( "id" ) );
            context.fail( NOT_FOUND.code() );
            return;
        }
        // Same check for the module parameter, which must equal "fw_up:250".
        if (!"fw_up:250".equals( context.request().getParam( "id2" ) )) {
            LOGGER.error(
                    "{0}({1}) Firmware upload on an unknown firmware module " +
                            "with id: {2}",
                    EDM_FW_UPLOAD,
                    context,
                    context.request().getParam( "id2" ) );
            context.fail( NOT_FOUND.code() );
            return;
        }
        LOGGER.trace(
                "{0}({1}) Canceling previous requests",
                EDM_FW_UPLOAD,
                context);
        // Cancel previous request on new one arrival
        cancelPreviousRequests( context );

        LOGGER.trace(
                "{0}({1}) (Re)write most recent request {2}",
                EDM_FW_UPLOAD,
                context,
                context);
        // Save latest update request context
        currentRequest = context;

        LOGGER.trace(
                "{0}({1}) Add new firmware upload request ({2}) to queue",
                EDM_FW_UPLOAD,
                context,
                context);
        // The instance method holds the instance lock, but the static queue methods lock the
        // class. This block takes the class lock so the add cannot interleave with
        // cancelPreviousRequests or endDownloading.
        synchronized (FirmwareWebServerConfigurator.class) {
            requestContexts.add( context );
        }

        // Pausing stops body data from being consumed while the directory is being emptied.
        // isPaused is one static flag, so a second request cannot pause while another one is still
        // marked as paused.
        pauseRequest( context );

        // Continue in middleware
        checkAndDeleteDirContent( context );
    }

    /**
     * Requires the Content-Type header to contain a boundary parameter. Without one, the request
     * fails with 400 and an exception, which the failure handler logs before it closes the other
     * queued requests.
     */
    private void prepareMultipartUpload(final RoutingContext context) {

        if (!context.request().getHeader( "Content-Type" ).contains(
                "boundary" )) {
            context.fail( HttpResponseStatus.BAD_REQUEST.code(),
                    new Exception( "Invalid Content-Type" ) );
        } else {
            // Support multipart uploads
            context.request().setExpectMultipart( true );
            context.next();
        }
    }

    /**
     * Accepts exactly one uploaded file. Zero files or two or more files give 400; otherwise the
     * file is moved onto computedUploadFileName and 201 is sent.
     */
    private void handleFirmwareUpdate(final RoutingContext context) {

        LOGGER.info(
                "{0}({1}) Firmware upload file has started",
                EDM_FW_UPLOAD,
                context);
        // Ensure there is only one file upload
        if (!context
                .fileUploads()
                .isEmpty() && context.fileUploads().size() <= 1) {
            final FileUpload file = context.fileUploads().iterator().next();
            LOGGER.debug(
                    "{0}({1}) File named : {2}" + "  will be " + "moved to {3}",
                    EDM_FW_UPLOAD,
                    context,
                    file.uploadedFileName(),
                    computedUploadFileName);

            // This is the name BodyHandler generated inside uploadPath, not the name the client
            // sent.
            final String uploadedFileName = file.uploadedFileName();

            // Compares the normalized path with uploadPath as a string prefix. For example,
            // "/var/fw-update/abc" passes when uploadPath is "/var/fw-update"; a path that does
            // not begin with that text fails with 500.
            if (!Paths.get( uploadedFileName ).normalize().toString()
                    .startsWith( uploadPath )) {
                LOGGER.error( "Invalid filename: {0}", uploadedFileName );
                context.fail( INTERNAL_SERVER_ERROR.code() );
                return;
            }

            // setReplaceExisting lets each new upload overwrite the file left by the previous one.
            fs.move( uploadedFileName,
                    // The final destination of the uploaded file
                    computedUploadFileName,
                    new CopyOptions().setReplaceExisting( true ),
                    ar -> {
                        if (ar.succeeded()) {
                            LOGGER.info(
                                    "{0}({1}) Firmware upload succeed",
                                    EDM_FW_UPLOAD,
                                    context);
                            // Success goes through endDownloading so the queue entry is removed
                            // along with sending 201.
                            endDownloading( CREATED.code(), context );
                        } else {
                            LOGGER.error(
                                    "{0}({1}) Error during move process ",
                                    EDM_FW_UPLOAD,
                                    context,
                                    ar.result() );
                            // Passing the cause makes failure() non-null in the failure handler,
                            // so the other queued requests are also closed.
                            context.fail( INTERNAL_SERVER_ERROR
                                    .code(), ar
                                    .cause() );
                        }
                    } );
        } else { // If no file or more than one, fail the request
            LOGGER.error(
                    "{0}({1}) Request does not contains any file " + "or too " +
                            "many files",
                    EDM_FW_UPLOAD,
                    context);
            context.fail( BAD_REQUEST.code() );
        }
    } // end handleFirmwareUpdate

    /**
     * Method to remove ongoing request and keep most recent one to avoid
     * concurrent FW upload.
     *
     * @param context the request call context
     */
    private static synchronized void cancelPreviousRequests(final RoutingContext context) {
        // An empty queue leaves everything unchanged.
        if (!requestContexts.isEmpty()) {
            LOGGER.warn(
                    "{0}({1}) Old firmware upload requests " + "detected," +
                            " invalidating them",
                    EDM_FW_UPLOAD,
                    context);

            final List<RoutingContext> openedRequests = new LinkedList<>();
            // Entries that are still open and not equal to currentRequest get their connection
            // closed; every other entry is kept. checkFirmwareUpdatePreCondition calls this before
            // it reassigns currentRequest, so the request that was current until then survives
            // that pass. For example, queue [A], current A, new B gives queue [A, B]; A is closed
            // on a later call once currentRequest has moved past it.
            for (final RoutingContext rc : requestContexts) {
                LOGGER.trace(
                        "{0}({1}) Current request: {2}",
                        EDM_FW_UPLOAD,
                        context,
                        context);
                LOGGER.trace(
                        "{0}({1}) Request context: {2}",
                        EDM_FW_UPLOAD,
                        context,
                        rc);

                // Do not close last request
                if ((rc != null) && (!rc.equals( currentRequest )) && (rc
                        .response() !=
                        null) && !rc
                        .response()
                        .closed()) {

                    LOGGER.trace(
                            "{0}({1}) Closing old request {2}",
                            EDM_FW_UPLOAD,
                            context,
                            rc);

                    // Closes the connection without writing a status code.
                    rc.response().close();
                } else {
                    // Keep the current request and the ones not closed here
                    LOGGER.trace(
                            "{0}({1}) Saving not closed request {2}",
                            EDM_FW_UPLOAD,
                            context,
                            rc);
                    openedRequests.add( rc );
                }
            }
            // Update request list after deletion
            initRequestContexts( openedRequests );
        }
    }

    /**
     * Replaces the shared queue with a fresh copy. Synchronizing on the class matches the other
     * static accessors of requestContexts.
     */
    private static synchronized void initRequestContexts(
            List<RoutingContext> openedRequests) {
        requestContexts = new LinkedList<>( openedRequests );
    }

    /**
     * Traces the status through the interface helper, then ends the response only if it has not
     * been ended already. A second end attempt only logs a warning.
     */
    private static void handleEdmFwUploadStatusResponse(final int status,
                                                        final RoutingContext context) {
        WebServerRouterConfigurator.traceResponse( EDM_FW_UPLOAD + " (" + context + ")", status, context );

        if (!context.response().ended()) {
            LOGGER.debug(
                    "{0}({1}) Ending response for request {2} with status {3}",
                    EDM_FW_UPLOAD,
                    context,
                    context,
                    status);
            context.response().setStatusCode( status ).end();
        } else {
            LOGGER.warn(
                    "{0}({1}) Trying to end a finished response: {2}",
                    EDM_FW_UPLOAD,
                    context,
                    context);
        }
    }

    private void checkAndDeleteDirContent(final RoutingContext context) {
        LOGGER.debug(
                "{0}({1}) Check that folder {2} exists and clean it",
                EDM_FW_UPLOAD,
                context,
                uploadPath);
        // A failed existence check fails the request with 500. A missing directory skips cleanup,
        // since BodyHandler is given the same path for writing uploads.
        fs.exists( uploadPath, ar -> {
            if (ar.succeeded()) {
                if (TRUE.equals( ar.result() )) {
                    LOGGER.trace(
                            "{0}({1}) Delete {2} contents",
                            EDM_FW_UPLOAD,
                            context,
                            uploadPath);
                    deleteDirContent( context );
                } else {
                    LOGGER.trace(
                            "{0}({1}) Firmware update upload directory {2} is " +
                                    "not" + " yet created, skip deletion",
                            EDM_FW_UPLOAD,
                            context,
                            uploadPath);
                    // next() runs the timeout, multipart and body handlers first. Resuming
                    // afterwards lets the paused body data reach those handlers.
                    context.next();
                    resumeRequest( context );
                }
            } else {
                LOGGER.error(
                        "{0}({1}) Error during {2} directory content deleting",
                        EDM_FW_UPLOAD,
                        context,
                        ar.cause(),
                        uploadPath);
                context.fail( INTERNAL_SERVER_ERROR.code(), ar.cause() );
            }
        } );
    }

    /**
     * readDir returns full paths. Each entry gets its own async exists-then-delete. A plain delete
     * is not recursive, so an entry such as a non-empty subdirectory is only logged with a false
     * result.
     */
    private void deleteDirContent(final RoutingContext context) {

        fs.readDir( uploadPath, fileList -> {
            LOGGER.trace(
                    "{0}({1}) Directory {2} read, proceeding to delete files",
                    EDM_FW_UPLOAD,
                    context,
                    uploadPath);
            if (fileList.succeeded()) {
                for (final String fileName : fileList.result()) {
                    LOGGER.trace(
                            "{0}({1}) Delete file {2}",
                            EDM_FW_UPLOAD,
                            context,
                            fileName);
                    fs.exists( fileName, exists -> {
                        if (exists.succeeded() && TRUE.equals( exists.result() )) {
                            fs.delete( fileName,
                                    result -> LOGGER.debug(
                                            "{0}({1}) File {2} " + "successfully deleted?: {3}",
                                            EDM_FW_UPLOAD,
                                            context,
                                            fileName,
                                            result.succeeded() ) );
                        }
                    } ); // End of delete fileName
                } // End of for loop
                // Runs right after the loop has started the exists/delete calls, without waiting
                // for them to finish, so the upload can begin while deletions are still pending.
                context.next();
                resumeRequest( context );
            } else {
                LOGGER.error(
                        "{0}({1}) Cannot read directory {2}",
                        EDM_FW_UPLOAD,
                        context,
                        uploadPath);
                context.fail( INTERNAL_SERVER_ERROR.code(),
                        fileList.cause() );
            }
        } ); // End of filesystem read dir uploadPath
    }

    /**
     * Resumes only when the flag is set and the context is still queued. A context that
     * cancelPreviousRequests has already removed is not resumed here. The status is written
     * whether or not a resume happened.
     */
    private static synchronized void endDownloading(int status, final RoutingContext
            context) {
        // resume stuff
        if (isPaused.get() && requestContexts.contains( context )) {
            resumeRequest( context );
        }
        requestContexts.remove( context );
        handleEdmFwUploadStatusResponse( status, context );
    }

    /**
     * Pauses only when no request is currently marked paused and the request is not fully
     * finished. Otherwise it logs an error and leaves the request running.
     */
    private static void pauseRequest(final RoutingContext context) {
        if (!isPaused.get() &&
                (!context.request().isEnded() || !context.response().closed())) {
            LOGGER.trace("{0}({1}) Pausing request", EDM_FW_UPLOAD, context);
            context.request().pause();
            isPaused.set(true);
        } else {
            LOGGER.error(
                    "{0}({1}) Trying to pause a paused request",
                    EDM_FW_UPLOAD,
                    context);
        }
    }

    /**
     * Mirrors pauseRequest. It clears the shared flag only when the flag was set and the request
     * is still active, so a resume with no earlier pause just logs an error.
     */
    private static void resumeRequest(final RoutingContext context) {
        if (isPaused.get() &&
                (!context.request().isEnded() || !context.response().closed())) {
            LOGGER.trace("{0}({1}) Resuming request", EDM_FW_UPLOAD, context);
            context.request().resume();
            isPaused.set(false);
        } else {
            LOGGER.error(
                    "{0}({1}) Trying to resume an ongoing request {2}",
                    EDM_FW_UPLOAD,
                    context,
                    context);
        }
    }

}
