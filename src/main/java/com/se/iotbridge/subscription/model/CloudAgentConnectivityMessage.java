/*
 * Jackson message type for connectivity, adding only the "Connected" constant to its inherited
 * fields.
 */
package com.se.iotbridge.subscription.model;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CloudAgentConnectivityMessage extends AbstractCloudAgentMessage {

    public static final java.lang.String CONNECTED = "Connected";

}
