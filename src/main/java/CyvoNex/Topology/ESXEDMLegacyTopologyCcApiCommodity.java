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
 * Properties are written in this order. Null fields are left out of the JSON because of
 * NON_ABSENT, so a commodity with only a type serializes without a customType key.
 */
@JsonPropertyOrder({
    "type",
    "customType"
})
@JsonInclude(JsonInclude.Include.NON_ABSENT)
public class ESXEDMLegacyTopologyCcApiCommodity {

    /**
     * Possible values:
     * 
     * * ElectricityID
     * * GasID
     * * FuelOilID
     * * AirID
     * * SteamID
     * * WaterID
     * * EnvID
     * * OtherID
     * 
     */
    @JsonProperty("type")
    @JsonPropertyDescription("Possible values:\n\n* ElectricityID\n* GasID\n* FuelOilID\n* AirID\n* SteamID\n* WaterID\n* EnvID\n* OtherID")
    private ESXEDMLegacyTopologyCcApiCommodity.ESXEDMLegacyTopologyCcApiCommodityType type;
    /**
     * Allows to specify a custom commodity type.<br>The value should only be taken into account if the value for 'type' property is 'OtherID'.
     * 
     */
    @JsonProperty("customType")
    @JsonPropertyDescription("Allows to specify a custom commodity type.\nThe value should only be taken into account if the value for 'type' property is 'OtherID'.")
    private String customType;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiCommodity() {
    }

    // Stores both arguments as given. Nothing checks that customType is set only when type is
    // OTHER_ID, so any pairing can be built here or by deserialization.
    public ESXEDMLegacyTopologyCcApiCommodity(ESXEDMLegacyTopologyCcApiCommodity.ESXEDMLegacyTopologyCcApiCommodityType type, String customType) {
        this.type = type;
        this.customType = customType;
    }

    /**
     * Possible values:
     * 
     * * ElectricityID
     * * GasID
     * * FuelOilID
     * * AirID
     * * SteamID
     * * WaterID
     * * EnvID
     * * OtherID
     * 
     */
    @JsonProperty("type")
    public ESXEDMLegacyTopologyCcApiCommodity.ESXEDMLegacyTopologyCcApiCommodityType getType() {
        // May return null, unlike getCustomType, which wraps its value in an Optional. Callers
        // must null-check the type themselves.
        return type;
    }

    /**
     * Possible values:
     * 
     * * ElectricityID
     * * GasID
     * * FuelOilID
     * * AirID
     * * SteamID
     * * WaterID
     * * EnvID
     * * OtherID
     * 
     */
    @JsonProperty("type")
    public void setType(ESXEDMLegacyTopologyCcApiCommodity.ESXEDMLegacyTopologyCcApiCommodityType type) {
        this.type = type;
    }

    /**
     * Allows to specify a custom commodity type.<br>The value should only be taken into account if the value for 'type' property is 'OtherID'.
     * 
     */
    @JsonProperty("customType")
    public Optional<String> getCustomType() {
        // An absent customType gives Optional.empty(), never null. An empty string is still
        // present.
        return Optional.ofNullable(this.customType);
    }

    /**
     * Allows to specify a custom commodity type.<br>The value should only be taken into account if the value for 'type' property is 'OtherID'.
     * 
     */
    @JsonProperty("customType")
    public void setCustomType(String customType) {
        this.customType = customType;
    }

    @Override
    public int hashCode() {
        // Folds each field with the multiplier 31, and a null field counts as 0. With both fields
        // null: 1*31+0 = 31, then 31*31+0 = 961. Enum hash codes are identity based, so results
        // can differ between JVM runs and should not be persisted.
        int result = 1;
        result = ((result* 31)+((this.type == null)? 0 :this.type.hashCode()));
        result = ((result* 31)+((this.customType == null)? 0 :this.customType.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Any subclass instance passes this test, so a subclass that adds state must override
        // equals to stay symmetric.
        if ((other instanceof ESXEDMLegacyTopologyCcApiCommodity) == false) {
            return false;
        }
        ESXEDMLegacyTopologyCcApiCommodity rhs = ((ESXEDMLegacyTopologyCcApiCommodity) other);
        // Nulls are compared by reference, so two null fields are equal. customType is compared
        // even when type is not OTHER_ID, so it must match for equality.
        return (((this.type == rhs.type)||((this.type!= null)&&this.type.equals(rhs.type)))&&((this.customType == rhs.customType)||((this.customType!= null)&&this.customType.equals(rhs.customType))));
    }

    // Each constant carries its exact wire string, and that string, not the constant name, is what
    // goes into and comes out of JSON. For example, ELECTRICITY_ID is written as "ElectricityID".
    public enum ESXEDMLegacyTopologyCcApiCommodityType {

        ELECTRICITY_ID("ElectricityID"),
        GAS_ID("GasID"),
        FUEL_OIL_ID("FuelOilID"),
        AIR_ID("AirID"),
        STEAM_ID("SteamID"),
        WATER_ID("WaterID"),
        ENV_ID("EnvID"),
        OTHER_ID("OtherID");
        private final String value;
        /**
         * Maps each wire string back to its constant. It is filled in the static block because
         * enum constants are created before static fields are ready, so the constructor cannot add
         * to it.
         */
        private final static Map<String, ESXEDMLegacyTopologyCcApiCommodity.ESXEDMLegacyTopologyCcApiCommodityType> CONSTANTS = new HashMap<String, ESXEDMLegacyTopologyCcApiCommodity.ESXEDMLegacyTopologyCcApiCommodityType>();

        static {
            for (ESXEDMLegacyTopologyCcApiCommodity.ESXEDMLegacyTopologyCcApiCommodityType c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ESXEDMLegacyTopologyCcApiCommodityType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Returns the wire string, so logging or string concatenation shows "FuelOilID" rather
            // than FUEL_OIL_ID.
            return this.value;
        }

        @JsonValue
        public String value() {
            return this.value;
        }

        @JsonCreator
        public static ESXEDMLegacyTopologyCcApiCommodity.ESXEDMLegacyTopologyCcApiCommodityType fromValue(String value) {
            ESXEDMLegacyTopologyCcApiCommodity.ESXEDMLegacyTopologyCcApiCommodityType constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
