/*
 * Describes each device protocol by the strings used for it: a lowercase name, a short code, two
 * underscore-marked forms of that code, and two MQTT topic forms. Every constant follows one
 * pattern: prefix is the short code with a leading underscore, and deviceIdPrefix wraps the code
 * in underscores, so "mb" gives "_mb" and "_mb_".
 */
package com.se.iotbridge.forum.protocols;

public enum Protocol {

    /**
     * mqttLong is a topic filter with a "+" wildcard after business/, and mqttShort is the same as
     * its tail after notice/.
     */
    MODBUS ("modbus",         "mb",  "_mb",  "_mb_",  "modbus/device",         "business/+/notice/modbus/device"),
    ZIGBEE ("zigbee",         "zd",  "_zd",  "_zd_",  "zigbee/device",         "business/+/notice/zigbee/device"),
    IO_BLOCK("io_block",      "iod", "_iod", "_iod_", "io_block/device",       "business/+/notice/io_block/device"),
    EDGE_APPLICATION("edge_application", "ea", "_ea", "_ea_", "edge_application/device", "business/+/notice/edge_application/device"),
    TOPO  ("topo",           "ed",  "_ed",  "_ed_",  "topo/device",           "business/+/notice/topo/device");


    /**
     * getName returns this lowercase string, not the constant's Java name, so IO_BLOCK gives
     * io_block.
     */
    private final String name;
    private final String shortName;
    private final String prefix;
    private final String deviceIdPrefix;
    private final String mqttShort;
    private final String mqttLong;


    Protocol(String name, String shortName, String prefix, String deviceIdPrefix, String mqttShort,
             String mqttLong) {
        this.name = name;
        this.shortName = shortName;
        this.prefix = prefix;
        this.deviceIdPrefix = deviceIdPrefix;
        this.mqttShort = mqttShort;
        this.mqttLong = mqttLong;
    }


    public String getName() {
        return this.name;
    }


    public String getShortName() {
        return this.shortName;
    }


    public String getPrefix() {
        return this.prefix;
    }


    public String getDeviceIdPrefix() {
        return this.deviceIdPrefix;
    }


    public String getMqttShort() {
        return this.mqttShort;
    }


    public String getMqttLong() {
        return this.mqttLong;
    }

}
