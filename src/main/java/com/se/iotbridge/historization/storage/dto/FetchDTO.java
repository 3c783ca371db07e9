/*
 * Fetch request naming an element, a time window, an interval and the aggregation functions to
 * apply. All values are stored as passed, with no parsing or validation here, and the time values
 * stay strings.
 */
package com.se.iotbridge.historization.storage.dto;

import com.se.iotbridge.historization.common.BaseRequestDTO;
import com.se.iotbridge.historization.storage.AggregationFunctions;

public class FetchDTO extends BaseRequestDTO {

    private final String startDate;
    private final String endDate;
    private final String interval;
    private final String element;
    /**
     * The caller's array is kept by reference, so changing it after construction changes what the
     * getter returns.
     */
    private final AggregationFunctions[] aggregationFunctions;

    public FetchDTO(String startDate, String endDate, String interval, String element, AggregationFunctions[] aggregationFunctions){
        this.startDate = startDate;
        this.endDate = endDate;
        this.interval = interval;
        this.element = element;
        this.aggregationFunctions = aggregationFunctions;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getInterval() {
        return interval;
    }

    public String getElement() {
        return element;
    }

    public AggregationFunctions[] getAggregationFunctions(){
        return aggregationFunctions;
    }
}
