/*
 * Receives DBus signals and passes each MessageConfirmed signal's id and result to every
 * registered confirmation handler; other signal types are only logged. Command handlers can be
 * added and removed, but this class never invokes them. Any exception while handling a signal
 * triggers a restart of the transport's connections instead of reaching the DBus library.
 */
package com.se.iotbridge.transport.cloud;

import com.se.agent.cloud.Messaging;
import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.transport.Transport;
import com.se.iotbridge.transport.handler.CommandHandler;
import com.se.iotbridge.transport.handler.ConfirmationHandler;

import java.util.HashSet;
import java.util.Set;

import org.freedesktop.dbus.interfaces.DBusSigHandler;
import org.freedesktop.dbus.messages.DBusSignal;

public class CloudConnectivityCommandHandler implements DBusSigHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CloudConnectivityCommandHandler.class);
    /**
     * Hash sets, so registering the same handler twice keeps one entry, and notification order is
     * unspecified.
     */
    protected final Set<CommandHandler> commandHandlers = new HashSet<>();
    protected final Set<ConfirmationHandler> confirmationHandlers = new HashSet<>();
    protected final Transport transport; // used only to restart the connections when signal handling fails

    public CloudConnectivityCommandHandler(Transport transport) {
        this.transport = transport;
    }

    public void addCommandHandler(CommandHandler handler) {
        if (null == handler) {
            LOGGER.error("Registering command handler, argument is null");
            return;
        }
        commandHandlers.add(handler);
    }

    public void removeCommandHandler(CommandHandler handler) {
        if (null == handler) {
            LOGGER.error("Removing command handler, argument is null");
            return;
        }
        commandHandlers.remove(handler);
    }

    public void addConfirmationHandler(ConfirmationHandler handler) {
        if (null == handler) {
            LOGGER.error("Registering confirmation handler, argument is null");
            return;
        }
        LOGGER.debug("Registering confirmation handler ''{0}''", handler);
        confirmationHandlers.add(handler);
    }

    @Override
    public void handle(DBusSignal s) {
        LOGGER.trace("Handling incoming signal ''{0}'' from DBus", s.getClass().getName());
        try {
            // Failed confirmations still reach the handlers with success false, so the pending
            // message can be cancelled without waiting for its timeout.
            if (s instanceof Messaging.MessageConfirmed) {
                Messaging.MessageConfirmed messageConfirmed = (Messaging.MessageConfirmed) s;
                String id = messageConfirmed.getId();
                boolean success = messageConfirmed.getResult();
                if (success) {
                    LOGGER.trace("MessageConfirmed id: ''{0}''", id);
                } else {
                    LOGGER.error("MessageConfirmed id: ''{0}'', failed: {1},  ", id, messageConfirmed.getError());
                }
                confirmationHandlers.forEach(handler -> handler.handleMessageConfirmation(id, success));
            } else {
                LOGGER.debug("Incoming signal not recognized: ''{0}''", s.getClass().getName());
            }

        } catch (Exception e) {
            LOGGER.error("Fail to handle DBus signal, re-instantiating message transport object : ", e);
            // The restart runs on the thread that delivered the signal, and an exception thrown by
            // it leaves this method.
            transport.restartConnections();
        }
    }
}
