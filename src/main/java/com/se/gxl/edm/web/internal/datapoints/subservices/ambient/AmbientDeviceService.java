/*
 * Builds the EDM view of an ambient data point reached over zigbee or modbus. canHandle picks the
 * data points it accepts. getDataPointById names each measurement through PdmUtils, asks Forum for
 * the alarm IDs through the inherited alarm lookup, and assembles the result with getDataPoint,
 * leaving the electrical part empty. A not-found alarm function gives a data point with no alarms,
 * while any other lookup error fails the future.
 */
package com.se.gxl.edm.web.internal.datapoints.subservices.ambient;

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

public class AmbientDeviceService extends AbstractDataPointsService {

    public AmbientDeviceService(final ForumService forumRepository) {
        super(forumRepository);
    }

    @Override
    public boolean canHandle(DataPointInformation information) {
        // Accepts only when all four hold: the product family maps to AMBIENT, the extension is
        // zigbee or modbus, the short ID is the measurement point function, and measurements is
        // non-null. information and its dataPointId must not be null, since both are read without
        // checks.
        return DataPointType.AMBIENT.equals(DataPointType.getDataPointTypeFromProductFamily(information.productFamily))
                && ("zigbee".equals(information.dataPointId.getExtension()) ||
                "modbus".equals(information.dataPointId.getExtension()))
                && IoTModelShortIds.MEASUREMENT_POINT_FUNCTION.getShortId().equals(information.dataPointId.getShortId())
                && information.measurements != null;
    }

    /**
     * @param information Device information
     * @param options     the options to configure the query on Forum.
     * @return the EDM Data-Point with its measurements and alarms
     */
    @Override
    public Future<DataPoint> getDataPointById(final DataPointInformation information, final EdmOptions options) {

        // Prepare the measurements
        final List<EdmMeasurement> measurements = this.getMeasurements(information.measurements);

        // Prepare the alarms
        return this.getAlarms(information.dataPointId, options)
                .map(alarms -> getDataPoint(DataPointType.AMBIENT, information, null, measurements, alarms));
    }

    /**
     * Unlike the base version, each measurement also carries its PDM short name, looked up with
     * the flag false. A null list gives an empty list.
     */
    @Override
    public List<EdmMeasurement> getMeasurements(List<ForumId> measurements) {
        List<EdmMeasurement> edmMeasurements = new ArrayList<>();
        if (measurements != null) {
            edmMeasurements = measurements.stream()
                    .map(measurementId -> new EdmMeasurement(measurementId, PdmUtils.getPdmShortName(measurementId, false)))
                    .collect(Collectors.toList());
        }
        return edmMeasurements;
    }

    @Override
    public Future<Void> updateDataPointById(DataPoint dataPoint, EdmOptions options) {
        // Always returns a failed future; nothing is sent to Forum.
        return Future.failedFuture("UPDATE Control Data-Point is not implemented yet.");
    }
}
