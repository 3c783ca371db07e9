/*
 * Mutable holder that gathers lookup results for one data point, keyed by an id fixed at
 * construction. All other fields are public and start null. The lists are stored as assigned, so
 * they are shared with whoever set them.
 */
package com.se.gxl.edm.web.internal.datapoints.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.StringJoiner;

public class DataPointInformation {
    public final ForumId dataPointId;
    public String productFamily;
    public ForumId belongsToDevice;
    public List<ForumId> measurements;
    public List<ForumId> aggregatesValue;
    public List<ForumId> alarms;

    public DataPointInformation(ForumId dataPointId) {
        this.dataPointId = dataPointId;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", DataPointInformation.class.getSimpleName() + "[", "]")
                .add("dataPointId=" + dataPointId)
                .add("productFamily='" + productFamily + "'")
                .add("belongsToDevice=" + belongsToDevice)
                .add("measurements=" + measurements)
                .add("aggregatesValue=" + aggregatesValue)
                .add("alarms=" + alarms)
                .toString();
    }
}
