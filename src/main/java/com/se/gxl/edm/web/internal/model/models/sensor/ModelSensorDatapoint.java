/*
 * Describes one sensor data point: a type string plus three lists of ids for measurements, alarms
 * and events. Each list starts empty and maps to its own JSON key: hasMeasurements, hasAlarms and
 * hasEvents.
 */
package com.se.gxl.edm.web.internal.model.models.sensor;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ModelSensorDatapoint {
    public String type;
    @JsonProperty( "hasMeasurements" )
    public List<ModelDataPointId> measurementsIds = new ArrayList<>();
    @JsonProperty( "hasAlarms" )
    public List<ModelDataPointId> alarmsIds = new ArrayList<>();
    @JsonProperty( "hasEvents" )
    public List<ModelDataPointId> eventsIds = new ArrayList<>();

    @Override
    public String toString() {
        // The lists print in the order alarms, events, measurements, then type, not in declaration
        // order.
        return String.format("ModelSensorDatapoint [alarmsIds=%s, eventsIds=%s, measurementsIds=%s, type=%s]", alarmsIds, eventsIds, measurementsIds, type);
    }

}
