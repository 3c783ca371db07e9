/*
 * Serves zigbee and modbus measurements through MeasurementsForumService. Reads map the forum
 * measurement with the base converter and wrap forum errors as EdmException. An update is a reset:
 * it first reads the stored measurement to get its reset id, then sends a reset with an integer
 * taken from the request, and fails if there is no reset id.
 */
package com.se.gxl.edm.web.internal.measurements.subservices.generic;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.measurements.models.EdmMeasurement;
import com.se.gxl.edm.web.internal.measurements.subservices.AbstractMeasurementsEdmService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.measurement.MeasurementsForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;

public class GenericMeasurementsEdmService extends AbstractMeasurementsEdmService {
    private static final Logger LOG = LoggerFactory.getLogger(GenericMeasurementsEdmService.class);
    private final MeasurementsForumService measurementsForumService;

    public GenericMeasurementsEdmService(ForumService forumRepository) {
        super(forumRepository);
        this.measurementsForumService = MeasurementsForumService.create(forumRepository);
    }

    @Override
    public boolean canHandle(ForumId measurementId) {
        // Matching uses only the id's extension and is case-sensitive, so "ZIGBEE" is not
        // accepted.
        return "zigbee".equals(measurementId.getExtension()) || "modbus".equals(measurementId.getExtension());
    }

    @Override
    public Future<EdmMeasurement> getMeasurementById(ForumId measurementId, EdmOptions options) {
        return measurementsForumService.readMeasurement(measurementId, options)
                .map(this::forumMeasurementToEdmMeasurement)
                .recover(error -> Future.failedFuture(EdmException.fromForumException(error)));
    }

    @Override
    public Future<Void> updateMeasurementById(EdmMeasurement measurement, EdmOptions options) {
        LOG.trace("Update Zac Measurement - starts (id:{0}).", measurement.id);
        // The read comes first because the reset id lives on the stored forum measurement, not on
        // the incoming EdmMeasurement.
        return measurementsForumService.readMeasurement(measurement.id, options)
                .compose(forumMeasurement -> {
                    if (forumMeasurement.resetId != null) {
                        // The float value is tried first, then longValue, then intValue, and the
                        // first non-null one wins. If none is set, the reset still goes out with
                        // 0.
                        int value = 0;
                        if (measurement.value != null) {
                            // Narrowing drops the fraction, so 12.7 becomes 12.
                            value = measurement.value.intValue();
                        } else if (measurement.longValue != null) {
                            value = measurement.longValue.intValue();
                        } else if (measurement.intValue != null) {
                            value = measurement.intValue;
                        } else {
                            LOG.debug("Unsupported value type for measurement : {0}", measurement.id);
                        }
                        return measurementsForumService.resetGenericMeasurement(forumMeasurement.resetId, value, options);
                    } else {
                        // A reset is impossible without a reset id, so the update fails with
                        // IllegalArgumentException and nothing is written.
                        return Future.failedFuture(new IllegalArgumentException(String.format("Update measurement occurs an error : Reset is not available on this measurement: %s.", measurement.id)));
                    }
        });
    }
}
