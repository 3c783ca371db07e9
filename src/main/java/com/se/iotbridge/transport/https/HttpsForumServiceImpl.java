/*
 * Serves forum read, write and service requests for the HTTPS data-publication settings object and
 * its connection-test service, routing each one by forum id and answering other ids with an
 * invalid-class status. Settings are loaded from Redis once, asynchronously, at construction into
 * a cached TransportConnectionSettings that both writes and connection tests use. Reads return the
 * stored settings with the secret blanked. Writes validate the secret, update the cached settings,
 * move the credential into the password manager, then store the settings without the secret in
 * Redis and record an audit entry.
 */
package com.se.iotbridge.transport.https;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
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
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.systemd.journal.jni.SystemDAuditLogWriter;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisUtil;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.configuration.AuthenticationMethod;
import com.se.iotbridge.forum.configuration.TransportConnectionSettings;
import com.se.iotbridge.transport.ConnectivityTarget;
import com.se.iotbridge.transport.PasswordManager;
import com.se.iotbridge.transport.Transport;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;

import java.util.Optional;

public class HttpsForumServiceImpl implements ForumService {
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpsForumServiceImpl.class);
    /**
     * Forum ids that route requests: the settings object for reads and writes, and the connection
     * service for invokeService.
     */
    public static final String HTTPS_DATA_PUBLICATION_SETTINGS = IoTModelIds.HTTPS_DATA_PUBLICATION_SETTINGS.getId();
    public static final String HTTPS_DATA_PUBLICATION_CONNECTION_SERVICE = IoTModelIds.HTTPS_DATA_PUBLICATION_CONNECTION_SERVICE.getId();

    private final RedisDatabase redis;
    private final Transport transport;
    private final PasswordManager passwordManager;
    private final SystemDAuditLogWriter auditLogger;

    /**
     * Stays null until the Redis read started in the constructor succeeds, and stays null if that
     * read fails. While it is null, writes answer with an internal error and a connection test
     * passes null on to setUpConnection.
     */
    private TransportConnectionSettings connectionSettings;

    public HttpsForumServiceImpl(final RedisDatabase redis,
                                 final Transport transport,
                                 final HttpsPasswordManager passwordManager,
                                 final SystemDAuditLogWriter auditLogger) {
        this.redis = redis;
        this.transport = transport;
        this.passwordManager = passwordManager;
        this.auditLogger = auditLogger;

        // Not awaited, so a request arriving before this completes still sees connectionSettings
        // as null.
        redis.getVariants(HTTPS_DATA_PUBLICATION_SETTINGS)
                .onSuccess(success -> connectionSettings = new TransportConnectionSettings(success, transport.getForumObjectReader()))
                .onFailure(failure -> LOGGER.error("Fail to parse https connection settings", failure));
    }

    @Override
    public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> readResponse) {
        // The utility sends the error reply itself when permission is missing, so this method only
        // returns.
        if (!ForumServiceUtility.checkReadPermissionAndRespondErrorIfNotPermitted(readRequest, readResponse)) {
            return;
        }

        final String forumId = readRequest.getForumId();
        LOGGER.debug("readObject: https_settings - {0}", forumId);

        // Only the settings id is readable; the connection service id and any other id get an
        // invalid-class status.
        if (forumId.equals(HTTPS_DATA_PUBLICATION_SETTINGS)) {
            // Read the settings with the secret value blanked
            readHttpsSettings()
                    .onSuccess(settings -> ForumServiceUtility.respondReadObject(readResponse, ForumStatusEnum.STD_INF_OK.getStatusName(), settings))
                    .onFailure(failure -> {
                        LOGGER.error("Fail to read https configurations settings : {0}", failure.getMessage(), failure);
                        ForumServiceUtility.respondReadStatus(readResponse, ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
                    });
        } else {
            ForumServiceUtility.respondReadStatus(readResponse, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
        }
    }

    @Override
    public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler) {
        // Not supported
    }

    @Override
    public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> writeResponse) {
        final String forumId = writeRequest.getForumId();

        if(forumId.equals(HTTPS_DATA_PUBLICATION_SETTINGS)) {
            //Write the settings
            writeHttpsSettings(writeRequest, writeResponse);
        } else {
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
        }
    }

    @Override
    public void invokeService(ServiceRequest serviceRequest, Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        final String forumId = serviceRequest.getForumId();

        // Only the connection-test service id is handled; the settings id and all others get an
        // invalid-class status.
        if(forumId.equals(HTTPS_DATA_PUBLICATION_CONNECTION_SERVICE)) {
            //test connection settings
            testHttpsConnection(serviceRequest)
                    .onSuccess(suc->serviceResponse.handle(Future.succeededFuture(suc)))
                    .onFailure(failure-> {
                        // A failure whose message is already an error status name is passed
                        // straight to the caller, so specific codes survive. Any other failure is
                        // logged and mapped to an internal error.
                        if (ForumStatusEnum.isErrorCode(failure.getMessage())) {
                            // The failure message is already a status code
                            ForumServiceUtility.respondServiceStatus(serviceResponse,
                                    failure.getMessage());
                        } else {
                            LOGGER.error("Fail to test HTTPS connection : {0}", failure.getMessage());
                            ForumServiceUtility.respondServiceStatus(serviceResponse,
                                    ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
                        }
                    });
        } else {
            ForumServiceUtility.respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
        }
    }

    @Override
    public void close() {
        // Nothing to close
    }

    /**
     * Sets up an HTTPS publication connection with the current connection settings.
     */
    private Future<ResponseWithServiceReturn> testHttpsConnection(ServiceRequest serviceRequest) {
        try {
            final JsonObject parameters = serviceRequest.getParams();

            // Parameters are checked only for presence; their content is not read, because the
            // connection uses the cached settings.
            if (parameters == null || parameters.isEmpty()) {
                LOGGER.error("Invalid request parameters");
                return ForumServiceUtility.respondServiceStatus(ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            }

            // The publication target is switched to HTTPS before the publication object is fetched
            // and asked to set up a connection with the cached settings. The resulting future
            // becomes the service reply.
            transport.setMessageTransportPublication(ConnectivityTarget.HTTPS);
            return transport.getMessageTransportPublication()
                    .setUpConnection(false, null, connectionSettings);

        } catch (final Exception e) {
            // Only exceptions thrown synchronously while starting the test land here, and they are
            // reported as an HTTPS authentication failure status. Asynchronous failures travel
            // through the returned future instead.
            LOGGER.error("Test https connection Exception {0}", e.getMessage(), e);
            return ForumServiceUtility.respondServiceStatus(ForumStatusEnum.APP_ERR_AUTHENTICATION_HTTPS_FAILED.getStatusName());
        }
    }

    /**
     * Only the first top-level field is examined. Its "elements" object gets "secret" replaced by
     * {"value": ""}, so {"s": {"elements": {"secret": {"value": "p"}}}} comes back with an empty
     * secret value. The put changes the nested object in place, so returning the outer settings
     * carries the change. If there is no top-level field, if the first field is not an object, or
     * if it has no elements, the future fails.
     */
    private Future<JsonObject> readHttpsSettings() {
        return RedisUtil.readObjectId(redis, HTTPS_DATA_PUBLICATION_SETTINGS, Relation.NONE_RELATION, null)
                .compose(success -> {
                    JsonObject settings = success.getValue();
                    return settings.fieldNames().stream().findFirst()
                            .map(s -> Optional.ofNullable(settings.getJsonObject(s))
                                    .map(settingsJsonObject -> settingsJsonObject.getJsonObject("elements"))
                                    .map(elementsJsonObject -> elementsJsonObject.put("secret", new JsonObject().put("value", "")))
                                    .map((putValue) -> Future.succeededFuture(settings))
                                    .orElse(Future.failedFuture("Fail to parse https configurations settings"))
                            )
                            .orElseGet(() -> Future.failedFuture("Fail to parse https configurations settings, no field name"));
                });
    }

    /**
     * Order matters: validate the secret, update the cached settings while the secret is still in
     * the parameters, store the credential, strip the secret, then persist. Each failing check up
     * to the credential save sends its own status reply before returning.
     */
    private void writeHttpsSettings(final WriteRequest writeRequest,
                                    final Handler<AsyncResult<Response>> writeResponse) {
        final JsonObject parameters = writeRequest.getParams();
        // A missing elements object, a missing secret object or a null value all leave the
        // Optional empty. An empty string is present here and is left to the next check.
        final Optional<String> secret = Optional.ofNullable(parameters.getJsonObject("elements"))
                .map(elements -> elements.getJsonObject("secret"))
                .map(value -> value.getString("value"));

        if (!secret.isPresent()) {
            LOGGER.error("Request parameters missing");
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            return;
        }

        // Check password
        if (!passwordManager.validPasswordEmpty(secret.get())) {
            LOGGER.error("Secret is empty");
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.APP_ERR_PASSWORD_EMPTY.getStatusName());
            return;
        }

        if (!passwordManager.validPasswordMaxLength(secret.get())){
            LOGGER.error("Secret is too long");
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.APP_ERR_PASSWORD_TOO_LONG.getStatusName());
            return;
        }

        // The connection settings are written before the credential is saved.
        // DO NOT remove secret field before saving the credential.
        if (connectionSettings == null || !connectionSettings.writeConnectionSettings(parameters)) {
            LOGGER.error("Fail to write https connection settings");
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
            return;
        }

        // Transfer password into secured store
        if (!saveAuthenticationMethodSecret(connectionSettings.getAuthenticationMethod(), connectionSettings.getUser(), secret.get(), writeResponse)) {
            LOGGER.error("Fail to save credentials");
            // Response is already done in the saveAuthenticationMethodSecret() method.
            return;
        }

        // Remove secrets from settings before clear text saving
        final Optional<Object> removedElement = Optional.ofNullable(parameters.getJsonObject("elements"))
                .map(element -> element.remove("secret"));

        if (!removedElement.isPresent()) {
            LOGGER.error("Fail to remove element from https connection settings");
            return;
        }

        // Stores the whole request parameters, now without the secret, as a JSON string. The audit
        // entry and the OK reply follow only a successful store.
        redis.setVariants(HTTPS_DATA_PUBLICATION_SETTINGS, parameters.toString())
                .onSuccess(success -> {
                    // Log the update of the configuration
                    auditLogger.sendAudit(
                            "ID_DATA_PUBLICATION_SERVER_SETTINGS_CHANGE",
                            "https",
                            ConnectivityTarget.HTTPS.value(),
                            "change");

                    ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_INF_OK.getStatusName());
                })
                .onFailure(failure -> {
                    LOGGER.error("Failed to save settings : {0}", failure.getMessage(), failure);
                    ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
                });
    }

    /**
     * Clears any stored key and password first, then saves the new credential only for the
     * password method. Because the deletion comes first, a request with any other method still
     * leaves the old credentials deleted when the invalid-request reply goes out. It returns true
     * only after a successful password save.
     */
    private boolean saveAuthenticationMethodSecret(final AuthenticationMethod authenticationMethod,
                                                   final String user,
                                                   final String secret,
                                                   final Handler<AsyncResult<Response>> writeResponse) {
        //Delete the password and private key if present
        if (!passwordManager.deleteKeyAndPassword()) {
            LOGGER.error("Fail to flush credentials");
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
            return false;
        }

        //1) Save authentication credentials
        if (authenticationMethod == AuthenticationMethod.PASSWORD) {
            if (!passwordManager.savePassword(user, secret)) {
                LOGGER.error("Fail to save https server authentication password");
                ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
                return false;
            }

            return true;
        } else {
            LOGGER.error("Authentication method not supported");
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            return false;
        }
    }
}
