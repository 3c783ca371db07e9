/*
 * Describes a notice listing the data sampling groups that are available, updated or deleted,
 * together with a timestamp and an action, and maps it to and from JSON with snake_case keys.
 * Unlike the Optional-returning models, its getters return the raw fields, so callers see null
 * directly. The three id lists start empty, so a notice built through the no-args constructor
 * writes [] for any list it leaves alone, while NON_ABSENT drops only null fields. The Action enum
 * accepts just the string "updated".
 */
package historization.monitoring;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notice of the data sampling groups that are available, updated or deleted
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "timestamp",
    "action",
    "available_data_group_ids",
    "updated_data_group_ids",
    "deleted_data_group_ids"
})
public class DataMonitoring {

    /**
     * Timestamp of the message, ISO 8601 UTC
     */
    @JsonProperty("timestamp")
    @JsonPropertyDescription("Timestamp of the message, ISO 8601 UTC")
    private String timestamp;
    /**
     * Action of the message
     */
    @JsonProperty("action")
    @JsonPropertyDescription("Action of the message")
    private DataMonitoring.Action action;
    /**
     * Identifiers of the available sampling groups
     */
    @JsonProperty("available_data_group_ids")
    @JsonPropertyDescription("Identifiers of the available sampling groups")
    private List<String> availableDataGroupIds = new ArrayList<String>();
    /**
     * Identifiers of the updated sampling groups
     */
    @JsonProperty("updated_data_group_ids")
    @JsonPropertyDescription("Identifiers of the updated sampling groups")
    private List<String> updatedDataGroupIds = new ArrayList<String>();
    /**
     * Identifiers of the deleted sampling groups
     */
    @JsonProperty("deleted_data_group_ids")
    @JsonPropertyDescription("Identifiers of the deleted sampling groups")
    private List<String> deletedDataGroupIds = new ArrayList<String>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public DataMonitoring() {
    }

    // Assigns the three lists as given, so they are shared with the caller rather than copied; a
    // null argument replaces the empty default and leaves that key out of the output.
    public DataMonitoring(String timestamp, DataMonitoring.Action action, List<String> availableDataGroupIds, List<String> updatedDataGroupIds, List<String> deletedDataGroupIds) {
        super();
        this.timestamp = timestamp;
        this.action = action;
        this.availableDataGroupIds = availableDataGroupIds;
        this.updatedDataGroupIds = updatedDataGroupIds;
        this.deletedDataGroupIds = deletedDataGroupIds;
    }

    @JsonProperty("timestamp")
    public String getTimestamp() {
        // Returned as the raw string; nothing here parses or checks the ISO 8601 form, so a
        // malformed value passes through unchanged.
        return timestamp;
    }

    @JsonProperty("timestamp")
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @JsonProperty("action")
    public DataMonitoring.Action getAction() {
        return action;
    }

    @JsonProperty("action")
    public void setAction(DataMonitoring.Action action) {
        this.action = action;
    }

    @JsonProperty("available_data_group_ids")
    public List<String> getAvailableDataGroupIds() {
        // Returns the live list, so adding ids to it changes this notice and its hash.
        return availableDataGroupIds;
    }

    @JsonProperty("available_data_group_ids")
    public void setAvailableDataGroupIds(List<String> availableDataGroupIds) {
        // Passing null removes the key from written JSON, whereas an empty list is still written
        // as [].
        this.availableDataGroupIds = availableDataGroupIds;
    }

    @JsonProperty("updated_data_group_ids")
    public List<String> getUpdatedDataGroupIds() {
        return updatedDataGroupIds;
    }

    @JsonProperty("updated_data_group_ids")
    public void setUpdatedDataGroupIds(List<String> updatedDataGroupIds) {
        this.updatedDataGroupIds = updatedDataGroupIds;
    }

    @JsonProperty("deleted_data_group_ids")
    public List<String> getDeletedDataGroupIds() {
        return deletedDataGroupIds;
    }

    @JsonProperty("deleted_data_group_ids")
    public void setDeletedDataGroupIds(List<String> deletedDataGroupIds) {
        this.deletedDataGroupIds = deletedDataGroupIds;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Each list adds its List.hashCode, so the same ids in another order hash differently;
        // with every field null the result is 31^5 = 28629151.
        result = ((result* 31)+((this.timestamp == null)? 0 :this.timestamp.hashCode()));
        result = ((result* 31)+((this.action == null)? 0 :this.action.hashCode()));
        result = ((result* 31)+((this.availableDataGroupIds == null)? 0 :this.availableDataGroupIds.hashCode()));
        result = ((result* 31)+((this.updatedDataGroupIds == null)? 0 :this.updatedDataGroupIds.hashCode()));
        result = ((result* 31)+((this.deletedDataGroupIds == null)? 0 :this.deletedDataGroupIds.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof DataMonitoring) == false) {
            return false;
        }
        DataMonitoring rhs = ((DataMonitoring) other);
        // Lists compare in order with List.equals, so ["a","b"] and ["b","a"] make two notices
        // unequal even with the same ids. Timestamps compare as text, not as instants.
        return ((((((this.timestamp == rhs.timestamp)||((this.timestamp!= null)&&this.timestamp.equals(rhs.timestamp)))&&((this.action == rhs.action)||((this.action!= null)&&this.action.equals(rhs.action))))&&((this.availableDataGroupIds == rhs.availableDataGroupIds)||((this.availableDataGroupIds!= null)&&this.availableDataGroupIds.equals(rhs.availableDataGroupIds))))&&((this.updatedDataGroupIds == rhs.updatedDataGroupIds)||((this.updatedDataGroupIds!= null)&&this.updatedDataGroupIds.equals(rhs.updatedDataGroupIds))))&&((this.deletedDataGroupIds == rhs.deletedDataGroupIds)||((this.deletedDataGroupIds!= null)&&this.deletedDataGroupIds.equals(rhs.deletedDataGroupIds))));
    }

    public enum Action {

        /**
         * Sole action value, written and read as the lower-case string "updated".
         */
        UPDATED("updated");
        private final String value;
        private final static Map<String, DataMonitoring.Action> CONSTANTS = new HashMap<String, DataMonitoring.Action>();

        static {
            // Filled once all constants exist, since an enum constructor may not use this static
            // map.
            for (DataMonitoring.Action c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private Action(String value) {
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
        public static DataMonitoring.Action fromValue(String value) {
            // Only the exact string "updated" is accepted; "UPDATED", null or any other action
            // throws IllegalArgumentException, so a notice carrying another action fails to
            // deserialize.
            DataMonitoring.Action constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
