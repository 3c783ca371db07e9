/*
 * Plain mutable holder for a device's electrical facet, with public fields and no checks; the
 * boxed numeric and Boolean fields stay null until set.
 */
package com.se.gxl.edm.web.internal.device.models.devices;

import com.se.gxl.forum.service.models.ForumId;

public class EdmDeviceElectrical {
    public String type;
    public Boolean isIncomer;
    public Float ratedCurrent;
    public Float ratedVoltage;
    public String tripCurveType;
    public ForumId upstreamDataPointId;
    /**
     * Primitive flag, false by default; this class does not tie it to upstreamDataPointId, so
     * assigning the id leaves it unchanged, and the same holds for the downstream pair.
     */
    public boolean hasUpstreamDataPointId = false;
    public ForumId downstreamDataPointId;
    public boolean hasDownstreamDataPointId = false;
    public String loadName;
    public String loadZone;
    public Long loadWorksWhenPowerGreaterThan;
    public String quality;

    @Override
    public String toString() {
        return String.format(
                "EdmDeviceElectrical [downstreamDataPointId=%s, hasDownstreamDataPointId=%s, hasUpstreamDataPointId=%s, isIncomer=%s, loadName=%s, loadWorksWhenPowerGreaterThan=%s, loadZone=%s, quality=%s, ratedCurrent=%s, ratedVoltage=%s, tripCurveType=%s, type=%s, upstreamDataPointId=%s]",
                downstreamDataPointId,
                hasDownstreamDataPointId,
                hasUpstreamDataPointId,
                isIncomer,
                loadName,
                loadWorksWhenPowerGreaterThan,
                loadZone,
                quality,
                ratedCurrent,
                ratedVoltage,
                tripCurveType,
                type,
                upstreamDataPointId);
    }
}
