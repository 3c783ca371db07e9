/*
 * Failure returned by sends while the cloud agent is reported inactive.
 */
package com.se.iotbridge.transport.cloud;

public class CloudAgentDisabledException extends Exception {

    public CloudAgentDisabledException() {
    }

    @Override
    public String getMessage() {
        return "Cloud agent is disabled.";
    }
}
