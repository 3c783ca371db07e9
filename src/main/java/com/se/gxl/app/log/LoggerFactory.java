package com.se.gxl.app.log;

/**
 * Builds {@link Logger}s on the delegate that Vert.x's logger factory chooses.
 */
@SuppressWarnings("deprecation")
public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> clazz) {
        // Each call wraps a new Logger around the delegate that Vert.x picks for the class.
        return new Logger(io.vertx.core.logging.LoggerFactory.getLogger(clazz).getDelegate());
    }
}
