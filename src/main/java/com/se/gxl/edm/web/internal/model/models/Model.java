/*
 * Describes one device model for JSON output: a required id, an optional time to live and name,
 * and identification, communication and sensor parts that start as empty objects. Jackson writes
 * id as "_id", timeToLive as "_timeToLive" and name as "model".
 */
package com.se.gxl.edm.web.internal.model.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.se.gxl.edm.web.internal.model.models.communication.ModelCommunication;
import com.se.gxl.edm.web.internal.model.models.identification.ModelIdentification;
import com.se.gxl.edm.web.internal.model.models.sensor.ModelSensor;

import java.util.Objects;

/**
 * NON_EMPTY drops null fields, and by Jackson's rules also empty strings and collections, so an
 * unset name or timeToLive is left out of the output.
 */
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class Model {

    @JsonProperty("_id")
    public final String id;

    @JsonProperty("_timeToLive")
    public Integer timeToLive;

    @JsonProperty("model")
    public String name;

    /**
     * Each part starts non-null, so the static catalogue can set nested fields directly.
     */
    public ModelIdentification identification = new ModelIdentification();
    public ModelCommunication communication = new ModelCommunication();
    public ModelSensor sensor = new ModelSensor();

    public Model(String id) {
        this.id = Objects.requireNonNull(id);
    }

    @Override
    public String toString() {
        return String.format(
            "[Model] id: %s, name: %s, identification: %s, communication: %s, sensor: %s",
            this.id,
            this.name,
            this.identification,
            this.communication,
            this.sensor
        );
    }
}
