/*
 * Holds the network's current state: a channel number and status texts for channel mode, locating,
 * network, optimisation and processor update, plus transmit power. toString prints them all.
 */
package com.se.gxl.forum.service.zigbee.models;

import java.util.StringJoiner;

public class ZigbeeNetworkInformationElements {
    /**
     * channel is boxed and may be null, while transPower is kept as a String, not parsed as a
     * number.
     */
    public Integer channel;
    public String channelMode;
    public String locateStatus;
    public String networkStatus;
    public String optimizationStatus;
    public String processorUpdateStatus;
    public String transPower;

    @Override
    public String toString() {
        // Every field except channel is quoted in the output, so a missing status shows as 'null'
        // and a channel without a value shows as channel=null.
        return new StringJoiner(", ", ZigbeeNetworkInformationElements.class.getSimpleName() + "[", "]")
                .add("channel=" + channel)
                .add("channelMode='" + channelMode + "'")
                .add("locateStatus='" + locateStatus + "'")
                .add("networkStatus='" + networkStatus + "'")
                .add("optimizationStatus='" + optimizationStatus + "'")
                .add("processorUpdateStatus='" + processorUpdateStatus + "'")
                .add("transPower='" + transPower + "'")
                .toString();
    }
}
