package com.se.agent.cloud;

import java.util.Map;

import org.freedesktop.dbus.exceptions.DBusException;
import org.freedesktop.dbus.interfaces.DBusInterface;
import org.freedesktop.dbus.messages.DBusSignal;

/**
 * D-Bus interface com.se.agent.cloud.Messaging of the cloud agent, exported at
 * /com/se/agent/cloud/Messaging. A true result only means the agent accepted the request; the
 * cloud's answer arrives later as a MessageConfirmed signal carrying the same id.
 */
public interface Messaging extends DBusInterface {

    /**
     * Keep the id: the later MessageConfirmed signal is matched to this request by it.
     */
    Boolean SendMessage(String id, Map<String, String> properties, String payload);

    Boolean UploadFile(String id, String payload);

    /**
     * Sent by the agent once the cloud has confirmed (result true) or rejected the message id.
     */
    class MessageConfirmed extends DBusSignal {
        private final String id;
        private final boolean result;
        private final String error;

        public MessageConfirmed(String path, String id, boolean result, String error) throws DBusException {
            // The arguments given to super form the signal body, in this order. The fields only
            // mirror them.
            super(path, id, result, error);
            this.id = id;
            this.result = result;
            this.error = error;
        }

        public String getId() {
            return id;
        }

        public boolean getResult() {
            return result;
        }

        public String getError() {
            return error;
        }
    }
}
