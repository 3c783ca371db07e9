/*
 * Sends messages and file uploads to a cloud agent over the DBus system bus and tracks each until
 * the cloud confirms it. A send stores the message in unconfirmedMessages, starts a Vert.x timer
 * and calls the agent asynchronously; the call's callback is the first acknowledgement, and a
 * MessageConfirmed signal routed back through CloudConnectivityCommandHandler and
 * CloudConfirmationHandler to confirmMessage is the second, which completes or cancels the
 * message. A timer firing before completion re-sends. Agent activity and connectivity flags follow
 * two event-bus addresses.
 */
package com.se.iotbridge.transport.cloud;

import com.se.agent.cloud.Messaging;
import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.iotbridge.forum.configuration.TransportConnectionSettings;
import com.se.iotbridge.transport.Message;
import com.se.iotbridge.transport.MessageTransport;
import com.se.iotbridge.transport.Transport;
import com.se.iotbridge.transport.handler.CommandHandler;
import com.se.iotbridge.transport.handler.ConfirmationHandler;
import com.se.iotbridge.SharedConstants;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.MessageConsumer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.freedesktop.dbus.connections.impl.DBusConnection;
import org.freedesktop.dbus.exceptions.DBusException;
import org.freedesktop.dbus.interfaces.DBusSigHandler;

public class CloudConnectivityTransport implements MessageTransport {

    private static final Logger LOGGER = LoggerFactory.getLogger(CloudConnectivityTransport.class);
    private static final String DBUS_IOT_HUB_AGENT_NAME = "com.se.agent.cloud";
    private static final String DBUS_IOT_HUB_AGENT_OBJECT_PATH = "/com/se/agent/cloud/Messaging";
    // Cloud agent timeout period is 5 minutes
    private static final int DEFAULT_TIMEOUT_PERIOD = 300000;
    private static final int MAX_ATTEMPTS = 0;
    // Timeout of the file upload messages
    protected static final int UPLOAD_FILE_DELAY_MILLISECONDS = 10_000;
    private final Vertx vertx;
    private CloudConfirmationHandler cloudConfirmationHandler;
    /**
     * Remote proxy for the agent; stays null when the public constructor fails to reach the system
     * bus.
     */
    private Messaging iotHubAgent;
    protected DBusConnection systemBusConnection;
    protected CloudConnectivityCommandHandler commandHandler;
    /**
     * Both flags start false and change only on event-bus notifications, so sendMessage fails with
     * CloudAgentDisabledException until an active notification arrives.
     */
    protected boolean isCloudAgentActive;
    protected boolean isCloudAgentConnected;

    /**
     * Messages Pending Sending or Confirmation
     */
    protected final Map<String, Message> unconfirmedMessages = Collections.synchronizedMap(new HashMap<>());

    public CloudConnectivityTransport(Transport transport, Vertx vertx) {
        this.vertx = vertx;
        commandHandler = new CloudConnectivityCommandHandler(transport);
        cloudConfirmationHandler = new CloudConfirmationHandler(this);
        try {
            LOGGER.info("Connecting to system bus");
            // Handlers and event-bus listeners are registered only after the bus connection and
            // proxy succeed; a DBusException at any step is logged and skips every later step,
            // leaving both flags false.
            systemBusConnection = DBusConnection.getConnection(DBusConnection.DBusBusType.SYSTEM);
            LOGGER.info("System Bus Connection Successful. isConnected: {0}", systemBusConnection.isConnected());
            LOGGER.debug("Retrieving Remote Object: {0}", DBUS_IOT_HUB_AGENT_OBJECT_PATH);
            iotHubAgent = systemBusConnection.getRemoteObject(DBUS_IOT_HUB_AGENT_NAME, DBUS_IOT_HUB_AGENT_OBJECT_PATH, Messaging.class);
            LOGGER.info("Object Received Successfully");
            registerConfirmedHandler(commandHandler);
            registerConfirmationHandler(cloudConfirmationHandler);
            listenForCloudAgentStateChanged();
            listenForCloudAgentConnectivityChanged();
        } catch (DBusException e) {
            LOGGER.fatal("Fail to connect to cloud message transport system", e);
        }
    }

    /**
     * Takes an already opened connection and proxy, so only handler registration can raise the
     * DBusException here.
     */
    protected CloudConnectivityTransport(Transport transport, Vertx vertx, DBusConnection systemBusConnection, Messaging messaging) {
        this.vertx = vertx;
        commandHandler = new CloudConnectivityCommandHandler(transport);
        cloudConfirmationHandler = new CloudConfirmationHandler(this);
        iotHubAgent = messaging;
        try {
            this.systemBusConnection = systemBusConnection;
            LOGGER.info("Object Received Successfully from {0}", DBUS_IOT_HUB_AGENT_OBJECT_PATH);
            registerConfirmedHandler(commandHandler);
            registerConfirmationHandler(cloudConfirmationHandler);
            listenForCloudAgentStateChanged();
            listenForCloudAgentConnectivityChanged();
        } catch (DBusException e) {
            LOGGER.fatal("Fail to connect to cloud message transport system", e);
        }
    }

    private void listenForCloudAgentStateChanged() {
        MessageConsumer<CloudAgentStateNotification> notifyCloudAgentStateChangedConsumer =
                this.vertx.eventBus().consumer("CloudAgentNotifyState");
        notifyCloudAgentStateChangedConsumer.handler(this::cloudAgentStateChanged);
    }

    private void listenForCloudAgentConnectivityChanged() {
        MessageConsumer<CloudAgentConnectivityNotification> notifyCloudAgentConnectivityChangedConsumer =
                this.vertx.eventBus().consumer("CloudAgentNotifyConnectivity");
        notifyCloudAgentConnectivityChangedConsumer.handler(this::cloudAgentConnectivityChanged);
    }

    /**
     * A null body leaves the flag unchanged; otherwise the latest notification overwrites it.
     */
    private void cloudAgentStateChanged(io.vertx.core.eventbus.Message<CloudAgentStateNotification> notification) {
        if (notification.body() == null) {
            LOGGER.error("Cloud Agent State Notification Message Body is null. State no change. Is cloud Agent Active : [{0}]", isCloudAgentActive);
        } else {
            isCloudAgentActive = notification.body().isActive();
        }
    }

    private void cloudAgentConnectivityChanged(io.vertx.core.eventbus.Message<CloudAgentConnectivityNotification> notification) {
        if (notification.body() == null) {
            LOGGER.error("Cloud Agent State Notification Message Body is null. State no change. Is cloud Agent Active : [{0}]", isCloudAgentConnected);
        } else {
            isCloudAgentConnected = notification.body().isConnected();
        }
    }

    @Override
    public Future<ResponseWithServiceReturn> setUpConnection(boolean acceptUnknownHost, String hostFingerPrint, TransportConnectionSettings transportConnectionSettings) {
        throw new UnsupportedOperationException("Not supported by cloud connectivity transport.");
    }

    @Override
    public Future<Void> sendMessage(Message message) {
        LOGGER.trace("sendMessage from Thread {0}", Thread.currentThread().getName());
        if (null == message) {
            return Future.failedFuture("Message cannot be null");
        }
        // Only the active flag is checked, not connectivity, so sends proceed while isActive may
        // still be false.
        if (!isCloudAgentActive) {
            return Future.failedFuture(new CloudAgentDisabledException());
        }
        String id = message.getId();
        int lengthOfMessage = message.getPayload().getBytes().length;
        // Size is counted in payload bytes under the platform default charset, and a payload
        // exactly at the limit is rejected too.
        if (lengthOfMessage >= SharedConstants.MAX_MESSAGE_SIZE) {
            return Future.failedFuture(String.format("Message with id '%s' size (%s bytes) greater than the maximum allowed", id, lengthOfMessage));
        }
        // Re-sends from the timeout path reuse the same id, so the existing entry is kept rather
        // than replaced.
        if (!unconfirmedMessages.containsKey(id)) {
            unconfirmedMessages.put(id, message);
        } else {
            // message already present but sending a retry because of timeout
            LOGGER.trace("Retry message with id ''{0}''.", id);
        }
        // schedule the message timeout
        long timerId = scheduleTimeout(message);
        // Each attempt, first or retry, starts its own timer and records that timer id on the
        // message.
        message.addRetry(timerId);
        LOGGER.debug("Sending {0} bytes in message with id ''{1}'': {2}", lengthOfMessage, id, message.getPayload());
        // The returned confirmation future is not settled by this call; confirmMessage or a cancel
        // on a failure path settles it later.
        systemBusConnection.callWithCallback(iotHubAgent, "SendMessage", new DbusCallbackWrapper(success -> {
                    handleSystemBusCallback(message, success);
                }),
                id, message.getProperties(), message.getPayload());
        return message.getConfirmationFuture();
    }

    protected long scheduleTimeout(Message message) {
        // When the timer fires and the message is still open, sendMessage runs again and schedules
        // the next timer; if that resend fails at once, for example because the agent became
        // inactive, the message is cancelled and dropped.
        return vertx.setTimer(message.getTimeout(), timerId -> {
            message.triggerTimeout(timerId);
            if (message.sendCompleted()) {
                // message already confirmed by the cloud or canceled by previous retry
                LOGGER.debug("Message with id ''{0}'' already completed, removing from cloud messages table", message.getId());
                unconfirmedMessages.remove(message.getId());
            } else {
                LOGGER.debug("Message with id ''{0}'' not yet completed. Re-sending. (retry {1}/{2})", message.getId(), message.getRetry(), message.getMaxRetries());
                Future<Void> resend = sendMessage(message);
                if (resend.failed()) {
                    LOGGER.debug("Re-sending message with id ''{0}'' failed. No confirmation expected", message.getId());
                    message.cancel(vertx);
                    unconfirmedMessages.remove(message.getId());
                }
            }
        });
    }

    /**
     * A false result, also produced by DbusCallbackWrapper on a DBus execution error, cancels the
     * message so its future settles without waiting for a timeout.
     */
    private void handleSystemBusCallback(Message message, boolean success) {
        String messageId = message.getId();
        if (success) {
            // ACK 1/2 dbus message sent to cloud messaging
            LOGGER.debug("Message sent through DBus to iotHubAgent, waiting confirmation for id ''{0}''  ACK: 1/2", messageId);
        } else {
            LOGGER.debug("Failed to send message with id ''{0}'' through DBuS to iotHubAgent. No confirmation expected", messageId);
            message.cancel(vertx);
            unconfirmedMessages.remove(message.getId());
        }
    }

    @Override
    public Future<Void> uploadFile(String payload) {
        // A fresh random id means repeated uploads of the same payload are tracked as separate
        // entries.
        String id = UUID.randomUUID().toString(); // random ID
        LOGGER.info("Uploading {0} file with id ''{1}''", payload, id);
        // A dummy Message Object is stored for handling timeout
        Message message = new Message(id, Message.MessageType.TOPO, payload, null,
                UPLOAD_FILE_DELAY_MILLISECONDS, 0);
        // Unlike sendMessage, the first upload call skips the active and size checks and does not
        // record its timer id; its 10 000 ms timer runs through the same scheduleTimeout logic.
        unconfirmedMessages.put(id, message);
        scheduleTimeout(message);
        LOGGER.debug("Sending file ''{0}'' with id ''{1}'' via file upload", payload, id);
        systemBusConnection.callWithCallback(iotHubAgent, "UploadFile", new DbusCallbackWrapper(success -> {
                    handleSystemBusCallback(message, success);
                }),
                id, payload);
        return message.getConfirmationFuture();
    }

    boolean confirmMessage(String id, boolean result) {
        // Removing first makes confirmation one-shot: a second signal for the same id, or one
        // arriving after a failure path dropped the entry, finds nothing and returns false.
        Message message = unconfirmedMessages.remove(id);
        if (message != null && !message.sendCompleted()) {
            // ACK 2/2 Cloud sends its ACK
            LOGGER.debug("Cloud ACK for message id ''{0}'' received. ACK: 2/2", id);
            if (result) {
                return message.complete(vertx);
            }
            return message.cancel(vertx);
        } else {
            LOGGER.debug("Cloud ACK for message id ''{0}'' already received and handled. ACK: 3/2", id);
            return false;
        }
    }

    /**
     * Throws DBusException to the constructors, which log it and stop setting up.
     */
    public final void registerConfirmedHandler(DBusSigHandler<Messaging.MessageConfirmed> sigHandler) throws DBusException {
        LOGGER.debug("Registering Signal Handler for MessageConfirmed: {0}", this);
        systemBusConnection.addSigHandler(Messaging.MessageConfirmed.class, sigHandler);
    }

    @Override
    public final void registerConfirmationHandler(ConfirmationHandler handler) {
        commandHandler.addConfirmationHandler(handler);
    }

    @Override
    public void registerCommandHandler(CommandHandler handler) {
        commandHandler.addCommandHandler(handler);
    }

    @Override
    public void closeConnections() {
        // Only the bus connection is disconnected; pending entries and their timers are left as
        // they are.
        systemBusConnection.disconnect();
    }

    @Override
    public boolean isActive() {
        // Requires both flags, each set only by its own event-bus notification.
        return isCloudAgentActive && isCloudAgentConnected;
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
