/*
 * Builds the EDM view of a control data point on an io_block device, synchronously and from the
 * given information alone. Measurements come from the base getMeasurements, so they carry only
 * their IDs. No alarms are fetched from Forum, so the data point's alarm link is an empty list.
 * Updates are refused.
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

public class ControlPulseMeterEdmService extends AbstractDataPointsService {

    public ControlPulseMeterEdmService(ForumService forumRepository) {
        super(forumRepository);
    }

    @Override
    public boolean canHandle(DataPointInformation information) {
        // All of these must hold: the product family maps to CONTROL, the ID extension is
        // io_block, the short ID is the measurement point function, and measurements is non-null.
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
        // Passing null alarms is accepted, because the static getAlarms turns null into an empty
        // list.
        final DataPoint dataPoint = getDataPoint(DataPointType.CONTROL, information, null, measurements, null);
        return Future.succeededFuture(dataPoint);
    }

    @Override
    public Future<Void> updateDataPointById(DataPoint dataPoint, EdmOptions options) {
        return Future.failedFuture("UPDATE Control Data-Point is not implemented yet.");
    }
}
