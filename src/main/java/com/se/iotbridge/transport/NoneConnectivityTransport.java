/*
 * Stands in as the publication transport when no connectivity target is chosen. Every send,
 * upload, setup, handler-registration and close call throws the same shared
 * UnsupportedOperationException, while the status and tuning getters answer normally. Callers can
 * therefore read isActive and the timeout values without guarding, but must not route messages or
 * handlers through it.
 */
package com.se.iotbridge.transport;

import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.iotbridge.forum.configuration.TransportConnectionSettings;
import com.se.iotbridge.transport.handler.CommandHandler;
import com.se.iotbridge.transport.handler.ConfirmationHandler;

import io.vertx.core.Future;

public class NoneConnectivityTransport implements MessageTransport {

    /**
     * A single instance is created when the class loads and is rethrown by each unsupported
     * method, so every throw carries the stack trace captured at that point rather than one from
     * the calling site.
     */
    private static final UnsupportedOperationException UNSUPPORTED_OPERATION_EXCEPTION = new UnsupportedOperationException("Not supported by None connectivity transport.");
    private static final int DEFAULT_TIMEOUT_PERIOD = 25000;
    private static final int MAX_ATTEMPTS = 3;

    @Override
    public Future<ResponseWithServiceReturn> setUpConnection(boolean acceptUnknownHost, String hostFingerPrint, TransportConnectionSettings transportConnectionSettings) {
        throw UNSUPPORTED_OPERATION_EXCEPTION;
    }

    @Override
    public Future<Void> sendMessage(Message message) {
        throw UNSUPPORTED_OPERATION_EXCEPTION;
    }

    @Override
    public Future<Void> uploadFile(String filePathFullName) {
        throw UNSUPPORTED_OPERATION_EXCEPTION;
    }

    @Override
    public void registerConfirmationHandler(ConfirmationHandler handler) {
        throw UNSUPPORTED_OPERATION_EXCEPTION;
    }

    @Override
    public void registerCommandHandler(CommandHandler handler) {
        throw UNSUPPORTED_OPERATION_EXCEPTION;
    }

    @Override
    public void closeConnections() {
        throw UNSUPPORTED_OPERATION_EXCEPTION;
    }

    @Override
    public boolean isActive() {
        // Returns true unconditionally, so a check on isActive alone does not tell this transport
        // apart from a connected one.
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
