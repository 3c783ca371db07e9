/*
 * Serves forum requests for the data publication model: it reads publication settings from Redis,
 * writes the activation mode or new publication settings, runs the manual publication and
 * failure-counter reset services, and answers find and get-related requests with fixed responses.
 * Each public request method answers only through the Vert.x handler it is given, often after a
 * Redis or PublisherManager future completes. A settings write runs getLastPublisherSettings, then
 * handlePublisherSettings, which merges the values and replies, then flushLastPublicationSettings
 * when the transport changed, and finally restarts the publisher. The redis, publisherManager and
 * databuffer fields are set once by the public constructor and shared by every handler.
 */
package com.se.iotbridge.forum.publication;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.GetRelatedRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfObject;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfRelation;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.database.RedisBaseConfigObject;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisPublisherSettings;
import com.se.iotbridge.database.RedisUtil;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.publisher.PublisherActivationMode;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.publisher.PublisherSettings;
import com.se.iotbridge.publisher.PublisherStateManager;
import com.se.iotbridge.state.StateManager;
import com.se.iotbridge.transport.AbstractPasswordManager;
import com.se.iotbridge.transport.ConnectivityTarget;
import com.se.iotbridge.transport.https.HttpsPasswordManager;
import com.se.iotbridge.transport.sftp.SftpPasswordManager;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Optional;

/**
 * Forum endpoint for data publication objects and services; writes and manual publication are also
 * gated by the StateManager singleton.
 */
public class PublisherForumServiceImpl implements ForumService {

    /**
     * Identifier suffix of the deprecated running-status object.
     */
    public static final String GET_PUBLISHER_RUNNING_STATUS_ID = "72";
    /**
     * Full forum id that readObject matches exactly to return the publisher running status.
     */
    public static final String GET_PUBLISHER_RUNNING_STATUS = "edge_application:72";
    /**
     * Key under which getPublisherStatus nests the status, giving a body such as
     * {"publication_status":{"value":"..."}}.
     */
    public static final String PUBLICATION_STATUS_FIELD = "publication_status";

    /**
     * One shared instance with an empty result list; every findObject call on every instance
     * returns this same object.
     */
    public static final ResponseWithListOfObject OK_FIND_RESPONSE = new ResponseWithListOfObject(
            ForumStatusEnum.STD_INF_OK.getStatusName(), new JsonArray());

    /**
     * Shared reply that marks get-related as an unsupported service, with empty relation objects.
     */
    public static final ResponseWithListOfRelation UNSUPPORTED_GET_RELATED_RESPONSE = new ResponseWithListOfRelation(
            ForumStatusEnum.STD_ERR_UNSUPPORTED_SERVICE.getStatusName(), new JsonObject(), new JsonObject());

    public static final String RESPONSE_MESSAGE = "Response is -- ";

    private static final Logger LOGGER = LoggerFactory.getLogger(PublisherForumServiceImpl.class);

    /**
     * Logged when StateManager reports an action in progress and the request is refused.
     */
    public static final String PAS_IS_BUSY = "PaS is busy. Could not process the request";

    /**
     * Set in the private constructor to OK_FIND_RESPONSE and returned as is by findObject.
     */
    private final ResponseWithListOfObject findResponse;
    private final ResponseWithListOfRelation getRelatedResponse;

    /**
     * Redis access for settings, credentials and diagnostics; assigned after the delegating
     * constructor call, so it is not final.
     */
    private RedisDatabase redis;
    private PublisherManager publisherManager;
    /**
     * Only used to ask whether a buffer migration is in progress before a manual publication.
     */
    private AbstractTimeSeriesStorage databuffer;

    /**
     * Forum service handling the data publication objects and services.
     *
     * @param redis
     * @param publisherManager
     * @param databuffer
     */
    public PublisherForumServiceImpl(RedisDatabase redis, PublisherManager publisherManager,
            AbstractTimeSeriesStorage databuffer) {
        // The response built here is only checked for null by the private constructor and is not
        // stored; the fields below are assigned after that call returns.
        this(new ResponseWithObject(ForumStatusEnum.STD_INF_OK.getStatusName(),
                new JsonObject().put("_id", "edge_application:root")));
        this.redis = redis;
        this.publisherManager = publisherManager;
        this.databuffer = databuffer;
    }

    /**
     * Sets the two fixed responses; the null check can only fail if another constructor passes
     * null.
     */
    private PublisherForumServiceImpl(ResponseWithObject readResponse) {
        if (readResponse == null) {
            throw new IllegalArgumentException("read, find, get related or write response is null");
        }
        this.getRelatedResponse = UNSUPPORTED_GET_RELATED_RESPONSE;
        this.findResponse = OK_FIND_RESPONSE;
    }

    @Override
    public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> readResult) {
        // The utility answers the handler itself when the permission check fails, so this method
        // just returns.
        if (!ForumServiceUtility.checkReadPermissionAndRespondErrorIfNotPermitted(readRequest, readResult))
            return;

        String forumId = readRequest.getForumId();
        // Forum ids are matched exactly here; anything other than the settings object or the
        // status id is answered with an invalid class status.
        if (IoTModelIds.DATA_PUBLICATION_SETTINGS.getId().equals(forumId)) {
            readDataPublicationSettings(readRequest, readResult);
        } else if (GET_PUBLISHER_RUNNING_STATUS.equals(forumId)) {
            // Deprecated ghost service returning the publisher running status
            LOGGER.debug("This ghost service should be removed");
            getPublisherStatus(readResult);
        } else {
            ForumServiceUtility.respondReadStatus(readResult, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
        }
    }

    /**
     * Read data publication settings
     * 
     * @param readRequest
     * @param readResult
     */
    private void readDataPublicationSettings(ReadRequest readRequest,
            Handler<AsyncResult<ResponseWithObject>> readResult) {
        LOGGER.debug("Reading data publication settings for request ''{0}''", readRequest);
        // Reads the stored settings object, honouring the relation inclusion code of the request;
        // the returned future is what is finally handed to readResult.
        Future<ResponseWithObject> dataPublicationSettingsF = RedisUtil.readObjectId(redis,
                IoTModelIds.DATA_PUBLICATION_SETTINGS.getId(), readRequest.getRelationInclusionCode(), null);
        // With the LES feature on, a mapping step walks the first top-level field to
        // elements.publication_transport.enum and looks for a "None" choice, appending it when
        // absent.
        if (IOTBPropertiesReader.isLESFeatureAvailable()) {
            dataPublicationSettingsF
                    .map((ResponseWithObject result) -> result
                            .getValue()
                            .fieldNames()
                            .stream()
                            .findFirst()
                            .map((String s) -> result.getValue().getJsonObject(s))
                            .map((JsonObject value) -> value.getJsonObject("elements"))
                            .map((JsonObject elements) -> elements.getJsonObject("publication_transport"))
                            .map(
                                    (JsonObject publicationTransportSettings) -> publicationTransportSettings
                                            .getJsonArray("enum")
                                            .contains("None") ? publicationTransportSettings
                                                    .getJsonArray("enum")
                                                    : publicationTransportSettings.getJsonArray("enum").add("None"))
                            .map((JsonArray array) -> {
                                return new ResponseWithObject(result.getStatus(), result.getValue());
                            })
                            .orElseGet(() -> {
                                LOGGER.error(
                                        "An error occurred while adding None to supported transports settings for service request ''{0}'', returning base response",
                                        result);
                                return result;
                            }));
        }

        // onComplete forwards the future's outcome directly, so a Redis failure reaches the caller
        // as a failed AsyncResult rather than a status code.
        dataPublicationSettingsF
                .onSuccess(result -> LOGGER.debug("Response ''{0}'' for publication settings request ''{1}''", result,
                        readRequest))
                .onComplete(readResult);
    }

    /**
     * Compute if the call comes from an internal user
     *
     * @param writeRequest
     * @return
     */
    boolean isCalledByInternalUser(WriteRequest writeRequest) {
        // Exact, case-sensitive match on the request user; a null user yields false.
        return "Internal".equals(writeRequest.getUser());
    }

    @Override
    public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> writeResponse) {
        String forumId = writeRequest.getForumId();
        // Matching is by suffix, so any forum id ending with the activation mode key takes this
        // branch, and it is tested before the settings suffix.
        if (forumId.endsWith(RedisBaseConfigObject.DATA_PUBLISHING_ACTIVATION_MODE)) {
            // During a remote configuration only internal callers may start or stop the publisher;
            // others get the REMOTE_CONF action's error code.
            if (StateManager.getInstance().isRemoteConf() && (!isCalledByInternalUser(writeRequest))) {
                LOGGER.debug(PAS_IS_BUSY);
                ForumServiceUtility.respondUpdateStatus(writeResponse,
                        StateManager.Action.REMOTE_CONF.getErrorCode().getStatusName());
            } else {
                LOGGER.info("Handling start/stop publisher write object request: {0}", writeRequest);
                handleStartStop(writeRequest, writeResponse);
            }
        }

        else if (forumId.endsWith(IoTModelIds.DATA_PUBLICATION_SETTINGS.getId())) {
            // Settings may not be changed while the publisher reports the enabled configuration
            // status, unless the caller is internal.
            if (publisherManager.getConfigStatus() == (PublisherActivationMode.CONFIG_ENABLED_STRING)
                    && (!isCalledByInternalUser(writeRequest))) {
                LOGGER.error("Publisher is enabled or a remote conf is running. Could not process the request");
                ForumServiceUtility.respondUpdateStatus(writeResponse,
                        ForumStatusEnum.APP_ERR_NOT_ALLOWED.getStatusName());
            } else {
                // The reply is sent inside the provisioning chain, not here.
                handleProvisionPublisherSettings(writeRequest, writeResponse);
            }
        } else {
            // Neither suffix matched, so the object class is rejected.
            ForumServiceUtility.respondUpdateStatus(writeResponse,
                    ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
        }

    }

    void handleProvisionPublisherSettings(WriteRequest writeRequest, Handler<AsyncResult<Response>> writeResponse) {
        // May be null when the request has no "elements" object; the getters then throw
        // NullPointerException, which handlePublisherSettings catches and answers as an invalid
        // value.
        JsonObject params = writeRequest.getParams().getJsonObject("elements");
        // Order matters: the previous settings are loaded first so missing fields can fall back to
        // them and the old transport can be compared with the new one.
        getLastPublisherSettings()
                .compose((RedisPublisherSettings lastPublisherSettings) -> handlePublisherSettings(writeResponse, params,
                        lastPublisherSettings))
                .compose((RedisPublisherSettings lastPublisherSettings) -> {
                    LOGGER
                            .debug("Response ''{0}'' for provision publisher settings ({1}) request ''{2}'' ",
                                    lastPublisherSettings, IoTModelIds.DATA_PUBLICATION_SETTINGS.getId(), writeRequest);
                    // Recomputed from the same params as the saved settings; it is null when the
                    // requested transport name is unknown to ConnectivityTarget.
                    ConnectivityTarget currentConnectivity = getPlatform(params, lastPublisherSettings);
                    Optional<ConnectivityTarget> lastConnectivityTarget = lastPublisherSettings.getPlatform();
                    // Example: previous transport HTTPS and requested SFTP, so the HTTPS
                    // credentials are flushed; an unchanged, unknown or previously unset transport
                    // skips the flush.
                    if (currentConnectivity != null && lastConnectivityTarget.isPresent() && !currentConnectivity
                            .equals(lastConnectivityTarget.get())) {
                        LOGGER.info("Flush publication settings for {0}", lastConnectivityTarget.get());
                        return flushLastPublicationSettings(lastConnectivityTarget.get());
                    } else {
                        LOGGER.debug("No changes, {0} publication settings flush not applied",
                                (currentConnectivity == null) ? "Null" : currentConnectivity.value());
                        return Future.succeededFuture();
                    }
                })
                .onSuccess((Void flushed) -> {
                    // Runs only after the save and any flush succeeded; the write reply has
                    // already been sent by handlePublisherSettings.
                    publisherManager.restartPublisher();
                    PublisherStateManager.getInstance().reset();
                    LOGGER.info("Provision publisher settings completed");
                })
                .onFailure(fail -> LOGGER.error("Provision publication settings failed", fail));
    }

    /**
     * Flush publication credentials (clear the user and remove the secret)
     *
     * @param lastConnectivityTarget
     */
    protected Future<Void> flushLastPublicationSettings(ConnectivityTarget lastConnectivityTarget) {
        // Only SFTP and HTTPS targets keep a user and secret, so other targets return a completed
        // future without touching Redis.
        if (ConnectivityTarget.SFTP.equals(lastConnectivityTarget)
                || ConnectivityTarget.HTTPS.equals(lastConnectivityTarget)) {
            // Chooses which stored settings object holds the credentials of the previous
            // transport.
            String settingsId = (ConnectivityTarget.HTTPS.equals(lastConnectivityTarget))
                    ? IoTModelIds.HTTPS_DATA_PUBLICATION_SETTINGS.getId()
                    : IoTModelIds.SFTP_CLIENT_SETTINGS.getId();
            // Reads the object without relations so that only its own fields are rewritten.
            return RedisUtil.readObjectId(redis, settingsId, Relation.NONE_RELATION, null).compose((success) -> {
                // Takes the first nested object of the read value; an empty object is used when
                // there is none, and removeCredentials then writes it unchanged.
                JsonObject confRequestInformation = ForumServiceUtility
                        .findFirstJsonObjectFromJsonObject(success.getValue())
                        .orElse(new JsonObject());
                return removeCredentials(confRequestInformation, settingsId);
            }).onSuccess((Response response) -> {
                Optional<AbstractPasswordManager> passwordManager = getPasswordManager(lastConnectivityTarget);
                passwordManager.ifPresent(AbstractPasswordManager::deleteKeyAndPassword);
                LOGGER.info("Last settings successfully flushed");
            }).onFailure(err -> LOGGER.error("Fail to remove data publication credentials", err))
                    .mapEmpty();
        } else {
            LOGGER.debug("Flush publication settings not applicable");
        }
        // Reached only for targets without credentials.
        return Future.succeededFuture();
    }

    /**
     * Remove publication credentials from settings and synchronize the base
     *
     * @param settings
     * @param settingsId
     * @return
     */
    private Future<Response> removeCredentials(JsonObject settings, String settingsId) {
        // An object without "elements" is written back unchanged.
        if (settings.getJsonObject("elements") != null) {
            if (settings.getJsonObject("elements") == null
                    || settings.getJsonObject("elements").getJsonObject("user") == null) {
                // A failed future here makes the flush fail, so provisioning skips the publisher
                // restart.
                return Future.failedFuture("Credential user not found");
            }
            // The "value" key is kept but set to JSON null, so the user field remains present with
            // no content.
            settings.getJsonObject("elements").getJsonObject("user").put("value",
                    null);
            Optional.ofNullable(settings.getJsonObject("elements"))
                    .ifPresent(e -> e.remove("secret"));
        }
        // The whole object, credentials removed, replaces the stored variants of settingsId.
        return redis.setVariants(settingsId, settings.toString());
    }

    /**
     * Get the password manager of the connectivity target
     *
     * @param connectivityTarget
     * @return
     */
    public Optional<AbstractPasswordManager> getPasswordManager(ConnectivityTarget connectivityTarget) {
        // A new manager instance is created on each call; only HTTPS and SFTP have one.
        if (ConnectivityTarget.HTTPS.equals(connectivityTarget)) {
            return Optional.of(new HttpsPasswordManager());
        } else if (ConnectivityTarget.SFTP.equals(connectivityTarget)) {
            return Optional.of(new SftpPasswordManager());
        } else {
            LOGGER
                    .error(
                            "Password manager does not exist for connectivity target {0}",
                            connectivityTarget);
            return Optional.empty();
        }
    }

    /**
     * Save new publication settings
     * 
     * @param writeResponse
     * @param params
     * @param lastPublisherSettings
     * @return
     */
    private Future<RedisPublisherSettings> handlePublisherSettings(Handler<AsyncResult<Response>> writeResponse,
            JsonObject params, RedisPublisherSettings lastPublisherSettings) {
        try {
            // Each value falls back to the request, then to the previous settings, then to a fixed
            // default.
            PublisherSettings settings = new PublisherSettings();
            settings.setPeriod(getPeriod(params, lastPublisherSettings));
            settings.setPlatform(getPlatform(params, lastPublisherSettings));
            settings.setFormat(getFormat(params, lastPublisherSettings));
            // Past data and start date have no fallback to the previous settings, only to fixed
            // defaults.
            settings.setIncludePastData(getIncludePastData(params));
            settings.setStartPublicationDate(getStartPublicationDate(params));
            // Example: platform CLOUD with format "CSV" is stored as "Cews3"; CSV on SFTP or HTTPS
            // is kept. A null platform from an unknown transport never matches CLOUD.
            if (settings.getPlatform() == ConnectivityTarget.CLOUD && settings.getFormat().equals("CSV")) {
                settings.setFormat("Cews3");
                LOGGER.info("Force configuration to Cews3 on cloud publication");
            }
            // The write reply is sent from this chain, so the caller is answered before any
            // credential flush or publisher restart.
            return publisherManager.updatePublisherParameters(settings)
                    .map(res -> {
                        // Passes on the manager's status and returns the previous settings, not
                        // the new ones, so the next step can compare old and new transports.
                        ForumServiceUtility.respondUpdateStatus(writeResponse, res.getStatusName());
                        return lastPublisherSettings;
                    }).onFailure(res -> {
                        LOGGER.info("Fail to save settings", res);
                        ForumServiceUtility.respondUpdateStatus(writeResponse,
                                ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE.getStatusName());
                    });
        } catch (UnsupportedOperationException | DateTimeParseException | ClassCastException
                | NullPointerException e) {
            LOGGER.error("Failed to provision the publication settings ", e);
            ForumServiceUtility.respondUpdateStatus(writeResponse,
                    ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE.getStatusName());
            return Future.failedFuture(e);
        }
    }

    /**
     * Get publication format (cews3 by default)
     * 
     * @param params
     * @param lastPublisherSettings
     * @return
     */
    private static String getFormat(JsonObject params, RedisPublisherSettings lastPublisherSettings) {
        // Example: {"publication_format":{"value":"CSV"}} yields "CSV"; with the key or its value
        // missing, the previous format is used, else "Cews3".
        return Optional.ofNullable(params.getJsonObject("publication_format"))
                .map(jsonObject -> Optional.ofNullable(jsonObject.getString("value")))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .orElseGet(() -> lastPublisherSettings.getFormat().orElse("Cews3"));
    }

    /**
     * Get platform (cloud by default)
     *
     * @param params
     * @param lastPublisherSettings
     * @return
     */
    private static ConnectivityTarget getPlatform(JsonObject params, RedisPublisherSettings lastPublisherSettings) {
        // A missing publication_transport object or value falls back to the previous platform.
        Optional<String> jsonValue = Optional.ofNullable(params.getJsonObject("publication_transport"))
                .map(json -> json.getString("value"));
        if (jsonValue.isPresent()) {
            // An unrecognised transport name yields null instead of a default.
            return ConnectivityTarget.get(jsonValue.get()).orElse(null);
        } else {
            // Example: no transport in the request and none stored gives CLOUD and logs that
            // default.
            return Optional.ofNullable(lastPublisherSettings.getPlatform())
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .orElseGet(
                            () -> {
                                LOGGER
                                        .info(
                                                "Platform was not provided during configuration, set to cloud by default.");
                                return ConnectivityTarget.CLOUD;
                            });
        }
    }

    /**
     * Get publication period (1h by default)
     *
     * @param params
     * @param lastPublisherSettings
     * @return
     */
    private static String getPeriod(JsonObject params, RedisPublisherSettings lastPublisherSettings) {
        // Request value first, then the stored period, then "1h".
        return Optional.ofNullable(params.getJsonObject("publication_period"))
                .map(jsonObject -> Optional.ofNullable(jsonObject.getString("value")))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .orElseGet(() -> Optional.ofNullable(lastPublisherSettings.getPeriod()).orElse("1h"));
    }

    /**
     * Should publish data before starting activation
     * 
     * @param params
     * @return
     */
    private static Boolean getIncludePastData(JsonObject params) {
        // Defaults to true when the flag or its value is absent.
        return Optional.ofNullable(params.getJsonObject("include_past_data"))
                .map(jsonObject -> Optional.ofNullable(jsonObject.getBoolean("value")))
                .filter(Optional::isPresent)
                .map(Optional::get).orElse(true);
    }

    /**
     * Get start publication date (utc 1970-01-01:00:00:00 by default)
     *
     * @param params
     * @return
     */
    protected static OffsetDateTime getStartPublicationDate(JsonObject params) {
        // The value must be an ISO-8601 date-time with offset; otherwise OffsetDateTime.parse
        // throws DateTimeParseException. A missing value gives the epoch in UTC.
        return Optional.ofNullable(params.getJsonObject("start_publication_date"))
                .map(jsonObject -> Optional.ofNullable(jsonObject.getString("value")))
                .filter(Optional::isPresent)
                .map(Optional::get).map(OffsetDateTime::parse)
                .orElse(OffsetDateTime.ofInstant(Instant.EPOCH, ZoneId.of("UTC")));
    }

    /**
     * Get all variants from BASE
     * @return
     */
    private Future<RedisPublisherSettings> getLastPublisherSettings() {
        // Wraps the raw variants string of the settings key; the typed getters used by the callers
        // read from this "_variants" entry.
        RedisPublisherSettings lastPublisherSettings = new RedisPublisherSettings();
        return redis.getVariants(RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY)
                .map((String result) -> {
                    lastPublisherSettings.setValue("_variants", result);
                    return lastPublisherSettings;
                });
    }

    /**
     * Handle start stop
     * 
     * @param writeRequest
     * @param writeResponse
     */
    private void handleStartStop(WriteRequest writeRequest, Handler<AsyncResult<Response>> writeResponse) {
        JsonObject params = writeRequest.getParams();
        // A missing params object or "value" key falls through to the invalid request reply at the
        // end.
        if (params != null && params.containsKey("value")) {
            String activationMode = params.getString("value");
            // Only the exact strings "Enabled" and "Disabled" are accepted; "enabled", for
            // instance, is rejected as an invalid request.
            if (!"Enabled".equals(activationMode) && !"Disabled".equals(activationMode)) {
                ForumServiceUtility.respondUpdateStatus(writeResponse,
                        ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
                return;
            }
            LOGGER.info("Updating Publisher Activation Mode to {0}", activationMode);
            // A second check that the accepted text maps to a known mode; an empty result is
            // answered as an invalid value.
            Optional<PublisherActivationMode> publisherActivationMode = PublisherActivationMode.get(activationMode);

            if (!publisherActivationMode.isPresent()) {
                LOGGER.error("Publisher activation mode value is not correct !");
                ForumServiceUtility.respondUpdateStatus(writeResponse,
                        ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE.getStatusName());
                return;
            }
            // Replies OK only after the manager finishes the change; a failure is logged with its
            // message and answered as an internal error.
            publisherManager.updatePublisherActivationMode(publisherActivationMode.get(), null)
                    .onSuccess(success -> ForumServiceUtility.respondUpdateStatus(writeResponse,
                            ForumStatusEnum.STD_INF_OK.getStatusName()))
                    .onFailure(failure -> {
                        LOGGER.error("Fail to {0} publisher : {1}", activationMode, failure.getMessage(), failure);
                        ForumServiceUtility.respondUpdateStatus(writeResponse,
                                ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
                    });
            // Prevents the trailing invalid request reply from also being sent.
            return;
        }

        ForumServiceUtility.respondUpdateStatus(writeResponse,
                ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
    }

    @Override
    public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> findResponse) {
        // The request content is ignored; every find gets the same empty success list.
        LOGGER.trace(RESPONSE_MESSAGE + this.findResponse.toJson().encodePrettily());
        findResponse.handle(Future.succeededFuture(this.findResponse));
    }

    @Override
    public void getRelatedObjects(GetRelatedRequest getRelatedRequest,
            Handler<AsyncResult<ResponseWithListOfRelation>> getRelatedResponse) {
        // Logs the request and always answers with the fixed unsupported-service reply.
        LOGGER.debug("Get related service invokes with " + getRelatedRequest.toJson().encodePrettily());
        LOGGER.trace(RESPONSE_MESSAGE + this.getRelatedResponse.toJson().encodePrettily());
        getRelatedResponse.handle(Future.succeededFuture(this.getRelatedResponse));
    }

    /**
     * Get the publisher running status
     *
     * @param readResult
     */
    private void getPublisherStatus(Handler<AsyncResult<ResponseWithObject>> readResult) {
        try {
            // Any exception while computing or converting the status is answered as an internal
            // error instead of propagating.
            String publisherRunningStatus = publisherManager.calculatePublisherStatus().toString();
            JsonObject json = new JsonObject().put(PUBLICATION_STATUS_FIELD,
                    new JsonObject().put("value", publisherRunningStatus));
            ForumServiceUtility.respondReadObject(readResult, ForumStatusEnum.STD_INF_OK.getStatusName(), json);
        } catch (Exception e) {
            ForumServiceUtility.respondReadStatus(readResult, ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
        }
    }

    /**
     * Manual push request : call the PublisherManager in order to manual publish
     *
     * @param serviceResponse
     */
    private void manualPublish(Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        // The handler is passed to the migration check; when it reports a migration, this method
        // only logs and stops.
        if (AbstractTimeSeriesStorage.isMigrationInProgress(databuffer, serviceResponse)) {
            LOGGER.error("Migration in progress. Publishing data is not available");
            return;
        }
        // don't publish while another action is busy
        StateManager.Action action = null;
        // The first busy action's own error code becomes the reply, telling the caller what is
        // blocking the publication.
        if ((action = StateManager.getInstance().getFirstBusyAction()) != null) {
            LOGGER.debug(PAS_IS_BUSY);
            ForumServiceUtility.respondServiceStatus(serviceResponse, action.getErrorCode().getStatusName());
            return;
        }

        // A success reply carries the manager's status with no return values.
        publisherManager.manualPublish()
                .onSuccess(res -> serviceResponse
                        .handle(Future.succeededFuture(new ResponseWithServiceReturn(res.getStatusName(), null, null))))
                .onFailure(failure -> {
                    LOGGER.error("Manual publication failed", failure);
                    ForumServiceUtility.respondServiceStatus(serviceResponse,
                            ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
                });
    }

    @Override
    public void invokeService(ServiceRequest serviceRequest,
            Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        // The utility answers the handler itself when invocation is not permitted.
        if (!ForumServiceUtility.checkInvokePermissionAndRespondErrorIfNotPermitted(serviceRequest, serviceResponse))
            return;

        String forumId = serviceRequest.getForumId();
        // Service ids are compared exactly here, unlike the suffix matching used by writeObject.
        if (forumId.equals(IoTModelIds.DATA_PUBLICATION_MANUAL_PUBLICATION_SERVICE.getId())) {
            LOGGER.info("Invoking manual publication service for service request ''{0}''", serviceRequest);
            manualPublish(serviceResponse);

        } else if (forumId.equals(IoTModelIds.DATA_PUBLICATION_COUNTER_RESET_SERVICE.getId())) {
            resetDiagnostics(serviceResponse);
        } else {
            ForumServiceUtility.respondServiceStatus(serviceResponse,
                    ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
        }
    }

    /**
     * Reset publication fail counter diagnostic
     *
     * @param serviceResponse
     */
    private void resetDiagnostics(Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        // The manager's counter is reset before the stored diagnostic is read, so it is reset even
        // when the Redis object is missing.
        publisherManager.resetPublicationFailureCount();
        // The diagnostic object is kept as a JSON string in the "_variants" hash field.
        redis.hget(IoTModelIds.DATA_PUBLICATION_DIAGNOSTIC_INFORMATION.getId(), "_variants", (resultString) -> {
            if (resultString != null) {
                try {
                    JsonObject result = new JsonObject(resultString);
                    // Sets elements.publication_failure_counter.value to 0; if any level is
                    // missing, the resulting exception is answered as an internal error.
                    result
                            .getJsonObject("elements")
                            .getJsonObject("publication_failure_counter")
                            .put("value", 0);
                    // The hset result maps true to OK and false to an internal error.
                    redis.hset(IoTModelIds.DATA_PUBLICATION_DIAGNOSTIC_INFORMATION.getId(), "_variants",
                            result.toString(),
                            setReturn -> ForumServiceUtility.respondServiceStatus(serviceResponse,
                                    setReturn
                                            ? ForumStatusEnum.STD_INF_OK.getStatusName() : ForumStatusEnum.STD_ERR_INTERNAL_ERROR
                                                    .getStatusName()));
                } catch (Exception e) {
                    // Also covers a stored string that is not valid JSON.
                    ForumServiceUtility.respondServiceStatus(serviceResponse,
                            ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
                }
            } else {
                // No stored diagnostic object exists for this id.
                ForumServiceUtility.respondServiceStatus(serviceResponse,
                        ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName());
            }
        });
    }

    /**
     * The service holds nothing that needs releasing here.
     */
    @Override
    public void close() {
        // Nothing to do
    }
}
