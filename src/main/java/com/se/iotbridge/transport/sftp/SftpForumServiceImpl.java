/*
 * Answers forum requests for two ids, the SFTP settings object and the connection-test service;
 * every other id gets STD_ERR_INVALID_CLASS. Reads come from Redis with a blank secret added,
 * while writes check the secret, update the shared connectionSettings, store the credential
 * through the password manager, strip the secret, then save the rest to Redis and record an audit
 * entry. The connection test switches publication to SFTP and connects with connectionSettings,
 * which the constructor loads asynchronously and writes update in place.
 */
package com.se.iotbridge.transport.sftp;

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

/**
 * Forum service of the SFTP client: reads and writes its connection settings (the secret is kept
 * in the password manager, never in Redis) and tests the connection to the server.
 */
public class SftpForumServiceImpl implements ForumService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SftpForumServiceImpl.class);
    /**
     * Forum ids this service answers; each request is dispatched by comparing its forum id with
     * one of these two.
     */
    public static final String SFTP_CLIENT_SETTINGS = IoTModelIds.SFTP_CLIENT_SETTINGS.getId();
    public static final String SFTP_CLIENT_CONNECTION_SERVICE = IoTModelIds.SFTP_CLIENT_CONNECTION_SERVICE.getId();
    /**
     * Service parameters of the connection test: whether to trust the server's host key, and the
     * fingerprint the user confirmed (as returned in error_details of Std/Err/UnknownHostKey).
     */
    private static final String ACCEPT_UNKNOWN_HOST_TAG = "accept_unknown_host";
    private static final String FINGERPRINT_TAG = "fingerprint";

    private final RedisDatabase redis;
    private final Transport transport;
    private final PasswordManager passwordManager;
    private final SystemDAuditLogWriter auditLogger;

    /**
     * Filled by the constructor's Redis read and updated in place by writeSftpSettings; it stays
     * null until that read succeeds, and writeSftpSettings answers an internal error while it is
     * null.
     */
    private TransportConnectionSettings connectionSettings;

    public SftpForumServiceImpl(final RedisDatabase redis,
                                final Transport transport,
                                final SftpPasswordManager passwordManager,
                                final SystemDAuditLogWriter auditLogger) {
        this.redis = redis;
        this.transport = transport;
        this.passwordManager = passwordManager;
        this.auditLogger = auditLogger;

        // The read is not awaited, so the constructor returns at once and requests handled before
        // it completes see null settings; a failure is only logged.
        redis.getVariants(SFTP_CLIENT_SETTINGS)
                .onSuccess(success -> connectionSettings = new TransportConnectionSettings(success, transport.getForumObjectReader()))
                .onFailure(failure -> LOGGER.error("Fail to parse sftp connection settings", failure));
    }

    @Override
    public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> readResponse) {
        // When the permission check fails this method returns without sending any further
        // response.
        if (!ForumServiceUtility.checkReadPermissionAndRespondErrorIfNotPermitted(readRequest, readResponse)) {
            return;
        }

        final String forumId = readRequest.getForumId();
        LOGGER.debug("readObject: sftp_settings - {0}", forumId);

        if (forumId.equals(SFTP_CLIENT_SETTINGS)) {
            // Read the settings with the secret value blanked
            readSftpSettings()
                    .onSuccess(settings -> ForumServiceUtility.respondReadObject(readResponse, ForumStatusEnum.STD_INF_OK.getStatusName(), settings))
                    .onFailure(failure -> {
                        LOGGER.error("Fail to read sftp configurations settings : {0}", failure.getMessage(), failure);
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
        // Only the settings object is writable; any other id is answered with
        // STD_ERR_INVALID_CLASS without touching Redis or the password manager.
        if (writeRequest.getForumId().equals(SFTP_CLIENT_SETTINGS)) {
            writeSftpSettings(writeRequest, writeResponse);
        } else {
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
        }
    }

    @Override
    public void invokeService(ServiceRequest serviceRequest, Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        if (serviceRequest.getForumId().equals(SFTP_CLIENT_CONNECTION_SERVICE)) {
            // Success passes the transport's service return straight to the handler; only failures
            // are translated below.
            testSftpConnection(serviceRequest)
                    .onSuccess(suc -> serviceResponse.handle(Future.succeededFuture(suc)))
                    .onFailure(failure -> {
                        if (ForumStatusEnum.isErrorCode(failure.getMessage())) {
                            // The failure message is already a status code
                            ForumServiceUtility.respondServiceStatus(serviceResponse, failure.getMessage());
                        } else {
                            // Any other failure message, such as an exception text, is logged and
                            // mapped to a generic internal error.
                            LOGGER.error("Fail to test SFTP connection : {0}", failure.getMessage());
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
     * Switches the publication transport to SFTP and connects with the current settings. An
     * unknown host key is answered with its fingerprint; the test is then repeated with that
     * fingerprint and acceptance to store the key.
     */
    private Future<ResponseWithServiceReturn> testSftpConnection(ServiceRequest serviceRequest) {
        try {
            final JsonObject parameters = serviceRequest.getParams();

            // Rejected before the transport is switched, so a request without parameters leaves
            // the current publication target unchanged.
            if (parameters == null || parameters.isEmpty()) {
                LOGGER.error("Invalid request parameters");
                return ForumServiceUtility.respondServiceStatus(ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            }

            // The target is switched before connecting, and nothing here switches it back if the
            // test fails.
            transport.setMessageTransportPublication(ConnectivityTarget.SFTP);
            // accept_unknown_host defaults to false and fingerprint is null when absent, as on a
            // first attempt; the shared connectionSettings instance is passed as it currently
            // stands.
            return transport.getMessageTransportPublication()
                    .setUpConnection(parameters.getBoolean(ACCEPT_UNKNOWN_HOST_TAG, false),
                            parameters.getString(FINGERPRINT_TAG), connectionSettings);

        } catch (final Exception e) {
            // Only exceptions thrown synchronously land here, and they are reported as an SFTP
            // authentication failure rather than an internal error; asynchronous failures arrive
            // through the returned future.
            LOGGER.error("Test sftp connection Exception {0}", e.getMessage(), e);
            return ForumServiceUtility.respondServiceStatus(ForumStatusEnum.APP_ERR_AUTHENTICATION_SFTP_FAILED.getStatusName());
        }
    }

    /**
     * Redis holds no secret, because writes strip it, so this adds an empty one for the reader:
     * the first field's elements object gains "secret": {"value": ""}, and since put changes that
     * nested object, the returned settings carry it.
     */
    private Future<JsonObject> readSftpSettings() {
        return RedisUtil.readObjectId(redis, SFTP_CLIENT_SETTINGS, Relation.NONE_RELATION, null)
                .compose(success -> {
                    JsonObject settings = success.getValue();
                    // An object with no fields, or whose first field has no elements object, gives
                    // a failed future, which readObject answers as an internal error.
                    return settings.fieldNames().stream().findFirst()
                            .map(s -> Optional.ofNullable(settings.getJsonObject(s))
                                    .map(settingsJsonObject -> settingsJsonObject.getJsonObject("elements"))
                                    .map(elementsJsonObject -> elementsJsonObject.put("secret", new JsonObject().put("value", "")))
                                    .map((putValue) -> Future.succeededFuture(settings))
                                    .orElse(Future.failedFuture("Fail to parse sftp configurations settings"))
                            )
                            .orElseGet(() -> Future.failedFuture("Fail to parse sftp configurations settings, no field name"));
                });
    }

    private void writeSftpSettings(final WriteRequest writeRequest,
                                   final Handler<AsyncResult<Response>> writeResponse) {
        final JsonObject parameters = writeRequest.getParams();
        // The secret is read from elements.secret.value; a missing level at any depth gives an
        // empty Optional and an invalid-request answer.
        final Optional<String> secret = Optional.ofNullable(parameters.getJsonObject("elements"))
                .map(elements -> elements.getJsonObject("secret"))
                .map(value -> value.getString("value"));

        if (!secret.isPresent()) {
            LOGGER.error("Request parameters missing");
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            return;
        }

        // A false result means the secret is treated as empty and rejected before any settings or
        // credentials change.
        if (!passwordManager.validPasswordEmpty(secret.get())) {
            LOGGER.error("Secret is empty");
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.APP_ERR_PASSWORD_EMPTY.getStatusName());
            return;
        }

        // The connection settings are written before the credential is saved, so the
        // authentication method of this request is known.
        // DO NOT remove secret field before saving the credential.
        if (connectionSettings == null || !connectionSettings.writeConnectionSettings(parameters)) {
            LOGGER.error("Fail to write sftp connection settings");
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
            return;
        }

        // A failure here leaves connectionSettings updated in memory while Redis keeps the earlier
        // stored settings, since setVariants is not reached.
        if (!saveAuthenticationMethodSecret(connectionSettings.getAuthenticationMethod(), connectionSettings.getUser(), secret.get(), writeResponse)) {
            LOGGER.error("Fail to save credentials");
            // Response is already done in the saveAuthenticationMethodSecret() method.
            return;
        }

        // Remove secrets from settings before clear text saving
        final Optional<Object> removedElement = Optional.ofNullable(parameters.getJsonObject("elements"))
                .map(element -> element.remove("secret"));

        // The secret check above required elements.secret to exist, so on the normal path the
        // removal returns it and this branch is skipped.
        if (!removedElement.isPresent()) {
            LOGGER.error("Fail to remove element from sftp connection settings");
            return;
        }

        // Stores the request parameters, now without the secret, as the settings variant; the
        // audit record and the OK answer follow only a successful write.
        redis.setVariants(SFTP_CLIENT_SETTINGS, parameters.toString())
                .onSuccess(success -> {
                    auditLogger.sendAudit(
                            "ID_DATA_PUBLICATION_SERVER_SETTINGS_CHANGE",
                            "sftp",
                            ConnectivityTarget.SFTP.value(),
                            "change");

                    ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_INF_OK.getStatusName());
                })
                .onFailure(failure -> {
                    LOGGER.error("Failed to save settings : {0}", failure.getMessage(), failure);
                    ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
                });
    }

    /**
     * A password (Base64) is stored with the user name; a private key is stored as given in the
     * key file loaded by the SFTP transport.
     */
    private boolean saveAuthenticationMethodSecret(final AuthenticationMethod authenticationMethod,
                                                   final String user,
                                                   final String secret,
                                                   final Handler<AsyncResult<Response>> writeResponse) {
        // KEY secrets are checked with validKeyLength and every other method with
        // validPasswordMaxLength; a failed check answers APP_ERR_PASSWORD_TOO_LONG before any
        // credential is touched.
        final boolean validLength = authenticationMethod == AuthenticationMethod.KEY
                ? passwordManager.validKeyLength(secret) : passwordManager.validPasswordMaxLength(secret);
        if (!validLength) {
            LOGGER.error("Secret is too long");
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.APP_ERR_PASSWORD_TOO_LONG.getStatusName());
            return false;
        }

        // Delete the password and private key if present
        if (!passwordManager.deleteKeyAndPassword()) {
            LOGGER.error("Fail to flush credentials");
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
            return false;
        }

        final boolean saved;
        // A password is saved together with the user name, while a key is saved alone.
        if (authenticationMethod == AuthenticationMethod.PASSWORD) {
            saved = passwordManager.savePassword(user, secret);
        } else if (authenticationMethod == AuthenticationMethod.KEY) {
            saved = passwordManager.saveKey(secret);
        } else {
            LOGGER.error("Authentication method not supported");
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            return false;
        }
        // Every false return of this method has already answered the request, which is why
        // writeSftpSettings only returns in that case.
        if (!saved) {
            LOGGER.error("Fail to save sftp server authentication {0}", authenticationMethod);
            ForumServiceUtility.respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
        }
        return saved;
    }
}
