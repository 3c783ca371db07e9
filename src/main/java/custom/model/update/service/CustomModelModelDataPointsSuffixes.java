/*
 * Holds three suffix lists, added, removed and updated, which CustomModelUpdateBegin.Parameters
 * uses for both measurements and alarms. Each list starts as an empty ArrayList. NON_ABSENT leaves
 * out null values but not empty lists. The getters return Optional since the constructor and
 * setters let any list become null.
 */
package custom.model.update.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Suffixes of the data points added, removed or updated by a custom model update
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "added",
    "removed",
    "updated"
})
public class CustomModelModelDataPointsSuffixes {

    /**
     * Suffixes of the added data points
     */
    @JsonProperty("added")
    @JsonPropertyDescription("Suffixes of the added data points")
    private List<String> added = new ArrayList<String>();
    /**
     * Suffixes of the removed data points
     */
    @JsonProperty("removed")
    @JsonPropertyDescription("Suffixes of the removed data points")
    private List<String> removed = new ArrayList<String>();
    /**
     * Suffixes of the updated data points
     */
    @JsonProperty("updated")
    @JsonPropertyDescription("Suffixes of the updated data points")
    private List<String> updated = new ArrayList<String>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public CustomModelModelDataPointsSuffixes() {
    }

    // Stores the three references as given, so a list shared with the caller or another instance
    // is changed for both by any later edit.
    public CustomModelModelDataPointsSuffixes(List<String> added, List<String> removed, List<String> updated) {
        super();
        this.added = added;
        this.removed = removed;
        this.updated = updated;
    }

    @JsonProperty("added")
    public Optional<List<String>> getAdded() {
        // Returns empty only after a null was set; the default empty list comes back as a present
        // Optional.
        return Optional.ofNullable(added);
    }

    @JsonProperty("added")
    public void setAdded(List<String> added) {
        this.added = added;
    }

    @JsonProperty("removed")
    public Optional<List<String>> getRemoved() {
        return Optional.ofNullable(removed);
    }

    @JsonProperty("removed")
    public void setRemoved(List<String> removed) {
        this.removed = removed;
    }

    @JsonProperty("updated")
    public Optional<List<String>> getUpdated() {
        return Optional.ofNullable(updated);
    }

    @JsonProperty("updated")
    public void setUpdated(List<String> updated) {
        this.updated = updated;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Fields fold in the order added, removed, updated, so swapping two lists changes the
        // hash; for three empty lists: 31+1=32, 32*31+1=993, 993*31+1=30784.
        result = ((result* 31)+((this.added == null)? 0 :this.added.hashCode()));
        result = ((result* 31)+((this.removed == null)? 0 :this.removed.hashCode()));
        result = ((result* 31)+((this.updated == null)? 0 :this.updated.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof CustomModelModelDataPointsSuffixes) == false) {
            return false;
        }
        CustomModelModelDataPointsSuffixes rhs = ((CustomModelModelDataPointsSuffixes) other);
        // Compares field by field and stops at the first mismatch; a null list equals only another
        // null list, never an empty one.
        return ((((this.added == rhs.added)||((this.added!= null)&&this.added.equals(rhs.added)))&&((this.removed == rhs.removed)||((this.removed!= null)&&this.removed.equals(rhs.removed))))&&((this.updated == rhs.updated)||((this.updated!= null)&&this.updated.equals(rhs.updated))));
    }

}
