package CyvoNex.Topology;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Test information of a device; no properties are filled by this program.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
})
public class ESXEDMLegacyTopologyCcApiTest {

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiTest() {
    }

    @Override
    public int hashCode() {
        // There are no fields, so every instance hashes to 1.
        int result = 1;
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyTopologyCcApiTest) == false) {
            return false;
        }
        // Any instance of this class, subclasses included, equals any other.
        return true;
    }

}
