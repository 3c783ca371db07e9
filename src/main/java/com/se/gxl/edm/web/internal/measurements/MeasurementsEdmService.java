/*
 * Routes measurement reads and updates to the first sub-service whose canHandle accepts the
 * measurement id. Sub-services are tried in registration order, so the IO service takes precedence
 * over the generic one when both accept an id. If none accepts, the caller gets a failed Future
 * with a "No handler found" message instead of an exception.
 */
package com.se.gxl.edm.web.internal.measurements;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.measurements.models.EdmMeasurement;
import com.se.gxl.edm.web.internal.measurements.subservices.AbstractMeasurementsEdmService;
import com.se.gxl.edm.web.internal.measurements.subservices.generic.GenericMeasurementsEdmService;
import com.se.gxl.edm.web.internal.measurements.subservices.io.IoMeasurementsEdmService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.List;

public class MeasurementsEdmService {

    private static final String HANDLER_ERROR = "No handler found for %s.";
    private final List<AbstractMeasurementsEdmService> subServices = new ArrayList<>();

    private MeasurementsEdmService(ForumService consumerHelper) {
        // Registration order matters because the loop in each method stops at the first match.
        subServices.add(new IoMeasurementsEdmService(consumerHelper));
        subServices.add(new GenericMeasurementsEdmService(consumerHelper));
    }

    public static MeasurementsEdmService create(ForumService consumerHelper) {
        return new MeasurementsEdmService(consumerHelper);
    }

    public Future<EdmMeasurement> getMeasurementById(ForumId measurementId, EdmOptions options) {
        for (AbstractMeasurementsEdmService visitor : subServices) {
            if (visitor.canHandle(measurementId)) {
                // Returns the sub-service's own Future, so its result or failure reaches the
                // caller unchanged.
                return visitor.getMeasurementById(measurementId, options);
            }
        }
        // The id is formatted with its string form, giving "No handler found for <id>."
        return Future.failedFuture(String.format(HANDLER_ERROR, measurementId));
    }

    public Future<Void> updateMeasurementById(EdmMeasurement measurement, EdmOptions options) {
        Promise<Void> outputPromise = Promise.promise();
        for (AbstractMeasurementsEdmService visitor : subServices) {
            if (visitor.canHandle(measurement.id)) {
                // The caller receives the sub-service's Future itself, so a failed update still
                // propagates as a failure.
                return visitor.updateMeasurementById(measurement, options)
                    .onComplete(shouldBeVoid -> outputPromise.complete());
            }
        }
        return Future.failedFuture(String.format(HANDLER_ERROR, measurement.id));
    }
}
