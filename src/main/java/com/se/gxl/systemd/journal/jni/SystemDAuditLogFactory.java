package com.se.gxl.systemd.journal.jni;

import com.se.gxl.systemd.journal.jni.internal.AuditLogWriterDecorator;

public class SystemDAuditLogFactory {

    public static final String DEFAULT_SERVICE_NAME = "unknown.java.service";
    public static final String DEFAULT_CLASS_NAME = "SystemDAuditLogWriter";
    public static final String STUBBED_CLASS_NAME = "AuditLogWriterStub";
    private static AuditLogWriter logWriter;

    private SystemDAuditLogFactory() {
        // utility class
    }

    /**
     * Get the reference to audit logger.
     * The logger, regardless of its target implementation, is wrapped inside
     * {@link AuditLogWriterDecorator}.
     * If the system property {@code systemd.auditlog.classname} is unset or equals
     * {@link #DEFAULT_CLASS_NAME}, the target implementation of the logger is
     * {@link NativeSystemdLog}. Otherwise, the target implementation is an
     * internal hollow stub, and no logs will be actually printed out.
     *
     * @return the reference to audit logger.
     */
    public static SystemDAuditLogWriter getLogWriter() {
        // logWriter is cached after the first call, so property changes made later have no effect.
        // The check is unsynchronized.
        if (logWriter == null) {
            String auditLogClassname = System.getProperty("systemd.auditlog.classname", DEFAULT_CLASS_NAME);
            // Any value other than the default, including an empty string, selects the stub
            // writer.
            if (DEFAULT_CLASS_NAME.equals(auditLogClassname)) {
                String serviceName = System.getProperty("systemd.service.name", DEFAULT_SERVICE_NAME);
                logWriter = NativeSystemdLog.getNativeSystemdSingleton(serviceName);
            } else {
                // The stub discards every audit call.
                logWriter = (logId, auditMsg, payload1, payload2, ipAddress) -> {
                    // stubbed writer
                };
            }
        }
        // A new decorator is built on every call, while the writer it wraps is shared.
        return new AuditLogWriterDecorator(logWriter);
    }


}
