/*
 * Declares the five-argument audit call that NativeSystemdLog implements natively.
 */
package com.se.gxl.systemd.journal.jni;

/**
 * GXL NST LOG
 */
public interface AuditLogWriter {

    void sendAudit(String auditLogId, String auditMsg, String payload1, String payload2, String ipAddress);
}
