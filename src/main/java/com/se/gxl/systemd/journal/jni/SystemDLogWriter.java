/*
 * Adapts the Vert.x logging interface onto the shared native logger and tags every entry with the
 * name given at construction. Warn, info, debug and trace first ask the native side whether the
 * level is on and return early, which also skips formatting and stack-trace rendering. Error and
 * fatal send unconditionally, with fatal going through the critical send. Overloads with a
 * parameter list go through formatMessage and sanitizeMessage, while the others send toString()
 * unchanged and pass a null message through as null. formatThrowable renders a throwable to text,
 * which is sent as a separate stack-trace argument.
 */
package com.se.gxl.systemd.journal.jni;

import io.vertx.core.spi.logging.LogDelegate;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GXL SYSTEMD LOG
 */
public class SystemDLogWriter implements LogDelegate {

    /**
     * Source name sent with every entry, as passed by the factory's createDelegate.
     */
    private final String classname;

    /**
     * Shared native singleton; the same instance backs every writer the factory creates.
     */
    private final NativeSystemdLog logger;

    /**
     * Pattern to detect unsafe control characters (including CR and LF).
     * Used by {@link #sanitizeMessage(Object)}
     */
    private static final Pattern CRLF_PATTERN = Pattern.compile("[\b\t\n\f\r]");

    /**
     * Replacement string for {@code null} message.
     * Used by {@link #sanitizeMessage(Object)}
     */
    private static final String NULL_LOG = "NULL";

    /**
     * Constant string.
     * Used by {@link #sanitizeMessage(Object)} as
     * replacement string of the matched control characters.
     */
    private static final String EMPTY_STRING = "";


    public SystemDLogWriter(NativeSystemdLog logger, String classname) {
        this.logger = logger;
        this.classname = classname;
    }

    @Override
    public boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    /**
     * No level check, so critical entries are always handed to the native side.
     */
    public void fatal(Object format) {
        logger.sendCritic(classname, format != null ? format.toString() : null);
    }

    public void fatal(Object format, Throwable throwable) {
        logger.sendCritic(classname, format != null ? format.toString() : null, throwable != null ? formatThrowable(throwable) : null);
    }

    @Override
    public void error(Object format) {
        logger.sendError(classname, format != null ? format.toString() : null);
    }

    /**
     * Not a Vert.x override. The message is formatted and stripped of control characters, e.g.
     * error("id {0} failed", 7) sends "id 7 failed".
     */
    public void error(Object format, Object ... parameters) {
        String message = formatMessage(format, parameters);
        logger.sendError(classname, message);
    }

    @Override
    public void error(Object format, Throwable throwable) {
        // The stack-trace argument is null when no throwable is given, and the message is neither
        // formatted nor sanitized.
        logger.sendError(classname, format != null ? format.toString() : null, throwable != null ? formatThrowable(throwable) : null);
    }

    public void error(Object format, Throwable throwable, Object ... parameters) {
        String message = formatMessage(format, parameters);
        logger.sendError(classname, message, throwable != null ? formatThrowable(throwable) : null);
    }

    @Override
    public void warn(Object format) {
        // The native level is checked before any toString call, so a disabled level costs a single
        // native call.
        if (!logger.isWarnEnabled()) return;
        logger.sendWarning(classname, format != null ? format.toString() : null);
    }

    public void warn(Object format, Object ... parameters) {
        if (!logger.isWarnEnabled()) return;
        String message = formatMessage(format, parameters);
        logger.sendWarning(classname, message);
    }

    @Override
    public void warn(Object format, Throwable throwable) {
        if (!logger.isWarnEnabled()) return;
        // Unlike the parameterized overload below, this goes through sendWarningInternal, so a
        // writer named io.vertx.core.impl.BlockedThreadChecker logs these entries at debug level.
        logger.sendWarningInternal(classname, format != null ? format.toString() : null, throwable != null ? formatThrowable(throwable) : null);
    }

    public void warn(Object format, Throwable throwable, Object ... parameters) {
        if (!logger.isWarnEnabled()) return;
        String message = formatMessage(format, parameters);
        // Sends straight to the warning level, without the blocked-thread-checker downgrade.
        logger.sendWarning(classname, message, throwable != null ? formatThrowable(throwable) : null);
    }

    @Override
    public void info(Object format) {
        if (!logger.isInfoEnabled()) return;
        logger.sendInfo(classname, format != null ? format.toString() : null);
    }

    public void info(Object format, Object ... parameters) {
        if (!logger.isInfoEnabled()) return;
        String message = formatMessage(format, parameters);
        logger.sendInfo(classname, message);
    }

    public void info(Object format, Throwable throwable) {
        if (!logger.isInfoEnabled()) return;
        logger.sendInfo(classname, format != null ? format.toString() : null, throwable != null ? formatThrowable(throwable) : null);
    }

    public void info(Object format, Throwable throwable, Object ... parameters) {
        if (!logger.isInfoEnabled()) return;
        String message = formatMessage(format, parameters);
        logger.sendInfo(classname, message, throwable != null ? formatThrowable(throwable) : null);
    }

    @Override
    public void debug(Object format) {
        if (!logger.isDebugEnabled()) return;
        logger.sendDebug(classname, format != null ? format.toString() : null);
    }

    public void debug(Object format, Object ... parameters) {
        if (!logger.isDebugEnabled()) return;
        String message = formatMessage(format, parameters);
        logger.sendDebug(classname, message);
    }

    @Override
    public void debug(Object format, Throwable throwable) {
        if (!logger.isDebugEnabled()) return;
        logger.sendDebug(classname, format != null ? format.toString() : null, throwable != null ? formatThrowable(throwable) : null);
    }

    public void debug(Object format, Throwable throwable, Object ... parameters) {
        if (!logger.isDebugEnabled()) return;
        String message = formatMessage(format, parameters);
        logger.sendDebug(classname, message, throwable != null ? formatThrowable(throwable) : null);
    }

    @Override
    public void trace(Object format) {
        if (!logger.isTraceEnabled()) return;
        logger.sendTrace(classname, format != null ? format.toString() : null);
    }

    public void trace(Object format, Object ... parameters) {
        if (!logger.isTraceEnabled()) return;
        String message = formatMessage(format, parameters);
        logger.sendTrace(classname, message);
    }

    @Override
    public void trace(Object format, Throwable throwable) {
        if (!logger.isTraceEnabled()) return;
        logger.sendTrace(classname, format != null ? format.toString() : null, throwable != null ? formatThrowable(throwable) : null);
    }

    public void trace(Object format, Throwable throwable, Object ... parameters) {
        if (!logger.isTraceEnabled()) return;
        String message = formatMessage(format, parameters);
        logger.sendTrace(classname, message, throwable != null ? formatThrowable(throwable) : null);
    }

    /**
     * A null format becomes "NULL" before formatting. MessageFormat throws
     * IllegalArgumentException on a malformed pattern, and then the unformatted pattern is logged. Single quotes
     * act as escapes, so "it's {0}" prints "its {0}".
     */
    private static String formatMessage(Object format, Object... parameters) {
        String formattedString;
        if (format != null) {
            formattedString = format.toString();
        } else {
            formattedString = NULL_LOG;
        }
        String message;
        try {
            // Placeholders with no matching parameter stay as written: the format "{0} and {1}"
            // with the single parameter "a" gives "a and {1}". With no parameters, the pattern's
            // quotes are still processed.
            message = MessageFormat.format(formattedString, parameters);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught. The raw pattern, e.g. "bad {" with its
            // unmatched brace, is then logged as written after sanitizing.
            message = formattedString;
        }
        // Sanitizing runs after formatting, so control characters inside parameter values are
        // removed too.
        return sanitizeMessage(message);
    }

    /**
     * Sanitize a given message string for the log by removing all character matching
     * {@link #CRLF_PATTERN}.
     *
     * @param message the message to be sanitized
     * @return the sanitized message. Return NULL_LOG if message == null
     */
    private static String sanitizeMessage(Object message) {
        String formattedMessage = NULL_LOG;
        if (null != message) {
            Matcher matcher = CRLF_PATTERN.matcher(message.toString());
            // Each matched character is deleted rather than replaced by a space: "a\r\nb" becomes
            // "ab" and "x\ty" becomes "xy".
            formattedMessage = matcher.replaceAll(EMPTY_STRING);
        }
        return formattedMessage;
    }

    /**
     * Renders the throwable's printStackTrace output, which includes its cause chain, into a
     * string.
     */
    private String formatThrowable(Throwable throwable){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // A leading line separator makes the trace begin on its own line after the message.
        pw.println();
        throwable.printStackTrace(pw);
        // Closing flushes the PrintWriter before the StringWriter's contents are read.
        pw.close();
        return sw.toString();
    }
}
