package com.se.gxl.systemd.journal.jni;

/**
 * GXL NST LOG
 * Interface holding audit log id constants.
 */
public interface SystemDAuditLogWriter {

    /**
     * Audit log id values passed as auditLogId. Each constant's value is its own name.
     */
    String ID_SEC_LOGS_ACCESS = "ID_SEC_LOGS_ACCESS";
    /**
     * Indicates that there has been a change of the settings for the data publication server
     */
    String ID_DATA_PUBLICATION_SERVER_SETTINGS_CHANGE = "ID_DATA_PUBLICATION_SERVER_SETTINGS_CHANGE";
    /**
     * Indicates that there has been a change of status for the data publication server
     */
    String ID_DATA_PUBLICATION_STATUS_CHANGE = "ID_DATA_PUBLICATION_STATUS_CHANGE";
    /**
     * Indicates that there has been a change of recipients for published events
     */
    String ID_EVENT_PUBLICATION_RECIPIENT_CHANGE = "ID_EVENT_PUBLICATION_RECIPIENT_CHANGE";

    /**
     * The shorter overloads are convenience forms of the five-argument call.
     */
    public void sendAudit(String auditLogId);

    public void sendAudit(String auditLogId, String auditMsg);

    public void sendAudit(String auditLogId, String auditMsg, String payload1, String payload2);

    public void sendAudit(String auditLogId, String auditMsg, String payload1, String payload2, String ipAddress);
}
