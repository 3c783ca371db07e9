/*
 * Converts measurements between EdmMeasurement and JSON in two static directions. GET_ONE writes a
 * measurement, optionally with per-field metadata. UPDATE reads a request body, passes each value
 * through EdmMetadataService.preprocessValue and derives the offset that
 * IoMeasurementsEdmService.updateMeasurementById requires. Both directions share the same key
 * constants and the same metadata id for each value.
 */
package com.se.gxl.edm.web.internal.measurements.utils;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.web.internal.core.EdmJsonObject;
import com.se.gxl.edm.web.internal.measurements.models.EdmMeasurement;
import com.se.gxl.edm.web.internal.metadata.EdmMetadataService;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.json.JsonObject;

public class HttpEdmMeasurementsConverter {

    private static final Logger LOG = LoggerFactory.getLogger(HttpEdmMeasurementsConverter.class);
    /**
     * These JSON keys are shared by reading and writing, so a body that echoes GET_ONE output is
     * read back under the same names.
     */
    private static final String BOOLEAN_VALUE = "boolValue";
    private static final String INTEGER_VALUE = "intValue";
    private static final String LONG_VALUE = "longValue";

    private static final String VALUE = "value";

    private HttpEdmMeasurementsConverter() {

    }

    public static class GET_ONE {


        private GET_ONE() {
        }

        public static JsonObject edmMeasurementToJson(EdmMeasurement measurement) {
            EdmJsonObject output = new EdmJsonObject();

            output.put("_id", measurement.id.toString());
            // The time-to-live is a fixed 5 for every measurement and is not taken from the model.
            output.put("_timeToLive", 5);

            output.put("timestamp", measurement.timestamp);
            output.put("pdmShortNameId", measurement.pdmShortNameId);
            output.put("quality", measurement.quality);
            output.put("unit", measurement.unit);
            output.put("customUnit", measurement.customUnit);
            output.put("meaning", measurement.meaning);

            // With metadata requested, each value is written with the same metadata id UPDATE uses
            // to preprocess it; for example, longValue goes with measurement.value.long.
            if (measurement.withMetadata) {
                output.putWithMetadata(LONG_VALUE, measurement.longValue, "measurement.value.long");

                output.putWithMetadata(INTEGER_VALUE, measurement.intValue, "measurement.value.integer");

                output.putWithMetadata(VALUE, measurement.value, "measurement.value.float");

                output.putWithMetadata(BOOLEAN_VALUE, measurement.boolValue, "measurement.value.boolean");
            } else {
                output.put(LONG_VALUE, measurement.longValue);

                output.put(INTEGER_VALUE, measurement.intValue);

                output.put(VALUE, measurement.value);

                output.put(BOOLEAN_VALUE, measurement.boolValue);
            }

            return output;
        }

    }

    public static class UPDATE {


        private UPDATE() {
        }

        /**
         * The offset comes from the numeric values in a fixed order, intValue then longValue then
         * value, each overriding the one before. So {intValue: 5, value: 2.5} gives an offset of
         * 2. boolValue is read but never feeds the offset. A numeric key that is absent or null is
         * skipped entirely, and its field is left as constructed.
         */
        public static EdmMeasurement jsonToEdmMeasurement(ForumId id, JsonObject body) {
            EdmMeasurement output = new EdmMeasurement(id);

            // Each value is preprocessed against its metadata before being stored

            output.boolValue = (Boolean) EdmMetadataService.preprocessValue(body.getValue(BOOLEAN_VALUE),
                "measurement.value.boolean");

            // When preprocessing returns null, the field is left null and no offset is taken
            // from it.
            if (body.getValue(INTEGER_VALUE) != null) {
                Integer intValue = (Integer) EdmMetadataService.preprocessValue(body.getValue(INTEGER_VALUE),
                    "measurement.value.integer");

                output.intValue = intValue;
                if (intValue != null) {
                    // Widened without change; for example, 7 gives 7L.
                    output.offSet = intValue.longValue();
                }
            }

            if (body.getValue(LONG_VALUE) != null) {
                Long longValue = (Long) EdmMetadataService.preprocessValue(body.getValue(LONG_VALUE),
                    "measurement.value.long");

                output.longValue = longValue;
                // A present longValue key replaces any offset taken from intValue with the
                // preprocessed long.
                output.offSet = longValue;
            }

            if (body.getValue(VALUE) != null) {
                Float floatValue = (Float) EdmMetadataService.preprocessValue(body.getValue(VALUE),
                    "measurement.value.float");

                output.value = floatValue;
                // The float is cut toward zero before widening, so 12.9 gives an offset of 12 and
                // -3.7 gives -3. As the last branch, a float value that preprocessing keeps always
                // decides the offset.
                if (floatValue != null) {
                    output.offSet = (long) floatValue.intValue();
                }
            }

            return output;
        }

    }
}
