/*
 * Mutable model for a firmware module read from the forum, with public string fields and a
 * toString meant for logs.
 */
package com.se.gxl.forum.service.fwupdate.models;

public class FirmwareModuleForum {
    public String firmwareName;
    public String revision;
    public String firmwareType;
    public String variant;
    public String deployment;
    public String executionStage;
    public String lastSecurityRevision;


    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an unset field prints as 'null', for example
        // firmwareName='null'.
        final StringBuilder sb = new StringBuilder("FirmwareModuleForum{");
        sb.append("firmwareName='").append(firmwareName).append('\'');
        sb.append(", revision='").append(revision).append('\'');
        sb.append(", firmwareType='").append(firmwareType).append('\'');
        sb.append(", variant='").append(variant).append('\'');
        sb.append(", deployment='").append(deployment).append('\'');
        sb.append(", executionStage='").append(executionStage).append('\'');
        sb.append(", lastSecurityRevision='").append(lastSecurityRevision).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
