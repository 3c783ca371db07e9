/*
 * Produces a CONTROL data point for io_block status points without any call to Forum. The
 * measurement IDs in the information become EDM measurements with no PDM name. The electrical part
 * is built empty because no characteristics are passed, and the alarm list is left empty. The
 * returned future is already complete when the method returns.
 */
package com.se.gxl.edm.web.internal.datapoints.subservices.control;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.datapoints.models.DataPoint;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointInformation;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointType;
import com.se.gxl.edm.web.internal.datapoints.subservices.AbstractDataPointsService;
import com.se.gxl.edm.web.internal.measurements.models.EdmMeasurement;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;

import io.vertx.core.Future;

import java.util.List;

public class ControlStatusEdmService extends AbstractDataPointsService {

    public ControlStatusEdmService(ForumService forumRepository) {
        super(forumRepository);
    }

    @Override
    public boolean canHandle(DataPointInformation information) {
        // information and its dataPointId are read without null checks, and a null measurement
        // list rejects the point.
        return DataPointType.CONTROL.equals(DataPointType.getDataPointTypeFromProductFamily(information.productFamily))
                && "io_block".equals(information.dataPointId.getExtension())
                && IoTModelShortIds.MEASUREMENT_POINT_FUNCTION.getShortId().equals(information.dataPointId.getShortId())
                && information.measurements != null;
    }

    /**
     * @param information Device information
     * @param options     the options to configure the query on Forum.
     * @return the EDM Data-Point with its measurements
     */
    @Override
    public Future<DataPoint> getDataPointById(final DataPointInformation information, final EdmOptions options) {

        // Prepare the measurements
        final List<EdmMeasurement> measurements = this.getMeasurements(information.measurements);

        final DataPoint dataPoint = getDataPoint(DataPointType.CONTROL, information, null, measurements, null);
        return Future.succeededFuture(dataPoint);
    }

    @Override
    public Future<Void> updateDataPointById(DataPoint dataPoint, EdmOptions options) {
        // Fails immediately with a fixed message, so callers get a failed future rather than an
        // exception.
        return Future.failedFuture("UPDATE Control Status Data-Point is not implemented yet.");
    }
}
