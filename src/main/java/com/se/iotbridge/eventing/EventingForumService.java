/*
 * Exposes notification settings to the forum: reads of the notification activation mode, writes
 * that update a recipient or the activation mode, and service calls that add, remove or test a
 * recipient. Each entry point checks the request shape, answers bad input at once through
 * ForumServiceUtility, and otherwise hands the work to NotificationController or EventingManager,
 * turning the resulting future into a forum status. A change of activation mode first asks
 * Connectivity whether the cloud is connected for that mode. Only if it is not does it update the
 * edge agent, then the stored email mode, then tag unpublished events.
 */
package com.se.iotbridge.eventing;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfObject;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.database.RedisBaseConfigObject;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisUtil;
import com.se.iotbridge.eventing.notification.application.NotificationController;
import com.se.iotbridge.eventing.notification.domain.NotificationRecipient;
import com.se.iotbridge.eventing.notification.infrastructure.RedisNotificationRepository;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.transport.connectivity.Connectivity;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;

import java.util.Optional;

public class EventingForumService implements ForumService {

    private static final Logger LOGGER = LoggerFactory.getLogger(EventingForumService.class);

    public static final String NOTIFICATION_FUNCTION_FORUM_ID =
        "edge_application:" + IoTModelShortIds.NOTIFICATION_FUNCTION.getShortId();

    /**
     * These forum ids are "edge_application:" plus a short id, and invokeService matches them by
     * exact string equality.
     */
    private static final String ADD_NOTIFICATION_RECIPIENT_SERVICE_FORUM_ID =
        "edge_application:" + IoTModelShortIds.NOTIFICATION_ADD_RECIPIENT_SERVICE.getShortId();

    private static final String REMOVE_NOTIFICATION_RECIPIENT_SERVICE_FORUM_ID =
        "edge_application:" + IoTModelShortIds.NOTIFICATION_REMOVE_RECIPIENT_SERVICE.getShortId();

    private static final String TEST_NOTIFICATION_SERVICE_FORUM_ID =
        "edge_application:" + IoTModelShortIds.NOTIFICATION_TEST_NOTIFICATION_SERVICE.getShortId();

    /**
     * Key under which a recipient write carries its settings object; a write without it is
     * rejected as an invalid request.
     */
    private static final String IOT_NOTIFICATION_UPDATE_RECIPIENT = "$iot.notification_recipient.NotificationRecipient";

    private static final String EMAIL_REGEX = "^.+@.+$";

    private final RedisDatabase redis;

    private final NotificationController notificationController;

    private final EventingManager eventingManager;

    private final Connectivity connectivity;

    /**
     * The Connectivity helper is built over the same Redis database, so cloud checks read the same
     * store as the notification settings.
     */
    public EventingForumService(RedisDatabase redis, NotificationController notificationController, EventingManager eventingManager) {
        this.redis = redis;
        this.notificationController = notificationController;
        this.eventingManager = eventingManager;
        this.connectivity = new Connectivity(redis);
    }

    @Override
    public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> handler) {
        // When permission is denied the utility has already answered the handler, so returning is
        // all that is left.
        if(!ForumServiceUtility.checkReadPermissionAndRespondErrorIfNotPermitted(readRequest, handler)) {
            return;
        }
        String forumId = readRequest.getForumId();
        Relation relation = readRequest.getRelationInclusionCode();

        // Only the notification activation mode object is readable here; any other id is answered
        // as an invalid class.
        if (IoTModelIds.NOTIFICATION_ACTIVATION_MODE.getId().equals(forumId)) {
            // Without the LES feature the object is reported as not found rather than as an
            // invalid class.
            if (!IOTBPropertiesReader.isLESFeatureAvailable()) {
                ForumServiceUtility.respondReadStatus(handler, ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName());
            } else {
                // Reads the value from Redis, passing the requested relation through.
                RedisUtil.readObjectId(redis, forumId, handler, relation);
            }
        } else {
            ForumServiceUtility.respondReadStatus(handler, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
        }
    }

    @Override
    public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> handler) {
        String forumId = writeRequest.getForumId();
        // Dispatch is by suffix, so any forum id ending in the recipient extension is treated as a
        // recipient write, and the full id is passed on to identify the recipient.
        if (forumId.endsWith(RedisBaseConfigObject.NOTIFICATION_RECIPIENT_EXTENSION)) {
            handleUpdateNotificationRecipient(forumId, writeRequest.getParams(), handler);
        } else if (forumId.endsWith(RedisNotificationRepository.NOTIFICATION_ACTIVATION_MODE_FORUM_ID)) {
            handleUpdateNotificationActivationMode(writeRequest.getParams(), handler);
        } else {
            ForumServiceUtility.respondUpdateStatus(handler, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
        }
    }

    private void handleUpdateNotificationRecipient(String forumId, JsonObject params, Handler<AsyncResult<Response>> handler) {
        if (params != null && params.containsKey(IOT_NOTIFICATION_UPDATE_RECIPIENT)) {
            JsonObject settingObj = params.getJsonObject(IOT_NOTIFICATION_UPDATE_RECIPIENT);
            // The settings object must carry an "elements" entry before it is parsed; without it
            // nothing is read or stored.
            if (!settingObj.containsKey("elements")) {
                ForumServiceUtility.respondUpdateStatus(handler, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
                return;
            }

            NotificationRecipient recipient = NotificationRecipient.fromJson(forumId, settingObj);

            // A write must set at least a name or an email; either one alone is enough.
            if(recipient.getName() == null && recipient.getEmail() == null) {
                ForumServiceUtility.respondUpdateStatus(handler, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
                return;
            }

            // The email is checked only when present, so a name-only update skips the pattern
            // check.
            if (recipient.getEmail() != null && !emailValidator(recipient.getEmail())){
                ForumServiceUtility.respondUpdateStatus(handler, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
                return;
            }

            // On failure the exception message itself becomes the response status, without being
            // mapped to a forum status.
            notificationController.update(forumId, recipient.getName(), recipient.getEmail())
                .onSuccess(success -> ForumServiceUtility.respondUpdateStatus(handler, ForumStatusEnum.STD_INF_OK.getStatusName()))
                .onFailure( failure ->  handler.handle(Future.succeededFuture(new Response(failure.getMessage()))));

            return;
        }

        ForumServiceUtility.respondUpdateStatus(handler, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());

    }

    private void handleUpdateNotificationActivationMode(JsonObject params, Handler<AsyncResult<Response>> handler) {
        // The new mode arrives as a string under "value"; EventActivationMode.get gives empty for
        // an unknown string, which is answered as an invalid request.
        if (params != null && params.containsKey("value")) {
            Optional<EventActivationMode> activationMode = EventActivationMode.get(params.getString("value"));

            if (!activationMode.isPresent()) {
                ForumServiceUtility.respondUpdateStatus(handler, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
                return;
            }

            // The change is refused with APP_ERR_NOT_ALLOWED when Connectivity reports the cloud
            // as connected for the requested mode; only otherwise are the edge agent and email
            // settings changed.
            connectivity.isConnectedToCloud(activationMode.get())
                .compose(isConnectedToCloud -> {
                    if(Boolean.TRUE.equals(isConnectedToCloud)) {
                        LOGGER.debug("Cloud is already configured. Impossible to enable email feature");
                        return Future.failedFuture(ForumStatusEnum.APP_ERR_NOT_ALLOWED.getStatusName());
                    }
                    return updateEmailActivationOnConnectivityDeactivation(activationMode.get());
                })
                .onSuccess(success -> ForumServiceUtility.respondUpdateStatus(handler, ForumStatusEnum.STD_INF_OK.getStatusName()))
                .onFailure(fail -> {
                    LOGGER.error("Fail to configure email feature : {0}", fail.getMessage());
                    // A failure whose message is already a forum error code, such as the
                    // not-allowed status raised above, is passed through as it is; anything else
                    // becomes an internal error.
                    if (ForumStatusEnum.isErrorCode(fail.getMessage())) {
                        ForumServiceUtility.respondUpdateStatus(handler, fail.getMessage());
                    } else {
                        ForumServiceUtility.respondUpdateStatus(handler, ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
                    }
                });
            return;
        }

        ForumServiceUtility.respondUpdateStatus(handler, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());

    }

    /**
     * Runs three steps in order: write the mode to the edge agent's cloud activation object, then
     * store the email notification mode, and only after both succeed tag all unpublished events. A
     * failure in the first step skips the second; tagging is void and not awaited, so it cannot
     * change the returned future.
     */
    protected Future<Void> updateEmailActivationOnConnectivityDeactivation(EventActivationMode activationMode) {
        LOGGER.debug("Updating Notification Activation Mode to {0}", activationMode.value());
        return eventingManager.changeEdgeAgentActivationMode(activationMode)
            .compose(cloudStarted -> notificationController.updateEmailNotificationActivationMode(activationMode))
            .onSuccess(notification -> eventingManager.tagAllUnpublishedEvent());
    }

    public Boolean emailValidator(String email){
        return email.matches(EMAIL_REGEX);
    }

    @Override
    public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler) {
        // Find requests are not served by this service; a call throws instead of answering the
        // handler.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invokeService(ServiceRequest request, Handler<AsyncResult<ResponseWithServiceReturn>> response) {
        LOGGER.trace("Invoke service request : {0}", request);
        // If permission is denied the utility answers the caller and nothing else happens;
        // otherwise the service id must match exactly, and an unknown id is answered as an invalid
        // class.
        if(ForumServiceUtility.checkInvokePermissionAndRespondErrorIfNotPermitted(request, response)) {
            String forumId = request.getForumId();
            if (forumId.equals(ADD_NOTIFICATION_RECIPIENT_SERVICE_FORUM_ID)){
                handleAddNotificationRecipientService(request, response);
            } else if (forumId.equals(REMOVE_NOTIFICATION_RECIPIENT_SERVICE_FORUM_ID)){
                handleRemoveNotificationRecipientService(request, response);
            } else if (forumId.equals(TEST_NOTIFICATION_SERVICE_FORUM_ID)) {
                handleTestNotificationService(request, response);
            } else {
                ForumServiceUtility.respondServiceStatus(response, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
            }
        }
    }

    private void handleAddNotificationRecipientService(ServiceRequest request,
                                                       Handler<AsyncResult<ResponseWithServiceReturn>> response) {
        if (request.getParams() == null) {
            ForumServiceUtility.respondServiceStatus(response, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            return;
        }

        String name = request.getParams().getString("recipient_name");
        String email = request.getParams().getString("recipient_email");

        // Unlike a recipient write, both fields are required here, and the email must pass the
        // same pattern check.
        if(name == null || email == null || !emailValidator(email)) {
            ForumServiceUtility.respondServiceStatus(response, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            return;
        }

        notificationController.add(name, email)
            .onFailure(failure -> {
                // A failure whose message mentions the too-many-recipients status is reported as
                // that status; every other failure, including one with no message, is reported as
                // a persistence error.
                if(failure.getMessage() != null && failure.getMessage().contains(ForumStatusEnum.APP_ERR_TOO_MANY_RECIPIENT.getStatusName())) {
                    ForumServiceUtility.respondServiceStatus(response, ForumStatusEnum.APP_ERR_TOO_MANY_RECIPIENT.getStatusName());
                } else {
                    ForumServiceUtility.respondServiceStatus(response, ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName());
                }
            })
            .onSuccess(recipient -> {
                // A success that yields no recipient is also a persistence error; otherwise the
                // new recipient's id is returned under "notification_recipient_identifier".
                if (recipient == null) {
                    ForumServiceUtility.respondServiceStatus(response, ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName());
                } else {
                    ForumServiceUtility.respondServiceObject(response, ForumStatusEnum.STD_INF_OK.getStatusName(),
                        new JsonObject().put("notification_recipient_identifier", recipient.getId())
                    );
                }
            });
    }

    private void handleRemoveNotificationRecipientService(ServiceRequest request, Handler<AsyncResult<ResponseWithServiceReturn>> handler) {
        if (request.getParams() == null) {
            ForumServiceUtility.respondServiceStatus(handler, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            return;
        }

        // The recipient is named by "identifier"; a missing value is rejected before anything is
        // removed.
        String recipientId = request.getParams().getString("identifier");
        if (recipientId == null){
            ForumServiceUtility.respondServiceStatus(handler, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            return;
        }

        // A removal failure's message is sent back unchanged as the service status.
        notificationController.remove(recipientId)
            .onSuccess(success -> ForumServiceUtility.respondServiceStatus(handler, ForumStatusEnum.STD_INF_OK.getStatusName()))
            .onFailure(failure -> ForumServiceUtility.respondServiceStatus(handler, failure.getMessage()));
    }

    private void handleTestNotificationService(ServiceRequest request, Handler<AsyncResult<ResponseWithServiceReturn>> response) {
        if (request.getParams() == null) {
            ForumServiceUtility.respondServiceStatus(response, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            return;
        }

        // The id is looked up first, and the test event is added for the id of the recipient
        // found; a failure in either step is reported as an invalid object value.
        String recipientId = request.getParams().getString("notification_recipient_identifier");
        notificationController.get(recipientId)
            .compose(notificationRecipient -> notificationController.addTestEvent(notificationRecipient.getId()))
            .onFailure(failure -> ForumServiceUtility.respondServiceStatus(response, ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE.getStatusName()))
            .onSuccess(success -> ForumServiceUtility.respondServiceStatus(response, ForumStatusEnum.STD_INF_OK.getStatusName()));
    }

    @Override
    public void close() {
    }
}
