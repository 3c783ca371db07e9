/*
 * Holds an optional device mounting position and maps it to and from the JSON property "position".
 * The getter wraps the field in Optional, so NON_ABSENT omits the property when no position is
 * set. The nested enum writes each constant as its string value through @JsonValue and reads it
 * back through fromValue. fromValue looks the string up in a map built once from values().
 * Equality and hash code depend only on position.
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
 * Mounting position of a device in its panel; a null position is omitted.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "position"
})
public class ESXEDMLegacyTopologyCcApiMountingPosition {

    /**
     * Possible values:
     * 
     * * TOP
     * * BOTTOM
     * 
     */
    @JsonProperty("position")
    @JsonPropertyDescription("Possible values:\n\n* TOP\n* BOTTOM")
    private ESXEDMLegacyTopologyCcApiMountingPosition.ESXEDMLegacyTopologyCcApiMountingPositionPosition position;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiMountingPosition() {
    }

    // A null argument is accepted and is the same as leaving the position unset.
    public ESXEDMLegacyTopologyCcApiMountingPosition(ESXEDMLegacyTopologyCcApiMountingPosition.ESXEDMLegacyTopologyCcApiMountingPositionPosition position) {
        this.position = position;
    }

    @JsonProperty("position")
    public Optional<ESXEDMLegacyTopologyCcApiMountingPosition.ESXEDMLegacyTopologyCcApiMountingPositionPosition> getPosition() {
        // Optional.ofNullable turns a null field into Optional.empty(), which Jackson treats as
        // absent.
        return Optional.ofNullable(position);
    }

    @JsonProperty("position")
    public void setPosition(ESXEDMLegacyTopologyCcApiMountingPosition.ESXEDMLegacyTopologyCcApiMountingPositionPosition position) {
        this.position = position;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With result starting at 1, a null position gives 31; otherwise the result is 31 plus the
        // constant's hashCode.
        result = ((result* 31)+((this.position == null)? 0 :this.position.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyTopologyCcApiMountingPosition) == false) {
            return false;
        }
        ESXEDMLegacyTopologyCcApiMountingPosition rhs = ((ESXEDMLegacyTopologyCcApiMountingPosition) other);
        // Enum constants are singletons, so the == check already matches equal non-null values;
        // equals gives the same answer for them.
        return ((this.position == rhs.position)||((this.position!= null)&&this.position.equals(rhs.position)));
    }

    public enum ESXEDMLegacyTopologyCcApiMountingPositionPosition {

        TOP("TOP"),
        BOTTOM("BOTTOM");
        private final String value;
        /**
         * Keyed by the exact string value, so lookups are case-sensitive.
         */
        private final static Map<String, ESXEDMLegacyTopologyCcApiMountingPosition.ESXEDMLegacyTopologyCcApiMountingPositionPosition> CONSTANTS = new HashMap<String, ESXEDMLegacyTopologyCcApiMountingPosition.ESXEDMLegacyTopologyCcApiMountingPositionPosition>();

        static {
            // Enum constants are created before this static block runs, so values() holds both
            // constants here.
            for (ESXEDMLegacyTopologyCcApiMountingPosition.ESXEDMLegacyTopologyCcApiMountingPositionPosition c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ESXEDMLegacyTopologyCcApiMountingPositionPosition(String value) {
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

        @JsonCreator
        public static ESXEDMLegacyTopologyCcApiMountingPosition.ESXEDMLegacyTopologyCcApiMountingPositionPosition fromValue(String value) {
            // "TOP" finds TOP, while "top", "" or null find nothing. These inputs throw
            // IllegalArgumentException, so an unknown string fails deserialization.
            ESXEDMLegacyTopologyCcApiMountingPosition.ESXEDMLegacyTopologyCcApiMountingPositionPosition constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
