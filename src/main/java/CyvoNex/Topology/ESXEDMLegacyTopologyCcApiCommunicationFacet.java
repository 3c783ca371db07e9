/*
 * Holds one communication facet as a Jackson-bound data object: a hint string, a list of
 * communication node objects, a root flag, an integer identifier and a URL string. Setters and the
 * constructor store values as given, and getters wrap each field in an Optional that is empty only
 * when the field is null. equals and hashCode compare all five fields, including the node list
 * element by element, so a facet used as a hash key must not be changed while it is in a set or
 * map.
 */
package CyvoNex.Topology;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Keys are written in this order. NON_ABSENT drops a property that is null, so an unset field does
 * not appear as an explicit null.
 */
@JsonPropertyOrder({
    "commissioningHint",
    "communicationNodes",
    "isRoot",
    "pdmIdentifier",
    "vendorUrl"
})
@JsonInclude(JsonInclude.Include.NON_ABSENT)
public class ESXEDMLegacyTopologyCcApiCommunicationFacet {

    @JsonProperty("commissioningHint")
    @JsonPropertyDescription("")
    private String commissioningHint;
    @JsonProperty("communicationNodes")
    @JsonPropertyDescription("")
    private List<ESXEDMLegacyTopologyCcApiCommunicationNode> communicationNodes = new ArrayList<ESXEDMLegacyTopologyCcApiCommunicationNode>();
    @JsonProperty("isRoot")
    @JsonPropertyDescription("")
    private Boolean isRoot;
    @JsonProperty("pdmIdentifier")
    @JsonPropertyDescription("")
    private Integer pdmIdentifier;
    @JsonProperty("vendorUrl")
    @JsonPropertyDescription("")
    private String vendorUrl;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiCommunicationFacet() {
    }

    public ESXEDMLegacyTopologyCcApiCommunicationFacet(String commissioningHint, List<ESXEDMLegacyTopologyCcApiCommunicationNode> communicationNodes, Boolean isRoot, Integer pdmIdentifier, String vendorUrl) {
        this.commissioningHint = commissioningHint;
        // The caller's list is stored by reference, so later changes to that list show up in this
        // facet and in its hash code.
        this.communicationNodes = communicationNodes;
        this.isRoot = isRoot;
        this.pdmIdentifier = pdmIdentifier;
        this.vendorUrl = vendorUrl;
    }

    @JsonProperty("commissioningHint")
    public Optional<String> getCommissioningHint() {
        return Optional.ofNullable(this.commissioningHint);
    }

    @JsonProperty("commissioningHint")
    public void setCommissioningHint(String commissioningHint) {
        this.commissioningHint = commissioningHint;
    }

    @JsonProperty("communicationNodes")
    public Optional<List<ESXEDMLegacyTopologyCcApiCommunicationNode>> getCommunicationNodes() {
        // Empty only after communicationNodes was set to null; with the default empty list the
        // Optional is present and holds an empty list.
        return Optional.ofNullable(this.communicationNodes);
    }

    @JsonProperty("communicationNodes")
    public void setCommunicationNodes(List<ESXEDMLegacyTopologyCcApiCommunicationNode> communicationNodes) {
        this.communicationNodes = communicationNodes;
    }

    @JsonProperty("isRoot")
    public Optional<Boolean> getIsRoot() {
        return Optional.ofNullable(this.isRoot);
    }

    @JsonProperty("isRoot")
    public void setIsRoot(Boolean isRoot) {
        this.isRoot = isRoot;
    }

    @JsonProperty("pdmIdentifier")
    public Optional<Integer> getPdmIdentifier() {
        // Boxed Integer, so null means "not set" and maps to an empty Optional.
        return Optional.ofNullable(this.pdmIdentifier);
    }

    @JsonProperty("pdmIdentifier")
    public void setPdmIdentifier(Integer pdmIdentifier) {
        this.pdmIdentifier = pdmIdentifier;
    }

    @JsonProperty("vendorUrl")
    public Optional<String> getVendorUrl() {
        return Optional.ofNullable(this.vendorUrl);
    }

    @JsonProperty("vendorUrl")
    public void setVendorUrl(String vendorUrl) {
        this.vendorUrl = vendorUrl;
    }

    // Folds the five fields in the order pdmIdentifier, communicationNodes, vendorUrl, isRoot,
    // commissioningHint with multiplier 31, and a null field adds 0. Example: on a
    // default-constructed facet only the empty list contributes, with a hash of 1, giving 31, 962,
    // 29822, 924482 and then 28658942.
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.pdmIdentifier == null)? 0 :this.pdmIdentifier.hashCode()));
        result = ((result* 31)+((this.communicationNodes == null)? 0 :this.communicationNodes.hashCode()));
        result = ((result* 31)+((this.vendorUrl == null)? 0 :this.vendorUrl.hashCode()));
        result = ((result* 31)+((this.isRoot == null)? 0 :this.isRoot.hashCode()));
        result = ((result* 31)+((this.commissioningHint == null)? 0 :this.commissioningHint.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyTopologyCcApiCommunicationFacet) == false) {
            return false;
        }
        ESXEDMLegacyTopologyCcApiCommunicationFacet rhs = ((ESXEDMLegacyTopologyCcApiCommunicationFacet) other);
        // Each field matches when both sides hold the same reference, null included, or when the
        // left value equals the right. The node list uses List.equals, so element order matters,
        // and so does each node's own equals.
        return ((((((this.pdmIdentifier == rhs.pdmIdentifier)||((this.pdmIdentifier!= null)&&this.pdmIdentifier.equals(rhs.pdmIdentifier)))&&((this.communicationNodes == rhs.communicationNodes)||((this.communicationNodes!= null)&&this.communicationNodes.equals(rhs.communicationNodes))))&&((this.vendorUrl == rhs.vendorUrl)||((this.vendorUrl!= null)&&this.vendorUrl.equals(rhs.vendorUrl))))&&((this.isRoot == rhs.isRoot)||((this.isRoot!= null)&&this.isRoot.equals(rhs.isRoot))))&&((this.commissioningHint == rhs.commissioningHint)||((this.commissioningHint!= null)&&this.commissioningHint.equals(rhs.commissioningHint))));
    }

}
