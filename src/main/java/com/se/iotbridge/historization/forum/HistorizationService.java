/*
 * Answers historization forum requests, supporting only the read of the migration-status
 * information object. That read asks HistorizationManager for the migration information and
 * replies asynchronously with the result, or with an internal error if it fails. A read without an
 * ID is rejected as an invalid request, and any other read ID gets STD_ERR_INVALID_CLASS. All
 * writes and all service calls are rejected with STD_ERR_INVALID_CLASS, while find and close do
 * nothing.
 */
package com.se.iotbridge.historization.forum;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfObject;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.historization.query.HistorizationManager;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;

/**
 * Historization Forum service implementation to handle the forum messages which are intended for historization.
 */
public class HistorizationService implements ForumService {
    /**
     * Source of the migration information returned by readObject.
     */
    private final HistorizationManager historizationManager;
    private static final Logger LOGGER = LoggerFactory.getLogger(HistorizationService.class);

    /**
     * Constructs a new instance.
     * @param historizationManager The historization manager
     */
    public HistorizationService(HistorizationManager historizationManager) {
        this.historizationManager = historizationManager;
    }

    @Override
    public void readObject(final ReadRequest readRequest, final Handler<AsyncResult<ResponseWithObject>> readResult) {
        final String forumId = readRequest.getForumId();
        // Checked first, because the equals call below would fail on a null ID.
        if (forumId == null) {
            LOGGER.error("Received request without id");
            ForumServiceUtility.respondReadStatus(readResult, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            return;
        }
        LOGGER.debug("Request received: {0}", forumId);

        if (forumId.equals(IoTModelIds.HISTORIZATION_MIGRATION_STATUS_INFORMATION.getId())) {

            // The reply is sent from the future's callbacks, so the response arrives after this
            // method returns.
            historizationManager.getMigrationInformation()
                    .onSuccess(
                            result -> {
                                ForumServiceUtility.respondReadObject(readResult, ForumStatusEnum.STD_INF_OK.getStatusName(), result);
                            })
                    .onFailure(
                            failure -> {
                                // The failure cause is not forwarded; the caller only sees
                                // STD_ERR_INTERNAL_ERROR.
                                ForumServiceUtility.respondReadStatus(readResult, ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
                            });
        } else {
            // Every other object ID is treated as outside this service.
            ForumServiceUtility.respondReadStatus(readResult, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
        }
    }

    @Override
    public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> writeResponse) {
        // Writes are rejected whatever the target object is.
        ForumServiceUtility.respondUpdateStatus(
                writeResponse, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
    }

    /**
     * The body is empty, so the handler is never called for find requests.
     */
    @Override
    public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler) { }

    @Override
    public void invokeService(ServiceRequest serviceRequest, Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        // This overload builds the result, which is then passed to the handler directly, unlike
        // the handler-taking helpers used above.
        serviceResponse.handle(ForumServiceUtility.respondServiceStatus(ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName()));
    }

    @Override
    public void close() {
    }
}
