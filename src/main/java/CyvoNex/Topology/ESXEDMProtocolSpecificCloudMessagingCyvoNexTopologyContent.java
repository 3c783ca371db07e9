/*
 * Holds the optional topology payload of a message as a single JSON property, which is omitted
 * when null, with equality and hashing based on that one field.
 */
package CyvoNex.Topology;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Optional;

@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "topology"
})
public class ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyContent {

    @JsonProperty("topology")
    @JsonPropertyDescription("")
    private ESXEDMLegacyTopologyCcApiTopology topology;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyContent() {
    }

    public ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyContent(ESXEDMLegacyTopologyCcApiTopology topology) {
        this.topology = topology;
    }

    @JsonProperty("topology")
    public Optional<ESXEDMLegacyTopologyCcApiTopology> getTopology() {
        // Empty when no topology was set or read; setTopology(null) returns the object to that
        // state.
        return Optional.ofNullable(topology);
    }

    @JsonProperty("topology")
    public void setTopology(ESXEDMLegacyTopologyCcApiTopology topology) {
        this.topology= topology;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // A null topology hashes to 31, the same as any empty instance.
        result = ((result* 31)+((this.topology == null)? 0 :this.topology.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyContent) == false) {
            return false;
        }
        ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyContent rhs = ((ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyContent) other);
        // Equal when both topologies are the same reference, including both null, or when the left
        // one equals the right.
        return ((this.topology == rhs.topology)||((this.topology!= null)&&this.topology.equals(rhs.topology)));
    }

}
