/*
 * Builds one CSV publication file per non-empty batch of measurement points. addData merges the
 * batch into the pending points, sorts them by timestamp and id, and derives the topic columns;
 * formatData then reads the gateway IP and MAC through forum queries. buildFile groups the points
 * into one row per timestamp, aligned to those columns, and createPublicationMessageInformation
 * puts the header block above the rows and names the file. Device and gateway details come from
 * the topology cache, and the logging interval comes from forum reads of the sampling group. The
 * pending lists are cleared when formatting completes, whether it succeeded or failed, while
 * filename increments last as long as the instance.
 */
package com.se.iotbridge.cloud.publication.formatter;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.Stereotype;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.iotbridge.cloud.publication.PublicationMessageInformation;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.forum.topology.formatter.TimeFormatter;
import com.se.iotbridge.publisher.measure.MeasurementPoint;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.utilities.DateConversionUtility;
import com.se.iotbridge.utilities.DeviceUtilities;
import com.se.iotbridge.utilities.StringUtils;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Batch state lives in the three list fields. fileTimestamp and filenameIncrements outlive each
 * batch, so one instance produces a numbered series of files for each base filename.
 */
public class CSVDataFormatter implements DataPublicationFormatter {
    private static final Logger LOGGER = LoggerFactory.getLogger(CSVDataFormatter.class);
    private static final String CSV_SEPARATOR = ",";


    /* COLUMNS */
    // PRIMARY INFO
    private static final String GATEWAY_NAME = "Gateway Name";
    /**
     * With GATEWAY_NAME these ten titles form the first CSV row; buildFile lists them in this
     * order, and row two must hold its values at the same indexes.
     */
    private static final String GATEWAY_SN = "Gateway SN";
    private static final String GATEWAY_IP_ADDRESS = "Gateway IP Address";
    private static final String GATEWAY_MAC_ADDRESS = "Gateway MAC Address";
    private static final String DEVICE_NAME = "Device Name";
    private static final String DEVICE_LOCAL_ID = "Device Local ID";
    private static final String DEVICE_TYPE_ID = "Device Type ID";
    private static final String DEVICE_TYPE_NAME = "Device Type Name";
    private static final String LOGGING_INTERVAL = "Logging Interval";
    private static final String HISTORICAL_INTERVAL = "Historical Intervals";
    /**
     * These three titles start the measurement header row, matching the error code, offset and
     * local date that formatLine puts before the values.
     */
    private static final String ERROR_TAG = "Error";
    private static final String OFFSET_TAG = "UTC Offset (minutes)";
    private static final String TIMESTAMP_TAG = "Local Time Stamp";
    /**
     * Joined to a 1-based index with no space, giving labels such as "Topic ID1".
     */
    private static final String TOPIC_ID_TAG = "Topic ID";


    /**
     * Keys under "elements" of an interface information object, read by
     * formatNetworkingInformation.
     */
    private static final String IPV4_ADDRESS_TAG = "ipv4_address";
    private static final String MAC_ADDRESS_TAG = "mac_address";
    /**
     * "0" when every cell of a row is present; ERROR_CODE_WRONG_VALUE when any cell is "NaN" or
     * empty (see getErrorCode).
     */
    private static final String ERROR_CODE_OK = "0";
    private static final String ERROR_CODE_WRONG_VALUE = "19";

    /**
     * Splits a device id prefix in getDeviceReducedLocalId.
     */
    private static final String SCOPE_DELIMITER = ":";

    private static final String CSV_FILE_EXTENSION = ".csv";

    /**
     * Separator between the filename and the device's increment
     */
    public static final String CSV_FILE_NAME_SEPARATOR = "_";

    /**
     * The initial increment to apply to the device's filename
     */
    public static final int INIT_FILE_INCREMENT = 0;

    /**
     * Static, so the single cached entry is shared by all formatter instances; rows whose
     * timestamps alternate are reformatted on each call.
     */
    private static class CachedDateConverter {
        static CachedDate cachedDate;

        static class CachedDate {
            private long currentTimestamp;
            private String formattedDate;
            private String formattedOffset;
            private String timeZone;
        }

        /**
         * One shared entry across all instances: consecutive lines with the same timestamp and time
         * zone reuse the formatted date and offset. The cache key is the timestamp and the time
         * zone, so a call with the same timestamp but another time zone formats a new entry.
         */
        public static synchronized CachedDate getFormattedDate(long timestamp, String timeZone) {
            if (cachedDate == null || timestamp != cachedDate.currentTimestamp
                    || !Objects.equals(timeZone, cachedDate.timeZone)) {
                cachedDate = new CachedDate();
                cachedDate.currentTimestamp = timestamp;
                cachedDate.timeZone = timeZone;
                // A null zone falls back to the JVM default; TimeZone.getTimeZone maps an
                // unrecognised id to GMT.
                TimeZone timeZoneToFormat = timeZone != null ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault();
                cachedDate.formattedOffset = String.valueOf(DateConversionUtility.getOffset(timestamp, timeZoneToFormat));
                cachedDate.formattedDate = DateConversionUtility.getDateForCSVLocalTime(timestamp, timeZoneToFormat);
            }
            return cachedDate;
        }

    }

    /**
     * "#.#" drops trailing zeros and the separator for whole numbers, and the constructor raises
     * the fraction limit to 21 so decimals are not cut to one place: 12.50 gives "12.5", 3.0 gives
     * "3", 0.125 gives "0.125".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#.#");


    private final ForumObjectReader forumObjectReader;
    private final NonNumericalValueUtilities nonNumericalValueUtilities;
    private final TopologyCacheManager topologyCacheManager;
    /**
     * May be null, in which case dates are formatted in the JVM default zone.
     */
    private String timezone;
    /**
     * Captured once at construction, so every filename from this instance has the same time part
     * and differs only by increment.
     */
    private long fileTimestamp;

    /**
     * Pending points, sorted by timestamp then id; emptied by clear.
     */
    private List<MeasurementPoint> measurementPoints = new ArrayList<>();
    /**
     * Sorted topic ids. topicsHeaderValues holds their "Topic IDn" labels at the same indexes.
     */
    private List<String> topicsHeaderIds = new ArrayList<>();
    private List<String> topicsHeaderValues = new ArrayList<>();

    /**
     * key : filename without increment
     * value : current increment
     */
    private Map<String, Integer> filenameIncrements = new HashMap<>();

    public CSVDataFormatter(ForumObjectReader forumObjectReader,
                            TopologyCacheManager topologyCacheManager,
                            String timezone) {
        this.forumObjectReader = forumObjectReader;
        this.timezone = timezone;
        this.topologyCacheManager = topologyCacheManager;
        this.nonNumericalValueUtilities = new NonNumericalValueUtilities(topologyCacheManager);
        this.decimalFormat.setMaximumFractionDigits(21);
        this.fileTimestamp = System.currentTimeMillis();
    }

    @Override
    public Future<PublicationMessageInformation> formatData() {
        // Starts with the serial number; buildFile later inserts the gateway name at index 0, so
        // serial number, IP and MAC end up at indexes 1 to 3.
        List<String> generalHeaderValue = new ArrayList<>(Collections.singletonList(getGatewaySerialNumber()));
        return getGatewayNetworkingInfo()
                .compose(success -> {
                    generalHeaderValue.addAll(Arrays.asList(success.getIpAddress(), success.getMacAddress()));
                    return Future.succeededFuture();
                })
                .recover(failure -> {
                    // When the networking lookup fails, two empty cells keep the IP and MAC
                    // columns aligned with their titles.
                    generalHeaderValue.addAll(Arrays.asList("", ""));
                    return Future.succeededFuture();
                })
                .compose(success -> buildFile(measurementPoints, topicsHeaderIds, topicsHeaderValues, generalHeaderValue, timezone))
                .onComplete(res -> clear());
    }

    @Override
    public void clear() {
        nonNumericalValueUtilities.clearCache();
        measurementPoints.clear();
        topicsHeaderIds.clear();
        topicsHeaderValues.clear();
    }

    @Override
    public Future<PublicationMessageInformation> addData(List<MeasurementPoint> measurements) {
        // An empty batch yields a succeeded null result without formatting or clearing anything.
        if (measurements.isEmpty()) {
            return Future.succeededFuture();
        }
        this.measurementPoints.addAll(measurements);
        // The sort is required: buildFile starts a new row whenever the timestamp changes, so
        // unsorted points would split one timestamp across several rows.
        this.measurementPoints.sort(Comparator.comparing(MeasurementPoint::getTimestamp)
                .thenComparing(MeasurementPoint::getMeasurementId));
        // Complex measurement names of this batch, without duplicates, sorted below so the topic
        // columns appear in alphabetical order.
        this.topicsHeaderIds.addAll(measurements.stream()
                .map(PublicationUtility::getComplexMeasurementName)
                .distinct()
                .collect(Collectors.toList()));
        Collections.sort(this.topicsHeaderIds);
        // For three ids this adds "Topic ID1", "Topic ID2" and "Topic ID3", one label per index.
        IntStream.range(0, topicsHeaderIds.size())
                .mapToObj(index -> TOPIC_ID_TAG + (index + 1))
                .forEach(e -> this.topicsHeaderValues.add(e));
        // Each non-empty addData call formats at once, so one call yields one file.
        return this.formatData();
    }

    /**
     * Generates CSV headers and measure lines
     * @param topicsHeaderIds topics header id
     * @return All lines of a CSV file
     */
    private Future<PublicationMessageInformation> buildFile(List<MeasurementPoint> measurements,
                                                            List<String> topicsHeaderIds,
                                                            List<String> topicsHeaderValues,
                                                            List<String> generalHeaderValue,
                                                            String timezone) {
        // A fixed-size list; createPublicationMessageInformation only rewrites its elements in
        // place.
        List<String> generalHeaderTitle = Arrays.asList(GATEWAY_NAME,
                GATEWAY_SN,
                GATEWAY_IP_ADDRESS,
                GATEWAY_MAC_ADDRESS,
                DEVICE_NAME,
                DEVICE_LOCAL_ID,
                DEVICE_TYPE_ID,
                DEVICE_TYPE_NAME,
                LOGGING_INTERVAL,
                HISTORICAL_INTERVAL);

        // Mutable, because one topic column title per id is appended after these three.
        List<String> measurementsHeader = new ArrayList<>(Arrays.asList(ERROR_TAG, OFFSET_TAG, TIMESTAMP_TAG));

        List<MeasurementPoint> measurementsLine = new ArrayList<>();
        List<String> measurementsLinesString = new ArrayList<>();
        MeasurementPoint previousMeasurement = null;

        for (MeasurementPoint measurement : measurements) {
            if (previousMeasurement == null) {
                // The four device columns come from the first, earliest point only; later points
                // do not change them.
                generalHeaderValue.add(getDeviceName(measurement.getMeasurementId()));
                generalHeaderValue.add(getDeviceLocalId(measurement.getMeasurementId()));
                generalHeaderValue.add(getDeviceTypeId(measurement.getMeasurementId()));
                generalHeaderValue.add(getDeviceTypeName(measurement.getMeasurementId()));
            } else if (!Objects.equals(measurement.getTimestamp(), previousMeasurement.getTimestamp())) { // New line
                measurementsLinesString.add(formatLine(addMissingValuesInLine(measurementsLine, topicsHeaderIds), timezone));
                measurementsLine = new ArrayList<>();
            }
            // The value is read through nonNumericalValueUtilities and turned into text, so every
            // cell is already a string when formatLine calls toString.
            measurementsLine.add(new MeasurementPoint(measurement.getMeasurementId(), measurement.getTimestamp(),
                    convertValueToString(nonNumericalValueUtilities.readValueRecord(measurement.getMeasurementId(), measurement.getValue())))
            );
            previousMeasurement = measurement;
        }
        // The loop only writes a row when the next timestamp differs, so the last row is written
        // here.
        measurementsLinesString.add(formatLine(addMissingValuesInLine(measurementsLine, topicsHeaderIds), timezone));

        MeasurementPoint finalPreviousMeasurement = previousMeasurement;
        // Topic titles follow the order of topicsHeaderIds, which is also the order
        // addMissingValuesInLine gives the values.
        topicsHeaderIds.forEach(topicHeader -> measurementsHeader.add(formatMeasurementNameAndUnit(topicHeader)));
        // The row now holds eight values: gateway name, serial, IP, MAC, device name, device local
        // id, type id, type name.
        generalHeaderValue.add(0, getGatewayName());

        // The interval is looked up for the last point; a null last point gives an empty interval.
        return (finalPreviousMeasurement != null ? getInterval(finalPreviousMeasurement.getMeasurementId()) : Future.succeededFuture(""))
                .map(interval -> createPublicationMessageInformation(generalHeaderValue, generalHeaderTitle, topicsHeaderValues, topicsHeaderIds, measurementsHeader, measurementsLinesString, finalPreviousMeasurement, interval));
    }

    /**
     * Convert object to String
     * @param value Object that can be only of type Double/String
     */
    private String convertValueToString(Object value) {
        // Null prints as "NaN", the same text as a missing cell, so getErrorCode flags it.
        if (value == null) {
            return "NaN";
        }
        if (value instanceof Double) {
            if (((Double)value).isNaN()) {
                return value.toString();
            }
            return decimalFormat.format(value);
        }
        return value.toString();
    }


    /**
     * Sorts measurements points according to the order of the topic name
     * Sorting keeps the order of the identifiers
     *
     * @param line             List of all measurements at a timestamp
     * @param topicsHeaderIds Topic IDs list with finals IDs
     * @return List of measurement point sorted by header
     */

    private List<MeasurementPoint> addMissingValuesInLine(List<MeasurementPoint> line, List<String> topicsHeaderIds) {
        // Returns exactly one point per topic id, in header order, so each value lands under its
        // column.
        List<MeasurementPoint> fullLine = new ArrayList<>();

        for (int idx = 0; idx < topicsHeaderIds.size(); idx++) {
            // Header ids are converted to forum local ids before matching, because the points
            // carry forum local ids.
            String measureId = ForumServiceUtility.getForumLocalIdFromEDMLocalId(topicsHeaderIds.get(idx));
            // The first point with a matching id wins; any later point with the same id at this
            // timestamp is dropped.
            for (MeasurementPoint elt : line) {
                if (measureId.equals(elt.getMeasurementId())) {
                    fullLine.add(elt);
                    break;
                }
            }
            // Each index adds one element, so a size not above idx means no match was found.
            // Example: headers [A,B] and a row holding only A give [A, B "NaN"], and that row gets
            // error code 19.
            if (fullLine.size() <= idx) {
                fullLine.add(new MeasurementPoint(topicsHeaderIds.get(idx),
                        line.get(0).getTimestamp(),
                        "NaN"));
            }
        }
        return fullLine;
    }

    /**
     * Creates a CSV file
     *
     * @param finalPreviousMeasurement Last measurement point
     * @return All lines of a CSV file
     */

    private PublicationMessageInformation createPublicationMessageInformation(List<String> generalHeaderValue,
                                                                              List<String> generalHeaderTitle,
                                                                              List<String> topicsHeader,
                                                                              List<String> topicsValues,
                                                                              List<String> measurementsHeader,
                                                                              List<String> measurementsLines,
                                                                              MeasurementPoint finalPreviousMeasurement,
                                                                              String interval) {

        // The interval at 8 and the row count at 9 complete the ten values under the ten titles.
        // The count is taken before the header lines are inserted, so three timestamps give "3".
        generalHeaderValue.add(8, interval);
        generalHeaderValue.add(9, String.valueOf(measurementsLines.size()));

        // Title of primary columns
        generalHeaderTitle.replaceAll(StringUtils::escapeAndProtectCSVInjection);
        // Final layout: 0 titles, 1 values, 2 blank, 3 topic labels, 4 topic ids, 5 blank, 6
        // measurement header, then one row per timestamp.
        measurementsLines.add(0, String.join(CSV_SEPARATOR, generalHeaderTitle));

        // Row 2
        generalHeaderValue.replaceAll(StringUtils::escapeAndProtectCSVInjection);
        measurementsLines.add(1, String.join(CSV_SEPARATOR, generalHeaderValue));
        measurementsLines.add(2, "");

        // Topic Row  1 & 2
        topicsHeader.addAll(0, Arrays.asList("", "", ""));
        topicsHeader.replaceAll(StringUtils::escapeAndProtectCSVInjection);
        topicsValues.addAll(0, Arrays.asList("", "", ""));
        // Topic id cells are only quote-escaped, while labels and titles also get CSV injection
        // protection.
        topicsValues.replaceAll(StringUtils::escapeQuoteForCSV);

        measurementsLines.add(3, String.join(CSV_SEPARATOR, topicsHeader));
        measurementsLines.add(4, String.join(CSV_SEPARATOR, topicsValues));

        // Header
        measurementsLines.add(5, "");
        measurementsHeader.replaceAll(StringUtils::escapeAndProtectCSVInjection);
        measurementsLines.add(6, String.join(CSV_SEPARATOR, measurementsHeader));
        // The filename uses the device of the last point.
        String filename = computeFilename(finalPreviousMeasurement.getMeasurementId());
        // Lines are joined with "\n" and get no trailing newline.
        return new PublicationMessageInformation(String.join("\n", measurementsLines), filename);
    }

    /**
     * Concatenates the information needed to build a filename, including incrementation
     */
    private String computeFilename(String localId) {
        String deviceName = StringUtils.prepareFilenameUTF8(getDeviceName(localId));
        // Example: reduced id "ABC" and device "Meter" give "ABC_Meter_" plus the formatted time;
        // computeFilename then appends "_0.csv" on the first call.
        String filename = getDeviceReducedLocalId(localId) + CSV_FILE_NAME_SEPARATOR + deviceName + CSV_FILE_NAME_SEPARATOR +
                DateConversionUtility.getFormattedTimestamp(fileTimestamp);
        // The current increment is read before it is raised, so the first file of a name gets 0
        // and the next gets 1.
        int increment = getFilenameIncrement(filename);
        increaseFilenameIncrement(filename);
        return filename + CSV_FILE_NAME_SEPARATOR + increment + CSV_FILE_EXTENSION;
    }

    /**
     * Drops the last character of the prefix and returns the second ":"-separated part:
     * "devices:ABC:" becomes "devices:ABC", then "ABC". Returns "" when there is no prefix.
     */
    private static String getDeviceReducedLocalId(String localId) {
        // {devices:NA-DZA649CU:}
        Optional<String> partOfDeviceId = DeviceUtilities.getDeviceIdPrefix(localId);
        if (partOfDeviceId.isPresent()) {
            return partOfDeviceId
                    .map(prefix -> prefix.substring(0, prefix.length() - 1))
                    .map(substring -> substring.split(SCOPE_DELIMITER)) // NA-DZA649CU
                    .map(split -> split[1])
                    .orElse("");
        }
        return "";
    }

    /**
     * Find history interval among linked sampling grouping
     */
    private Future<String> getInterval(String measurementId) {
        // The first read gets the measurement with its incoming relations; the first entry of
        // _in_rel.samples is taken as its sampling group.
        return forumObjectReader.readObject(ForumServiceUtility.getForumLocalIdFromEDMLocalId(measurementId), Relation.IN_RELATION, Stereotype.METADATA_STEREOTYPE)
                .compose(response -> {
                    Optional<JsonObject> measurement = ForumServiceUtility.findFirstJsonObjectFromJsonObject(response);
                    if (measurement.isPresent()) {
                        Optional<JsonObject> samplingGroup = Optional.ofNullable((JsonObject) measurement.get().getJsonObject("_in_rel").getJsonArray("samples").getValue(0));
                        if (samplingGroup.isPresent()) {
                            return Future.succeededFuture(samplingGroup.get().getString("_id"));
                        }
                    }
                    // An explicit failure skips the later steps and reaches the recover below.
                    return Future.failedFuture("Fail to get sampling group id");
                })
                .compose(samplingGroupId -> forumObjectReader.readObject(samplingGroupId, Relation.IN_OUT_RELATION))
                .compose(response -> {
                    Optional<JsonObject> samplingGroup = ForumServiceUtility.findFirstJsonObjectFromJsonObject(response);
                    return samplingGroup.map(jsonObject -> Future.succeededFuture(
                                    TimeFormatter.getSecondInMinute(Optional.ofNullable(jsonObject.getJsonObject("elements").getJsonObject("period").getString("value"))
                                            .orElse(""))))
                            .orElseGet(() -> Future.failedFuture("Fail to parse sampling group information"));
                })
                .recover(failure -> Future.succeededFuture(""));
    }

    /**
     * The checked list also holds the offset and date strings. Any cell equal to "NaN" in any
     * case, or empty, sets "19".
     */
    private static String getErrorCode(List<String> measurementsLine) {
        AtomicReference<String> errorCode = new AtomicReference<>(ERROR_CODE_OK);
        measurementsLine.forEach(value -> {
            // "NaN" is a specific string for measureValue
            if (value.equalsIgnoreCase("NaN") || value.isEmpty()) {
                errorCode.set(ERROR_CODE_WRONG_VALUE);
            }
        });
        return errorCode.get();
    }

    private String getDeviceTypeName(String measurementId) {
        Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(measurementId);
        if (!prefix.isPresent()) return "";
        // Device records are keyed by the id prefix plus the DEVICE_COMPONENT short id, the same
        // key getDeviceLocalId returns and the other device getters look up.
        return topologyCacheManager.getDevicesParameter().get(prefix.get()
                .concat(IoTModelShortIds.DEVICE_COMPONENT.getShortId())).getTypeName();
    }

    private String getDeviceTypeId(String measurementId) {
        Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(measurementId);
        if (!prefix.isPresent()) return "";
        return topologyCacheManager.getDevicesParameter().get(prefix.get()
                .concat(IoTModelShortIds.DEVICE_COMPONENT.getShortId())).getTypeId();
    }

    private String getDeviceLocalId(String measurementId) {
        Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(measurementId);
        // Returns the lookup key itself without reading the cache, or "" when there is no prefix.
        return prefix.map(s -> s.concat(IoTModelShortIds.DEVICE_COMPONENT.getShortId())).orElse("");
    }

    /**
     * Protected, so a subclass can change the topic column titles; yields "name (unit)" or just
     * the name.
     */
    protected String formatMeasurementNameAndUnit(String measurementId) {
        Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(measurementId);
        if (measurementId == null || !prefix.isPresent()) {
            return "";
        }
        String device = prefix.get().concat(IoTModelShortIds.DEVICE_COMPONENT.getShortId());
        String name = "";
        String unit = "";

        // Name and unit stay "" unless the device, its measurement map and this measurement's
        // entry are all present.
        if (topologyCacheManager.getDevicesParameter() != null) {
            if (topologyCacheManager.getDevicesParameter().containsKey(device) && topologyCacheManager.getDevicesParameter().get(device).getMeasurements() != null
                    && topologyCacheManager.getDevicesParameter().get(device).getMeasurements().containsKey(ForumServiceUtility.getForumLocalIdFromEDMLocalId(measurementId))) {
                name = StringUtils.getStringOrDefault(topologyCacheManager.getDevicesParameter().get(device)
                        .getMeasurements().get(ForumServiceUtility.getForumLocalIdFromEDMLocalId(measurementId)).getHeaderName(), "");
                unit = StringUtils.getStringOrDefault(topologyCacheManager.getDevicesParameter().get(device)
                        .getMeasurements().get(ForumServiceUtility.getForumLocalIdFromEDMLocalId(measurementId)).getUnit(), "");
            }
        }

        // Example: name "Voltage" with unit "V" gives "Voltage (V)"; with an empty unit, just
        // "Voltage".
        if (!unit.isEmpty()) {
            unit = " (" + unit + ")";
        }
        return name + unit;
    }


    private static String formatLine(List<MeasurementPoint> line, String timeZone) {
        List<String> formattedLine = new ArrayList<>();
        // Point timestamps are in seconds and are multiplied to milliseconds. The first point's
        // time stands for the row, since buildFile groups points by equal timestamp.
        CachedDateConverter.CachedDate cachedDate = CachedDateConverter.getFormattedDate(line.get(0).getTimestamp() * 1000L, timeZone);
        formattedLine.add(cachedDate.formattedOffset);
        formattedLine.add(cachedDate.formattedDate);
        line.stream().map(l -> l.getValue()).map(Object::toString).forEach(formattedLine::add);
        // The error code goes first and is computed over offset, date and values together.
        formattedLine.add(0, getErrorCode(formattedLine));

        // Row cells are quote-escaped only, unlike the header rows.
        formattedLine.replaceAll(StringUtils::escapeQuoteForCSV);
        return String.join(CSV_SEPARATOR, formattedLine);
    }

    private String getGatewayName() {
        // Uses "" as the default when the cached gateway name is absent.
        return StringUtils.getStringOrDefault(topologyCacheManager.getGatewayParameter().getName(), "");
    }

    private String getGatewaySerialNumber() {
        return StringUtils.getStringOrDefault(topologyCacheManager.getGatewayParameter().getSerialNumber(), "");
    }

    private String getDeviceName(String measurementId) {
        Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(measurementId);
        if (!prefix.isPresent()) return "";
        return topologyCacheManager.getDevicesParameter().get(prefix.get()
                .concat(IoTModelShortIds.DEVICE_COMPONENT.getShortId())).getName();
    }

    /**
     * Get Gateway networking information (IP and MAC address)
     *
     * @return gateway networking information
     */
    private Future<IpMacEntry> getGatewayNetworkingInfo() {
        // Reads the IP interface function, follows its has_interface ids, reads those interfaces,
        // follows their has_information ids and reads those, then picks one IP/MAC pair.
        return forumObjectReader.readObject(IoTModelIds.IP_INTERFACE_FUNCTION.getId(), Relation.OUT_RELATION)
                .map(ForumServiceUtility::findFirstJsonObjectFromJsonObject)
                .map(networkingObject -> getAllIdFromJsonObject(networkingObject.orElse(new JsonObject()), "has_interface"))
                .compose(lstInterface -> forumObjectReader.readObjects(lstInterface, Relation.OUT_RELATION))
                .map(forumResponses ->
                        forumResponses.stream()
                                .map(responseWithObjects -> getAllIdFromJsonObject(ForumServiceUtility.findFirstJsonObjectFromJsonObject(responseWithObjects.getValue().getValue()).orElse(new JsonObject()), "has_information"))
                                .flatMap(Collection::stream)
                                .collect(Collectors.toSet()))
                .compose(lstInterfaceId -> forumObjectReader.readObjects(lstInterfaceId, Relation.OUT_RELATION))
                .map(this::getIpAndMacAddress);
    }

    /**
     * Collects the "_id" of each target under _out_rel.<relation>; returns an empty set when
     * either level is missing or empty.
     */
    private Set<String> getAllIdFromJsonObject(JsonObject networkingObject, String relation) {
        JsonObject outRels = networkingObject.getJsonObject("_out_rel");
        if (outRels == null) {
            return Collections.emptySet();
        }
        JsonArray hasInformation = outRels.getJsonArray(relation);
        if (null == hasInformation || hasInformation.isEmpty()) {
            return Collections.emptySet();
        }
        return hasInformation.stream()
                .map(childObject -> ((JsonObject) childObject).getString("_id"))
                .collect(Collectors.toSet());
    }

    /**
     * Select Ip and mac address among all network interfaces
     *
     * @param forumResponses all networking interface with ip and mac address
     * @return first Ip and Mac address with valid Ip address
     * according to their priority (wifi > ethernet > switched Eth >  "")
     */
    private IpMacEntry getIpAndMacAddress(List<ResponseWithObjects> forumResponses) {
        if (forumResponses.isEmpty()) {
            return new IpMacEntry("", "");
        }
        Map<String, IpMacEntry> mapInterfaceIdToIpMac = new HashMap<>();
        forumResponses.forEach(responseWithObjects -> {
            IpMacEntry ipMac = formatNetworkingInformation(ForumServiceUtility.findFirstJsonObjectFromJsonObject(responseWithObjects.getValue().getValue()).orElse(new JsonObject()));
            // Interfaces without an IP are left out, so they never win the selection below.
            if (!"".equals(ipMac.getIpAddress()))
                mapInterfaceIdToIpMac.put(responseWithObjects.getForumId(), ipMac);
        });

        // Priority order is wlan0, eth0, eth1, then switched eth0. Example: wlan0 without an IP
        // and eth0 with one gives eth0's pair; if none has an IP, both cells are empty.
        return mapInterfaceIdToIpMac.getOrDefault(IoTModelIds.IP_INTERFACE_INTERFACE_INF_WLAN0.getId(),
                mapInterfaceIdToIpMac.getOrDefault(IoTModelIds.IP_INTERFACE_INTERFACE_INF_ETH0.getId(),
                        mapInterfaceIdToIpMac.getOrDefault(IoTModelIds.IP_INTERFACE_INTERFACE_INF_ETH1.getId(),
                                mapInterfaceIdToIpMac.getOrDefault(IoTModelIds.IP_INTERFACE_INTERFACE_INF_SWITCHED_ETH0.getId(), new IpMacEntry("", "")))));
    }

    /**
     * Missing "elements" or a missing key leaves that field as "".
     */
    private static IpMacEntry formatNetworkingInformation(JsonObject networkingObject) {
        JsonObject elements = networkingObject.getJsonObject("elements");
        IpMacEntry networkingInfo = new IpMacEntry("", "");
        if (elements != null) {
            networkingInfo.setIpAddress(Optional.ofNullable(elements.getJsonObject(IPV4_ADDRESS_TAG))
                    .map(ipAddressObject -> ipAddressObject.getString("value"))
                    .orElse(""));
            networkingInfo.setMacAddress(Optional.ofNullable(elements.getJsonObject(MAC_ADDRESS_TAG))
                    .map(macAddressObject -> macAddressObject.getString("value"))
                    .orElse(""));
        }
        return networkingInfo;
    }

    private Integer getFilenameIncrement(String deviceName) {
        // Unknown names start at INIT_FILE_INCREMENT.
        return filenameIncrements.getOrDefault(deviceName, INIT_FILE_INCREMENT);
    }

    public void increaseFilenameIncrement(String deviceName) {
        // An existing n becomes n+1. An absent name is stored as 1, because computeFilename has
        // just used 0 for it.
        filenameIncrements.computeIfPresent(deviceName, (name, increment) -> increment + 1);
        filenameIncrements.putIfAbsent(deviceName, 1);
    }
}
