/*
 * Forum service that handles only requests to start SFTP or HTTPS publication. Reads and writes
 * are refused with STD_ERR_INVALID_CLASS, and finds always answer with an empty OK list. A start
 * request is refused when the id does not match or a time-series migration is running. It is also
 * refused while StateManager reports actions in progress. Otherwise the publisher is enabled first
 * and then the sampler, and a single status is sent back.
 */
package com.se.iotbridge.publisher.forumservice;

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
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.publisher.PublisherActivationMode;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.state.StateManager;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;

import java.util.List;

public class MultiServicesActivationForumServiceImpl implements ForumService {
    private static final Logger LOGGER = LoggerFactory.getLogger(MultiServicesActivationForumServiceImpl.class);
    private final PublisherManager publisherManager;
    private final SamplerManager samplerManager;
    public static final String RESPONSE_MESSAGE = "Response is -- ";
    /**
     * One shared instance with an empty array is reused for every find request.
     */
    public static final ResponseWithListOfObject OK_FIND_RESPONSE = new ResponseWithListOfObject
            (ForumStatusEnum.STD_INF_OK.getStatusName(), new JsonArray());

    public MultiServicesActivationForumServiceImpl(PublisherManager publisherManager
            , SamplerManager samplerManager) {
        this.publisherManager = publisherManager;
        this.samplerManager = samplerManager;
    }

    @Override
    public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> readResponse) {
        ForumServiceUtility.respondReadStatus(readResponse, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
    }

    @Override
    public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> writeResponse) {
        ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
    }

    @Override
    public void invokeService(ServiceRequest serviceRequest,
                              Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        final String forumId = serviceRequest.getForumId();

        // Any forum id other than the two start-publication services is rejected with
        // STD_ERR_INVALID_CLASS.
        if (!forumId.equals(IoTModelIds.SFTP_CLIENT_START_SFTP_PUBLICATION_SERVICE.getId()) &&
                !forumId.equals(IoTModelIds.HTTPS_DATA_PUBLICATION_START_HTTPS_PUBLICATION_SERVICE.getId()))
            ForumServiceUtility.respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_INVALID_CLASS.
                    getStatusName());
        else if (AbstractTimeSeriesStorage.isMigrationInProgress(samplerManager.getTsdb(), serviceResponse))
            LOGGER.error("Migration in progress. Starting sampler and publisher is not available");
        else {
            List<StateManager.Action> actionsInProgress = StateManager.getInstance().getActionsInProgress();
            // When several actions are busy, the first one's error code is the one reported to the
            // caller.
            if (!actionsInProgress.isEmpty()) {
                LOGGER.debug("PaS is busy ({0}). Could not process the request", actionsInProgress);
                ForumServiceUtility.respondServiceStatus(serviceResponse, actionsInProgress.get(0).getErrorCode().getStatusName());
            } else {
                LOGGER.info("Handling start sftp publication service request: {0}", serviceRequest);
                startPublisherAndSampler(serviceResponse);
            }
        }
    }

    private void startPublisherAndSampler(Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {

        // Enables the publisher with a null start date and enables the sampler only after that
        // succeeds. A failed publisher update therefore skips the sampler step and goes straight
        // to onFailure.
        publisherManager.updatePublisherActivationMode(PublisherActivationMode.CONFIG_ENABLED_STRING, null)
                .compose(success -> samplerManager.updateSamplingStatus("Enabled"))
                .onFailure(fail -> {
                    LOGGER.error("Fail to start sampler : {0}", fail.getMessage());
                    // Chooses the error by checking the publisher first. If the publisher is still
                    // not enabled, the answer is APP_ERR_PUBLISHER_NOT_STARTED. If the publisher
                    // is enabled but the sampler status is not "Enabled", the answer is
                    // APP_ERR_SAMPLER_NOT_STARTED. If both are enabled, the answer is
                    // STD_ERR_INTERNAL_ERROR.
                    if (!PublisherActivationMode.CONFIG_ENABLED_STRING.equals(publisherManager.getConfigStatus())) {
                        ForumServiceUtility.respondServiceStatus(serviceResponse,
                                ForumStatusEnum.APP_ERR_PUBLISHER_NOT_STARTED.getStatusName());
                    } else if(!"Enabled".equals(samplerManager.getConfigStatus())) {
                        ForumServiceUtility.respondServiceStatus(serviceResponse,
                                ForumStatusEnum.APP_ERR_SAMPLER_NOT_STARTED.getStatusName());
                    } else {
                        ForumServiceUtility.respondServiceStatus(serviceResponse,
                                ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
                    }
                })
                .onSuccess(object -> {
                    ForumServiceUtility.respondServiceStatus(serviceResponse,
                            ForumStatusEnum.STD_INF_OK.getStatusName());
                });
    }

    @Override
    public void close() {

    }

    @Override
    public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler) {
        LOGGER.trace(RESPONSE_MESSAGE +  OK_FIND_RESPONSE.toJson().encodePrettily());
        handler.handle(Future.succeededFuture(OK_FIND_RESPONSE));
    }
}
