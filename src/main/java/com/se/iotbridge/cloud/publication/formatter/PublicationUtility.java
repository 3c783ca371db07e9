package com.se.iotbridge.cloud.publication.formatter;

import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.Stereotype;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.publisher.measure.MeasurementPoint;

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

    /*============================================= Io Count Measurement fields =============================================*/
    private static final String IO_COUNT_MEASUREMENT = "IoCountMeasurement";
    private static final String HAS_COUNT_MEASUREMENT = "has_count_measurement";
    private static final String CUSTOM_COUNT_ELEMENT = "custom_count_element";

    private static final String CUSTOM_COUNT_ELEMENT_UNIT = "custom_count_element_unit";

    /*============================================= Io Flow Measurement fields =============================================*/
    private static final String IO_FLOW_MEASUREMENT = "IoFlowMeasurement";
    private static final String HAS_FLOW_MEASUREMENT = "has_flow_measurement";
    private static final String CUSTOM_FLOW_ELEMENT = "custom_flow_element";

    /*============================================= Io Status Measurement fields =============================================*/
    private static final String IO_STATUS_MEASUREMENT = "IoStatusMeasurement";
    private static final String HAS_STATUS_MEASUREMENT = "has_status_measurement";
    private static final String STATUS_NAME = "status_name";

    private static final String CUSTOM_FLOW_ELEMENT_UNIT = "custom_flow_element_unit";
    private static final String SPLIT_NAME_REGEX = "\\.";
    public static final String RRD_FILE_FILTER = "(.*)(\\.rrd)";

    /**
     * Get the measurements name and unit by measurement Id
     *
     * @param forumObjectReader middleware to retrieve Forum data
     * @param measurementsId    Edm measurements id.
     * @return the measurements name, if any.
     */
    public static Future<List<NameUnitEntry>> getMeasurementsName(final ForumObjectReader forumObjectReader,
                                                                  final Collection<String> measurementsId) {
        // The LinkedHashSet removes duplicate ids but keeps their first order, so the result list
        // follows the order of the input ids.
        final Set<String> measurementsIdForForum =
            measurementsId.stream().map(ForumServiceUtility::getForumLocalIdFromEDMLocalId).collect(Collectors.toCollection(LinkedHashSet::new));
        // The reader gets a plain copy of the set; the ordered set is kept so the results can be
        // put back in request order.
        return forumObjectReader.readObjects(new HashSet<>(measurementsIdForForum), Relation.NONE_RELATION, Stereotype.METADATA_STEREOTYPE)
            .compose(responseWithObjectsList -> extractMeasurementsNameAndUnit(forumObjectReader, measurementsIdForForum, responseWithObjectsList));
    }

    /**
     * Extract the measurements name from the response
     *
     * @param forumObjectReader      middleware to retrieve Forum data
     * @param measurementsIdForForum measurements id to retrieve
     * @param responseWithObjectsList response from the forum's readObjects
     * @return a list on completable future which on complete will have the measurement name.
     */
    private static Future<List<NameUnitEntry>> extractMeasurementsNameAndUnit(final ForumObjectReader forumObjectReader,
                                                                              final Set<String> measurementsIdForForum,
                                                                              final List<ResponseWithObjects> responseWithObjectsList) {
        final List<Future<NameUnitEntry>> futureList = new ArrayList<>();
        measurementsIdForForum.forEach(
            measurementId -> futureList.add(getMeasurementNameAndUnit(measurementId, responseWithObjectsList, forumObjectReader)));

        // join waits for every future even if some fail; when all succeed the results are listed
        // in request order, but any failure fails the whole list.
        return CompositeFuture.join(new ArrayList<>(futureList))
            .map(x ->
                futureList.stream().map(Future::result)
                    .collect(Collectors.toList())
            );
    }

    /**
     * Extract the measurement name from the response.
     *
     * @param measurementId         measurement id to retrieve.
     * @param responseWithObjectsList list of responses.
     * @param forumObjectReader     middleware to retrieve Forum data.
     * @return the measurement name.
     */
    private static Future<NameUnitEntry> getMeasurementNameAndUnit(final String measurementId,
                                                                   final List<ResponseWithObjects> responseWithObjectsList,
                                                                   final ForumObjectReader forumObjectReader) {
        // An id with no matching response gives an empty name and unit rather than a failure.
        return responseWithObjectsList.stream()
            .filter(responseWithObjects -> responseWithObjects.getForumId().equals(measurementId))
            .findFirst()
            .map(value -> extractMeasurementNameAndUnit(forumObjectReader, value))
            .orElse(Future.succeededFuture(new NameUnitEntry("", "")));
    }

    /**
     * Extract a measurement from the response.
     *
     * @param forumObjectReader middleware to retrieve Forum data.
     * @param value             response value.
     * @return the measurement name.
     */
    private static Future<NameUnitEntry> extractMeasurementNameAndUnit(final ForumObjectReader forumObjectReader,
                                                        final ResponseWithObjects value) {
        final Optional<JsonObject> measure =
            ForumServiceUtility.findFirstJsonObjectFromJsonObject(value.getValue().getValue());

        if (!measure.isPresent()) {
            // A response without a JSON measure fails this entry, and through join the whole list.
            return Future.failedFuture("No measure found");
        }
        String name = Optional.ofNullable(measure.get().getString(NAME_TAG)).orElse("");
        final String unit = Optional.ofNullable(measure.get().getString(UNIT_TAG)).orElse("");

        if (!name.isEmpty()) {
            // Custom measurements take their display name from "alias"; the unit still comes from
            // the measure.
            if (name.contains(CUSTOM_MEASUREMENT_NAME)) {
                name = Optional.ofNullable(measure.get().getString("alias")).orElse("");
            } else {
                // Count, flow and status IO measurements take their name and unit from a related
                // custom settings object, read with one more call.
                if (name.contains(IO_COUNT_MEASUREMENT)) {
                    return getNameAndUnitFromCustomSettings(forumObjectReader,
                        measure.get(),
                        HAS_COUNT_MEASUREMENT,
                        CUSTOM_COUNT_ELEMENT,
                        CUSTOM_COUNT_ELEMENT_UNIT);
                } else if (name.contains(IO_FLOW_MEASUREMENT)) {
                    return getNameAndUnitFromCustomSettings(forumObjectReader,
                        measure.get(),
                        HAS_FLOW_MEASUREMENT,
                        CUSTOM_FLOW_ELEMENT,
                        CUSTOM_FLOW_ELEMENT_UNIT);
                } else if (name.contains(IO_STATUS_MEASUREMENT)) {
                    return getNameAndUnitFromCustomSettings(forumObjectReader,
                        measure.get(),
                        HAS_STATUS_MEASUREMENT,
                        STATUS_NAME,
                        "");
                } else {
                    // Keeps the second dot-separated part, e.g. "Prefix.Voltage.x" gives
                    // "Voltage"; a name with no second part gives an empty name.
                    String[] nameParts = name.split(SPLIT_NAME_REGEX);
                    name = nameParts.length > 1 ? nameParts[1] : "";
                }
            }
        }

        return Future.succeededFuture(new NameUnitEntry(name, unit));
    }

    /**
     * Get the name and unit from custom settings.
     * @param forumObjectReader middleware to retrieve Forum data.
     * @param measure the measure.
     * @param customSettings setting to retrieve measurement details.
     * @param customElement name element.
     * @param customElementUnit unit element.
     * @return a completable future with the name and unit, if any.
     */
    private static Future<NameUnitEntry> getNameAndUnitFromCustomSettings(
        final ForumObjectReader forumObjectReader,
        final JsonObject measure,
        final String customSettings,
        final String customElement,
        final String customElementUnit) {
        final Optional<String> relationId = ForumServiceUtility.getRelationIdFromMeasurementFunction(measure, customSettings);
        // An empty relation id is handled the same as a missing one.
        if (relationId.isPresent() && !"".equals(relationId.get())) {
            return forumObjectReader.readObject(relationId.get(), Relation.NONE_RELATION, Stereotype.METADATA_STEREOTYPE)
                .map(ForumServiceUtility::findFirstJsonObjectFromJsonObject)
                .map(Optional::get)
                .map(customSetting -> extractMeasurementNameAndUnitFromCustomSettings(customSetting, customElement, customElementUnit));
        } else {
            return Future.failedFuture(String.format("Relation id not found for : %s", customSettings));
        }
    }

    /**
     * Extract name and units from custom settings.
     *
     * @param customSettings settings obtained from forum.
     * @param customElement node which contains the name.
     * @param customElementUnit node which contains the unit.
     * @return return the information extracted.
     */
    private static NameUnitEntry extractMeasurementNameAndUnitFromCustomSettings(final JsonObject customSettings,
                                                              final String customElement,
                                                              final String customElementUnit) {
        // An empty element key yields "" without reading the JSON, so status settings, passed an
        // empty unit key, always get an empty unit.
        return new NameUnitEntry(!customElement.isEmpty() ?
            Optional.ofNullable(customSettings.getJsonObject(ELEMENTS_TAG)
                                   .getJsonObject(customElement)
                                   .getString("value")).orElse("") : "",
            !customElementUnit.isEmpty() ?
                Optional.ofNullable(customSettings.getJsonObject(ELEMENTS_TAG)
                                        .getJsonObject(customElementUnit)
                                        .getString("value")).orElse("") : ""
        );

    }

    /**
     * Ids that contain ";" get "#" and the PDM short name of their suffix added, unless that
     * lookup returns "".
     */
    public static String getComplexMeasurementName(final MeasurementPoint measurement) {
        String complexMeasurementName = measurement.getMeasurementId();
        if (complexMeasurementName.contains(";")) {
            final String complex = PdmMapper.getPdmShortNameId(ForumServiceUtility.getDeviceIdSuffix(complexMeasurementName).orElse(""), "value", "");
            if (!"".equals(complex))
            complexMeasurementName = complexMeasurementName.concat("#").concat(complex);
        }

        return complexMeasurementName;
    }
}
