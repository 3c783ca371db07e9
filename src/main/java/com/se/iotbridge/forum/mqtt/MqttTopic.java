/*
 * Lists the MQTT topics used here. Each topic is built from a prefix, a root segment and a suffix.
 * getFullTopic joins all three, while getSuffix returns only the fixed tail.
 */
package com.se.iotbridge.forum.mqtt;

public enum MqttTopic {

    /**
     * The root "+" is the MQTT single-level wildcard, so the full topic matches this update notice
     * from any publisher at that level.
     */
    CUSTOM_DEVICE_UPDATE_BEGIN     ("business/", "+", "/notice/edm/model/update"),
    CUSTOM_DEVICE_UPDATE_ACK       ("business/", "edge_application:7a", "/notice/edm/model/update_ack"),
    CLOUD_ACTIVATION_STATUS_CHANGE ("internal/", "CloudAgent", "/notice/cloud_activation_status/changed"),
    CLOUD_CONNECTIVITY_CHANGE      ("internal/", "CloudAgent", "/notice/cloud_connectivity/changed"),
    HISTORIZATION_DATA_MONITORING  ("business/", "historization:7a", "/notice/commissioning/data_monitoring"),
    MIGRATION_STATUS               ("business/", "historization:9d9", "/notice/commissioning/migration"),
    REMOTE_CONFIGURATION           ("business/", "edm_system:9f7", "/notice/commissioning/RemoteConf");


    private final String prefix;
    private final String root;
    private final String suffix;


    MqttTopic(String prefix, String root, String suffix) {
        this.prefix = prefix;
        this.root = root;
        this.suffix = suffix;
    }


    public String getSuffix() {
        return this.suffix;
    }


    /**
     * The parts are joined with no separator, so the slashes must already be in prefix and suffix;
     * for example, CLOUD_CONNECTIVITY_CHANGE yields
     * internal/CloudAgent/notice/cloud_connectivity/changed.
     */
    public String getFullTopic() {
        return String.format("%s%s%s", this.prefix, this.root, this.suffix);
    }

}
