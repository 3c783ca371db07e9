/*
 * Links from a data point to its measurements, alarms, events, controls and owning device,
 * serialized under the has* JSON names. Lists are copied on the way in by the builder and again on
 * the way out by each getter, so neither the caller's list nor a returned list can change the
 * stored one; the element objects themselves are shared. Getters turn a null list into an empty
 * one, while getBelongsToDevice keeps null.
 */
package com.se.gxl.edm.web.internal.datapoints.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.se.gxl.edm.web.internal.measurements.models.EdmMeasurement;
import com.se.gxl.forum.service.alarms.models.Alarm;
import com.se.gxl.forum.service.models.ForumId;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataPointLinks {

    @JsonProperty("hasMeasurements")
    private List<EdmMeasurement> measurements;

    @JsonProperty("hasAlarms")
    private List<Alarm> alarms;

    @JsonProperty("hasEvents")
    private List<ForumId> events;

    @JsonProperty("hasControls")
    private List<ForumId> controls;

    private ForumId belongsToDevice;

    /**
     * Leaves every field null, so each list getter returns an empty list and getBelongsToDevice
     * returns null.
     */
    public DataPointLinks() { }

    /**
     * Stores the builder's lists directly. The builder already made its own copies, so two
     * instances built from one builder without new setter calls hold the same list objects.
     */
    private DataPointLinks(Builder builder) {
        measurements = builder.measurements;
        alarms = builder.alarms;
        events = builder.events;
        controls = builder.controls;
        belongsToDevice = builder.belongsToDevice;
    }

    public List<EdmMeasurement> getMeasurements() {
        // Returns a fresh list on each call, empty when unset, so changing it does not affect this
        // object.
        return (measurements != null) ? new ArrayList<>(measurements) : new ArrayList<>();
    }

    public List<Alarm> getAlarms() {
        return (alarms != null) ? new ArrayList<>(alarms) : new ArrayList<>();
    }

    public List<ForumId> getEvents() {
        return (events != null) ? new ArrayList<>(events) : new ArrayList<>();
    }

    public List<ForumId> getControls() {
        return (controls != null) ? new ArrayList<>(controls) : new ArrayList<>();
    }

    public ForumId getBelongsToDevice() {
        // Unlike the list getters, this keeps null when no device is set; otherwise it rebuilds
        // the id from its string form.
        return (belongsToDevice != null) ? new ForumId(belongsToDevice.toString()) : null;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", DataPointLinks.class.getSimpleName() + "[", "]")
                .add("measurements=" + measurements)
                .add("alarms=" + alarms)
                .add("events=" + events)
                .add("controls=" + controls)
                .add("belongsToDevice=" + belongsToDevice)
                .toString();
    }

    public static class Builder {
        private List<EdmMeasurement> measurements;
        private List<Alarm> alarms;
        private List<ForumId> events;
        private List<ForumId> controls;
        private ForumId belongsToDevice;

        public Builder measurements(List<EdmMeasurement> measurements) {
            // Copies the caller's list; null stays null, and the built object's getter then
            // reports it as an empty list.
            this.measurements = (measurements != null) ? new ArrayList<>(measurements) : null;
            return this;
        }

        public Builder alarms(List<Alarm> alarms) {
            this.alarms = (alarms != null) ? new ArrayList<>(alarms) : null;
            return this;
        }

        public Builder events(List<ForumId> events) {
            this.events = (events != null) ? new ArrayList<>(events) : null;
            return this;
        }

        public Builder controls(List<ForumId> controls) {
            this.controls = (controls != null) ? new ArrayList<>(controls) : null;
            return this;
        }

        public Builder belongsToDevice(ForumId belongsToDevice) {
            this.belongsToDevice = (belongsToDevice != null) ? new ForumId(belongsToDevice.toString()) : null;
            return this;
        }

        public DataPointLinks build() {
            return new DataPointLinks(this);
        }
    }
}
