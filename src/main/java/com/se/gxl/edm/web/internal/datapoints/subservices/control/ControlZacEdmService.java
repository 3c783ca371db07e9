/*
 * Builds the EDM view of a control data point reached over zigbee. Measurements are renamed for
 * PDM, with the two input-status pins mapped onto aliases of the IO status measurement. Alarm IDs
 * are fetched from Forum for the data point ID stripped of its pin alias, and getDataPoint
 * assembles the result once that lookup completes. A not-found alarm function yields no alarms,
 * while other errors fail the future.
 */
package com.se.gxl.edm.web.internal.datapoints.subservices.control;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.datapoints.models.DataPoint;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointInformation;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointType;
import com.se.gxl.edm.web.internal.datapoints.subservices.AbstractDataPointsService;
import com.se.gxl.edm.web.internal.measurements.models.EdmMeasurement;
import com.se.gxl.edm.web.internal.utilities.PdmUtils;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ControlZacEdmService extends AbstractDataPointsService {

    public ControlZacEdmService(ForumService forumRepository) {
        super(forumRepository);
    }

    @Override
    public boolean canHandle(DataPointInformation information) {
        // Same tests as the io_block control services except that the extension must be zigbee;
        // measurements must still be non-null.
        return DataPointType.CONTROL.equals(DataPointType.getDataPointTypeFromProductFamily(information.productFamily))
                && "zigbee".equals(information.dataPointId.getExtension())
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
        return this.getAlarms(cleanAlias(information.dataPointId), options)
                .map(alarms -> getDataPoint(DataPointType.CONTROL, information, null, measurements, alarms));
    }

    /**
     * String.replace removes every occurrence of _DO1, _DO2, _DI1 and _DI2 anywhere in the ID
     * text, not only a trailing one. The cleaned text is then parsed back into a new ForumId, so
     * an ID whose text ends in _DO2 is looked up without that suffix.
     */
    private ForumId cleanAlias(ForumId dataPointId) {
        String forumId = dataPointId.toString();
        return new ForumId(forumId.replace("_DO1", "")
                .replace("_DO2", "")
                .replace("_DI1", "")
                .replace("_DI2", ""));
    }

    @Override
    public List<EdmMeasurement> getMeasurements(List<ForumId> measurements) {
        List<EdmMeasurement> edmMeasurements = new ArrayList<>();
        if (measurements != null) {
            edmMeasurements = measurements.stream()
                    .map(this::buildMeasurement)
                    .collect(Collectors.toList());
        }
        return edmMeasurements;
    }

    private EdmMeasurement buildMeasurement(ForumId measurementId) {
        final String measurement;
        // Matched on the end of the ID text: the input-status short ID followed by _DI1 maps to
        // the IO status measurement name under alias DO1, and the same ID followed by _DI2 maps to
        // alias DO2.
        if (measurementId.toString().endsWith(IoTModelShortIds.IO_BLOCK_PIN_INPUT_STATUS.getShortId() + "_" + "DI1")) {
            measurement = PdmMapper.getPdmShortNameIdByAlias(IoTModelShortIds.MEASUREMENT_IO_STATUS_MEASUREMENT.getShortId(), "DO1");
        } else if (measurementId.toString().endsWith(IoTModelShortIds.IO_BLOCK_PIN_INPUT_STATUS.getShortId() + "_" + "DI2")) {
            measurement = PdmMapper.getPdmShortNameIdByAlias(IoTModelShortIds.MEASUREMENT_IO_STATUS_MEASUREMENT.getShortId(), "DO2");
        } else {
            // Any other measurement uses PdmUtils with the flag true, where the ambient service
            // passes false.
            measurement = PdmUtils.getPdmShortName(measurementId, true);
        }
        return new EdmMeasurement(measurementId, measurement);
    }

    @Override
    public Future<Void> updateDataPointById(DataPoint dataPoint, EdmOptions options) {
        return Future.failedFuture("UPDATE Control Zac Data-Point is not implemented yet.");
    }
}
