/*
 * Exposes cloud configuration as a forum service endpoint whose only supported operation is
 * invoking the data sampling configuration service. Reads, writes and finds are answered with
 * error statuses. A service call must pass an "Invoke" permission check and match that service's
 * forum id; its parameters are then parsed and handed to the CloudManager.
 */
package com.se.iotbridge.cloud;

import com.fasterxml.jackson.core.JsonProcessingException;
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
import com.se.iotbridge.security.jni.SecurityManagerWrapper;
import com.se.parser.ForumModelParser;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;

public class CloudConfigurationForumServiceImpl implements ForumService {
    private static final Logger LOGGER = LoggerFactory.getLogger(CloudConfigurationForumServiceImpl.class);

    private final CloudManager cloudManager;

    public CloudConfigurationForumServiceImpl(final CloudManager cloudManager) {
        this.cloudManager = cloudManager;
    }

    @Override
    public void readObject(final ReadRequest readRequest,
            final Handler<AsyncResult<ResponseWithObject>> readResponse) {
        // When the check returns false the method ends without sending a response of its own here;
        // otherwise every read is answered with an invalid-class status.
        if (!ForumServiceUtility.checkReadPermissionAndRespondErrorIfNotPermitted(readRequest, readResponse)) {
            return;
        }
        ForumServiceUtility.respondReadStatus(readResponse, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
    }

    @Override
    public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> writeResponse) {
        ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
    }

    @Override
    public void invokeService(ServiceRequest serviceRequest, Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        final String forumId = serviceRequest.getForumId();
        LOGGER.debug("invokeService: cloud - " + forumId);

        Boolean permitted = SecurityManagerWrapper
                .isPermitted(serviceRequest.getUser(), serviceRequest.getRoles(), "Invoke");
        // Only an explicit false rejects the call; a null from the permission check lets it
        // through.
        if (Boolean.FALSE.equals(permitted)) {
            serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(ForumStatusEnum.STD_ERR_FORBIDDEN.getStatusName(), null, null)));
            return;
        }


        // Any other forum id gets an invalid-class status, as this endpoint serves only the
        // sampling configuration service.
        if (forumId.equals(IoTModelIds.DATA_SAMPLING_SAMPLING_CONFIGURATION_SERVICE.getId())) {
            handleDataSamplingConfiguration(serviceRequest,
                    serviceResponse);
        } else {
            serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(
                    ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName(), null,
                    null)));
        }
    }

    void handleDataSamplingConfiguration(final ServiceRequest serviceRequest,
            final Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        try {

            // The future returned here is not awaited, so the OK status below confirms that the
            // parameters parsed and the work began, not that the association finished or
            // succeeded.
            cloudManager.associateMultipleMeasurement(
                    ForumModelParser.parseStringToSamplingConfigurationService(serviceRequest.getParams().toString()));

            serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(
                    ForumStatusEnum.STD_INF_OK.getStatusName(), null,
                    null)));
        } catch (JsonProcessingException e) {
            // Only a failure to parse the request parameters lands here. It is answered as an
            // invalid request, and the response future itself still succeeds while carrying that
            // error status.
            LOGGER.error("error when parsing associate request", e);
            serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(
                    ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName(), null,
                    null)));
        }
    }

    @Override
    public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler) {
        // Find is not supported here and always answers with an invalid-request status and no
        // objects.
        handler.handle(Future.succeededFuture(new ResponseWithListOfObject(
                ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName(), null)));
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    @Override
    public void close() {
    }
}
