/*
 * Callback contract that receives a single boolean status.
 */
package com.se.iotbridge.transport.handler;

public interface SendCallbackHandler {
    void handle(boolean status);
}
