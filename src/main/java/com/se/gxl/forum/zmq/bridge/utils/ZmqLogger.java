package com.se.gxl.forum.zmq.bridge.utils;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import java.util.StringJoiner;

/**
 * Encapsulating the logger to change format & pre-facing as most methods are recalled from different places.
 */
public class ZmqLogger {

    /**
     * Lookbehind and lookahead keep the quotes and key, so "password":"abc" becomes
     * "password":"********". Only matches the compact form with no whitespace after the colon.
     */
    private static final String PASSWORD_PAYLOAD_REGEX = "(?<=password\":\").*?(?=\")";
    private static final String PASSWORD_MASK = "********";
    private final Logger logger;

    private static final String SOCKET_ID = "<socketId>";
    private static final String LOG_PREFIX = "ZMQ_Socket[" + SOCKET_ID + "] ";

    public ZmqLogger(Class<?> clazz) {
        logger = LoggerFactory.getLogger(clazz);
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    /**
     * Writes a new log of type INFO, mentioning the caller socketId and a little explanation about the current action.
     */
    public void info(String socketId, String log, String payload) {
        // The check skips string building and regex masking when INFO is off.
        if (logger.isInfoEnabled()) {
            StringJoiner sj = new StringJoiner(" ");
            sj.add(LOG_PREFIX.replace(SOCKET_ID, socketId));
            sj.add(log);
            if (payload != null) {
                // Every payload passes through the mask before it is logged; keep this in any new
                // log method.
                sj.add(payload.replaceAll(PASSWORD_PAYLOAD_REGEX, PASSWORD_MASK));
            }
            logger.info(sj.toString());
        }
    }

    /**
     * Writes a new log of type DEBUG, without any cretain format.
     */
    public void debug(Object message, Object... objects) {
        if (logger.isDebugEnabled()) {
            logger.debug(message, objects);
        }

    }

    /**
     * Writes a new log of type TRACE, without any cretain format.
     */
    public void trace(Object message, Object... objects) {
        if (logger.isTraceEnabled()) {
            logger.trace(message, objects);
        }
    }

    /**
     * Writes a new log of type TRACE, mentioning the caller socketId and a little explanation about the current action.
     */
    public void trace(String socketId, String log, String payload) {
        if (logger.isTraceEnabled()) {
            StringJoiner sj = new StringJoiner(" ");
            sj.add(LOG_PREFIX.replace(SOCKET_ID, socketId));
            sj.add(log);
            if (payload != null) {
                sj.add(payload.replaceAll(PASSWORD_PAYLOAD_REGEX, PASSWORD_MASK));
            }
            logger.trace(sj.toString());
        }
    }

    /**
     * Writes a new log of type WARN, mentioning the caller socketId and a little explanation about the current action.
     * Moreover, it adds the stack trace of a certain exception.
     */
    public void warn(String socketId, String log, String payload, Throwable throwable) {
        if (logger.isWarnEnabled()) {
            StringJoiner sj = new StringJoiner(" ");
            sj.add(LOG_PREFIX.replace(SOCKET_ID, socketId));
            sj.add(log);
            if (payload != null) {
                sj.add(payload.replaceAll(PASSWORD_PAYLOAD_REGEX, PASSWORD_MASK));
            }
            logger.warn(sj.toString(), throwable);
        }
    }

    /**
     * Writes a new log of type ERROR, mentioning the caller socketId and a little explanation about the current action.
     * Moreover, it adds the stack trace of a certain exception.
     */
    public void error(String socketId, String log, String payload, Throwable throwable) {
        // Unlike the other levels, there is no level check here, so the message is always built.
        StringJoiner sj = new StringJoiner(" ");
        sj.add(LOG_PREFIX.replace(SOCKET_ID, socketId));
        sj.add(log);
        if (payload != null) {
            sj.add(payload.replaceAll(PASSWORD_PAYLOAD_REGEX, PASSWORD_MASK));
        }
        logger.error(sj.toString(), throwable);
    }

    /**
     * Writes a new log of type ERROR, mentioning the caller socketId and a little explanation about the current action.
     * Does not add any stack trace.
     */
    public void error(String socketId, String log, String payload) {
        StringJoiner sj = new StringJoiner(" ");
        sj.add(LOG_PREFIX.replace(SOCKET_ID, socketId));
        sj.add(log);
        if (payload != null) {
            sj.add(payload.replaceAll(PASSWORD_PAYLOAD_REGEX, PASSWORD_MASK));
        }
        logger.error(sj.toString());
    }
}
