/*
 * Fetch result mapping each aggregation function to its array of values as strings, linked to the
 * originating request.
 */
package com.se.iotbridge.historization.storage.dto;

import com.se.iotbridge.historization.common.BaseResultDTO;
import com.se.iotbridge.historization.storage.AggregationFunctions;

import java.util.Map;

public class FetchResultDTO extends BaseResultDTO {

    /**
     * Stored as given, without copying.
     */
    private Map<AggregationFunctions, String[]> data;

    public FetchResultDTO(FetchDTO fetchDTO, Map<AggregationFunctions, String[]> data){
        super(fetchDTO);
        this.data = data;
    };

    public Map<AggregationFunctions, String[]> getData(){ return this.data; }

}
