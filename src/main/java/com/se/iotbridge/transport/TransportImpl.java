/*
 * Holds the active publication transport and a fixed event transport, and builds the publication
 * transport from a ConnectivityTarget. The constructor creates one forum reader and one cloud
 * transport; that cloud transport serves events and is reused whenever CLOUD is chosen, while SFTP
 * and HTTPS transports are built fresh on each switch. setMessageTransportPublication notifies
 * listeners with the old and new targets before recording the new one, and restartConnections
 * reuses it to rebuild. Until a target is first set, the publication transport is null while
 * getConnectivityTarget reports CLOUD.
 */
package com.se.iotbridge.transport;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerIdentifier;
import com.se.gxl.forum.mqtt.healthstate.HealthState;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZmqForumRepository;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.forum.reader.ForumObjectReaderImpl;
import com.se.iotbridge.transport.cloud.CloudConnectivityTransport;
import com.se.iotbridge.transport.https.HttpsMessageTransport;
import com.se.iotbridge.transport.https.HttpsPasswordManager;
import com.se.iotbridge.transport.sftp.SftpMessageTransport;

import io.vertx.core.Vertx;

import java.util.ArrayList;
import java.util.List;

/**
 * The Transport implementation is a context class, it has event gateway proxy
 */
public class TransportImpl implements Transport {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransportImpl.class);
    /**
     * Null until setMessageTransportPublication is first called.
     */
    private MessageTransport messageTransportPublication;
    private MessageTransport eventMessageTransport;
    /**
     * Raw last-chosen target, which may be null, unlike the value getConnectivityTarget returns.
     */
    private ConnectivityTarget connectivityTarget;
    private final RedisDatabase redis;
    private final HealthState healthState;
    private final ForumObjectReader forumObjectReader;
    private List<ConfigurationListener> configurationListeners;
    private final CloudConnectivityTransport cloudConnectivityTransport;
    private final Vertx vertx;

    public TransportImpl(RedisDatabase redis, HealthState healthState, Vertx vertx) {
        this.redis = redis;
        this.healthState = healthState;
        this.vertx = vertx;
        // The diagnostics identifier is built from the interface's simple name, "Transport", not
        // from this class's name.
        ForumService forumConsumer = new ZmqForumRepository(vertx, "edge_application", ConsumerDiagnostics.buildAndTrack(new ConsumerIdentifier(Transport.class.getSimpleName()), true));
        this.forumObjectReader = new ForumObjectReaderImpl(forumConsumer);
        // Passing this lets the cloud transport's signal handler call restartConnections when
        // handling a DBus signal fails.
        this.cloudConnectivityTransport = new CloudConnectivityTransport(this, vertx);
        eventMessageTransport = cloudConnectivityTransport;
        configurationListeners = new ArrayList<>();
    }

    @Override
    public MessageTransport getMessageTransportPublication() {
        return messageTransportPublication;
    }

    @Override
    public void setMessageTransportPublication(ConnectivityTarget chosenConnectivityTarget) {
        // The early return compares the current object's class with the requested target, so
        // asking again for the target already in place neither rebuilds the transport nor notifies
        // listeners. A null target never matches here.
        if ((messageTransportPublication instanceof CloudConnectivityTransport && chosenConnectivityTarget == ConnectivityTarget.CLOUD) ||
                (messageTransportPublication instanceof SftpMessageTransport && chosenConnectivityTarget == ConnectivityTarget.SFTP) ||
                (messageTransportPublication instanceof HttpsMessageTransport && chosenConnectivityTarget == ConnectivityTarget.HTTPS) ||
                (messageTransportPublication instanceof NoneConnectivityTransport && chosenConnectivityTarget == ConnectivityTarget.NONE)) {
            // Ignore if same transport type as already set
            return;
        }
        // Delete known host file on changing transport type
        if (messageTransportPublication instanceof SftpMessageTransport) {
            ((SftpMessageTransport) messageTransportPublication).deleteKnownHostFile();
        }
        // Any value other than the three named targets, including null, lands in the final else
        // and yields a NoneConnectivityTransport.
        if (chosenConnectivityTarget == ConnectivityTarget.SFTP) {
            messageTransportPublication = new SftpMessageTransport(redis, healthState, this.forumObjectReader, vertx);
        } else if (chosenConnectivityTarget == ConnectivityTarget.CLOUD) {
            // CLOUD reuses the constructor's instance instead of creating one, so its bus
            // connection and registered handlers persist across switches.
            messageTransportPublication = cloudConnectivityTransport;
        } else if (chosenConnectivityTarget == ConnectivityTarget.HTTPS) {
            messageTransportPublication = new HttpsMessageTransport(redis, healthState, this.forumObjectReader, vertx, new HttpsPasswordManager());
        } else {
            messageTransportPublication = new NoneConnectivityTransport();
        }
        // Notify the listeners of the connectivity configuration change
        configurationListeners.forEach(configurationListener -> configurationListener.updateConfiguration(connectivityTarget, chosenConnectivityTarget));
        // Listeners were handed the previous value before this assignment, which is null on the
        // first call; after a restart they receive the same target as both old and new.
        connectivityTarget = chosenConnectivityTarget;
        LOGGER.debug("Successfully enable {0} transport publication mode", String.valueOf(chosenConnectivityTarget));
    }

    @Override
    public MessageTransport getEventMessageTransport() {
        return eventMessageTransport;
    }

    @Override
    public ConnectivityTarget getConnectivityTarget() {
        // If connectivity target not yet set, default to cloud
        return connectivityTarget != null ? connectivityTarget : ConnectivityTarget.CLOUD;
    }

    /**
     * The current transport is dropped first, so the type check does not return early and a
     * transport of the same type is recreated. If the target was never set, the null target falls
     * through to a new NoneConnectivityTransport.
     */
    @Override
    public void restartConnections() {
        messageTransportPublication = null;
        setMessageTransportPublication(connectivityTarget);
        // The shared cloud instance is not rebuilt by a restart; only the publication transport is
        // recreated.
        eventMessageTransport = cloudConnectivityTransport;
    }

    @Override
    public ForumObjectReader getForumObjectReader() {
        return forumObjectReader;
    }

    @Override
    public void addConfigurationListener(ConfigurationListener configurationListener) {
        configurationListeners.add(configurationListener);
    }
}
