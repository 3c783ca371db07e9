package com.se.iotbridge.sampler;

/**
 * Data sampling class interface.
 */
public interface GroupInfo {

    /**
     * Public boolean to check if the default group exists.
     */
    boolean doesDefaultGroupExist();

    /**
     * A public String that holds the defaultGroupId.
     */
    String getDefaultGroupId();
}
