/*
 * Holds the names of the Java system properties that carry the systemd service name and the
 * audit-log class name.
 */
package com.se.gxl.systemd.runtime.helpers;

public class SystemDHelpers {
    public static final String SYSTEMD_SERVICE_NAME_JAVA_PROPERTY = "systemd.service.name";
    public static final String SYSTEMD_AUDITLOG_CLASSNAME_JAVA_PROPERTY = "systemd.auditlog.classname";

    SystemDHelpers(){
        // empty constructor as it's helper class
    }
}
