/*
 * Base class for measurement sub-services. Subclasses declare which ids they accept and implement
 * read and update, and the shared helper turns a forum Measurement into an EdmMeasurement. The
 * helper copies id, short name, quality and timestamp, then places the raw value into one typed
 * slot chosen by its runtime class.
 */
package com.se.gxl.edm.web.internal.measurements.subservices;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.measurements.models.EdmMeasurement;
import com.se.gxl.edm.web.internal.utilities.PdmUtils;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.measurement.models.Measurement;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;

public abstract class AbstractMeasurementsEdmService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractMeasurementsEdmService.class);

    protected ForumService forumRepository;

    protected AbstractMeasurementsEdmService(ForumService forumRepository) {
        this.forumRepository = forumRepository;
    }

    public abstract boolean canHandle(ForumId measurementId);
    public abstract Future<EdmMeasurement> getMeasurementById(ForumId measurementId, EdmOptions options);
    public abstract Future<Void> updateMeasurementById(EdmMeasurement measurement, EdmOptions options);

    protected EdmMeasurement forumMeasurementToEdmMeasurement(Measurement measurementPoint) {
        EdmMeasurement output = new EdmMeasurement(measurementPoint.id);
        output.pdmShortNameId = PdmUtils.getPdmShortName(measurementPoint.id, false);
        output.quality = EdmToForumHelper.getEdmDataQuality(measurementPoint.quality);
        output.timestamp = measurementPoint.datetime;
        // A null or empty unit is reported as "none", so the output always has a unit string.
        output.unit = (measurementPoint.unit != null && ! measurementPoint.unit.isEmpty()) ? measurementPoint.unit : "none";
        // Boolean goes to boolValue; Long and Integer go to longValue, with Integer widened so 7
        // becomes 7L; Float and Double go to value, with a Double such as 0.1 narrowed to float
        // precision.
        if (measurementPoint.value instanceof Boolean) {
            output.boolValue = (Boolean) measurementPoint.value;
        } else if (measurementPoint.value instanceof Long) {
            output.longValue = (Long) measurementPoint.value;
        } else if (measurementPoint.value instanceof Integer) {
            // conversion
            output.longValue = ((Integer) measurementPoint.value).longValue();
        } else if (measurementPoint.value instanceof Float) {
            output.value = (Float) measurementPoint.value;
        } else if (measurementPoint.value instanceof Double) {
            // conversion case : Downcasts a Double to Float
            output.value = ((Double) measurementPoint.value).floatValue();
        } else {
            // Any other type, including a null value, leaves every value slot unset and is only
            // logged at debug level.
            LOGGER.debug("Unsupported value type for measurement point: {0}", measurementPoint);
        }

        // withMetadata is set only when the forum measurement has a reset id; otherwise it keeps
        // its default.
        if (measurementPoint.resetId != null) {
            output.withMetadata = true;
        }
        return output;
    }
}
