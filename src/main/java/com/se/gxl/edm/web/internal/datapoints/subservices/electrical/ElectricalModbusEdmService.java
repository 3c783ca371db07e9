/*
 * Serves electrical-family Modbus data points of the measurement-point function that carry a
 * non-null measurements list, whatever their alias. getDataPointById maps those ids to
 * EdmMeasurement objects and returns an ELECTRICAL DataPoint in an already-completed future, with
 * no alarm lookup. Updates always fail.
 */
package com.se.gxl.edm.web.internal.datapoints.subservices.electrical;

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

public class ElectricalModbusEdmService extends AbstractDataPointsService {
    public ElectricalModbusEdmService(ForumService forumRepository) {
        super(forumRepository);
    }

    @Override
    public boolean canHandle(final DataPointInformation information) {
        // Unlike the DI service, there is no alias check, and aggregatesValue is ignored. A point
        // that carries only aggregatesValue is rejected here.
        return DataPointType.ELECTRICAL.equals(DataPointType.getDataPointTypeFromProductFamily(information.productFamily))
            && "modbus".equals(information.dataPointId.getExtension())
            && IoTModelShortIds.MEASUREMENT_POINT_FUNCTION.getShortId().equals(information.dataPointId.getShortId())
            && information.measurements != null;
    }

    @Override
    public Future<DataPoint> getDataPointById(DataPointInformation information, EdmOptions options) {
        List<EdmMeasurement> measurements = getMeasurements(information.measurements);
        // Alarms are passed as null, so no asynchronous lookup takes place.
        DataPoint dataPoint = getDataPoint(DataPointType.ELECTRICAL, information, null, measurements, null);
        return Future.succeededFuture(dataPoint);
    }

    @Override
    public List<EdmMeasurement> getMeasurements(final List<ForumId> measurements) {
        List<EdmMeasurement> edmMeasurements = new ArrayList<>();
        // After canHandle passes, this list is non-null. The check still makes a direct call with
        // null return an empty list.
        if (measurements != null) {
            // Short names are resolved with the flag set to false, as in the diagnostic service
            // and unlike the DI service.
            edmMeasurements = measurements.stream()
                .map(measurementId -> new EdmMeasurement(measurementId, PdmUtils.getPdmShortName(measurementId, false)))
                .collect(Collectors.toList());
        }
        return edmMeasurements;
    }

    @Override
    public Future<Void> updateDataPointById(DataPoint dataPoint, EdmOptions options) {
        return Future.failedFuture("UPDATE Electrical Modbus Data-Point is not implemented yet.");
    }
}
