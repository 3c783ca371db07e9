/*
 * Publishes messages as files on an SFTP server through JSch and treats a successful upload as the
 * message acknowledgement. The constructor loads connection settings from Redis asynchronously,
 * and setUpConnection replaces them. setUpConnection can first record the server host key once a
 * caller-supplied fingerprint matches. It then opens a session and an sftp channel, uploads a test
 * file and marks the health state ok. sendMessage tracks each message in unconfirmedMessages, arms
 * a Vert.x timer that resends until the message completes, and connects on demand. sendData
 * uploads the file, closes the connection and confirms the message. Connection failures are sorted
 * into unknown-host, changed-host-key or authentication responses by matching JSch exception
 * messages.
 */
package com.se.iotbridge.transport.sftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.mqtt.healthstate.HealthState;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.configuration.AuthenticationMethod;
import com.se.iotbridge.forum.configuration.TransportConnectionSettings;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.publisher.PublisherStateManager;
import com.se.iotbridge.transport.Message;
import com.se.iotbridge.transport.MessageTransport;
import com.se.iotbridge.transport.PasswordManager;
import com.se.iotbridge.transport.handler.CommandHandler;
import com.se.iotbridge.transport.handler.ConfirmationHandler;
import com.se.iotbridge.utilities.DateConversionUtility;
import com.se.iotbridge.utilities.FileSystemUtils;
import com.se.iotbridge.utilities.StringUtils;

import forum.model.data_publication.DiagnosticInformationLastPublicationStatus;

import io.netty.util.internal.StringUtil;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Manages the SFTP connection. Handles the transfer and acknowledgment of messages.
 */
public class SftpMessageTransport implements MessageTransport {
    private static final Logger LOGGER = LoggerFactory.getLogger(SftpMessageTransport.class);

    /**
     * One known-hosts file is shared by every JSch instance built here; saveHostKey adds to it,
     * and cleanKnownHostFile and deleteKnownHostFile empty it.
     */
    public static final String KNOWN_HOSTS_PATH = FileSystemUtils.getCachePath(false) + "known_hosts";

    private static final String SFTP_TAG = "sftp";

    /**
     * Substring searched for in JSch exception messages to spot a server key that differs from the
     * stored one.
     */
    private static final String HOST_KEY_EXCEPTION_CHANGED = "HostKey has been changed";

    /**
     * Substring searched for in JSch exception messages to spot a server whose key is not yet
     * stored; those messages are expected to end with the server fingerprint.
     */
    private static final String UNKNOWN_HOST_EXCEPTION = "UnknownHostKey";

    private static final String ERROR_DETAILS_TAG = "error_details";

    private static final String TEST_CONNECTION_FILE_ROOT_NAME = "test_connection_";

    /**
     * Used as the session connect timeout, the channel connect timeout, the server-alive interval
     * and the timeout of the test-file message.
     */
    private static final int SFTP_CONNECTION_TIMEOUT_MILLISECOND = 30000;

    private static final int DEFAULT_TIMEOUT_PERIOD = 25000;

    private final PasswordManager passwordManager;

    private final HealthState healthState;

    /**
     * Pending messages keyed by id; an entry is removed on confirmation, on cancellation, or when
     * its timer fires after the message has completed.
     */
    protected final Map<String, Message> unconfirmedMessages = new HashMap<>();

    private final Vertx vertx;

    private static final int MAX_ATTEMPTS = 3;

    /**
     * Latest channel opened by connectToChannel; closeConnections closes it without clearing the
     * field, so callers check isConnected as well as null.
     */
    private ChannelSftp channelSftp;

    /**
     * Null until the Redis callback in the constructor or setUpConnection assigns it;
     * getJschSession and sendData read it without a null check.
     */
    private TransportConnectionSettings sftpConnectionSettings;

    public SftpMessageTransport(final RedisDatabase redis, final HealthState healthState, final ForumObjectReader forumObjectReader, final Vertx vertx) {
        this.vertx = vertx;
        this.passwordManager = new SftpPasswordManager();
        this.healthState = healthState;

        // The constructor returns before this chain finishes; if the Redis read fails, the error
        // is only logged and the settings stay null.
        redis.getVariants(IoTModelIds.SFTP_CLIENT_SETTINGS.getId())
                .compose(functionSettings -> {
                    sftpConnectionSettings = new TransportConnectionSettings(functionSettings, forumObjectReader);
                    return Future.succeededFuture();
                })
                .onFailure(failure -> LOGGER.error("Fail to setup message transport : {0}", failure, failure.getMessage()));
    }

    /**
     * When a channel is already connected, only a test upload and health check run, and the
     * settings argument is ignored; otherwise the known-hosts file is ensured, the settings are
     * stored and a full connection is built.
     */
    @Override
    public Future<ResponseWithServiceReturn> setUpConnection(final boolean acceptUnknownHost, final String fingerprint, final TransportConnectionSettings sftpConnectionSettings) {
        // if already connected to SFTP server, test again ...
        if (channelSftp != null && channelSftp.isConnected()) {
            LOGGER.info("Already connected to sftp server");
            // A failed retest becomes a service response built with no fingerprint, and the
            // connection is closed once that response future completes.
            return sendTestFile()
                    .compose(success -> checkHealthState())
                    .recover(failure -> manageSpecificException(failure, null).onComplete(t-> closeConnections()));
        }

        try {
            // JSch loads this file in getJschSession, so it is created empty first when missing.
            initKnownHostFile();
        } catch (IOException e) {
            LOGGER.error("Fail to create known_host file : {0}", e, e.getMessage());
            return ForumServiceUtility.respondServiceStatus(ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
        }
        this.sftpConnectionSettings = sftpConnectionSettings;
        return initSftpConnection(acceptUnknownHost, fingerprint);
    }

    /**
     * Returns true when the file was created and false when it already existed; throws IOException
     * if the file cannot be created, for example when its directory is missing.
     */
    boolean initKnownHostFile() throws IOException {
        final File knownHostFile = new File(KNOWN_HOSTS_PATH);
        return knownHostFile.createNewFile();
    }

    /**
     * Leaves an empty known-hosts file in place, discarding every stored host key; failures are
     * only logged.
     */
    public void deleteKnownHostFile() {
        final File knownHostFile = new File(KNOWN_HOSTS_PATH);
        try {
            if (knownHostFile.exists()) {
                Files.delete(knownHostFile.toPath());
            }
            initKnownHostFile();
        } catch (IOException e) {
            LOGGER.error("Fail to delete or create known_host file : {0}", e, e.getMessage());
        }
    }

    /**
     * The channel flag must be true before the test file is sent; a failure at any step closes the
     * connection and is turned into a response that carries the caller's fingerprint.
     */
    private Future<ResponseWithServiceReturn> initSftpConnection(final boolean acceptUnknownHost, final String fingerprint) {
        return initConnection(acceptUnknownHost, fingerprint)
                .compose(success -> Boolean.TRUE.equals(success) ? sendTestFile() : Future.failedFuture("Fail to establish connection"))
                .compose(success -> checkHealthState())
                .recover(failure -> {
                    closeConnections();
                    return manageSpecificException(failure, fingerprint);
                });
    }

    private Future<ResponseWithServiceReturn> checkHealthState() {
        // setOk is called only when the state is not already ok; either way the result is an
        // STD_INF_OK response.
        return (!healthState.isOk() ? healthState.setOk() : Future.succeededFuture())
                .compose(success -> {
                    LOGGER.info("Successfully test connection to sftp server");
                    return ForumServiceUtility.respondServiceStatus(ForumStatusEnum.STD_INF_OK.getStatusName());
                });
    }


    /**
     * Builds two sessions. The first goes only to storeServerFingerprint, which may connect it to
     * read or check the server key. The second is built after any key has been saved and is the
     * one connected to the channel.
     */
    private Future<Boolean> initConnection(final boolean acceptUnknownHost, final String fingerprint) {
        return getJschSession(sftpConnectionSettings)
                .compose(this::setAuthenticationMethod)
                .compose(session -> storeServerFingerprint(acceptUnknownHost, fingerprint, session))
                .compose(success -> getJschSession(sftpConnectionSettings))
                .compose(this::setAuthenticationMethod)
                .compose(this::connectToChannel);
    }

    private Future<Boolean> storeServerFingerprint(final boolean acceptUnknownHost, final String fingerprint, final Session session) {
        // When acceptUnknownHost is false nothing is stored here, and JSch checks the server key
        // against the known-hosts file during connectToChannel.
        if (acceptUnknownHost) {
            if (!isHostKeyNeedToBeSaved(session, fingerprint)) {
                return Future.failedFuture("Fail to determinate host key to save");
            }
            if (!saveHostKey(session)) {
                return Future.failedFuture("Fail to save credentials");
            }
        }
        return Future.succeededFuture(Boolean.TRUE);
    }

    /**
     * Key authentication needs nothing here, because getJschSession already added the identity
     * file.
     */
    private Future<Session> setAuthenticationMethod(final Session session) {
        if (session == null) {
            return Future.failedFuture("Fail to re-create SFTP connection : session is null");
        }
        if (!setPassword(sftpConnectionSettings, session)) {
            return Future.failedFuture("Fail to set authentication method");
        }
        return Future.succeededFuture(session);
    }

    private Future<Boolean> connectToChannel(final Session jschSession) {
        try {
            // Each JSch wait here is bounded by the same 30000 ms value.
            jschSession.setServerAliveInterval(SFTP_CONNECTION_TIMEOUT_MILLISECOND);
            jschSession.connect(SFTP_CONNECTION_TIMEOUT_MILLISECOND);
            final Channel channel = jschSession.openChannel(SFTP_TAG);
            channel.connect(SFTP_CONNECTION_TIMEOUT_MILLISECOND);
            this.channelSftp = (ChannelSftp) channel;
            // The result is the channel's isConnected flag; a JSchException, or a channel that is
            // not a ChannelSftp, fails the future and sets the last publication status to FAILURE.
            return Future.succeededFuture(this.channelSftp.isConnected());
        } catch (JSchException | ClassCastException e) {
            PublisherStateManager.getInstance().setLastPublicationStatus(DiagnosticInformationLastPublicationStatus.Value.FAILURE.value());
            LOGGER.error("Fail to connect to sftp session : {0}", e.getMessage(), e);
            return Future.failedFuture("Fail to connect to sftp session : " + e.getMessage());
        }
    }

    /**
     * Depends on the session having received the server key during the earlier connect attempt;
     * the key string is Base64-decoded into raw bytes and added to the repository loaded from
     * KNOWN_HOSTS_PATH.
     */
    boolean saveHostKey(final Session jschSession) {
        try {
            jschSession.getHostKeyRepository().add(
                    new HostKey(jschSession.getHost(),
                            Base64.getDecoder().decode(jschSession.getHostKey().getKey().getBytes(StandardCharsets.UTF_8))), null);
            return true;
        } catch (JSchException e) {
            LOGGER.error("fail to save credentials : {0}", e, e.getMessage());
            return false;
        }
    }

    /**
     * Sorts a failure by its message. An unknown host returns the server fingerprint from the
     * message end, so the caller can confirm it and retry with acceptUnknownHost. A changed key
     * clears the stored keys and echoes the caller's fingerprint, or "" when that is null or
     * empty. Anything else reports an SFTP authentication failure.
     */
    private Future<ResponseWithServiceReturn> manageSpecificException(final Throwable e, final String fingerprint) {
        if (e.getMessage().contains(UNKNOWN_HOST_EXCEPTION)) {
            LOGGER.info("Unknown host key");
            final JsonObject returnParameters = new JsonObject();
            final String returnedFingerprint = getFingerprint(e.getMessage());
            returnParameters.put(ERROR_DETAILS_TAG, returnedFingerprint);
            return ForumServiceUtility.respondServiceObject(ForumStatusEnum.STD_ERR_UNKNOWN_HOST_KEY.getStatusName(), returnParameters);
        }
        if (e.getMessage().contains(HOST_KEY_EXCEPTION_CHANGED)) {
            // remove the Host Key from know_host file and inform user
            cleanKnownHostFile();
            final JsonObject returnParameters = new JsonObject();
            final String importedFingerprint = StringUtil.isNullOrEmpty(fingerprint) ? "" : fingerprint;
            returnParameters.put(ERROR_DETAILS_TAG, importedFingerprint);
            LOGGER.info("HostKey removed from the known host : {0}", e, e.getMessage());
            return ForumServiceUtility.respondServiceObject(ForumStatusEnum.STD_ERR_HOST_KEY_CHANGED.getStatusName(), returnParameters);
        }
        LOGGER.error("Fail to start sftp connection : {0}", e, e.getMessage());
        return ForumServiceUtility.respondServiceStatus(ForumStatusEnum.APP_ERR_AUTHENTICATION_SFTP_FAILED.getStatusName());
    }

    /**
     * A new JSch per call rereads the known-hosts file, so keys saved since the last call are
     * used; the identity file is added only for KEY authentication, and an HTTP proxy is set only
     * when the settings supply a host and port pair.
     */
    Future<Session> getJschSession(final TransportConnectionSettings sftpConnectionSettings) {
        final JSch jsch = new JSch();
        final Session session;
        try {
            if (sftpConnectionSettings.getAuthenticationMethod() == AuthenticationMethod.KEY) {
                jsch.addIdentity(SftpPasswordManager.KEY_FILE_PATH);
            }
            jsch.setKnownHosts(KNOWN_HOSTS_PATH);
            session = jsch.getSession(sftpConnectionSettings.getUser(), sftpConnectionSettings.getHost(), sftpConnectionSettings.getPort());
        } catch (final JSchException e) {
            LOGGER.debug("Fail to create sftp session : {0}", e, e.getMessage());
            return Future.failedFuture("Fail to create sftp session : {0}" + e.getMessage());
        }
        return sftpConnectionSettings.getProxyHostPortPair()
                .compose(proxyHostPortPair -> {
                    proxyHostPortPair.ifPresent(stringIntegerEntry -> session.setProxy(new ProxyHTTP(stringIntegerEntry.getKey(), stringIntegerEntry.getValue())));
                    return Future.succeededFuture(session);
                });
    }


    // removes every host key from the known_hosts file, deletes the file if that fails
    void cleanKnownHostFile() {
        try {
            // The fresh JSch loads the current file, so the removals below go through the
            // repository bound to KNOWN_HOSTS_PATH.
            final JSch jSch = new JSch();
            jSch.setKnownHosts(KNOWN_HOSTS_PATH);
            // A missing repository or an empty file gives an empty array, so the loop does
            // nothing.
            final HostKey[] hostKeys = Optional.ofNullable(jSch.getHostKeyRepository()).map(HostKeyRepository::getHostKey).orElse(new HostKey[]{});
            for (final HostKey hostKey : hostKeys) {
                jSch.getHostKeyRepository().remove(hostKey.getHost(), hostKey.getType());
            }
        } catch (final JSchException e) {
            LOGGER.error("Fail to remove host key from known host : {0}, force remove file", e, e.getMessage());
            deleteKnownHostFile();
        }
    }

    /**
     * Returns false only in PASSWORD mode when no stored password exists for the user; any other
     * method returns true without changing the session.
     */
    boolean setPassword(final TransportConnectionSettings sftpConnectionSettings, final Session jschSession) {
        if (AuthenticationMethod.PASSWORD == sftpConnectionSettings.getAuthenticationMethod()) {
            final Optional<String> pwd = getPassword(sftpConnectionSettings.getUser());
            if (pwd.isPresent()) {
                jschSession.setPassword(pwd.get());
            } else {
                LOGGER.error("Fail to retrieve credentials");
                return false;
            }
        } else {
            LOGGER.debug("Key authentication mode");
        }
        return true;
    }

    /**
     * Connects without a timeout. A successful connect means the key is already known and returns
     * true, so saveHostKey still runs. A JSchException returns true only for an unknown host whose
     * fingerprint equals the one the caller gave.
     */
    private static boolean isHostKeyNeedToBeSaved(final Session jschSession, final String fingerprint) {
        try {
            jschSession.connect();
            if (!jschSession.isConnected()) {
                return false;
            }
            LOGGER.info("Host already stored in known_host file");
            return true;
        } catch (final JSchException e) {
            return isFingerprintMatch(fingerprint, e);
        }
    }

    private static boolean isFingerprintMatch(final String fingerprint, final JSchException e) {
        if (e.getMessage().contains(UNKNOWN_HOST_EXCEPTION)) {
            // extract fingerprint from error message
            final String serverFingerprint = getFingerprint(e.getMessage());
            if (serverFingerprint.equals(fingerprint)) {
                return true;
            }
            LOGGER.info("Given fingerprint does not match with the server");
        } else {
            LOGGER.error("Fail to connect to the server : {0}", e, e.getMessage());
        }
        return false;
    }

    /**
     * Takes the last 47 characters of the message; a message shorter than that throws
     * StringIndexOutOfBoundsException.
     */
    private static String getFingerprint(final String message) {
        return message.substring(message.length() - 47);
    }

    /**
     * Rejects null; a known id keeps its first entry in the table. Every call, including resends
     * from the timer, arms a new timer recorded with addRetry. The returned confirmation future is
     * completed by confirmMessage or cancelled by cancelMessage.
     */
    @Override
    public Future<Void> sendMessage(final Message message) {
        if (message == null) {
            return Future.failedFuture("Message cannot be null");
        }
        LOGGER.debug("Publication sendMessage on thread: {0}", Thread.currentThread().getName());
        final String id = message.getId();
        if (!unconfirmedMessages.containsKey(message.getId())) {
            unconfirmedMessages.put(id, message);
        } else {
            LOGGER.debug("Message with id ''{0}'' already scheduled to be sent.", id);
        }
        final long timerId = scheduleTimeout(message);
        message.addRetry(timerId);
        LOGGER.debug("Sending message with id ''{0}'': {1}", id, message.getPayload());

        if (channelSftp == null || !channelSftp.isConnected()) {
            // Reconnects without accepting unknown hosts; a failed future is not handled here, so
            // the message stays pending until its timer fires and resends it.
            initConnection(false, null)
                    .onSuccess(success -> {
                        if (Boolean.TRUE.equals(success)) {
                            LOGGER.debug("Connection established to SFTP server, sending message with id ''{0}''  ACK: 1/2", id);
                            sendData(message);
                        } else {
                            LOGGER.info("Fail to establish connection to send data");
                            cancelMessage(message);
                        }
                    });
        } else {
            sendData(message);
        }

        return message.getConfirmationFuture();
    }

    /**
     * Cancels the message, drops it from the table and sets the last publication status to
     * FAILURE.
     */
    private void cancelMessage(final Message message) {
        message.cancel(vertx);
        unconfirmedMessages.remove(message.getId());
        PublisherStateManager.getInstance().setLastPublicationStatus(DiagnosticInformationLastPublicationStatus.Value.FAILURE.value());
    }

    protected long scheduleTimeout(final Message message) {
        // When the timer fires, a completed message is dropped from the table; an incomplete one
        // goes back through sendMessage, which arms the next timer.
        return vertx.setTimer(message.getTimeout(), timerId -> {
            message.triggerTimeout(timerId);
            if (message.sendCompleted()) {
                LOGGER.debug("Message with id ''{0}'' already completed, removing from cloud messages table", message.getId());
                unconfirmedMessages.remove(message.getId());
            } else {
                LOGGER.debug("Message with id ''{0}'' not yet completed. Re-sending. (retry {1}/{2})", message.getId(), message.getRetry(), message.getMaxRetries());
                sendMessage(message);
            }
        });
    }

    /**
     * remove returns null for an id already handled, so a duplicate confirmation never completes
     * the message twice; the last publication status is set to SUCCESS in every case.
     */
    void confirmMessage(final String id) {
        final Message message = unconfirmedMessages.remove(id);
        if (message == null || message.sendCompleted()) {
            LOGGER.debug("Cloud ACK for message id ''{0}'' already received and handled. ACK: 3/2", id);
        } else {
            LOGGER.debug("Cloud ACK for message id ''{0}'' received. ACK: 2/2", id);
            message.complete(vertx);
        }
        PublisherStateManager.getInstance().setLastPublicationStatus(DiagnosticInformationLastPublicationStatus.Value.SUCCESS.value());
    }

    private Future<Void> sendTestFile() {
        // Uses a random id and a timestamped name starting with test_connection_, so each test
        // file is new and goes through the same sendData path as real messages.
        final String id = UUID.randomUUID().toString();
        final String filename = TEST_CONNECTION_FILE_ROOT_NAME + DateConversionUtility.getFormattedTimestamp();
        final Message message = new Message(id, null, filename, filename, SFTP_CONNECTION_TIMEOUT_MILLISECOND, 0);
        if (!unconfirmedMessages.containsKey(message.getId())) {
            unconfirmedMessages.put(id, message);
        } else {
            LOGGER.debug("Message with id ''{0}'' already scheduled to be sent.", id);
        }
        final long timerId = scheduleTimeout(message);
        message.addRetry(timerId);
        sendData(message);
        return message.getConfirmationFuture();
    }

    @Override
    public Future<Void> uploadFile(final String payload) {
        // Not supported by this transport; every call throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void sendData(final Message message) {
        // A null or empty filename becomes a timestamp before normalisation; the file is written
        // under the settings path, e.g. path "/in" and name "a.json" give "/in/a.json" on a
        // Unix-style file system.
        String filename = message.getFilename();
        final String payload = message.getPayload();
        final InputStream stream = new ByteArrayInputStream(payload.getBytes(StandardCharsets.UTF_8));
        if (filename == null || filename.isEmpty()) {
            filename = DateConversionUtility.getFormattedTimestamp();
        }
        filename = StringUtils.prepareFilenameUTF8(filename);
        try {
            // A channel that was never opened cancels the message at once, with no retry through
            // the timer.
            if (channelSftp == null) {
                cancelMessage(message);
                LOGGER.info("Fail to publish data on sftp server : sftp channel not connected");
                return;
            }
            final String destination = Paths.get(sftpConnectionSettings.getPath(), filename).toString();
            channelSftp.put(stream, destination);
        } catch (SftpException | InvalidPathException e) {
            // A failed put or a bad path closes the connection and cancels the message.
            closeConnections();
            LOGGER.debug("Fail to publish data on sftp server : {0}", e, e.getMessage());
            cancelMessage(message);
            LOGGER.info("Fail to publish data on sftp server : {0}", e.getMessage());
            return;
        }
        // The connection is closed after every upload, so the next sendMessage finds it
        // disconnected and reconnects before sending.
        closeConnections();
        confirmMessage(message.getId());
    }

    @Override
    public void registerConfirmationHandler(final ConfirmationHandler handler) {
        // Not needed in SFTP
    }

    @Override
    public void registerCommandHandler(final CommandHandler handler) {
        // Not needed in SFTP
    }

    /**
     * Exits the channel and then disconnects its session; the channelSftp field keeps pointing to
     * the closed channel.
     */
    @Override
    public void closeConnections() {
        try {
            if (channelSftp == null) {
                return;
            }
            final Session jschSession = channelSftp.getSession();
            channelSftp.exit();
            if (jschSession == null) {
                return;
            }
            jschSession.disconnect();
        } catch (final JSchException e) {
            LOGGER.error("Fail to disconnect from sftp server : {0}", e, e.getMessage());
        }
    }

    private Optional<String> getPassword(final String user) {
        return passwordManager.retrieveDecodedPassword(user);
    }

    @Override
    public boolean isActive() {
        // Always reports the transport as active, whatever the connection state.
        return true;
    }

    @Override
    public int getDefaultTimeoutPeriod() {
        return DEFAULT_TIMEOUT_PERIOD;
    }

    /**
     * Only reported to callers; the resend logic in this class does not read it.
     */
    @Override
    public int getMaxAttempts() {
        return MAX_ATTEMPTS;
    }
}
