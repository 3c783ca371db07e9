package com.se.gxl.forum.service.device.models;

/**
 * DTO representing panel electrical load
 */
public class ElectricalLoad {
    /**
     * name attribute
     */
    public String loadName;
    
    /**
     * zone attribute
     */
    public String loadZone;
    
    /**
     * operating threshold attribute
     */
    public Long loadOperatingThreshold;


    /**
     * Every field may be null, including the threshold, which then prints as null.
     */
    @Override
    public String toString() {
        return String.format("ElectricalLoad [loadName=%s, loadOperatingThreshold=%s, loadZone=%s]", loadName, loadOperatingThreshold,
                loadZone);
    }
}
