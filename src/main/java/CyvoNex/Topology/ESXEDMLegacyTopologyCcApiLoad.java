/*
 * Holds a single optional string, loadZone, which Jackson writes only when it is set.
 */
package CyvoNex.Topology;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Optional;

/**
 * Load fed by a device.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "loadZone"
})
public class ESXEDMLegacyTopologyCcApiLoad {

    @JsonProperty("loadZone")
    @JsonPropertyDescription("")
    private String loadZone;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiLoad() {
    }

    public ESXEDMLegacyTopologyCcApiLoad(String loadZone) {
        this.loadZone = loadZone;
    }

    @JsonProperty("loadZone")
    public Optional<String> getLoadZone() {
        // Returns empty rather than null, so callers must unwrap the zone.
        return Optional.ofNullable(loadZone);
    }

    @JsonProperty("loadZone")
    public void setLoadZone(String loadZone) {
        this.loadZone = loadZone;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With one field, the hash is 31 plus the zone's hash, or 31 when loadZone is null; zone
        // "a" gives 31+97 = 128.
        result = ((result* 31)+((this.loadZone == null)? 0 :this.loadZone.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyTopologyCcApiLoad) == false) {
            return false;
        }
        ESXEDMLegacyTopologyCcApiLoad rhs = ((ESXEDMLegacyTopologyCcApiLoad) other);
        // Equal when both zones are null or the strings are equal. No trimming or case folding is
        // applied, so "A" and "a" differ.
        return ((this.loadZone == rhs.loadZone)||((this.loadZone!= null)&&this.loadZone.equals(rhs.loadZone)));
    }

}
