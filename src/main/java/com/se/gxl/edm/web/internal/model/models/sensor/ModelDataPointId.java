package com.se.gxl.edm.web.internal.model.models.sensor;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reference to a measurement, alarm or event of a model data point, by its PDM short name.
 */
public class ModelDataPointId {
    @JsonProperty("pdmShortNameId")
    public String pdmShortNameId;

    /**
     * This is the only constructor, so every instance is made with a short name, which may be
     * null.
     */
    public ModelDataPointId(String pdmShortNameId) {
        this.pdmShortNameId = pdmShortNameId;
    }

    @Override
    public String toString() {
        return String.format("ModelDataPointId [pdmShortNameId=%s]", pdmShortNameId);
    }
}
