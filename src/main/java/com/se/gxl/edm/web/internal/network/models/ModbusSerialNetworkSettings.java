/*
 * Holds the serial line settings of a Modbus network: baud rate, parity, number of stop bits,
 * frame delay and silent interval. Each field is boxed, so null means unset and prints as "null"
 * in toString.
 */
package com.se.gxl.edm.web.internal.network.models;

import java.util.StringJoiner;

public class ModbusSerialNetworkSettings {
    public Integer baudRate;
    public String parity;
    public Integer numberOfStopBits;
    public Integer frameDelay;
    public Integer silentInterval;

    @Override
    public String toString() {
        return new StringJoiner(", ", ModbusSerialNetworkSettings.class.getSimpleName() + "[", "]")
                .add("baudRate=" + this.baudRate)
                .add("parity='" + this.parity + "'")
                .add("numberOfStopBits=" + this.numberOfStopBits)
                .add("frameDelay=" + this.frameDelay)
                .add("silentInterval=" + this.silentInterval)
                .toString();
    }
}
