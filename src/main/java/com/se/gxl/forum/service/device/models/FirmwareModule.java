package com.se.gxl.forum.service.device.models;

/**
 * DTO representing a panel firmware module
 */
public class FirmwareModule {
    /**
     * deployment attribute 
     */
    public String deployment;
    
    /**
     * execution stage attribute
     */
    public String executionStage;
    
    /**
     * firmware name attribute
     */
    public String firmwareName;

    /**
     * firmware type attribute
     */
    public String firmwareType;
    
    /**
     * last security revision attribute
     */
    public String lastSecurityRevision;
    
    /**
     * revision attribute
     */
    public String revision;
    
    /**
     * variant attribute
     */
    public String variant;


    /**
     * Fields print in alphabetical order, not in declaration order; null fields print as null.
     */
    @Override
    public String toString() {
        return String.format("FirmwareModule [deployment=%s, executionStage=%s, firmwareName=%s, firmwareType=%s, lastSecurityRevision=%s, revision=%s, variant=%s]", deployment,
                executionStage, firmwareName, firmwareType, lastSecurityRevision, revision, variant);
    }

}
