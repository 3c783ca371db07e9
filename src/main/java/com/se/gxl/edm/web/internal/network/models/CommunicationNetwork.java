/*
 * Holds one communication network: its id, time-to-live values, type, state and quality, the ids
 * of its scanners, and optional settings blocks for Zigbee, Modbus serial and IO. The id is final
 * and checked non-null at construction. All other fields are public, mutable and boxed, so null
 * means unset.
 */
package com.se.gxl.edm.web.internal.network.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

public class CommunicationNetwork {
    /**
     * Objects.requireNonNull in both constructors makes a null id throw NullPointerException at
     * creation time. This is what lets the dispatch code read id without checking it.
     */
    public final ForumId id;
    public Integer timeToLive;
    public Integer linksTimeToLive;
    public String type;
    public Boolean isEnabled;
    public String healthState;
    public Integer maxNumberOfDevices;
    public String quality;

    public List<ForumId> scannersIdsList;

    /**
     * Each settings block is a separate nullable field, and nothing in this class ties the one
     * that is filled to the type string.
     */
    public ZigbeeNetworkSettings zigbee;
    public ModbusSerialNetworkSettings modbusSerial;
    public IoNetworkSettings io;

    @SuppressWarnings("unused")
    public CommunicationNetwork(final ForumId id) {
        this.id = Objects.requireNonNull(id);
    }

    /**
     * The type is stored as given with no check, and it may be null.
     */
    public CommunicationNetwork(final ForumId id, final String type) {
        this.id = Objects.requireNonNull(id);
        this.type = type;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", CommunicationNetwork.class.getSimpleName() + "[", "]")
                .add("id=" + this.id)
                .add("timeToLive=" + this.timeToLive)
                .add("linksTimeToLive=" + this.linksTimeToLive)
                .add("type='" + this.type + "'")
                .add("isEnabled=" + this.isEnabled)
                .add("healthState='" + this.healthState + "'")
                .add("maxNumberOfDevices=" + this.maxNumberOfDevices)
                .add("quality='" + this.quality + "'")
                .add("scannersIdsList=" + this.scannersIdsList)
                .add("zigbee=" + this.zigbee)
                .add("modbusSerial=" + this.modbusSerial)
                .add("io=" + this.io)
                .toString();
    }
}
