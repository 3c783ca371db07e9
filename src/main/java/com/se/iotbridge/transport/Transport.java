package com.se.iotbridge.transport;

import com.se.iotbridge.forum.reader.ForumObjectReader;

/**
 * Holds the currently selected publication transport, the event transport, and the configuration
 * listeners that are told when the target changes.
 */
public interface Transport {

    /**
     * Get Message Transport object which manages the message transfer from publication queue to connectivity system
     * @return The message transport object
     */
    MessageTransport getMessageTransportPublication();

    /**
     * Set which connectivity system will be used for the Message Transport publication
     * @param chosenConnectivityTarget The chosen connectivity target
     */
    void setMessageTransportPublication(ConnectivityTarget chosenConnectivityTarget);

    /**
     * Get Message Transport object which is responsible for transferring and storing files and events to the Cloud
     * @return The message transport object used by event helper
     */
    MessageTransport getEventMessageTransport();

    /**
     * Get the message transport connectivity target
     * @return The current connectivity target
     */
    ConnectivityTarget getConnectivityTarget();

    /**
     * Restart Transport connections based on the current connectivity target
     */
    void restartConnections();

    /**
     * Get ForumObjectReader object which reads the PrivateConfig and ProductionConfig
     * @return The ForumObjectReader object
     */
    ForumObjectReader getForumObjectReader();

    /**
     * Add a configuration listener which is called every time the Transport connectivity target changes
     * @param configurationListener the configuration listener
     */
    void addConfigurationListener(ConfigurationListener configurationListener);
}
