/*
 * Serves data points whose short id is the diagnostic function. canHandle checks only that short
 * id. getDataPointById turns the listed measurement ids into EdmMeasurement objects, then waits
 * for the inherited getAlarms future and builds a DIAGNOSTIC DataPoint from both. Updates are not
 * supported and always come back as a failed future.
 */
package com.se.gxl.edm.web.internal.datapoints.subservices.diagnostic;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.datapoints.models.DataPoint;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointInformation;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointType;
import com.se.gxl.edm.web.internal.datapoints.subservices.AbstractDataPointsService;
import com.se.gxl.edm.web.internal.measurements.models.EdmMeasurement;
import com.se.gxl.edm.web.internal.utilities.PdmUtils;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DiagnosticEdmService extends AbstractDataPointsService {
    public DiagnosticEdmService(ForumService forumRepository) {
        super(forumRepository);
    }

    @Override
    public boolean canHandle(DataPointInformation information) {
        // The constant is on the left of equals, so a null short id gives false. Product family,
        // extension and alias are not checked.
        return IoTModelShortIds.DIAGNOSTIC_FUNCTION.getShortId().equals(information.dataPointId.getShortId());
    }

    @Override
    public Future<DataPoint> getDataPointById(DataPointInformation information, EdmOptions options) {
        // Measurements are mapped synchronously before the alarm lookup starts. A null list
        // becomes an empty list.
        List<EdmMeasurement> measurements = getMeasurements(information.measurements);
        // The DataPoint is built only when the alarms future succeeds. A failed lookup passes its
        // failure through map unchanged, and no data point is produced.
        return getAlarms(information.dataPointId, options)
            .map(alarms -> getDataPoint(DataPointType.DIAGNOSTIC, information, null, measurements, alarms));
    }

    @Override
    public List<EdmMeasurement> getMeasurements(final List<ForumId> measurements) {
        List<EdmMeasurement> edmMeasurements = new ArrayList<>();
        // A null input returns an empty ArrayList, never null. Each id's short name is resolved
        // with the flag set to false.
        if (measurements != null) {
            edmMeasurements = measurements.stream()
                .map(measurementId -> new EdmMeasurement(measurementId, PdmUtils.getPdmShortName(measurementId, false)))
                .collect(Collectors.toList());
        }
        return edmMeasurements;
    }

    @Override
    public Future<Void> updateDataPointById(DataPoint dataPoint, EdmOptions options) {
        // The failure is returned on the future rather than thrown, so callers handle it on the
        // same async path as lookups.
        return Future.failedFuture("UPDATE Diagnostic Data-Point is not implemented yet.");
    }
}
