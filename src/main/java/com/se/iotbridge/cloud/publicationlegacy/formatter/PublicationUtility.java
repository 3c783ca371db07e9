/*
 * Resolves display names and units for measurements by reading their metadata objects from the
 * forum and turning each into a NameUnitEntry. getMeasurementsName maps EDM ids to forum ids,
 * reads all objects in one request, then builds one future per id. Most names come from the
 * measurement JSON itself, while count, flow and status IO measurements need a second read of a
 * related custom-settings object. The per-id futures are joined so the caller gets a single list
 * in the order of the requested ids.
 */
package com.se.iotbridge.cloud.publicationlegacy.formatter;

import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.Stereotype;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class PublicationUtility {


    public static final String NAME_TAG = "name";
    public static final String UNIT_TAG = "unit";

    public static final String ID_TAG = "_id";

    public static final String ELEMENTS_TAG = "elements";

    public static final int PREFIX_CUSTOM_SIZE = 3;
    public static final String SUB_SEPARATOR = ":";
    public static final String SEMI_COLON_REPLACE = "__";
    private static final String CUSTOM_MEASUREMENT_NAME = "CustomMeasurement";
    private static final String IO_COUNT_MEASUREMENT = "IoCountMeasurement";
    private static final String HAS_COUNT_MEASUREMENT = "has_count_measurement";
    private static final String CUSTOM_COUNT_ELEMENT = "custom_count_element";
    private static final String CUSTOM_COUNT_ELEMENT_UNIT = "custom_count_element_unit";
    private static final String IO_FLOW_MEASUREMENT = "IoFlowMeasurement";
    private static final String HAS_FLOW_MEASUREMENT = "has_flow_measurement";
    private static final String CUSTOM_FLOW_ELEMENT = "custom_flow_element";
    private static final String IO_STATUS_MEASUREMENT = "IoStatusMeasurement";
    private static final String HAS_STATUS_MEASUREMENT = "has_status_measurement";
    private static final String STATUS_NAME = "status_name";
    private static final String CUSTOM_FLOW_ELEMENT_UNIT = "custom_flow_element_unit";
    /**
     * Escaped because String.split takes a regular expression, where a bare dot would match any
     * character.
     */
    private static final String SPLIT_NAME_REGEX = "\\.";

    /**
     * Matches a whole string ending in ".rrd" and captures the part before it in group 1, e.g.
     * "temp.rrd" gives "temp".
     */
    public static final String RRD_FILE_FILTER = "(.*)(\\.rrd)";

    /**
     * The LinkedHashSet drops duplicate forum ids while keeping their first-seen order, which
     * fixes the order of the returned list; the HashSet copy is only the request argument.
     */
    public static Future<List<NameUnitEntry>> getMeasurementsName(ForumObjectReader forumObjectReader, Collection<String> measurementsId) {

        // transform edm measurements id to forum id
        Set<String> measurementsIdForForum = measurementsId.stream()
                .map(ForumServiceUtility::getForumLocalIdFromEDMLocalId)
                .collect(Collectors.toCollection(LinkedHashSet::new));

        // search object for resource
        return forumObjectReader.readObjects(new HashSet<>(measurementsIdForForum), Relation.IN_OUT_RELATION, Stereotype.METADATA_STEREOTYPE)
                // extract name + unit
                .compose(responseWithObjectsList -> extractMeasurementsNameAndUnit(forumObjectReader, measurementsIdForForum, responseWithObjectsList));
    }


    /**
     * extract name and unit of all measurements
     */

    private static Future<List<NameUnitEntry>> extractMeasurementsNameAndUnit(ForumObjectReader forumObjectReader, Set<String> measurementsIdForForum, List<ResponseWithObjects> responseWithObjectsList) {
        List<Future<NameUnitEntry>> futureList = new ArrayList<>();

        measurementsIdForForum.forEach(measurementId -> futureList.add(getMeasurementNameAndUnit(measurementId, responseWithObjectsList, forumObjectReader)));

        // join waits for every future to finish even when some fail, and transform runs on either
        // outcome, so the result always succeeds; an entry whose future failed shows up as null at
        // its position, e.g. three ids with the second lacking a measure give [entry, null,
        // entry].
        return CompositeFuture.join(new ArrayList<>(futureList))
                .transform(x -> Future.succeededFuture(futureList.stream().map(Future::result).collect(Collectors.toList())));
    }

    /**
     * An id with no matching response yields an entry with empty name and unit rather than a
     * failure.
     */
    private static Future<NameUnitEntry> getMeasurementNameAndUnit(String measurementId, List<ResponseWithObjects> responseWithObjectsList, ForumObjectReader forumObjectReader) {
        return responseWithObjectsList.stream()
                .filter(responseWithObjects -> responseWithObjects.getForumId().equals(measurementId))
                .findFirst()
                .map(value -> extractMeasurementNameAndUnit(forumObjectReader, value))
                .orElse(Future.succeededFuture(new NameUnitEntry("", "")));
    }


    /**
     * extract measurement name and unit
     */
    private static Future<NameUnitEntry> extractMeasurementNameAndUnit(ForumObjectReader forumObjectReader, ResponseWithObjects value) {
        // Uses the first JSON object inside the response value as the measurement; without one the
        // future fails and the entry ends up null in the joined list.
        Optional<JsonObject> measure = ForumServiceUtility.findFirstJsonObjectFromJsonObject(value.getValue().getValue());
        if (!measure.isPresent()) {
            return Future.failedFuture("No measure found");
        }

        String name = Optional.ofNullable(measure.get().getString(NAME_TAG)).orElse("");
        String unit = Optional.ofNullable(measure.get().getString(UNIT_TAG)).orElse("");

        // An empty name skips all rewriting and is returned with the unit as read.
        if (!name.isEmpty()) {
            // The custom check runs first, so a name containing "CustomMeasurement" uses its alias
            // even if it also contains an IO measurement type.
            if (name.contains(CUSTOM_MEASUREMENT_NAME)) {
                name = Optional.ofNullable(measure.get().getString("alias")).orElse("");
            } else {
                if (name.contains(IO_COUNT_MEASUREMENT)) {
                    return getNameAndUnitFromCustomSettings(forumObjectReader, measure.get(), HAS_COUNT_MEASUREMENT, CUSTOM_COUNT_ELEMENT, CUSTOM_COUNT_ELEMENT_UNIT);
                } else if (name.contains(IO_FLOW_MEASUREMENT)) {
                    return getNameAndUnitFromCustomSettings(forumObjectReader, measure.get(), HAS_FLOW_MEASUREMENT, CUSTOM_FLOW_ELEMENT, CUSTOM_FLOW_ELEMENT_UNIT);
                } else if (name.contains(IO_STATUS_MEASUREMENT)) {
                    // Status measurements are looked up with an empty unit key, so their unit
                    // always comes back empty.
                    return getNameAndUnitFromCustomSettings(forumObjectReader, measure.get(), HAS_STATUS_MEASUREMENT, STATUS_NAME, "");
                } else {
                    // Keeps the part after the first dot, e.g. "Type.Power.x" gives "Power"; a
                    // name without a second part gives an empty name.
                    String[] nameParts = name.split(SPLIT_NAME_REGEX);
                    name = nameParts.length > 1 ? nameParts[1] : "";
                }
            }
        }
        return Future.succeededFuture(new NameUnitEntry(name, unit));
    }


    /**
     * get name and unit from custom settings
     */
    private static Future<NameUnitEntry> getNameAndUnitFromCustomSettings(ForumObjectReader forumObjectReader, JsonObject measure, String customSettings, String customElement, String customElementUnit) {
        Optional<String> relationId = ForumServiceUtility.getRelationIdFromMeasurementFunction(measure, customSettings);

        // A missing or empty relation id fails the entry without reading the forum.
        if (!relationId.isPresent() || "".equals(relationId.get())) {
            return Future.failedFuture(String.format("Relation id not found for : %s", customSettings));
        }
        // The related object is read without relations; if it holds no JSON object, Optional.get
        // throws and the map turns that into a failed future.
        return forumObjectReader.readObject(relationId.get(), Relation.NONE_RELATION)
                .map(ForumServiceUtility::findFirstJsonObjectFromJsonObject)
                .map(Optional::get)
                .map(customSetting -> extractMeasurementNameAndUnitFromCustomSettings(customSetting, customElement, customElementUnit));
    }


    /**
     * extract measurement name and unit from custom settings
     */
    private static NameUnitEntry extractMeasurementNameAndUnitFromCustomSettings(JsonObject customSettings, String customElement, String customElementUnit) {
        // Each value is read from elements.<key>.value in the custom settings; an empty key or a
        // null value gives an empty string.
        return new NameUnitEntry(
                !customElement.isEmpty() ? Optional.ofNullable(customSettings.getJsonObject(ELEMENTS_TAG).getJsonObject(customElement).getString("value")).orElse("") : "",
                !customElementUnit.isEmpty() ? Optional.ofNullable(customSettings.getJsonObject(ELEMENTS_TAG).getJsonObject(customElementUnit).getString("value")).orElse("") : ""
        );
    }
}
