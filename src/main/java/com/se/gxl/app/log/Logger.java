package com.se.gxl.app.log;

import io.vertx.core.spi.logging.LogDelegate;

/**
 * The application logger: Vert.x's logger, whose delegate comes from
 * {@code -Dvertx.logger-delegate-factory-class-name} (SystemDLogFactory on the device), with
 * formats in {@link java.text.MessageFormat} style ({0}), plus password masking for logged bodies.
 */
@SuppressWarnings("deprecation")
public class Logger extends io.vertx.core.logging.Logger {

    /**
     * Only the text between "password":" (or "Password":") and the next quote is replaced, for
     * example {"password":"abc"} becomes {"password":"********"}.
     */
    private static final String PASSWORD_PAYLOAD_REGEX = "(?<=[Pp]assword\":\").*?(?=\")";
    private static final String PASSWORD_MASK = "********";

    public Logger(LogDelegate delegate) {
        super(delegate);
    }

    /**
     * Masks the value of every {@code "password":"..."} pair of a JSON body before it is logged.
     */
    public String obfuscatePassword(String payload) {
        // A null payload returns null.
        return payload == null ? null : payload.replaceAll(PASSWORD_PAYLOAD_REGEX, PASSWORD_MASK);
    }
}
