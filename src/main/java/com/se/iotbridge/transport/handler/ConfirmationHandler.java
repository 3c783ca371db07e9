/*
 * Callback contract taking a message id and its confirmation status, returning a boolean.
 */
package com.se.iotbridge.transport.handler;

public interface ConfirmationHandler {
    boolean handleMessageConfirmation(String messageId,
                                      boolean status);
}
