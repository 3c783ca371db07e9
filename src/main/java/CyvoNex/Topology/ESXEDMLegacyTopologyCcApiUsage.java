/*
 * Holds one usage entry, made of two optional string identifiers and a usage category, for Jackson
 * to read from and write to JSON. The getters for the two identifiers wrap their fields in
 * Optional, while the category getter returns the raw value. Null fields are left out of the
 * output. The nested enum maps each category to its exact wire string: value() writes that string,
 * and fromValue() reads it back through a lookup map built once when the enum loads, rejecting any
 * string it does not hold. equals and hashCode both cover all three fields.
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
 * NON_ABSENT drops null fields and empty Optionals from the output, so an entry with only a type
 * set is written as just "type". When keys are present, they follow the order listed here.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "localId",
    "temporaryUsageId",
    "type"
})
public class ESXEDMLegacyTopologyCcApiUsage {

    // May stay null; the getter then returns an empty Optional and the key is not written.
    @JsonProperty("localId")
    @JsonPropertyDescription("")
    private String localId;
    @JsonProperty("temporaryUsageId")
    @JsonPropertyDescription("")
    private String temporaryUsageId;
    /**
     * Possible values:
     * 
     * * ACID
     * * CompressedAirUsageID
     * * ComputersUsageID
     * * CookingUsageID
     * * CoolingUsageID
     * * DomesticHotWaterID
     * * ElevatorEscalatorID
     * * ElevatorsUsageID
     * * EVID
     * * FoodRefrigerationUsageID
     * * GensetUsageID
     * * HACID
     * * HeatingUsageID
     * * HotSanitaryWaterUsageID
     * * HVACUsageID
     * * ITID
     * * LightingIntID
     * * LightingParkExtID
     * * LightingUsageID
     * * MachineUsageID
     * * MainIncomerUsageID
     * * MixedUsagesID
     * * OfficeEquipmentUsageID
     * * OtherUsageID
     * * PlugLoadsID
     * * ProcessUsageID
     * * RefrigerationID
     * * RenewableEnergyLoadUsageID
     * * RenewableEnergyProductionUsageID
     * * SocketsUsageID
     * * SpecialLoadsUsageID
     * * SubHeadOfGroupUsageID
     * * TotalUsageID
     * * TransportSysID
     * * VaporUsageID
     * * VentilationUsageID
     * * WaterUsageID
     * * EmergencyLightingID
     * * WaterPumpID
     * 
     */
    @JsonProperty("type")
    @JsonPropertyDescription("Possible values:\n\n* ACID\n* CompressedAirUsageID\n* ComputersUsageID\n* CookingUsageID\n* CoolingUsageID\n* DomesticHotWaterID\n* ElevatorEscalatorID\n* ElevatorsUsageID\n* EVID\n* FoodRefrigerationUsageID\n* GensetUsageID\n* HACID\n* HeatingUsageID\n* HotSanitaryWaterUsageID\n* HVACUsageID\n* ITID\n* LightingIntID\n* LightingParkExtID\n* LightingUsageID\n* MachineUsageID\n* MainIncomerUsageID\n* MixedUsagesID\n* OfficeEquipmentUsageID\n* OtherUsageID\n* PlugLoadsID\n* ProcessUsageID\n* RefrigerationID\n* RenewableEnergyLoadUsageID\n* RenewableEnergyProductionUsageID\n* SocketsUsageID\n* SpecialLoadsUsageID\n* SubHeadOfGroupUsageID\n* TotalUsageID\n* TransportSysID\n* VaporUsageID\n* VentilationUsageID\n* WaterUsageID\n* EmergencyLightingID\n* WaterPumpID")
    private ESXEDMLegacyTopologyCcApiUsageType type;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiUsage() {
    }

    // Stores all three arguments as given, nulls included, with no checks, so a null type stays
    // null here instead of failing the way fromValue would.
    public ESXEDMLegacyTopologyCcApiUsage(String localId, String temporaryUsageId, ESXEDMLegacyTopologyCcApiUsageType type) {
        this.localId = localId;
        this.temporaryUsageId = temporaryUsageId;
        this.type = type;
    }

    // Wrapped so callers must handle a missing id, while setLocalId takes a plain String and a
    // null there clears the value.
    @JsonProperty("localId")
    public Optional<String> getLocalId() {
        return Optional.ofNullable(localId);
    }

    @JsonProperty("localId")
    public void setLocalId(String localId) {
        this.localId = localId;
    }

    @JsonProperty("temporaryUsageId")
    public Optional<String> getTemporaryUsageId() {
        return Optional.ofNullable(temporaryUsageId);
    }

    @JsonProperty("temporaryUsageId")
    public void setTemporaryUsageId(String temporaryUsageId) {
        this.temporaryUsageId = temporaryUsageId;
    }

    /**
     * Possible values:
     * 
     * * ACID
     * * CompressedAirUsageID
     * * ComputersUsageID
     * * CookingUsageID
     * * CoolingUsageID
     * * DomesticHotWaterID
     * * ElevatorEscalatorID
     * * ElevatorsUsageID
     * * EVID
     * * FoodRefrigerationUsageID
     * * GensetUsageID
     * * HACID
     * * HeatingUsageID
     * * HotSanitaryWaterUsageID
     * * HVACUsageID
     * * ITID
     * * LightingIntID
     * * LightingParkExtID
     * * LightingUsageID
     * * MachineUsageID
     * * MainIncomerUsageID
     * * MixedUsagesID
     * * OfficeEquipmentUsageID
     * * OtherUsageID
     * * PlugLoadsID
     * * ProcessUsageID
     * * RefrigerationID
     * * RenewableEnergyLoadUsageID
     * * RenewableEnergyProductionUsageID
     * * SocketsUsageID
     * * SpecialLoadsUsageID
     * * SubHeadOfGroupUsageID
     * * TotalUsageID
     * * TransportSysID
     * * VaporUsageID
     * * VentilationUsageID
     * * WaterUsageID
     * * EmergencyLightingID
     * * WaterPumpID
     * 
     */
    @JsonProperty("type")
    public ESXEDMLegacyTopologyCcApiUsageType getType() {
        // Unlike the two ids, the type is returned unwrapped, so callers get null when no type was
        // set or read.
        return type;
    }

    /**
     * Possible values:
     * 
     * * ACID
     * * CompressedAirUsageID
     * * ComputersUsageID
     * * CookingUsageID
     * * CoolingUsageID
     * * DomesticHotWaterID
     * * ElevatorEscalatorID
     * * ElevatorsUsageID
     * * EVID
     * * FoodRefrigerationUsageID
     * * GensetUsageID
     * * HACID
     * * HeatingUsageID
     * * HotSanitaryWaterUsageID
     * * HVACUsageID
     * * ITID
     * * LightingIntID
     * * LightingParkExtID
     * * LightingUsageID
     * * MachineUsageID
     * * MainIncomerUsageID
     * * MixedUsagesID
     * * OfficeEquipmentUsageID
     * * OtherUsageID
     * * PlugLoadsID
     * * ProcessUsageID
     * * RefrigerationID
     * * RenewableEnergyLoadUsageID
     * * RenewableEnergyProductionUsageID
     * * SocketsUsageID
     * * SpecialLoadsUsageID
     * * SubHeadOfGroupUsageID
     * * TotalUsageID
     * * TransportSysID
     * * VaporUsageID
     * * VentilationUsageID
     * * WaterUsageID
     * * EmergencyLightingID
     * * WaterPumpID
     * 
     */
    @JsonProperty("type")
    public void setType(ESXEDMLegacyTopologyCcApiUsageType type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        // Folds the fields in a fixed order with factor 31, counting null as 0; with all three
        // null the steps give 31, 961, then 29791. Any field compared in equals must be folded in
        // here too, so that equal objects keep equal hashes.
        int result = 1;
        result = ((result* 31)+((this.temporaryUsageId == null)? 0 :this.temporaryUsageId.hashCode()));
        result = ((result* 31)+((this.type == null)? 0 :this.type.hashCode()));
        result = ((result* 31)+((this.localId == null)? 0 :this.localId.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // A null argument is not caught here; it fails the instanceof test below and yields false.
        if (other == this) {
            return true;
        }
        // instanceof also accepts subclass instances, which are then compared on these three
        // fields only.
        if ((other instanceof ESXEDMLegacyTopologyCcApiUsage) == false) {
            return false;
        }
        ESXEDMLegacyTopologyCcApiUsage rhs = ((ESXEDMLegacyTopologyCcApiUsage) other);
        // Each field matches when both sides hold the same reference, including both null, or when
        // the left one is non-null and equals the right one; all three must match.
        return (((this.temporaryUsageId == rhs.temporaryUsageId)||((this.temporaryUsageId!= null)&&this.temporaryUsageId.equals(rhs.temporaryUsageId)))&&((this.type == rhs.type)||((this.type!= null)&&this.type.equals(rhs.type))))&&((this.localId == rhs.localId)||((this.localId!= null)&&this.localId.equals(rhs.localId)));
    }

    // Closed set of usage categories, where each constant carries the exact wire string, which
    // differs from its name: HVAC_USAGE_ID is written as "HVACUsageID".
    public enum ESXEDMLegacyTopologyCcApiUsageType {

        ACID("ACID"),
        COMPRESSED_AIR_USAGE_ID("CompressedAirUsageID"),
        COMPUTERS_USAGE_ID("ComputersUsageID"),
        COOKING_USAGE_ID("CookingUsageID"),
        COOLING_USAGE_ID("CoolingUsageID"),
        DOMESTIC_HOT_WATER_ID("DomesticHotWaterID"),
        ELEVATOR_ESCALATOR_ID("ElevatorEscalatorID"),
        ELEVATORS_USAGE_ID("ElevatorsUsageID"),
        EVID("EVID"),
        FOOD_REFRIGERATION_USAGE_ID("FoodRefrigerationUsageID"),
        GENSET_USAGE_ID("GensetUsageID"),
        HACID("HACID"),
        HEATING_USAGE_ID("HeatingUsageID"),
        HOT_SANITARY_WATER_USAGE_ID("HotSanitaryWaterUsageID"),
        HVAC_USAGE_ID("HVACUsageID"),
        ITID("ITID"),
        LIGHTING_INT_ID("LightingIntID"),
        LIGHTING_PARK_EXT_ID("LightingParkExtID"),
        LIGHTING_USAGE_ID("LightingUsageID"),
        MACHINE_USAGE_ID("MachineUsageID"),
        MAIN_INCOMER_USAGE_ID("MainIncomerUsageID"),
        MIXED_USAGES_ID("MixedUsagesID"),
        OFFICE_EQUIPMENT_USAGE_ID("OfficeEquipmentUsageID"),
        OTHER_USAGE_ID("OtherUsageID"),
        PLUG_LOADS_ID("PlugLoadsID"),
        PROCESS_USAGE_ID("ProcessUsageID"),
        REFRIGERATION_ID("RefrigerationID"),
        RENEWABLE_ENERGY_LOAD_USAGE_ID("RenewableEnergyLoadUsageID"),
        RENEWABLE_ENERGY_PRODUCTION_USAGE_ID("RenewableEnergyProductionUsageID"),
        SOCKETS_USAGE_ID("SocketsUsageID"),
        SPECIAL_LOADS_USAGE_ID("SpecialLoadsUsageID"),
        SUB_HEAD_OF_GROUP_USAGE_ID("SubHeadOfGroupUsageID"),
        TOTAL_USAGE_ID("TotalUsageID"),
        TRANSPORT_SYS_ID("TransportSysID"),
        VAPOR_USAGE_ID("VaporUsageID"),
        VENTILATION_USAGE_ID("VentilationUsageID"),
        WATER_USAGE_ID("WaterUsageID"),
        EMERGENCY_LIGHTING_ID("EmergencyLightingID"),
        WATER_PUMP_ID("WaterPumpID");
        private final String value;
        /**
         * Reverse index from wire string to constant; keys are the value strings, so lookups are
         * exact and case-sensitive.
         */
        private final static Map<String, ESXEDMLegacyTopologyCcApiUsageType> CONSTANTS = new HashMap<String, ESXEDMLegacyTopologyCcApiUsageType>();

        static {
            // Runs once at enum class initialization, after every constant exists; since the value
            // strings are distinct, each of the 39 constants gets its own key.
            for (ESXEDMLegacyTopologyCcApiUsageType c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ESXEDMLegacyTopologyCcApiUsageType(String value) {
            this.value = value;
        }

        /**
         * Gives the wire string rather than the constant name, so logging or concatenation shows
         * "CompressedAirUsageID", not COMPRESSED_AIR_USAGE_ID.
         */
        @Override
        public String toString() {
            return this.value;
        }

        /**
         * Jackson writes the constant as this string instead of its name.
         */
        @JsonValue
        public String value() {
            return this.value;
        }

        /**
         * Jackson calls this to turn a JSON string into a constant: "ACID" returns ACID, while
         * "acid" or any unlisted string throws.
         */
        @JsonCreator
        public static ESXEDMLegacyTopologyCcApiUsageType fromValue(String value) {
            ESXEDMLegacyTopologyCcApiUsageType constant = CONSTANTS.get(value);
            // A miss throws IllegalArgumentException with the rejected string as its message. A
            // null argument also misses, because no null key is stored. Either way, reading the
            // enclosing JSON fails.
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
