/*
 * Adapts an AuditLogWriter to the SystemDAuditLogWriter interface by forwarding every overload to
 * the single five-argument sendAudit, filling the arguments an overload lacks with null.
 */
package com.se.gxl.systemd.journal.jni.internal;

import com.se.gxl.systemd.journal.jni.AuditLogWriter;
import com.se.gxl.systemd.journal.jni.SystemDAuditLogWriter;

public class AuditLogWriterDecorator implements SystemDAuditLogWriter {
    /**
     * Wrapped writer that receives every call; it is set once in the constructor.
     */
    private AuditLogWriter auditLogWriter;

    public AuditLogWriterDecorator(AuditLogWriter writer){
        this.auditLogWriter = writer;
    }

    @Override
    public void sendAudit(String logId) {
        this.auditLogWriter.sendAudit(logId, null, null, null, null);
    }

    @Override
    public void sendAudit(String logId, String auditFormat) {
        this.auditLogWriter.sendAudit(logId, auditFormat, null, null, null);
    }

    @Override
    public void sendAudit(String logId, String type, String component, String message) {
        this.auditLogWriter.sendAudit(logId, type, component, message, null);
    }

    @Override
    public void sendAudit(String logId, String auditFormat, String type, String component, String message) {
        // The full overload passes all five arguments through unchanged and in the same order.
        this.auditLogWriter.sendAudit(logId, auditFormat, type, component, message);
    }
}
