/*
 * Lists a sensor's data points. Jackson maps the list to the JSON key hasDataPoints, and it starts
 * as an empty list, not null.
 */
package com.se.gxl.edm.web.internal.model.models.sensor;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ModelSensor {
    @JsonProperty( "hasDataPoints" )
    public List<ModelSensorDatapoint> dataPoints = new ArrayList<>();

    @Override
    public String toString() {
        return String.format("ModelSensor [dataPoints=%s]", dataPoints);
    }
}
