/*
 * Forwards each cloud confirmation to CloudConnectivityTransport.confirmMessage, which settles and
 * removes the pending message; the returned boolean is that call's result.
 */
package com.se.iotbridge.transport.cloud;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.transport.handler.ConfirmationHandler;

class CloudConfirmationHandler implements ConfirmationHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CloudConfirmationHandler.class);
    private final CloudConnectivityTransport cloudConnectivityTransport;

    protected CloudConfirmationHandler(CloudConnectivityTransport cloudConnectivityTransport) {
        this.cloudConnectivityTransport = cloudConnectivityTransport;
    }

    @Override
    public boolean handleMessageConfirmation(String id, boolean result) {
        // Logged for failed confirmations too, since result is not checked here.
        LOGGER.debug("Message with id ''{0}'' acknowledged by the cloud.", id);
        return cloudConnectivityTransport.confirmMessage(id, result);
    }
}
