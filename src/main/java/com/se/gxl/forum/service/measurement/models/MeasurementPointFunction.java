/*
 * Immutable description of a measurement point function, made through the nested Builder. Callers
 * create a Builder with an id, chain the with-methods in any order, then call build, which hands
 * the Builder to the private constructor. The constructor normalises the four id lists so the
 * getters never return null. It wraps them as read-only views rather than copies, so later changes
 * to a list given to the Builder still show through the getters. belongsToDevice has no such
 * default and may be null.
 */
package com.se.gxl.forum.service.measurement.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MeasurementPointFunction {

    private final ForumId id;
    private final ForumId belongsToDevice;

    private final List<ForumId> measurementIds;
    private final List<ForumId> aggregatesValue;
    private final List<ForumId> contextualisationSettingsIds;
    private final List<ForumId> usagesIds;

    public ForumId getId() {
        return id;
    }

    public ForumId getBelongsToDevice() {
        return belongsToDevice;
    }

    public List<ForumId> getMeasurementIds() {
        return measurementIds;
    }

    public List<ForumId> getAggregatesValue() {
        return aggregatesValue;
    }

    public List<ForumId> getContextualisationSettingsIds() {
        return contextualisationSettingsIds;
    }

    public List<ForumId> getUsagesIds() {
        return usagesIds;
    }

    private MeasurementPointFunction(Builder builder) {
        // The id is only checked here, so new Builder(null) succeeds and the NullPointerException
        // surfaces when build() is called.
        this.id = Objects.requireNonNull(builder.id);
        this.belongsToDevice = builder.belongsToDevice;
        // A list never set on the Builder becomes an empty list, and a set list becomes an
        // unmodifiable view, so calling add on a getter's result throws
        // UnsupportedOperationException.
        this.measurementIds = builder.measurementIds != null ? Collections.unmodifiableList(builder.measurementIds) : Collections.emptyList();
        this.aggregatesValue = builder.aggregatesValue != null ? Collections.unmodifiableList(builder.aggregatesValue) : Collections.emptyList();
        this.contextualisationSettingsIds = builder.contextualisationSettingsIds != null ? Collections.unmodifiableList(builder.contextualisationSettingsIds) : Collections.emptyList();
        this.usagesIds = builder.usagesIds != null ? Collections.unmodifiableList(builder.usagesIds) : Collections.emptyList();
    }

    @Override
    public String toString() {
        return "MeasurementPointFunction{"
                + "id=" + id
                + ", belongsToDevice=" + belongsToDevice
                + ", measurementIds=" + measurementIds
                + ", aggregatesValue=" + aggregatesValue
                + ", contextualisationSettingsIds=" + contextualisationSettingsIds
                + ", usagesIds=" + usagesIds
                + '}';
    }

    /**
     * Each with-method overwrites the earlier value and returns the same Builder so calls can be
     * chained; calling build twice gives two objects that share the same underlying lists.
     */
    public static final class Builder {

        private final ForumId id;
        private ForumId belongsToDevice;
        private List<ForumId> measurementIds;
        private List<ForumId> aggregatesValue;
        private List<ForumId> contextualisationSettingsIds;
        private List<ForumId> usagesIds;

        public Builder(final ForumId id) {
            this.id = id;
        }

        public Builder withBelongsToDevice(ForumId val) {
            belongsToDevice = val;
            return this;
        }

        public Builder withMeasurementIds(List<ForumId> val) {
            measurementIds = val;
            return this;
        }

        public Builder withAggregatesValue(List<ForumId> val) {
            aggregatesValue = val;
            return this;
        }

        public Builder withContextualisationSettingsIds(List<ForumId> val) {
            contextualisationSettingsIds = val;
            return this;
        }

        public Builder withUsagesIds(List<ForumId> val) {
            usagesIds = val;
            return this;
        }

        public MeasurementPointFunction build() {
            return new MeasurementPointFunction(this);
        }
    }
}
