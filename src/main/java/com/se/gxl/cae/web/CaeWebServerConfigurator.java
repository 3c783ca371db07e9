package com.se.gxl.cae.web;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.cae.web.internal.CaeHelper;
import com.se.gxl.cae.web.internal.commands.CaeCommandsInstancesHandler;
import com.se.gxl.cae.web.internal.deviceinformation.CaeDeviceInformationInstancesHandler;
import com.se.gxl.cae.web.internal.uploadconfigfile.CaeFileUploadInstancesHandler;
import com.se.gxl.edm.helpers.EdmConfiguratorHelper;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZMQClientFactory;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZmqForumRepository;
import com.se.gxl.webserver.api.WebServerRouterConfigurator;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;
import io.vertx.ext.web.handler.ResponseContentTypeHandler;

import java.io.File;
import java.nio.file.Paths;

/**
 * The CaeWebServerConfigurator implements the {@link WebServerRouterConfigurator} to add the CAE routes.
 */
public class CaeWebServerConfigurator implements WebServerRouterConfigurator {

    /**
     * The environment variable for cae upload destination of files directory.
     */
    public static final String CAE_ENV_VAR_FILE_UPLOAD_DIRECTORY = "CAE_FILE_UPLOAD_DIRECTORY";

    /**
     * Default CAE upload destination of files directory.
     */
    private static final String CAE_DEFAULT_FILE_UPLOAD_DIRECTORY = Paths.get(File.separator + "var",
            "lib", "se", "security.extension.d", "cae").toString();

    /**
     * The Temporary file extension in transfer directory for CAE upload files.
     */
    public static final String TEMP_FILE_EXTENSION = ".tmp";

    /**
     * Path delimiter for CAE upload files.
     */
    public static final String PATH_DELIMITER = "/";

    /**
     * Api keyword to define CAE API paths.
     */
    public static final String API_KEYWORD = "api";

    /**
     * Api device services keyword to define CAE Device Services paths.
     */
    public static final String DEVICE_SERVICES_KEYWORD = "deviceservices";

    /**
     * Api device services files keyword to define CAE Device Services Files paths.
     */
    public static final String FILES_KEYWORD = "files";

    /**
     * Api device services command keyword to define CAE Device Services Command paths.
     */
    public static final String COMMAND_KEYWORD = "command";

    /**
     * Api device services command code keyword to define CAE Device Services Command Code paths.
     */
    public static final String COMMAND_CODE_KEYWORD = "commandcode";

    /**
     * Api device services device information keyword to define CAE Device Services Device Information paths.
     */
    public static final String DEVICE_INFORMATION_KEYWORD = "deviceinformation";

    /**
     * Api device services device information filter keyword to define CAE Device Services Device Information filter paths.
     */
    public static final String FILTER_KEYWORD = "filter";

    // CAE paths definitions
    public static final String API_PATH = PATH_DELIMITER + API_KEYWORD;
    public static final String DEVICE_SERVICES_PATH = API_PATH + PATH_DELIMITER + DEVICE_SERVICES_KEYWORD;
    public static final String DEVICE_SERVICES_FILES_PATH = DEVICE_SERVICES_PATH + PATH_DELIMITER + FILES_KEYWORD;
    public static final String DEVICE_SERVICES_COMMAND_PATH = DEVICE_SERVICES_PATH + PATH_DELIMITER + COMMAND_KEYWORD;
    public static final String DEVICE_SERVICES_DEVICE_INFORMATION_PATH = DEVICE_SERVICES_PATH + PATH_DELIMITER
            + DEVICE_INFORMATION_KEYWORD;

    /*
     * Upload Files Attributes.
     */
    public static final String FILE_DATA_NAME = "FileName";
    public static final String FILE_DATA_CONTENT = "Content";
    public static final String FILE_DATA_PART_NUMBER = "PartNumber";
    public static final String FILE_DATA_PART_NUMBER_TOTAL = "PartNumberTotal";
    public static final String FILE_DATA_CONTENT_LENGTH = "ContentLength";

    private static final Logger LOG = LoggerFactory.getLogger(CaeWebServerConfigurator.class);

    private final ForumService consumerHelper;
    private final CaeFileUploadInstancesHandler caeFileUploadInstancesHandler;
    private final CaeCommandsInstancesHandler caeCommandsInstancesHandler;
    private final CaeDeviceInformationInstancesHandler caeDeviceInformationInstancesHandler;

    private String uploadPath;

    /**
     * CaeWebServerConfigurator constructor.
     *
     * @param vertx
     *         : a {@link Vertx}
     */
    private CaeWebServerConfigurator(Vertx vertx) {
        // Without an injected ForumService, a ZMQ-backed repository is built from this Vert.x
        // instance.
        this(vertx, createZMQObject(vertx));
    }

    /**
     * CaeWebServerConfigurator constructor with forum repository in parameter.
     *
     * @param vertx
     *         : a {@link Vertx}
     * @param forumRepository
     *         : a {@link ForumService}
     */
    private CaeWebServerConfigurator(Vertx vertx, ForumService forumRepository) {
        this.consumerHelper = forumRepository;
        // The handlers are obtained through static getters and share the same ForumService for
        // commands and device information.
        this.caeFileUploadInstancesHandler = CaeFileUploadInstancesHandler.getCaeFileUploadHandler(vertx);
        this.caeCommandsInstancesHandler = CaeCommandsInstancesHandler
                .getDeviceCommandsInstancesHandler(consumerHelper);
        this.caeDeviceInformationInstancesHandler = CaeDeviceInformationInstancesHandler
                .getDeviceInformationInstancesHandler(consumerHelper);
        // Get environment variable
        uploadPath = System.getenv(CAE_ENV_VAR_FILE_UPLOAD_DIRECTORY);
        // The environment variable, when set, wins over the default directory; it is read once at
        // construction, so later changes need a new instance.
        if (uploadPath == null) {
            uploadPath = CAE_DEFAULT_FILE_UPLOAD_DIRECTORY;
        } else {
            LOG.debug("CAE Upload Device Services Files - Environment variable found");
        }
        LOG.debug("CAE Upload Device Services Files - Upload directory: {0}", uploadPath);
    }

    private static ZmqForumRepository createZMQObject(Vertx vertx) {
        return ZMQClientFactory.createZMQObject(vertx, CaeWebServerConfigurator.class.getSimpleName(), "vertx.verticle.zmq",
                true);
    }

    /**
     * CaeWebServerConfigurator builder.
     *
     * @param vertx
     *         : A {@link Vertx}
     * @return A {@link WebServerRouterConfigurator}
     */
    public static WebServerRouterConfigurator create(Vertx vertx) {
        return new CaeWebServerConfigurator(vertx);
    }

    /**
     * CaeWebServerConfigurator builder with forum repository.
     *
     * @param vertx
     *         : A {@link Vertx}
     * @param forumRepository
     *         : A {@link ForumService}
     * @return A {@link WebServerRouterConfigurator}
     */
    public static WebServerRouterConfigurator create(Vertx vertx, ForumService forumRepository) {
        return new CaeWebServerConfigurator(vertx, forumRepository);
    }

    @Override
    public void applyConfiguration(Router router) {
        // BodyHandler is created with uploads disabled, so multipart file parts are not written to
        // disk; file content arrives inside the JSON body.
        BodyHandler bodyHandler = BodyHandler.create(false);
        ResponseContentTypeHandler responseContentTypeHandler = ResponseContentTypeHandler.create();

        // CAE Requests route
        router.route(DEVICE_SERVICES_PATH + "/*").handler(this::traceRoutingCaeRequest);

        // CAE Upload files route
        router.post(DEVICE_SERVICES_FILES_PATH)
                .produces(HttpHeaderValues.APPLICATION_JSON.toString())
                .handler(bodyHandler)
                .handler(responseContentTypeHandler)
                .handler(this::handleUploadDeviceServiceFiles);

        // CAE Execute Command route
        router.post(DEVICE_SERVICES_COMMAND_PATH)
                .produces(HttpHeaderValues.APPLICATION_JSON.toString())
                .handler(bodyHandler)
                .handler(responseContentTypeHandler)
                .handler(this::handleExecuteDeviceServiceCommand);

        // CAE Get Device Information route
        router.get(DEVICE_SERVICES_DEVICE_INFORMATION_PATH)
                .produces(HttpHeaderValues.APPLICATION_JSON.toString())
                .handler(bodyHandler)
                .handler(responseContentTypeHandler)
                .handler(this::handleGetDeviceServiceDeviceInformation);
    }

    /**
     * Method that allows to trace request processing.
     *
     * @param context
     *         : current web server context.
     */
    private void traceRoutingCaeRequest(RoutingContext context) {
        EdmConfiguratorHelper.traceRequestInRouting("TI922", context);
    }

    /**
     * Method that allows to handle an http request in order to upload the device services files.
     *
     * @param context
     *         : current web server context.
     */
    private void handleUploadDeviceServiceFiles(RoutingContext context) {
        LOG.debug("CAE Upload Device Services Files trigger");
        final JsonObject writeBody = context.getBodyAsJson();

        // An empty JSON object is treated like a missing body and answered with 400 before any
        // upload work starts.
        if (writeBody == null || writeBody.isEmpty()) {
            LOG.error("CAE Upload Device Services Files - The request has no body data");
            CaeHelper.createCaeGenericErrorResponse("TI922", context,
                    CaeHelper.getCaeErrorCode(HttpResponseStatus.BAD_REQUEST.code()));
            return;
        }
        // Upload Files
        caeFileUploadInstancesHandler.uploadFilesContent(writeBody.getString(FILE_DATA_NAME, null),
                writeBody.getString(FILE_DATA_CONTENT, null),
                writeBody.getInteger(FILE_DATA_PART_NUMBER, null),
                writeBody.getInteger(FILE_DATA_PART_NUMBER_TOTAL, null),
                writeBody.getInteger(FILE_DATA_CONTENT_LENGTH, null),
                uploadPath,
                ar -> {
                    if (ar.succeeded()) {
                        CaeHelper.createCaeGenericResponse("TI922", context);
                    } else {
                        LOG.error("CAE Upload Device Services Files - process has failed");
                        CaeHelper.createCaeGenericErrorResponse("TI922", context,
                                CaeHelper.getCaeErrorCode(((EdmException) ar.cause()).getHttpCode()));
                    }
                });
    }

    /**
     * Method that allows to handle an http request in order to execute a device services command.
     *
     * @param context
     *         : current web server context.
     */
    private void handleExecuteDeviceServiceCommand(RoutingContext context) {
        LOG.debug("CAE Execute Device Services command trigger");
        // The command code is read from the query or path parameters, not from the JSON body.
        String commandCode = context.request().getParam(COMMAND_CODE_KEYWORD);
        LOG.debug("CAE Execute Device Services command - Command code : {0}", commandCode);
        // Both a missing and an empty command code are rejected with 400; the second null test is
        // redundant but harmless.
        if (commandCode == null || (commandCode != null && commandCode.isEmpty())) {
            LOG.error("CAE Execute Device Services command - The request has no command code set");
            CaeHelper.createCaeGenericErrorResponse("TI922", context,
                    CaeHelper.getCaeErrorCode(HttpResponseStatus.BAD_REQUEST.code()));
            return;
        }
        // Execute command
        caeCommandsInstancesHandler.executeCommand(commandCode,
                ar -> {
                    if (ar.succeeded()) {
                        CaeHelper.createCaeGenericResponse("TI922", context);
                    } else {
                        LOG.error("CAE Execute Device Services command - process has failed");
                        CaeHelper.createCaeGenericErrorResponse("TI922", context,
                                CaeHelper.getCaeErrorCode(((EdmException) ar.cause()).getHttpCode()));
                    }
                });
    }

    /**
     * Method that allows to handle an http request in order to get the device services device information.
     *
     * @param context
     *         : current web server context.
     */
    private void handleGetDeviceServiceDeviceInformation(RoutingContext context) {
        LOG.debug("CAE Get Device Services Device Information trigger");
        // A null filter is passed on unchanged; the device information handler decides what an
        // absent filter means.
        String filter = context.request().getParam(FILTER_KEYWORD);
        LOG.debug("CAE Get Device Services Device Information - Filter value : {0}", filter);
        // Get Device Information
        caeDeviceInformationInstancesHandler.getDeviceInformation(filter,
                ar -> {
                    if (ar.succeeded()) {
                        // The result is encoded once so that the traced text and the sent body are
                        // the same string.
                        final String strDataResponse = ar.result().encode();
                        // The status traced is whatever the response holds before end, by default
                        // 200.
                        WebServerRouterConfigurator.traceResponse("TI922",
                                context.response().getStatusCode(), strDataResponse, context);
                        context.response().end(strDataResponse);
                    } else {
                        LOG.error("CAE Get Device Services Device Information - process has failed");
                        CaeHelper.createCaeGenericErrorResponse("TI922", context,
                                CaeHelper.getCaeErrorCode(((EdmException) ar.cause()).getHttpCode()));
                    }
                });
    }
}
