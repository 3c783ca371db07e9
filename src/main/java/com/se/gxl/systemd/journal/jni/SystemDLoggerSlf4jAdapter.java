/*
 * Implements the SLF4J Logger interface on top of the shared native logger, with one adapter per
 * logger name. Each level follows one pattern: ask the native side whether the level is on, turn
 * SLF4J-style {} placeholders into MessageFormat text through formatMessage, and send with the
 * logger name plus the rendered stack trace when a throwable is present. Marker overloads drop the
 * marker and delegate to the plain ones, and error is never filtered. Two-argument overloads peel
 * off a trailing Throwable, while the extra (format, Throwable, Object...) overloads take it
 * explicitly.
 */
package com.se.gxl.systemd.journal.jni;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * GXL SYSTEMD LOG
 */
public class SystemDLoggerSlf4jAdapter implements Logger {

    public static final String DEFAULT_SERVICE_NAME = "unknown.java.service";

    /**
     * Holds the logger name passed to the constructor, not the systemd service name; it is both
     * getName's result and the source name on every entry.
     */
    private final String serviceName;
    private final NativeSystemdLog logger;

    public SystemDLoggerSlf4jAdapter(String classname) {
        // Read on each construction, but only the first singleton creation uses it; later adapters
        // share that instance whatever this property says.
        String systemdServiceName = System.getProperty("systemd.service.name", DEFAULT_SERVICE_NAME);
        this.serviceName = classname;
        this.logger = NativeSystemdLog.getNativeSystemdSingleton(systemdServiceName);
    }

    @Override
    public String getName() {
        return serviceName;
    }

    @Override
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    @Override
    public void trace(String msg){
        if(!isTraceEnabled()) return;
        // A plain message is sent unformatted, so literal {} and quotes stay as written. Messages
        // pass to the native call without the control-character stripping that SystemDLogWriter
        // applies.
        logger.sendTrace(this.serviceName, msg);
    }
    @Override
    public void trace(String format, Object arg){
        if(!isTraceEnabled()) return;
        // formatMessage turns "id {}" with the argument 42 into "id {0}" and then into "id 42".
        logger.sendTrace(this.serviceName, formatMessage(format, arg));
    }

    /**
     * Not part of the SLF4J interface; it is reached when callers pass the throwable second. For
     * example, trace("x {} {}", ex, 1, 2) formats with 1 and 2 and attaches the stack of ex. With
     * exactly one trailing parameter, Java selects trace(String, Object, Object) instead.
     */
    public void trace(String format, Throwable throwable, Object ... parameters){
        if(!isTraceEnabled()) return;
        logger.sendTrace(this.serviceName, formatMessage(format, parameters), throwable != null ? formatThrowable(throwable) : null);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2){
        if(!isTraceEnabled()) return;
        // By SLF4J convention, a Throwable in last position is the exception, not a placeholder
        // value. So "failed {}" with (id, ex) formats only id, and the formatted text goes to
        // trace(String, Throwable), which sends it unchanged together with the stack.
        if (arg2 instanceof Throwable) {
            trace(formatMessage(format, arg1), (Throwable) arg2);
            return;
        }
        logger.sendTrace(this.serviceName, formatMessage(format, arg1, arg2));
    }
    @Override
    public void trace(String format, Object... arguments){
        if(!isTraceEnabled()) return;
        // A Throwable among these arguments is formatted like any other value, and no stack trace
        // is attached.
        logger.sendTrace(this.serviceName, formatMessage(format, arguments));
    }
    @Override
    public void trace(String msg, Throwable t){
        if(!isTraceEnabled()) return;
        logger.sendTrace(this.serviceName, msg, t != null ? formatThrowable(t) : null);
    }
    @Override
    public boolean isTraceEnabled(Marker marker){
        // Markers are ignored here and in every marker overload below; level checks and output are
        // the same as without a marker.
        return isTraceEnabled();
    }
    public void trace(Marker marker, String msg){
        trace(msg);
    }
    public void trace(Marker marker, String format, Object arg){
        trace(format, arg);
    }
    public void trace(Marker marker, String format, Object arg1, Object arg2){
        trace(format, arg1, arg2);
    }
    public void trace(Marker marker, String format, Object... argArray){
        trace(format, argArray);
    }
    public void trace(Marker marker, String msg, Throwable t){
        trace(msg, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    public void debug(String msg){
        if(!isDebugEnabled()) return;
        logger.sendDebug(this.serviceName, msg);
    }
    @Override
    public void debug(String format, Object arg){
        if(!isDebugEnabled()) return;
        logger.sendDebug(this.serviceName, formatMessage(format, arg));
    }

    public void debug(String format, Throwable throwable, Object ... parameters){
        if(!isDebugEnabled()) return;
        logger.sendDebug(this.serviceName, formatMessage(format, parameters), throwable != null ? formatThrowable(throwable) : null);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2){
        if(!isDebugEnabled()) return;
        if (arg2 instanceof Throwable) {
            debug(formatMessage(format, arg1), (Throwable) arg2);
            return;
        }
        logger.sendDebug(this.serviceName, formatMessage(format, arg1, arg2));
    }
    @Override
    public void debug(String format, Object... arguments){
        if(!isDebugEnabled()) return;
        logger.sendDebug(this.serviceName, formatMessage(format, arguments));
    }
    @Override
    public void debug(String msg, Throwable t){
        if(!isDebugEnabled()) return;
        logger.sendDebug(this.serviceName, msg, t != null ? formatThrowable(t) : null);
    }
    @Override
    public boolean isDebugEnabled(Marker marker){
        return isDebugEnabled();
    }
    public void debug(Marker marker, String msg){
        debug(msg);
    }
    public void debug(Marker marker, String format, Object arg){
        debug(format, arg);
    }
    public void debug(Marker marker, String format, Object arg1, Object arg2){
        debug(format, arg1, arg2);
    }
    public void debug(Marker marker, String format, Object... argArray){
        debug(format, argArray);
    }
    public void debug(Marker marker, String msg, Throwable t){
        debug(msg, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    public void info(String msg){
        if(!isInfoEnabled()) return;
        logger.sendInfo(this.serviceName, msg);
    }
    @Override
    public void info(String format, Object arg){
        if(!isInfoEnabled()) return;
        logger.sendInfo(this.serviceName, formatMessage(format, arg));
    }

    public void info(String format, Throwable throwable, Object ... parameters){
        if(!isInfoEnabled()) return;
        logger.sendInfo(this.serviceName, formatMessage(format, parameters), throwable != null ? formatThrowable(throwable) : null);
    }

    @Override
    public void info(String format, Object arg1, Object arg2){
        if(!isInfoEnabled()) return;
        if (arg2 instanceof Throwable) {
            info(formatMessage(format, arg1), (Throwable) arg2);
            return;
        }
        logger.sendInfo(this.serviceName, formatMessage(format, arg1, arg2));
    }
    @Override
    public void info(String format, Object... arguments){
        if(!isInfoEnabled()) return;
        logger.sendInfo(this.serviceName, formatMessage(format, arguments));
    }
    @Override
    public void info(String msg, Throwable t){
        if(!isInfoEnabled()) return;
        logger.sendInfo(this.serviceName, msg, t != null ? formatThrowable(t) : null);
    }
    @Override
    public boolean isInfoEnabled(Marker marker){
        return isInfoEnabled();
    }
    public void info(Marker marker, String msg){
        info(msg);
    }
    public void info(Marker marker, String format, Object arg){
        info(format, arg);
    }
    public void info(Marker marker, String format, Object arg1, Object arg2){
        info(format, arg1, arg2);
    }
    public void info(Marker marker, String format, Object... argArray){
        info(format, argArray);
    }
    public void info(Marker marker, String msg, Throwable t){
        info(msg, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }

    @Override
    public void warn(String msg){
        if(!isWarnEnabled()) return;
        logger.sendWarning(this.serviceName, msg);
    }
    @Override
    public void warn(String format, Object arg){
        if(!isWarnEnabled()) return;
        logger.sendWarning(this.serviceName, formatMessage(format, arg));
    }

    public void warn(String format, Throwable throwable, Object ... parameters){
        if(!isWarnEnabled()) return;
        // The warn overloads that take a Throwable parameter go through sendWarningInternal, so an
        // adapter named io.vertx.core.impl.BlockedThreadChecker logs them at debug level. The
        // other warn overloads call sendWarning directly.
        logger.sendWarningInternal(this.serviceName, formatMessage(format, parameters), throwable != null ? formatThrowable(throwable) : null);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2){
        if(!isWarnEnabled()) return;
        if (arg2 instanceof Throwable) {
            warn(formatMessage(format, arg1), (Throwable) arg2);
            return;
        }
        logger.sendWarning(this.serviceName, formatMessage(format, arg1, arg2));
    }
    @Override
    public void warn(String format, Object... arguments){
        if(!isWarnEnabled()) return;
        logger.sendWarning(this.serviceName, formatMessage(format, arguments));
    }
    @Override
    public void warn(String msg, Throwable t){
        if(!isWarnEnabled()) return;
        logger.sendWarningInternal(this.serviceName, msg, t != null ? formatThrowable(t) : null);
    }
    @Override
    public boolean isWarnEnabled(Marker marker){
        return isWarnEnabled();
    }
    public void warn(Marker marker, String msg){
        warn(msg);
    }
    public void warn(Marker marker, String format, Object arg){
        warn(format, arg);
    }
    public void warn(Marker marker, String format, Object arg1, Object arg2){
        warn(format, arg1, arg2);
    }
    public void warn(Marker marker, String format, Object... argArray){
        warn(format, argArray);
    }
    public void warn(Marker marker, String msg, Throwable t){
        warn(msg, t);
    }

    @Override
    public boolean isErrorEnabled() {
        //always log errors
        return true;
    }

    @Override
    public void error(String msg){
        // Sent without any level check, so errors reach the native side whatever level is
        // configured there.
        logger.sendError(this.serviceName, msg);
    }
    @Override
    public void error(String format, Object arg){
        logger.sendError(this.serviceName, formatMessage(format, arg));
    }

    public void error(String format, Throwable throwable, Object ... parameters){
        logger.sendError(this.serviceName, formatMessage(format, parameters), throwable != null ? formatThrowable(throwable) : null);
    }

    @Override
    public void error(String format, Object arg1, Object arg2){
        // Same Throwable split as trace, ending in sendError with the rendered stack.
        if (arg2 instanceof Throwable) {
            error(formatMessage(format, arg1), (Throwable) arg2);
            return;
        }
        logger.sendError(this.serviceName, formatMessage(format, arg1, arg2));
    }
    @Override
    public void error(String format, Object... arguments){
        logger.sendError(this.serviceName, formatMessage(format, arguments));
    }
    @Override
    public void error(String msg, Throwable t){
        logger.sendError(this.serviceName, msg, t != null ? formatThrowable(t) : null);
    }
    @Override
    public boolean isErrorEnabled(Marker marker){
        return isErrorEnabled();
    }
    public void error(Marker marker, String msg){
        error(msg);
    }
    public void error(Marker marker, String format, Object arg){
        error(format, arg);
    }
    public void error(Marker marker, String format, Object arg1, Object arg2){
        error(format, arg1, arg2);
    }
    public void error(Marker marker, String format, Object... argArray){
        error(format, argArray);
    }
    public void error(Marker marker, String msg, Throwable t){
        error(msg, t);
    }

    private String formatMessage(String format, Object... parameters) {
        // A null format yields an empty message, whereas SystemDLogWriter substitutes "NULL".
        if (format == null) return "";

        try {
            // MessageFormat treats a single quote as a quoting character, so double each one
            format = format.replace("'", "''");
            // turn SLF4J "{}" placeholders into indexed MessageFormat placeholders
            int i = 0;
            // Placeholders are numbered left to right, with each replaceFirst taking the earliest
            // remaining {}: "a {} b {}" becomes "a {0} b {1}".
            while (format.contains("{}")) {
                // The regex \{} matches a literal {}. Because i counts every placeholder, {}
                // beyond the supplied arguments stay visible in the output as {2}, {3} and so on.
                format = format.replaceFirst("\\{}", String.format("{%d}", i++));
            }
            // MessageFormat renders numbers and dates with the default locale, so 1234 may print
            // as 1,234 in an English locale.
            return MessageFormat.format(format, parameters);
        } catch(Exception e) {
            error("invalid format", e);
            return format;
        }
    }

    /**
     * Same rendering as in SystemDLogWriter: a line separator, then printStackTrace output
     * including causes, flushed by close before the text is read.
     */
    private String formatThrowable(Throwable throwable){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println();
        throwable.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }

}
