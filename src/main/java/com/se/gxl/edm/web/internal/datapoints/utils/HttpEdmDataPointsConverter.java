/*
 * Converts data points to and from JSON for the HTTP layer. GET_ONE builds a response object from
 * a DataPoint: id, time-to-live constants, type, links and the electrical facet. UPDATE reads the
 * request body's electrical object into a new DataPoint. Output helpers return null instead of an
 * empty object or array. The "datapoint.electrical.*" metadata keys appear both in putWithMetadata
 * on output and in preprocessValue on input, so a key renamed on one side must be renamed on the
 * other.
 */
package com.se.gxl.edm.web.internal.datapoints.utils;

import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.core.EdmJsonObject;
import com.se.gxl.edm.web.internal.datapoints.models.DataPoint;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointElectrical;
import com.se.gxl.edm.web.internal.measurements.models.EdmMeasurement;
import com.se.gxl.edm.web.internal.metadata.EdmMetadataService;
import com.se.gxl.forum.service.alarms.models.Alarm;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.List;

public class HttpEdmDataPointsConverter {

    /**
     * Key names for the alarm and event arrays inside the _links object.
     */
    private static final String EDM_HAS_ALARMS = "hasAlarms";
    private static final String EDM_HAS_EVENTS = "hasEvents";

    private HttpEdmDataPointsConverter() {

    }

    /**
     * Read conversion, kept in its own nested class with a private constructor so that only the
     * static methods are used.
     */
    public static class GET_ONE {

        private GET_ONE() {
            // Nothing to be implemented.
        }

        public static EdmJsonObject edmDataPointToJson(final DataPoint dataPoint) {
            EdmJsonObject output = new EdmJsonObject();
            // The id is converted with toString, so the DataPoint must have a non-null id.
            output.put("_id", dataPoint.getId().toString());
            output.put("_timeToLive", EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW);
            output.put("_linksTimeToLive", EdmToForumHelper.EDM_LINKS_TIME_TO_LIVE_CONSTANT_LOW);
            output.put("type", dataPoint.getType());
            // getDataPointLinks and getElectricalFacet return null when the data point has nothing
            // for that section.
            output.put("_links", getDataPointLinks(dataPoint));
            output.put("electrical", getElectricalFacet(dataPoint));
            return output;
        }

        private static EdmJsonObject getDataPointLinks(final DataPoint dataPoint) {
            EdmJsonObject output = new EdmJsonObject();
            // If links are absent, nothing is written and the method returns null.
            if (dataPoint.getLinks() != null) {
                // The device reference is wrapped in an object with an _id field, which matches
                // the shape of the array entries.
                output.put("belongsToDevice", new EdmJsonObject().put("_id", dataPoint.getLinks().getBelongsToDevice()));
                output.put("hasMeasurements", getMeasurements(dataPoint.getLinks().getMeasurements()));
                output.put(EDM_HAS_ALARMS, getAlarms(dataPoint.getLinks().getAlarms()));
                output.put(EDM_HAS_EVENTS, getEvents());
            }
            return output.isEmpty() ? null : output;
        }

        /**
         * Each measurement becomes {_id, pdmShortNameId}. For example, two measurements give a
         * two-element array, while a null or empty list gives null.
         */
        private static JsonArray getMeasurements(final List<EdmMeasurement> measurements) {
            JsonArray array = new JsonArray();
            if (measurements != null) {
                measurements.forEach(measurement -> {
                    EdmJsonObject measurementObject = new EdmJsonObject();
                    measurementObject.put("_id", measurement.id.toString());
                    measurementObject.put("pdmShortNameId", measurement.pdmShortNameId);
                    array.add(measurementObject);
                });
            }

            return array.isEmpty() ? null : array;
        }

        /**
         * Alarms use the same {_id, pdmShortNameId} shape as measurements, and null or no alarms
         * gives null.
         */
        private static JsonArray getAlarms(final List<Alarm> alarmIds) {
            JsonArray array = new JsonArray();
            if (alarmIds != null) {
                alarmIds.forEach(alarm -> {
                    EdmJsonObject alarmObject = new EdmJsonObject();
                    alarmObject.put("_id", alarm.id.toString());
                    alarmObject.put("pdmShortNameId", alarm.pdmShortNameId);
                    array.add(alarmObject);
                });
            }
            return array.isEmpty() ? null : array;
        }

        private static JsonArray getEvents() {
            // Nothing for now. Events are not existing.
            JsonArray array = new JsonArray();
            // The array is never filled, so this always returns null.
            return array.isEmpty() ? null : array;
        }

        private static EdmJsonObject getElectricalFacet(final DataPoint dataPoint) {
            EdmJsonObject output = new EdmJsonObject();
            if (dataPoint.getElectrical() != null) {
                // manually set the slot1Phase property so that if it is set to N, it is always
                // printed.
                if (DataPointsUtils.SLOT_PHASE_NEUTRAL.equals(dataPoint.getElectrical().getSlot1Phase())) {
                    output.put("slot1Phase", dataPoint.getElectrical().getSlot1Phase());
                } else {
                    // Any slot1Phase other than the neutral code, including null, goes through
                    // metadata processing under the same key as slots 2 to 4.
                    output.putWithMetadata("slot1Phase", dataPoint.getElectrical().getSlot1Phase(), "datapoint.electrical.slot");
                }

                output.putWithMetadata("slot2Phase", dataPoint.getElectrical().getSlot2Phase(), "datapoint.electrical.slot");
                output.putWithMetadata("slot3Phase", dataPoint.getElectrical().getSlot3Phase(), "datapoint.electrical.slot");
                output.putWithMetadata("slot4Phase", dataPoint.getElectrical().getSlot4Phase(), "datapoint.electrical.slot");
                // neutralVT is the only facet field skipped when null. The others are written
                // whatever their value.
                if (dataPoint.getElectrical().getNeutralVT() != null) {
                    output.putWithMetadata("neutralVT", dataPoint.getElectrical().getNeutralVT(),
                                           "datapoint.electrical.externalNeutralVoltageSensor");
                }
                output.putWithMetadata("powerFactorSign", dataPoint.getElectrical().getPowerFactorSign(),
                                       "datapoint.electrical.powerFactorSignConvention");
                // quality is written with a plain put and no metadata key.
                output.put("quality", dataPoint.getElectrical().getQuality());
            }
            // Returns null when the data point has no electrical facet.
            return output.isEmpty() ? null : output;
        }
    }

    /**
     * Write conversion, from a request body into a DataPoint.
     */
    public static class UPDATE {
        private UPDATE() {
            // Nothing to be implemented.
        }

        /**
         * body must be non-null. Only the six fields read below from "electrical" are taken from
         * the request.
         */
        public static DataPoint jsonToEdmDataPoint(final ForumId forumId, final JsonObject body) {
            DataPoint dataPoint;
            // A key that is present but holds an explicit null takes the else branch. A non-object
            // value makes getJsonObject throw ClassCastException.
            if (body.containsKey("electrical") && body.getJsonObject("electrical") != null) {
                final JsonObject electricalObject = body.getJsonObject("electrical");
                // Each input value is normalized through the same metadata key that
                // getElectricalFacet uses to write it.
                final String slot1Phase = (String) EdmMetadataService.preprocessValue(electricalObject.getValue("slot1Phase"),
                                                                             "datapoint.electrical.slot");
                final String slot2Phase = (String) EdmMetadataService.preprocessValue(electricalObject.getValue("slot2Phase"),
                                                                             "datapoint.electrical.slot");
                final String slot3Phase = (String) EdmMetadataService.preprocessValue(electricalObject.getValue("slot3Phase"),
                                                                             "datapoint.electrical.slot");
                final String slot4Phase = (String) EdmMetadataService.preprocessValue(electricalObject.getValue("slot4Phase"),
                                                                             "datapoint.electrical.slot");
                // preprocessValue returns Object, so each result is cast; a value of the wrong kind
                // surfaces as a cast failure.
                final Boolean neutralVT = (Boolean) EdmMetadataService.preprocessValue(electricalObject.getValue("neutralVT"),
                                                                             "datapoint.electrical.externalNeutralVoltageSensor");
                final String powerFactorSign = (String) EdmMetadataService.preprocessValue(electricalObject.getValue("powerFactorSign"),
                                                                                 "datapoint.electrical.powerFactorSignConvention");
                // quality is not read from the body, so the builder leaves it unset.
                DataPointElectrical electrical = new DataPointElectrical.Builder()
                    .slot1Phase(slot1Phase)
                    .slot2Phase(slot2Phase)
                    .slot3Phase(slot3Phase)
                    .slot4Phase(slot4Phase)
                    .neutralVT(neutralVT)
                    .powerFactorSign(powerFactorSign)
                    .build();

                // The id is attached only in this branch.
                dataPoint = new DataPoint.Builder()
                    .id(forumId)
                    .electrical(electrical)
                    .build();
            } else {
                // Without an electrical object, the returned DataPoint carries neither the given
                // forumId nor any facet.
                dataPoint = new DataPoint.Builder().build();
            }
            return dataPoint;
        }
    }
}
