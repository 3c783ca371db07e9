/*
 * Serves electrical-family Modbus data points of the measurement-point function whose alias is DI1
 * or DI2. canHandle chains five private predicates with short-circuit &&. getDataPointById builds
 * an ELECTRICAL DataPoint synchronously with no alarm lookup. Its measurements come from the
 * measurements list, or, only when that list is null, from aggregatesValue. Updates always fail.
 */
package com.se.gxl.edm.web.internal.datapoints.subservices.electrical;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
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

public class ElectricalModbusDigitalInputEdmService extends AbstractDataPointsService {
    /**
     * Used only when a data point has neither a measurements list nor an aggregatesValue list.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ElectricalModbusDigitalInputEdmService.class);
    /**
     * These are the only two aliases canHandle accepts. They hold the same text as
     * DataPointsUtils.DI1 and DI2.
     */
    public static final String DATAPOINT_ALIAS_DI_1 = "DI1";
    public static final String DATAPOINT_ALIAS_DI_2 = "DI2";

    public ElectricalModbusDigitalInputEdmService(ForumService forumRepository) {
        super(forumRepository);
    }

    @Override
    public boolean canHandle(final DataPointInformation information) {
        // All five checks must pass, and evaluation stops at the first false. A DI1 or DI2 point
        // with a non-null measurements list also satisfies ElectricalModbusEdmService.canHandle,
        // which has no alias check.
        return isElectricalType(information.productFamily)
            && isModbusExtension(information.dataPointId.getExtension())
            && isContainsAlias(information.dataPointId.getAlias())
            && isMeasurementShortId(information.dataPointId.getShortId())
            && isContainsMeasurements(information.measurements, information.aggregatesValue);
    }

    private boolean isElectricalType(String productFamily) {
        return DataPointType.ELECTRICAL.equals(DataPointType.getDataPointTypeFromProductFamily(productFamily));
    }

    private boolean isModbusExtension(String extension) {
        // The match is exact and case-sensitive, so "Modbus" is rejected. A null extension gives
        // false.
        return "modbus".equals(extension);
    }

    private boolean isContainsAlias(String alias) {
        // Aliases are compared exactly. For example, "di1" or a null alias both return false.
        return DATAPOINT_ALIAS_DI_1.equals(alias) || DATAPOINT_ALIAS_DI_2.equals(alias);
    }

    private boolean isMeasurementShortId(String shortId) {
        return IoTModelShortIds.MEASUREMENT_POINT_FUNCTION.getShortId().equals(shortId);
    }

    private boolean isContainsMeasurements(final List<ForumId> measurements, final List<ForumId> aggregatesValues) {
        // Only one list needs to be non-null, and an empty list still counts as present.
        return measurements != null || aggregatesValues != null;
    }

    @Override
    public Future<DataPoint> getDataPointById(DataPointInformation information, EdmOptions options) {
        // This calls the DataPointInformation overload, so the aggregatesValue fallback applies
        // here.
        List<EdmMeasurement> measurements = getMeasurements(information);
        // Alarms are passed as null, and the future is already completed when it is returned.
        DataPoint dataPoint = getDataPoint(DataPointType.ELECTRICAL, information, null, measurements, null);
        return Future.succeededFuture(dataPoint);
    }

    public List<EdmMeasurement> getMeasurements(final DataPointInformation information) {
        List<EdmMeasurement> edmMeasurements = new ArrayList<>();
        // measurements takes precedence over aggregatesValue. For example, measurements=[m1] with
        // aggregatesValue=[a1,a2] yields one EdmMeasurement, for m1. Short names use the flag
        // true, unlike the two services that pass false.
        if (information.measurements != null) {
            edmMeasurements = information.measurements.stream()
                .map(measurementId -> new EdmMeasurement(measurementId, PdmUtils.getPdmShortName(measurementId, true)))
                .collect(Collectors.toList());
        } else if (information.aggregatesValue != null) {
            // This branch is reached only when measurements is null.
            edmMeasurements = information.aggregatesValue.stream()
                .map(measurementId -> new EdmMeasurement(measurementId, PdmUtils.getPdmShortName(measurementId, true)))
                .collect(Collectors.toList());
        } else {
            // After a passing canHandle this branch cannot run, because canHandle requires one
            // list to be non-null. A direct call here returns an empty list.
            LOGGER.debug("No measurements found for data-point: {0}", information.dataPointId);
        }
        return edmMeasurements;
    }

    @Override
    public Future<Void> updateDataPointById(DataPoint dataPoint, EdmOptions options) {
        // The failure is returned as a future and never thrown.
        return Future.failedFuture("UPDATE Electrical Modbus Io Pulse Meter Data-Point is not implemented yet.");
    }
}
