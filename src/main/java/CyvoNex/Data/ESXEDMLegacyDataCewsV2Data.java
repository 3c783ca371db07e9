/*
 * Holds the list of time series that forms a data payload and maps it to a JSON object with a
 * single "timeseries" key through Jackson annotations; a null list is left out of the output.
 * Equality and hashing depend only on that list, so they follow the contained series and their
 * records.
 */
package CyvoNex.Data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Data schema: the list of time series.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "timeseries"
})
public class ESXEDMLegacyDataCewsV2Data {

    /**
     * Time series carried by the message
     * 
     */
    @JsonProperty("timeseries")
    @JsonPropertyDescription("Time series carried by the message")
    private List<ESXEDMLegacyDataCewsV2Timeseries> timeseries = new ArrayList<ESXEDMLegacyDataCewsV2Timeseries>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyDataCewsV2Data() {
    }

    // The list is stored as given, not copied.
    public ESXEDMLegacyDataCewsV2Data(List<ESXEDMLegacyDataCewsV2Timeseries> timeseries) {
        this.timeseries = timeseries;
    }

    // Returns the stored list itself, so changes made through it show up in later serialization
    // and in equals and hashCode.
    @JsonProperty("timeseries")
    public List<ESXEDMLegacyDataCewsV2Timeseries> getTimeseries() {
        return timeseries;
    }

    @JsonProperty("timeseries")
    public void setTimeseries(List<ESXEDMLegacyDataCewsV2Timeseries> timeseries) {
        this.timeseries = timeseries;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // A null list adds 0 and an empty list adds 1, its List hash, so these two cases give 31
        // and 32.
        result = ((result* 31)+((this.timeseries == null)? 0 :this.timeseries.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyDataCewsV2Data) == false) {
            return false;
        }
        ESXEDMLegacyDataCewsV2Data rhs = ((ESXEDMLegacyDataCewsV2Data) other);
        // Two null lists count as equal; otherwise List.equals compares element by element, in
        // order.
        return ((this.timeseries == rhs.timeseries)||((this.timeseries!= null)&&this.timeseries.equals(rhs.timeseries)));
    }

}
