/*
 * Publishes messages to an HTTPS endpoint as multipart POST uploads, and treats the server's
 * status code as the confirmation instead of waiting for a separate acknowledgement. Connection
 * settings are loaded from Redis at construction and are replaced by setUpConnection, which builds
 * a client, uploads a timestamped test file and then marks the health state ok. Each send puts the
 * message in unconfirmedMessages and arms a timer that re-sends it unless it has completed. It
 * also builds a new client, which sendDataBlocking uses on a worker thread and then closes. A 200
 * response confirms and removes the message, while any other status or an exception cancels it and
 * records a failed last publication.
 */
package com.se.iotbridge.transport.https;

import static io.vertx.core.Future.failedFuture;
import static io.vertx.core.Future.succeededFuture;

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
import com.se.iotbridge.transport.handler.CommandHandler;
import com.se.iotbridge.transport.handler.ConfirmationHandler;
import com.se.iotbridge.utilities.DateConversionUtility;
import com.se.iotbridge.utilities.StringUtils;

import forum.model.data_publication.DiagnosticInformationLastPublicationStatus;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.BasicHttpClientConnectionManager;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.StatusLine;

public class HttpsMessageTransport implements MessageTransport {
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpsMessageTransport.class);

    /**
     * Prefix of the test upload name; sendTestFile appends a formatted timestamp to it.
     */
    private static final String TEST_CONNECTION_FILE_ROOT_NAME = "test_connection_";
    private static final String DEFAULT_SCHEME = "https";
    private static final String PREFIX_URL = "https://";
    public static final String HTTPS_DATA_PUBLICATION_SETTINGS = IoTModelIds.HTTPS_DATA_PUBLICATION_SETTINGS.getId();

    /**
     * https connection settings
     */
    private static final int HTTPS_MESSAGE_TIMEOUT_MILLISECOND = 3000;
    /**
     * Applied only when initHttpClient builds a client for the connection test.
     */
    private static final int HTTPS_CONNECTION_TIMEOUT_MILLISECOND = 5000;
    private static final int HTTPS_SOCKET_TIMEOUT_MILLISECOND = 10000;
    /**
     * Header name and scheme for the Basic credentials that prepareRequest sets on every request,
     * alongside the client's credentials provider.
     */
    private static final String HTTPS_HEADER_BASIC_CONNECT_KEY = "Authorization";
    private static final String HTTPS_HEADER_BASIC_CONNECT_KEY_PREFIX = "Basic ";

/**
 * Only reported through getDefaultTimeoutPeriod; nothing in this class reads it.
 */
private static final int DEFAULT_TIMEOUT_PERIOD = 25000;
/**
 * Only reported through getMaxAttempts; scheduleTimeout does not check it.
 */
private static final int MAX_ATTEMPTS = 3;

/**
 * Assigned asynchronously by the constructor's Redis lookup and overwritten by each
 * setUpConnection call; every client build and request reads whatever value is current.
 */
private TransportConnectionSettings httpsConnectionSettings;
private final HttpsPasswordManager passwordManager;
private final HealthState healthState;
/**
 * Keyed by message id and synchronized because entries are added and removed by event-loop timers
 * and also by confirmMessage and cancelMessage on the worker thread.
 */
protected final Map<String, Message> unconfirmedMessages = Collections.synchronizedMap(new HashMap<>());
private final Vertx vertx;

public HttpsMessageTransport(RedisDatabase redis, HealthState healthState, ForumObjectReader forumObjectReader, Vertx vertx, HttpsPasswordManager passwordManager) {
    this.vertx = vertx;
    this.healthState = healthState;
    this.passwordManager = passwordManager;

    // The constructor returns before this lookup completes; if it fails, only an error is logged
    // and the settings are left unassigned.
    redis.getVariants(HTTPS_DATA_PUBLICATION_SETTINGS)
            .compose(functionSettings -> {
                /** Retrieve latest settings from Redis DB */
                this.httpsConnectionSettings = new TransportConnectionSettings(functionSettings, forumObjectReader);

                return succeededFuture();
            })
            .onFailure(failure -> {
                LOGGER.error("Fail to setup message transport : {0}", failure, failure.getMessage());
            });
}

@Override
public Future<ResponseWithServiceReturn> setUpConnection(boolean acceptUnknownHost,
                                                         String fingerprint,
                                                         TransportConnectionSettings httpsConnectionSettings) {
    // Stored before initHttpClient runs, because initHttpClient, getPassword and prepareRequest
    // all read the field.
    this.httpsConnectionSettings = httpsConnectionSettings;
    /** Send test file */
    return initHttpClient(true)
            .compose(httpClient -> {
                if (httpClient != null) {
                    return sendTestFile(httpClient);
                } else {
                    return failedFuture("Fail to init connection");
                }
            })
            .compose(success -> checkHealthState())
            .recover(failure -> {
                // Failures at any step (missing password, proxy lookup, test upload, health
                // update) become an authentication-failed status response and are not propagated
                // as a failure.
                LOGGER.error("Fail to setup https connection : {0}", failure, failure.getMessage());
                return ForumServiceUtility.respondServiceStatus(ForumStatusEnum.APP_ERR_AUTHENTICATION_HTTPS_FAILED.getStatusName());
            });
}

@Override
public Future<Void> sendMessage(final Message message) {
    if (message == null) {
        return failedFuture("Message cannot be null");
    }
    String id = message.getId();

    // A timer re-send passes the same Message again, so the existing entry is kept and only a
    // debug line is logged.
    if (!unconfirmedMessages.containsKey(message.getId())) {
        unconfirmedMessages.put(id, message);
    } else {
        LOGGER.debug("Message with id ''{0}'' already scheduled to be sent.", id);
    }

    // Every call, re-sends included, arms a new timer and records its id on the message through
    // addRetry.
    long timerId = scheduleTimeout(message);
    message.addRetry(timerId);
    // Builds a fresh client on every send, using the default connect timeout because
    // isTestConnection is false.
    initHttpClient(false)
            .compose(httpClient -> {
                if (httpClient != null) {
                    return sendData(message, httpClient);
                } else {
                    return failedFuture("Fail to establish connection to send data");
                }
            })
            .onFailure(throwable -> {
                // Covers both a failed client build and a failed upload.
                LOGGER.error("Fail to send data", throwable);
                cancelMessage(message);
            });

    // The caller gets the message's confirmation future rather than this attempt's future, so the
    // upload above runs detached.
    return message.getConfirmationFuture();
}

private Future<Void> configureProxy(HttpClientBuilder httpClientBuilder) {
    // The proxy lookup is asynchronous; an empty Optional leaves the builder without a proxy.
    return httpsConnectionSettings.getProxyHostPortPair()
            .compose(proxyHostPortPair -> {
                proxyHostPortPair.ifPresent(stringIntegerEntry -> {
                    LOGGER.debug("Https proxy configured on {0}:{1}", stringIntegerEntry.getKey(), stringIntegerEntry.getValue());
                    HttpHost proxy = new HttpHost(stringIntegerEntry.getKey(), stringIntegerEntry.getValue());
                    httpClientBuilder.setProxy(proxy);
                });
                return succeededFuture();
            });
}

private Future<ResponseWithServiceReturn> checkHealthState() {
    // setOk is called only when the state is not already ok, and STD_INF_OK is answered in either
    // case.
    return (!healthState.isOk() ? healthState.setOk() : succeededFuture())
            .compose(success -> {
                LOGGER.info("Successfully test connection with https");
                return ForumServiceUtility.respondServiceStatus(ForumStatusEnum.STD_INF_OK.getStatusName());
            });
}

/**
 * Registers a one-off message with a random UUID, a timestamped name and a 3000 ms timeout, arms
 * its timer, then uploads it through the caller's client.
 */
private Future<Void> sendTestFile(CloseableHttpClient httpClient) {
    String id = UUID.randomUUID().toString();
    String filename = TEST_CONNECTION_FILE_ROOT_NAME + DateConversionUtility.getFormattedTimestamp();
    Message message = new Message(id, null, filename, filename, HTTPS_MESSAGE_TIMEOUT_MILLISECOND, 0);

    if (!unconfirmedMessages.containsKey(message.getId())) {
        unconfirmedMessages.put(id, message);
    } else {
        LOGGER.debug("Message with id ''{0}'' already scheduled to be sent.", id);
    }

    long timerId = scheduleTimeout(message);
    message.addRetry(timerId);
    message.getConfirmationFuture();

    return sendData(message, httpClient);
}

private Future<CloseableHttpClient> initHttpClient(boolean isTestConnection) {
    Optional<String> password = getPassword();
    // A missing password fails the future before anything is built; this covers authentication
    // methods other than PASSWORD as well as a user with no stored password.
    if (!password.isPresent()) {
        return failedFuture("No password for https");
    }
    final BasicCredentialsProvider provider = new BasicCredentialsProvider();
    // Credentials are scoped to the https scheme, host and port from the current settings.
    AuthScope authScope = new AuthScope(new HttpHost(DEFAULT_SCHEME, httpsConnectionSettings.getHost(), httpsConnectionSettings.getPort()));
    provider.setCredentials(authScope, new UsernamePasswordCredentials(httpsConnectionSettings.getUser(), password.get().toCharArray()));

    HttpClientBuilder httpClientBuilder = HttpClientBuilder
            .create()
            .setDefaultCredentialsProvider(provider);

    ConnectionConfig.Builder connConfig = ConnectionConfig.custom();
    connConfig.setSocketTimeout(HTTPS_SOCKET_TIMEOUT_MILLISECOND, TimeUnit.MILLISECONDS);
    // The socket timeout of 10000 ms applies to every send; the explicit connect timeout of
    // 5000 ms applies only to the connection test, normal sends use the default.
    if (isTestConnection) {
        connConfig
                .setConnectTimeout(HTTPS_CONNECTION_TIMEOUT_MILLISECOND, TimeUnit.MILLISECONDS)
                .setSocketTimeout(HTTPS_SOCKET_TIMEOUT_MILLISECOND, TimeUnit.MILLISECONDS);
    }

    // The basic manager holds a single connection, and sendDataBlocking closes the client after
    // one request, so each client serves exactly one upload.
    final BasicHttpClientConnectionManager cm = new BasicHttpClientConnectionManager();
    cm.setConnectionConfig(connConfig.build());

    httpClientBuilder.setConnectionManager(cm);
    //removing default user agent
    httpClientBuilder.setUserAgent("");
    // The client is built only after the proxy lookup completes, so any proxy is already set on
    // the builder.
    return configureProxy(httpClientBuilder).compose(res -> succeededFuture(httpClientBuilder.build()));
}

private Optional<String> getPassword() {
    // Only password authentication yields a password; any other method returns empty.
    if (AuthenticationMethod.PASSWORD == httpsConnectionSettings.getAuthenticationMethod()) {

        return passwordManager.retrieveDecodedPassword(httpsConnectionSettings.getUser());
    } else {
        LOGGER.debug("Fail to retrieve https password");
        return Optional.empty();
    }
}

protected Future<Void> sendData(final Message message, CloseableHttpClient httpClient) {
    if (httpClient == null) {
        return failedFuture("Fail to publish data with https : https client not connected");
    }
    // The HttpClient call blocks, so it runs on a Vert.x worker thread instead of the event loop.
    return vertx.executeBlocking(promise -> sendDataBlocking(message, httpClient, promise));
}

/**
 * The promise is only ever tried, so the first outcome wins. For example, a 500 response cancels
 * the message and tryFail sets "Server request failed", and the later tryComplete then has no
 * effect.
 */
private void sendDataBlocking(Message message, CloseableHttpClient httpClient, Promise<Void> promise) {
    try {
        HttpPost httpPost = prepareRequest(message.getPayload(), prepareFileNameBeforeSending(message.getFilename()));
       // removing httpclient user agent header
        httpPost.removeHeaders(HttpHeaders.USER_AGENT);

        // The handler consumes the entity so the connection can be released; the returned response
        // is read only for its status code.
        ClassicHttpResponse result = httpClient.execute(httpPost, response -> {
            LOGGER.debug("{0} -> {1}", httpPost, new StatusLine(response));
            EntityUtils.consume(response.getEntity());
            return response;
        });
        // Only an exact 200 confirms; other success codes such as 201 or 204 cancel the message.
        if (HttpStatus.SC_OK == result.getCode()) {
            LOGGER.debug("Https response status : {0}", new StatusLine(result));
            confirmMessage(message.getId());
        } else {
            LOGGER.error("Https response status : {0}", new StatusLine(result));
            cancelMessage(message);
            promise.tryFail("Server request failed");
        }

        promise.tryComplete();
    } catch (Exception e) {
        LOGGER.error("Failed https publication request :  {0} ", e, e.getMessage());
        cancelMessage(message);
        promise.tryFail(e);
    } finally {
        // The client is closed whatever the outcome, because each send builds its own.
        try {
            httpClient.close();
        } catch (IOException e) {
            LOGGER.debug("Fail to close https client : {0}", e, e.getMessage());
        }
    }
}

private HttpPost prepareRequest(String payload, String filename) throws URISyntaxException {
    HttpPost request = new HttpPost(String.format("%s%s:%d", PREFIX_URL, httpsConnectionSettings.getHost(), httpsConnectionSettings.getPort()));
    request.setScheme(DEFAULT_SCHEME);
    request.setPath(httpsConnectionSettings.getPath());

    request.setHeader(HTTPS_HEADER_BASIC_CONNECT_KEY, HTTPS_HEADER_BASIC_CONNECT_KEY_PREFIX +
            Base64.getEncoder()
                    .encodeToString(String.format("%s:%s", httpsConnectionSettings.getUser(), getPassword().orElse(""))
                            .getBytes(StandardCharsets.UTF_8)));
    // The payload is sent as UTF-8 bytes in one multipart part, named by the settings' field name
    // and carrying the prepared filename.
    HttpEntity reqEntity = MultipartEntityBuilder.create()
            .addBinaryBody(httpsConnectionSettings.getFieldName(), payload.getBytes(StandardCharsets.UTF_8),
                    ContentType.MULTIPART_FORM_DATA, filename)
            .build();


    request.setEntity(reqEntity);
    return request;
}

/**
 * Ends the message, drops it from the table and records FAILURE as the last publication status.
 */
private void cancelMessage(Message message) {
    message.cancel(vertx);
    unconfirmedMessages.remove(message.getId());
    PublisherStateManager.getInstance().setLastPublicationStatus(DiagnosticInformationLastPublicationStatus.Value.FAILURE.value());
}

protected long scheduleTimeout(final Message message) {
    // When the message's timeout elapses, a completed message is dropped from the table; otherwise
    // sendMessage re-sends it and arms the next timer.
    return vertx.setTimer(message.getTimeout(), timerId -> {
        message.triggerTimeout(timerId);
        if (message.sendCompleted()) {
            LOGGER.debug("Message with id ''{0}'' already completed, removing from https messages table", message.getId());
            unconfirmedMessages.remove(message.getId());
        } else {
            LOGGER.debug("Message with id ''{0}'' not yet completed. Re-sending. (retry {1}/{2})", message.getId(), message.getRetry(), message.getMaxRetries());

            sendMessage(message);
        }
    });
}

void confirmMessage(String id) {
    // Removing the entry first means a second confirmation for the same id finds nothing and is
    // only logged; SUCCESS is recorded in both cases.
    Message message = unconfirmedMessages.remove(id);
    if (message != null && !message.sendCompleted()) {
        LOGGER.debug("Https server ACK for message id ''{0}'' received. ACK: 1/1", id);
        message.complete(vertx);
    } else {
        LOGGER.debug("Https server ACK for message id ''{0}'' already received and handled. ACK: 2/1", id);
    }

    PublisherStateManager.getInstance().setLastPublicationStatus(DiagnosticInformationLastPublicationStatus.Value.SUCCESS.value());
}

private static String prepareFileNameBeforeSending(String filename) {
    String filenameToSend = filename;
    // A null or empty name is replaced by the current formatted timestamp before UTF-8
    // preparation.
    if (filenameToSend == null || filenameToSend.isEmpty()) {
        filenameToSend = DateConversionUtility.getFormattedTimestamp();
    }
    return StringUtils.prepareFilenameUTF8(filenameToSend);
}

@Override
public Future<Void> uploadFile(String payload) {
    LOGGER.trace("The method 'uploadFile(String payload)' is not supported by this Transport mode.");
    // Returns null rather than a future, so callers must not compose on the result.
    return null;
}

@Override
public void registerConfirmationHandler(ConfirmationHandler handler) {
    LOGGER.trace("The method 'registerConfirmationHandler(ConfirmationHandler handler)' is not supported by this Transport mode.");
}

@Override
public void registerCommandHandler(CommandHandler handler) {
    LOGGER.trace("The method 'registerCommandHandler(CommandHandler handler)' is not supported by this Transport mode.");
}

@Override
public void closeConnections() {
    LOGGER.trace("The method 'closeConnections()' is not supported by this Transport mode.");
}

@Override
public boolean isActive() {
    //always true, messages are confirmed by the server response to the request
    return true;
}

@Override
public int getDefaultTimeoutPeriod() {
    return DEFAULT_TIMEOUT_PERIOD;
}

@Override
public int getMaxAttempts() {
    return MAX_ATTEMPTS;
}
}
