/*
 * Holds one communication node as a Jackson-bound data object with eight fields, two of them typed
 * by nested enums for connection status and node type. Each enum keeps a lookup map, filled once
 * when the enum is initialized. Jackson writes an enum as its text through value() and reads it
 * back through fromValue, which rejects any text not in the map. Four getters return their field
 * directly and may return null, and the other four wrap it in an Optional. equals and hashCode
 * cover all eight fields.
 */
package CyvoNex.Topology;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Keys are written in this order. NON_ABSENT drops a property that is null, so an unset field does
 * not appear as an explicit null.
 */
@JsonPropertyOrder({
    "address",
    "communicationNetworkTemporaryId",
    "connectionStatus",
    "isMaster",
    "localId",
    "name",
    "rank",
    "type"
})
@JsonInclude(JsonInclude.Include.NON_ABSENT)
public class ESXEDMLegacyTopologyCcApiCommunicationNode {

    @JsonProperty("address")
    @JsonPropertyDescription("")
    private String address;
    @JsonProperty("communicationNetworkTemporaryId")
    @JsonPropertyDescription("")
    private String communicationNetworkTemporaryId;
    /**
     * Possible values:
     * 
     * * CONNECTED
     * * JOINING
     * * NOT_CONNECTED
     * * REMOVING
     * 
     */
    @JsonProperty("connectionStatus")
    @JsonPropertyDescription("Possible values:\n\n* CONNECTED\n* JOINING\n* NOT_CONNECTED\n* REMOVING")
    private ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeConnectionStatus connectionStatus;
    @JsonProperty("isMaster")
    @JsonPropertyDescription("")
    private Boolean isMaster;
    @JsonProperty("localId")
    @JsonPropertyDescription("")
    private String localId;
    @JsonProperty("name")
    @JsonPropertyDescription("")
    private String name;
    @JsonProperty("rank")
    @JsonPropertyDescription("")
    private Integer rank;
    /**
     * Possible values:
     * 
     * * DIGITAL_IO
     * * LORA
     * * MODBUS_SL
     * * MODBUS_TCP
     * * MODBUS_VIRTUAL
     * * ULP
     * * ZIGBEE_GREEN_POWER
     * * ZIGBEE_PRO
     * 
     */
    @JsonProperty("type")
    @JsonPropertyDescription("Possible values:\n\n* DIGITAL_IO\n* LORA\n* MODBUS_SL\n* MODBUS_TCP\n* MODBUS_VIRTUAL\n* ULP\n* ZIGBEE_GREEN_POWER\n* ZIGBEE_PRO")
    private ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeType type;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiCommunicationNode() {
    }

    // Takes the eight fields in the same order as the JSON keys and checks none of them, so any
    // argument may be null.
    public ESXEDMLegacyTopologyCcApiCommunicationNode(String address, String communicationNetworkTemporaryId, ESXEDMLegacyTopologyCcApiCommunicationNodeConnectionStatus connectionStatus, Boolean isMaster, String localId, String name, Integer rank, ESXEDMLegacyTopologyCcApiCommunicationNodeType type) {
        this.address = address;
        this.communicationNetworkTemporaryId = communicationNetworkTemporaryId;
        this.connectionStatus = connectionStatus;
        this.isMaster = isMaster;
        this.localId = localId;
        this.name = name;
        this.rank = rank;
        this.type = type;
    }

    @JsonProperty("address")
    public Optional<String> getAddress() {
        return Optional.ofNullable(this.address);
    }

    @JsonProperty("address")
    public void setAddress(String address) {
        this.address = address;
    }

    // Unlike address or name, this is returned as a plain String, so callers must check for null
    // themselves.
    @JsonProperty("communicationNetworkTemporaryId")
    public String getCommunicationNetworkTemporaryId() {
        return communicationNetworkTemporaryId;
    }

    @JsonProperty("communicationNetworkTemporaryId")
    public void setCommunicationNetworkTemporaryId(String communicationNetworkTemporaryId) {
        this.communicationNetworkTemporaryId = communicationNetworkTemporaryId;
    }

    /**
     * Possible values:
     * 
     * * CONNECTED
     * * JOINING
     * * NOT_CONNECTED
     * * REMOVING
     * 
     */
    @JsonProperty("connectionStatus")
    public ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeConnectionStatus getConnectionStatus() {
        // Returned as is and may be null. It is not wrapped in an Optional like isMaster or rank.
        return connectionStatus;
    }

    /**
     * Possible values:
     * 
     * * CONNECTED
     * * JOINING
     * * NOT_CONNECTED
     * * REMOVING
     * 
     */
    @JsonProperty("connectionStatus")
    public void setConnectionStatus(ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    @JsonProperty("isMaster")
    public Optional<Boolean> getIsMaster() {
        // Empty when isMaster is null, which is different from an explicit false.
        return Optional.ofNullable(this.isMaster);
    }

    @JsonProperty("isMaster")
    public void setIsMaster(Boolean isMaster) {
        this.isMaster = isMaster;
    }

    @JsonProperty("localId")
    public String getLocalId() {
        // A plain String that may be null, like communicationNetworkTemporaryId.
        return localId;
    }

    @JsonProperty("localId")
    public void setLocalId(String localId) {
        this.localId = localId;
    }

    @JsonProperty("name")
    public Optional<String> getName() {
        return Optional.ofNullable(this.name);
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("rank")
    public Optional<Integer> getRank() {
        return Optional.ofNullable(this.rank);
    }

    @JsonProperty("rank")
    public void setRank(Integer rank) {
        this.rank = rank;
    }

    /**
     * Possible values:
     * 
     * * DIGITAL_IO
     * * LORA
     * * MODBUS_SL
     * * MODBUS_TCP
     * * MODBUS_VIRTUAL
     * * ULP
     * * ZIGBEE_GREEN_POWER
     * * ZIGBEE_PRO
     * 
     */
    @JsonProperty("type")
    public ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeType getType() {
        // May be null when the JSON had no "type" key or the setter was given null.
        return type;
    }

    /**
     * Possible values:
     * 
     * * DIGITAL_IO
     * * LORA
     * * MODBUS_SL
     * * MODBUS_TCP
     * * MODBUS_VIRTUAL
     * * ULP
     * * ZIGBEE_GREEN_POWER
     * * ZIGBEE_PRO
     * 
     */
    @JsonProperty("type")
    public void setType(ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeType type) {
        this.type = type;
    }

    // Fields are folded in a different order from their declaration, with 31 as the multiplier and
    // 0 for each null. Enum hash codes are identity-based and change between JVM runs, so a node
    // with a status or type set has a hash that must not be stored or compared across processes.
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.address == null)? 0 :this.address.hashCode()));
        result = ((result* 31)+((this.isMaster == null)? 0 :this.isMaster.hashCode()));
        result = ((result* 31)+((this.connectionStatus == null)? 0 :this.connectionStatus.hashCode()));
        result = ((result* 31)+((this.name == null)? 0 :this.name.hashCode()));
        result = ((result* 31)+((this.rank == null)? 0 :this.rank.hashCode()));
        result = ((result* 31)+((this.communicationNetworkTemporaryId == null)? 0 :this.communicationNetworkTemporaryId.hashCode()));
        result = ((result* 31)+((this.type == null)? 0 :this.type.hashCode()));
        result = ((result* 31)+((this.localId == null)? 0 :this.localId.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyTopologyCcApiCommunicationNode) == false) {
            return false;
        }
        ESXEDMLegacyTopologyCcApiCommunicationNode rhs = ((ESXEDMLegacyTopologyCcApiCommunicationNode) other);
        // Enum fields compare by reference, because each constant is a singleton. The String and
        // boxed fields fall back to equals when the references differ.
        return (((((((((this.address == rhs.address)||((this.address!= null)&&this.address.equals(rhs.address)))&&((this.isMaster == rhs.isMaster)||((this.isMaster!= null)&&this.isMaster.equals(rhs.isMaster))))&&((this.connectionStatus == rhs.connectionStatus)||((this.connectionStatus!= null)&&this.connectionStatus.equals(rhs.connectionStatus))))&&((this.name == rhs.name)||((this.name!= null)&&this.name.equals(rhs.name))))&&((this.rank == rhs.rank)||((this.rank!= null)&&this.rank.equals(rhs.rank))))&&((this.communicationNetworkTemporaryId == rhs.communicationNetworkTemporaryId)||((this.communicationNetworkTemporaryId!= null)&&this.communicationNetworkTemporaryId.equals(rhs.communicationNetworkTemporaryId))))&&((this.type == rhs.type)||((this.type!= null)&&this.type.equals(rhs.type))))&&((this.localId == rhs.localId)||((this.localId!= null)&&this.localId.equals(rhs.localId))));
    }

    // Each constant's JSON text is spelled exactly like its name, so the JSON text and name() give
    // the same string.
    public enum ESXEDMLegacyTopologyCcApiCommunicationNodeConnectionStatus {

        CONNECTED("CONNECTED"),
        JOINING("JOINING"),
        NOT_CONNECTED("NOT_CONNECTED"),
        REMOVING("REMOVING");
        private final String value;
        /**
         * Maps JSON text to its constant. It is filled in the static block because the constants
         * are built before this field is assigned, so an enum constructor could not register
         * itself here.
         */
        private final static Map<String, ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeConnectionStatus> CONSTANTS = new HashMap<String, ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeConnectionStatus>();

        static {
            // The values are distinct, so each put adds a new key and none overwrites an earlier
            // one.
            for (ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeConnectionStatus c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ESXEDMLegacyTopologyCcApiCommunicationNodeConnectionStatus(String value) {
            this.value = value;
        }

        /**
         * Returns the JSON text, so logging or string concatenation shows, for example,
         * "NOT_CONNECTED".
         */
        @Override
        public String toString() {
            return this.value;
        }

        /**
         * Jackson writes the constant as this bare string rather than as an object.
         */
        @JsonValue
        public String value() {
            return this.value;
        }

        /**
         * Lookup is exact and case-sensitive: "connected" is not found and causes an
         * IllegalArgumentException. A null argument also misses, because the map holds no null
         * key, and throws an exception whose message is "null". Jackson uses this method when
         * reading JSON, so unknown text fails the whole read.
         */
        @JsonCreator
        public static ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeConnectionStatus fromValue(String value) {
            ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeConnectionStatus constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    // As with the status enum, each constant's JSON text is the same as its name.
    public enum ESXEDMLegacyTopologyCcApiCommunicationNodeType {

        DIGITAL_IO("DIGITAL_IO"),
        LORA("LORA"),
        MODBUS_SL("MODBUS_SL"),
        MODBUS_TCP("MODBUS_TCP"),
        MODBUS_VIRTUAL("MODBUS_VIRTUAL"),
        ULP("ULP"),
        ZIGBEE_GREEN_POWER("ZIGBEE_GREEN_POWER"),
        ZIGBEE_PRO("ZIGBEE_PRO");
        private final String value;
        /**
         * Filled in the static block below for the same initialization-order reason as the status
         * map.
         */
        private final static Map<String, ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeType> CONSTANTS = new HashMap<String, ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeType>();

        static {
            for (ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeType c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ESXEDMLegacyTopologyCcApiCommunicationNodeType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        @JsonValue
        public String value() {
            return this.value;
        }

        /**
         * Same exact lookup as the status enum: unknown, differently cased or null text throws
         * IllegalArgumentException instead of returning null.
         */
        @JsonCreator
        public static ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeType fromValue(String value) {
            ESXEDMLegacyTopologyCcApiCommunicationNode.ESXEDMLegacyTopologyCcApiCommunicationNodeType constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
