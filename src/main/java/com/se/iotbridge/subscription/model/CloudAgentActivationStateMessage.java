/*
 * Jackson message type for activation state, adding only the "Enabled" constant to its inherited
 * fields.
 */
package com.se.iotbridge.subscription.model;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CloudAgentActivationStateMessage extends AbstractCloudAgentMessage {

    public static final java.lang.String ENABLED = "Enabled";

}
