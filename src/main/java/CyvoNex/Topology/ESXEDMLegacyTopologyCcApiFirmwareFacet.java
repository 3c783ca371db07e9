/*
 * Describes equipment firmware: a mode, an update protocol and a version string, serialized and
 * deserialized by Jackson. The two nested enums carry the JSON text of each constant. @JsonValue
 * writes that text, and @JsonCreator maps incoming text back through a lookup map filled once when
 * the enum class initializes. Unrecognized text therefore fails deserialization with
 * IllegalArgumentException instead of leaving the field null. The getters wrap fields in Optional,
 * and equals and hashCode compare all three fields.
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
 * Unset fields, including an enum field that was never given, are left out of the JSON output.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "mode",
    "updateProtocol",
    "version"
})
public class ESXEDMLegacyTopologyCcApiFirmwareFacet {

    /**
     * Possible values:
     * 
     * * BOOT
     * * FW_UPDATE
     * * INDUS
     * * NOMINAL
     * 
     */
    @JsonProperty("mode")
    @JsonPropertyDescription("Possible values:\n\n* BOOT\n* FW_UPDATE\n* INDUS\n* NOMINAL")
    private ESXEDMLegacyTopologyCcApiFirmwareFacetMode mode;
    /**
     * Possible values:
     * 
     * * BLE_COAP
     * * IP
     * * USB_COAP
     * 
     */
    @JsonProperty("updateProtocol")
    @JsonPropertyDescription("Possible values:\n\n* BLE_COAP\n* IP\n* USB_COAP")
    private ESXEDMLegacyTopologyCcApiFirmwareFacetUpdateProtocol updateProtocol;
    // Version is kept as free text, with no format check anywhere in this class.
    @JsonProperty("version")
    @JsonPropertyDescription("")
    private String version;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiFirmwareFacet() {
    }

    // Stores the three values unchecked; any may be null.
    public ESXEDMLegacyTopologyCcApiFirmwareFacet(ESXEDMLegacyTopologyCcApiFirmwareFacetMode mode, ESXEDMLegacyTopologyCcApiFirmwareFacetUpdateProtocol updateProtocol, String version) {
        this.mode = mode;
        this.updateProtocol = updateProtocol;
        this.version = version;
    }

    /**
     * Possible values:
     * 
     * * BOOT
     * * FW_UPDATE
     * * INDUS
     * * NOMINAL
     * 
     * @return
     *     The mode
     */
    @JsonProperty("mode")
    public Optional<ESXEDMLegacyTopologyCcApiFirmwareFacetMode> getMode() {
        // An unset mode comes back as Optional.empty().
        return Optional.ofNullable(mode);
    }

    /**
     * Possible values:
     * 
     * * BOOT
     * * FW_UPDATE
     * * INDUS
     * * NOMINAL
     * 
     * @param mode
     *     The mode
     */
    @JsonProperty("mode")
    public void setMode(ESXEDMLegacyTopologyCcApiFirmwareFacetMode mode) {
        this.mode = mode;
    }

    /**
     * Possible values:
     * 
     * * BLE_COAP
     * * IP
     * * USB_COAP
     * 
     * @return
     *     The updateProtocol
     */
    @JsonProperty("updateProtocol")
    public Optional<ESXEDMLegacyTopologyCcApiFirmwareFacetUpdateProtocol> getUpdateProtocol() {
        return Optional.ofNullable(updateProtocol);
    }

    /**
     * Possible values:
     * 
     * * BLE_COAP
     * * IP
     * * USB_COAP
     * 
     * @param updateProtocol
     *     The updateProtocol
     */
    @JsonProperty("updateProtocol")
    public void setUpdateProtocol(ESXEDMLegacyTopologyCcApiFirmwareFacetUpdateProtocol updateProtocol) {
        this.updateProtocol = updateProtocol;
    }

    /**
     * 
     * @return
     *     The version
     */
    @JsonProperty("version")
    public Optional<String> getVersion() {
        return Optional.ofNullable(version);
    }

    /**
     * 
     * @param version
     *     The version
     */
    @JsonProperty("version")
    public void setVersion(String version) {
        this.version = version;
    }

    // Uses the 31-multiplier fold over mode, updateProtocol and version. Enum hash codes come from
    // Object identity, so this hash may differ between JVM runs even for equal field values.
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.mode == null)? 0 :this.mode.hashCode()));
        result = ((result* 31)+((this.updateProtocol == null)? 0 :this.updateProtocol.hashCode()));
        result = ((result* 31)+((this.version == null)? 0 :this.version.hashCode()));
        return result;
    }

    // Enum constants are singletons, so the reference check alone settles mode and updateProtocol;
    // equals is still called, with the same outcome.
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyTopologyCcApiFirmwareFacet) == false) {
            return false;
        }
        ESXEDMLegacyTopologyCcApiFirmwareFacet rhs = ((ESXEDMLegacyTopologyCcApiFirmwareFacet) other);
        return ((((this.mode == rhs.mode)||((this.mode!= null)&&this.mode.equals(rhs.mode)))&&((this.updateProtocol == rhs.updateProtocol)||((this.updateProtocol!= null)&&this.updateProtocol.equals(rhs.updateProtocol))))&&((this.version == rhs.version)||((this.version!= null)&&this.version.equals(rhs.version))));
    }

    // Each constant carries the exact text that appears in JSON, which here matches the constant's
    // name.
    public enum ESXEDMLegacyTopologyCcApiFirmwareFacetMode {

        BOOT("BOOT"),
        FW_UPDATE("FW_UPDATE"),
        INDUS("INDUS"),
        NOMINAL("NOMINAL");
        private final String value;
        /**
         * Reverse lookup from JSON text to constant. It is declared after the constants, so it
         * already exists when the static block below runs, because Java initializes enum constants
         * first and then static fields and blocks in order.
         */
        private final static Map<String, ESXEDMLegacyTopologyCcApiFirmwareFacetMode> CONSTANTS = new HashMap<String, ESXEDMLegacyTopologyCcApiFirmwareFacetMode>();

        static {
            // Fills the map once per class load. If two constants carried the same text, the later
            // one would replace the earlier in the map.
            for (ESXEDMLegacyTopologyCcApiFirmwareFacetMode c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ESXEDMLegacyTopologyCcApiFirmwareFacetMode(String value) {
            this.value = value;
        }

        /**
         * Returns the JSON text rather than the constant name, so string concatenation and logging
         * show the wire form.
         */
        @Override
        public String toString() {
            return this.value;
        }

        /**
         * Jackson writes the constant as this string, for example FW_UPDATE is written as
         * "FW_UPDATE".
         */
        @JsonValue
        public String value() {
            return this.value;
        }

        /**
         * Jackson calls this for each incoming string. The lookup is exact and case-sensitive:
         * "NOMINAL" gives NOMINAL, while "nominal" throws.
         */
        @JsonCreator
        public static ESXEDMLegacyTopologyCcApiFirmwareFacetMode fromValue(String value) {
            ESXEDMLegacyTopologyCcApiFirmwareFacetMode constant = CONSTANTS.get(value);
            // HashMap.get returns null for unknown text and also for a null argument, so both end
            // in this exception, whose message is the offending text (or "null").
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    // Same pattern as the mode enum, for the firmware update protocol.
    public enum ESXEDMLegacyTopologyCcApiFirmwareFacetUpdateProtocol {

        BLE_COAP("BLE_COAP"),
        IP("IP"),
        USB_COAP("USB_COAP");
        private final String value;
        /**
         * Filled by the static block below from values(), one entry per constant.
         */
        private final static Map<String, ESXEDMLegacyTopologyCcApiFirmwareFacetUpdateProtocol> CONSTANTS = new HashMap<String, ESXEDMLegacyTopologyCcApiFirmwareFacetUpdateProtocol>();

        static {
            for (ESXEDMLegacyTopologyCcApiFirmwareFacetUpdateProtocol c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ESXEDMLegacyTopologyCcApiFirmwareFacetUpdateProtocol(String value) {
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
         * Exact, case-sensitive match: "IP" gives IP, while "ip" or a null input throws
         * IllegalArgumentException.
         */
        @JsonCreator
        public static ESXEDMLegacyTopologyCcApiFirmwareFacetUpdateProtocol fromValue(String value) {
            ESXEDMLegacyTopologyCcApiFirmwareFacetUpdateProtocol constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
