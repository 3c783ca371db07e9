/*
 * Adapts a SendCallbackHandler to the DBus library's callback interface. A reply is passed through
 * as the boolean success, and an execution error is logged and reported as false, so the caller
 * sees one boolean outcome either way.
 */
package com.se.iotbridge.transport.cloud;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.transport.handler.SendCallbackHandler;

import org.freedesktop.dbus.exceptions.DBusExecutionException;
import org.freedesktop.dbus.interfaces.CallbackHandler;

public class DbusCallbackWrapper implements CallbackHandler<Boolean> {

    public SendCallbackHandler handler;
    private static final Logger LOGGER = LoggerFactory.getLogger(DbusCallbackWrapper.class);

    public DbusCallbackWrapper(SendCallbackHandler handler) {
        this.handler = handler;
    }

    @Override
    public void handle(Boolean success) {
        handler.handle(success);
    }

    @Override
    public void handleError(DBusExecutionException dbee) {
        LOGGER.error(dbee.getMessage());
        handler.handle(false);
    }
}
