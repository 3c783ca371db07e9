/*
 * Serves forum reads and service calls for data sampling, adding export-progress reporting and
 * group association handling on top of SamplerForumServiceImpl. A read of the export-measurements
 * information object loads its stored constants from Redis. It then writes the CSV exporter's
 * current progress and a derived status into that JSON before answering. After an "Invoke"
 * permission check, service calls for dissociate-group, associate-group and flush are routed to
 * local handlers. Any other read or service ID is passed to the superclass. Association marks the
 * MAINTENANCE_MODE action as IN_PROGRESS, replies OK at once, then migrates databases and sends
 * notifications asynchronously before returning the state to IDLE.
 */
package com.se.iotbridge.historization.forum;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.sampling.SamplerForumServiceImpl;
import com.se.iotbridge.historization.export.web.router.ITimeSeriesDataExporter;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.security.jni.SecurityManagerWrapper;
import com.se.iotbridge.state.StateManager;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class APasSamplerForumServiceImpl extends SamplerForumServiceImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(APasSamplerForumServiceImpl.class);

    /**
     * Kept here as well as passed to super, because the overrides below call these objects
     * directly.
     */
    private final RedisDatabase redis;
    private final SamplerManager samplerManager;
    /**
     * Top-level key of the stored export-information JSON; the progression and status elements sit
     * under its "elements" object.
     */
    private static final String EXPORT_MEASUREMENTS_INFORMATION_ID = "$iot.historization.ExportMeasurementsInformation";
    private static final String PROGRESSION = "progression";
    private static final String STATUS = "status";

    /**
     * May be null; reads then report NotStarted with 0 percent.
     */
    private final ITimeSeriesDataExporter csvExportManager;

    public APasSamplerForumServiceImpl(RedisDatabase redis, SamplerManager samplerManager, ITimeSeriesDataExporter csvExportManager) {
        super(redis, samplerManager);
        this.redis = redis;
        this.samplerManager = samplerManager;
        this.csvExportManager = csvExportManager;
    }

    @Override
    public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> readResult) {
        // The utility sends the error response itself, so returning here is enough to avoid a
        // second reply.
        if (!ForumServiceUtility.checkReadPermissionAndRespondErrorIfNotPermitted(readRequest, readResult)) {
            return;
        }

        final String forumId = readRequest.getForumId();

        if (forumId.equals(IoTModelIds.HISTORIZATION_EXPORT_MEASUREMENTS_INFORMATION.getId())) {
            // The constants arrive asynchronously; if none are stored, the caller gets
            // APP_INF_NO_DATA and no progress is computed.
            redis.getSamplingObjectConstants(IoTModelIds.HISTORIZATION_EXPORT_MEASUREMENTS_INFORMATION.getId(), result -> {
                if (!result.isPresent()) {
                    ForumServiceUtility.respondReadStatus(readResult, ForumStatusEnum.APP_INF_NO_DATA.getStatusName());
                } else {
                    JsonObject json = new JsonObject(result.get());
                    // Negative infinity: no export started, NaN: export failed
                    Double progress = null==this.csvExportManager?Double.NEGATIVE_INFINITY:this.csvExportManager.getDownloadProgress().doubleValue();
                    Integer percent = 0;
                    String status;

                    if(progress.isInfinite()){
                        status = "NotStarted";
                    } else if(progress.isNaN()) {
                        status = "Failure";
                    } else {
                        if(progress==100){
                            status = "Success";
                        } else {
                            status = "InProgress";
                        }
                        percent = progress.intValue();
                    }

                    // The computed percent and status overwrite the "value" fields of the stored
                    // structure, so each read reflects the exporter's state at that moment.
                    json.getJsonObject(EXPORT_MEASUREMENTS_INFORMATION_ID).getJsonObject("elements")
                            .getJsonObject(PROGRESSION).put("value", percent);
                    json.getJsonObject(EXPORT_MEASUREMENTS_INFORMATION_ID).getJsonObject("elements")
                            .getJsonObject(STATUS).put("value", status);

                    ForumServiceUtility.respondReadObject(readResult, ForumStatusEnum.STD_INF_OK.getStatusName(), json);
                }
            });
        } else {
            super.readObject(readRequest, readResult);
        }
    }

    /**
     * Invoked services : 'DissociateGroup', 'AssociateGroup' and 'Flush'.
     * {@inheritDoc}
     */
    @Override
    public void invokeService(ServiceRequest serviceRequest,
                              Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        final String forumId = serviceRequest.getForumId();
        LOGGER.debug("invokeService: edge_application- " + forumId);
        // Boolean.TRUE.equals treats a null result like a refusal, so only an explicit true
        // reaches the handlers.
        Boolean permitted =  SecurityManagerWrapper.isPermitted(serviceRequest.getUser(),
                serviceRequest.getRoles(), "Invoke");
        // Unknown service IDs reach the superclass only after this check passes.
        if (Boolean.TRUE.equals(permitted)) {
            if (forumId.equals(IoTModelIds.DATA_SAMPLING_DISSOCIATE_GROUP_SERVICE.getId())) {
                handleDissociateGroupService(serviceRequest, serviceResponse);
            } else if (forumId.equals(IoTModelIds.DATA_SAMPLING_ASSOCIATE_GROUP_SERVICE.getId())) {
                handleAssociateGroupService(serviceRequest, serviceResponse);
            } else if (forumId.equals(IoTModelIds.DATA_SAMPLING_FLUSH_SERVICE.getId())) {
                handleFlushDataService(serviceResponse);
            } else {
                super.invokeService(serviceRequest, serviceResponse);
            }
        } else {
            // Refused callers get STD_ERR_FORBIDDEN with no return values.
            serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(
                    ForumStatusEnum.STD_ERR_FORBIDDEN.getStatusName(), null, null)));
        }
    }

    /**
     * Handle the DissociateGroup service.
     *
     * @param serviceRequest  the request message
     * @param serviceResponse service handler
     */
    void handleDissociateGroupService(ServiceRequest serviceRequest,
                                              Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        /* Check the state of the PaS */
        final List<StateManager.Action> actionsInProgress = StateManager.getInstance().getActionsInProgress();
        // Dissociation is refused while any action is in progress; the caller gets the error code
        // of the first listed action.
        if (!actionsInProgress.isEmpty()) {
            LOGGER.warn("Could not dissociate data. PaS is busy ({0})", actionsInProgress);
            ForumServiceUtility.respondServiceStatus(serviceResponse, actionsInProgress.get(0).getErrorCode().getStatusName());
            return;
        }
        // Group membership must not change while the publisher runs.
        if (StateManager.getInstance().isPublisherActive()) {
            LOGGER.warn("Could not dissociate data. Publisher is active.");
            ForumServiceUtility.respondServiceStatus(serviceResponse, ForumStatusEnum.APP_ERR_NOT_ALLOWED.getStatusName());
            return;
        }

        // Unlike association, this path does not check for a missing element_id array or group_id.
        final JsonObject params = serviceRequest.getParams();
        final JsonArray elementId = params.getJsonArray("element_id");
        final List<String> elementIds = elementId.getList();
        final String groupId = params.getString("group_id");
        // The reply always succeeds at transport level; its status is taken from the dissociation
        // result.
        dissociateGroupService(groupId, elementIds, diAssociationResult ->
                serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(
                        diAssociationResult.result().getStatus(), null, null))));
    }

    /**
     * The sampler manager answers the handler itself.
     */
    private void handleFlushDataService(Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        samplerManager.flushService(serviceResponse);
    }

    /**
     * Handle the AssociateToGroup service.
     *
     * @param serviceRequest  the request message
     * @param serviceResponse service handler
     */
    void handleAssociateGroupService(ServiceRequest serviceRequest,
                                             Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        final JsonObject params = serviceRequest.getParams();
        final JsonArray elementId = params.getJsonArray("element_id");
        final String groupId = params.getString("group_id");
        // A missing element_id array becomes null, so the validation below rejects it instead of
        // throwing.
        final List<String> elementIds = elementId == null ? null : elementId.getList();
        // Rejected when the group ID is absent, the group is unknown, or there are no element IDs,
        // all with STD_ERR_INVALID_OBJECT_VALUE.
        if (groupId == null || !samplerManager.doesGroupIdAlreadyExist(groupId) ||
                elementIds == null || elementIds.isEmpty()) {
            LOGGER.error("Wrong arguments or group does not exist");
            ForumServiceUtility.respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE.getStatusName());
            return;
        }

        /* Check if an action can be performed */
        if (StateManager.getInstance().isPublisherActive()) {
            LOGGER.warn("Could not associate data. Publisher is active.");
            ForumServiceUtility.respondServiceStatus(serviceResponse, ForumStatusEnum.APP_ERR_NOT_ALLOWED.getStatusName());
            return;
        }
        // During remote configuration, the caller gets that action's own error code.
        if (StateManager.getInstance().isRemoteConf()) {
            LOGGER.warn("Could not associate data. PaS is busy ({0}).",
                    StateManager.Action.REMOTE_CONF.getErrorCode().getStatusName());
            ForumServiceUtility.respondServiceStatus(serviceResponse, StateManager.Action.REMOTE_CONF.getErrorCode().getStatusName());
            return;
        }

        // Set before any work starts, so other state checks see the bridge as busy; onComplete
        // below resets it to IDLE on both success and failure.
        StateManager.getInstance().setState(StateManager.Action.MAINTENANCE_MODE, StateManager.State.IN_PROGRESS);

        // Captured before migration so the notification can compare the elements' previous groups
        // with the target group.
        final Map<String, List<String>> currentSamplingGroups = samplerManager.getGroupsByElementIds(elementIds);

        LOGGER.debug("Associating to group ''{0}'' sampling elements: {1}", groupId, elementIds);

        /* Respond OK. At this point, the associate procedure is considered to be engaged with success */
        ForumServiceUtility.respondServiceStatus(serviceResponse, ForumStatusEnum.STD_INF_OK.getStatusName());

        // Notification runs only if the database step succeeds; it receives the target group and
        // the element IDs' previous group IDs.
        samplerManager.createOrMigrateDatabases(groupId, elementIds)
                .compose(ar -> samplerManager.computeAndSendSamplingGroupsUpdatesNotification(Collections.singleton(groupId), currentSamplingGroups.keySet()))
                .onFailure(failure -> LOGGER.error("Error occur during association of measurement(s) to sampling group {0}", groupId, failure))
                .onComplete(res -> StateManager.getInstance().setState(StateManager.Action.MAINTENANCE_MODE, StateManager.State.IDLE));
    }
}
