/*
 * Mutable sensor facet holding a quality string and a list of data point ids, both null until set.
 */
package com.se.gxl.edm.web.internal.device.models.devices;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;

public class EdmDeviceSensor {
    public String quality;
    public List<ForumId> dataPointsIds;

    @Override
    public String toString() {
        return String.format("ForumDeviceSensor [dataPointsIds=%s, quality=%s]", dataPointsIds, quality);
    }
}
