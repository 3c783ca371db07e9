/*
 * Holds the radio settings of a Zigbee network: channel mode and channel, transmission power,
 * three duty-cycle values, an optimization-in-progress flag, the PAN id and the antenna. All
 * fields are public boxed types or strings that stay null until assigned.
 */
package com.se.gxl.edm.web.internal.network.models;

import java.util.StringJoiner;

public class ZigbeeNetworkSettings {
    public String channelMode;
    public Integer channel;
    public String transmissionPower;

    public Integer ambientDutyCycle;
    public Integer controlDutyCycle;
    public Integer energyDutyCycle;
    /**
     * This is a Boolean rather than a boolean, so it has three states, and null stands apart from
     * false.
     */
    public Boolean isNetworkOptimizationOnGoing;

    public String panId;
    public String antenna;

    @Override
    public String toString() {
        // Quoted fields print as 'null' when unset, while numbers and flags print as a bare null.
        return new StringJoiner(", ", ZigbeeNetworkSettings.class.getSimpleName() + "[", "]")
                .add("channelMode='" + this.channelMode + "'")
                .add("channel=" + this.channel)
                .add("transmissionPower='" + this.transmissionPower + "'")
                .add("ambientDutyCycle=" + this.ambientDutyCycle)
                .add("controlDutyCycle=" + this.controlDutyCycle)
                .add("energyDutyCycle=" + this.energyDutyCycle)
                .add("isNetworkOptimizationOnGoing=" + this.isNetworkOptimizationOnGoing)
                .add("panId='" + this.panId + "'")
                .add("antenna='" + this.antenna + "'")
                .toString();
    }
}
