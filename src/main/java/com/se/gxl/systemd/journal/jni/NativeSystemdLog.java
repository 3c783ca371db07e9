/*
 * Routes Java log and audit calls into a native library that is loaded once when the class
 * initializes. getNativeSystemdSingleton creates one shared instance and runs native
 * initialization with a service name only on the first call, so names passed later are ignored.
 * Each severity has a native send with and without a preformatted stack trace, plus native level
 * checks. sendWarningInternal chooses between the debug and warning sends by source name.
 */
package com.se.gxl.systemd.journal.jni;

/**
 * GXL SYSTEMD LOG
 * JNI interface to communicate with the native library
 */
public class NativeSystemdLog implements AuditLogWriter {

    /**
     * Null until the first getNativeSystemdSingleton call, and guarded by the class lock that
     * method holds.
     */
    private static NativeSystemdLog logger;
    private static final String NATIVE_LIBRARY_NAME = "gxl.forum.logging.systemd.library";
    private static final String VERTX_BLOCKED_THREAD_CHECKER_CLASSNAME = "io.vertx.core.impl.BlockedThreadChecker";

    static synchronized NativeSystemdLog getNativeSystemdSingleton(String serviceName) {
        if (logger == null) {
            logger = new NativeSystemdLog();
            // Runs while the class lock is still held, so no other caller can obtain the instance
            // before native initialization finishes.
            logger.initInstance(serviceName);
        }
        return logger;
    }

    /**
     * Warning from BlockedThreadChecker is downgraded to a DEBUG message.
     */
    public void sendWarningInternal(String classname, String message, String stacktrace) {
        if(VERTX_BLOCKED_THREAD_CHECKER_CLASSNAME.equals(classname)){
            sendDebug(classname, message, stacktrace);
        } else {
            sendWarning(classname, message, stacktrace);
        }
    }

    static {
        // Runs during class initialization, before any native method can be reached; if the
        // library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class fails to
        // initialize.
        System.loadLibrary(NATIVE_LIBRARY_NAME);
    }

    // init instance

    private native void initInstance(String serviceName);

    // Log methods with stacktrace

    public native void sendError(String classname, String message, String stacktrace);

    public native void sendDebug(String classname, String message, String stacktrace);

    public native void sendTrace(String classname, String message, String stacktrace);

    public native void sendInfo(String classname, String message, String stacktrace);

    public native void sendWarning(String classname, String message, String stacktrace);

    public native void sendCritic(String classname, String message, String stacktrace);

    // Log methods without stacktrace

    public native void sendError(String classname, String message);

    public native void sendDebug(String classname, String message);

    public native void sendTrace(String classname, String message);

    public native void sendInfo(String classname, String message);

    public native void sendWarning(String classname, String message);

    public native void sendCritic(String classname, String message);

    public native boolean isWarnEnabled();

    public native boolean isInfoEnabled();

    public native boolean isDebugEnabled();

    public native boolean isTraceEnabled();

    @Override
    public native void sendAudit(String auditLogId, String auditMsg, String payload1, String payload2, String ipAddress);
}
