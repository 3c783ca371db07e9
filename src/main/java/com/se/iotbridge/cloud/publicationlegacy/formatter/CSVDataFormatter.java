/*
 * Turns an iterator of stored measurements into one CSV document and wraps it in a
 * PublicationMessageInformation with a file name and the last timestamp to delete. formatData
 * first gathers the gateway serial number and network addresses. buildFile then groups
 * measurements into rows by offset and pads each row to the full topic list. It fetches
 * measurement names, the gateway name and the sampling interval asynchronously before it assembles
 * the header rows. Device and gateway details come from the topology held in the instance, which
 * setUpdatedTopology can replace, and date text comes from a static cache shared by all instances.
 */
package com.se.iotbridge.cloud.publicationlegacy.formatter;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDevice;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiGateway;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiIdentificationFacet;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.iotbridge.cloud.publicationlegacy.PublicationMessageInformation;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.forum.topology.formatter.TimeFormatter;
import com.se.iotbridge.publisher.measure.StorageMeasurementObject;
import com.se.iotbridge.utilities.DateConversionUtility;
import com.se.iotbridge.utilities.StringUtils;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class CSVDataFormatter implements DataPublicationFormatter {

    private static final Logger LOGGER = LoggerFactory.getLogger(CSVDataFormatter.class);

    /**
     * Marker written for null or missing values; getErrorCode treats any cell equal to it,
     * ignoring case, as a bad value, so the NaN text of a double counts too.
     */
    private static final String NAN = "nan";
    private static final String CSV_SEPARATOR = ",";
    private static final String GATEWAY_NAME = "Gateway Name";
    private static final String GATEWAY_SN = "Gateway SN";
    private static final String GATEWAY_IP_ADDRESS = "Gateway IP Address";
    private static final String GATEWAY_MAC_ADDRESS = "Gateway MAC Address";
    private static final String DEVICE_NAME = "Device Name";
    private static final String DEVICE_LOCAL_ID = "Device Local ID";
    private static final String DEVICE_TYPE_ID = "Device Type ID";
    private static final String DEVICE_TYPE_NAME = "Device Type Name";
    private static final String LOGGING_INTERVAL = "Logging Interval";
    private static final String HISTORICAL_INTERVAL = "Historical Intervals";
    private static final String ERROR_TAG = "Error";
    private static final String OFFSET_TAG = "UTC Offset (minutes)";
    private static final String TIMESTAMP_TAG = "Local Time Stamp";
    private static final String TOPIC_ID_TAG = "Topic ID";
    private static final String IPV4_ADDRESS_TAG = "ipv4_address";
    private static final String MAC_ADDRESS_TAG = "mac_address";

    /**
     * Per-row codes placed in the first CSV column: OK when every cell has text, the wrong-value
     * code when any cell is empty or nan.
     */
    private static final String ERROR_CODE_OK = "0";
    private static final String ERROR_CODE_WRONG_VALUE = "19";

    /**
     * The pattern has no grouping separator, so no thousands separators enter CSV cells; trailing
     * zeros are dropped, so 2.50 keeps one fraction digit and 3.0 keeps none.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#.#");

    private final ForumObjectReader forumObjectReader;
    /**
     * Not final because setUpdatedTopology swaps it; every device and gateway lookup reads
     * whatever value is current.
     */
    private ESXEDMLegacyTopologyCcApiTopology updatedTopology;
    private final NonNumericalValueUtilities nonNumericalValueUtilities;

    public CSVDataFormatter(ForumObjectReader forumObjectReader, ESXEDMLegacyTopologyCcApiTopology updatedTopology) {
        this.forumObjectReader = forumObjectReader;
        this.updatedTopology = updatedTopology;
        this.nonNumericalValueUtilities = new NonNumericalValueUtilities(updatedTopology);
        decimalFormat.setMaximumFractionDigits(21);
    }

    @Override
    public Future<PublicationMessageInformation> formatData(String remoteId,
                                                            long measurementRecordTimestamp,
                                                            String timeZone,
                                                            String connectivityTarget,
                                                            Iterator<StorageMeasurementObject> measurements) {

        // Mutable copy because later stages append IP, MAC and device fields and insert the
        // gateway name at index 0, which moves the serial number to index 1.
        List<String> generalHeaderValue = new ArrayList<>(Collections.singletonList(getGatewaySerialNumber()));

        return getGatewayNetworkingInfo()
                .compose(success -> {
                    // IP and MAC must be appended here, right after the serial number, before
                    // buildFile adds the four device fields.
                    generalHeaderValue.addAll(Arrays.asList(success.getIpAddress(),success.getMacAddress()));
                    return Future.succeededFuture();
                })
                .recover(failure -> {
                    // Two empty cells keep the value row at one cell per title when the networking
                    // lookup fails.
                    generalHeaderValue.addAll(Arrays.asList("",""));
                    return Future.succeededFuture();
                })
                .compose(success ->buildFile(measurements, generalHeaderValue, measurementRecordTimestamp, timeZone))
                .onComplete(res -> nonNumericalValueUtilities.clearCache());
    }

    private Future<PublicationMessageInformation> buildFile(
            Iterator<StorageMeasurementObject> measurements,
            List<String> generalHeaderValue,
            long measurementRecordTimestamp, String timezone) {
        // Fixed-size list: the later replaceAll is allowed on it, but adding would fail; the ten
        // titles pair with generalHeaderValue entries by position.
        List<String> generalHeaderTitle = Arrays.asList(
                GATEWAY_NAME, GATEWAY_SN, GATEWAY_IP_ADDRESS, GATEWAY_MAC_ADDRESS,
                DEVICE_NAME, DEVICE_LOCAL_ID, DEVICE_TYPE_ID, DEVICE_TYPE_NAME,
                LOGGING_INTERVAL, HISTORICAL_INTERVAL);
        // Measurement ids in first-seen order; this order fixes the column order of every data row
        // and of the measurement header.
        List<String> topicsHeaderIds = new ArrayList<>();
        List<String> topicsHeaderValues = new ArrayList<>();
        List<String> measurementsHeader = new ArrayList<>(Arrays.asList(
                ERROR_TAG, OFFSET_TAG, TIMESTAMP_TAG));
        List<String> measurementsLinesString = new ArrayList<>();

        // Each inner list becomes one CSV data row; the first is created up front so measurements
        // before any offset change have a row.
        List<List<StorageMeasurementObject>> measurementsLines = new ArrayList<>();
        List<StorageMeasurementObject> measurementsLine = new ArrayList<>();
        measurementsLines.add(measurementsLine);
        StorageMeasurementObject previousMeasurement = null;

        while (measurements.hasNext()) {
            StorageMeasurementObject measurement = measurements.next();

            if (!topicsHeaderIds.contains(measurement.getMeasurementId())) {
                topicsHeaderIds.add(measurement.getMeasurementId());
                // A new id gets the next label, so the first three distinct ids are labelled Topic
                // ID1, Topic ID2 and Topic ID3.
                topicsHeaderValues.add(TOPIC_ID_TAG + topicsHeaderIds.size());
            }

            if (previousMeasurement == null) {
                // Device columns come only from the first measurement's device; later measurements
                // never change them.
                generalHeaderValue.add(getDeviceName(measurement.getMeasurementId()));
                generalHeaderValue.add(getDeviceLocalId(measurement.getMeasurementId()));
                generalHeaderValue.add(getDeviceTypeId(measurement.getMeasurementId()));
                generalHeaderValue.add(getDeviceTypeName(measurement.getMeasurementId()));
            } else if (!Objects.equals(measurement.getOffset(), previousMeasurement.getOffset()) ){
                // a new offset starts a new CSV line
                measurementsLine = new ArrayList<>();
                // Rows split only when the offset differs from the one just before, so offsets A,
                // A, B, A yield three rows, not two.
                measurementsLines.add(measurementsLine);
            }

            // The copy holds the value already rendered as text, so formatLine and getErrorCode
            // deal only with strings.
            measurementsLine.add(new StorageMeasurementObject(measurement.getMeasurementId(),
                    convertValueToString(nonNumericalValueUtilities.readValueRecord(measurement)),
                    measurement.getOffset(), measurement.getReferenceTimeStamp()));
            previousMeasurement = measurement;
        }

        for (List<StorageMeasurementObject> line : measurementsLines) {
            // Each row is padded to the full topic list before formatting, so columns line up even
            // when a row lacks some measurements.
            measurementsLinesString.add(formatLine(addMissingValuesInLine(line, topicsHeaderIds), timezone));
        }
        StorageMeasurementObject finalPreviousMeasurement = previousMeasurement;
        // Reference timestamp is in seconds and offset in milliseconds: reference 1000 with offset
        // 2500 gives 1000 + 2 = 1002; without measurements the caller's record timestamp is used.
        Long finalFileLastTimestampsToDelete = finalPreviousMeasurement != null ?
                finalPreviousMeasurement.getReferenceTimeStamp() +
                        finalPreviousMeasurement.getOffset() / 1000
                : measurementRecordTimestamp;
        // Name and unit labels are appended after the Error, UTC Offset and Local Time Stamp
        // columns, and only then is the gateway name read.
        return PublicationUtility.getMeasurementsName(forumObjectReader, topicsHeaderIds)
                .map(lstNameUnitEntry -> lstNameUnitEntry.stream()
                        .map(CSVDataFormatter::formatMeasurementNameAndUnit)
                        .collect(Collectors.toList()))
                .map(measurementsHeader::addAll)
                .map(success -> getGatewayName())
                .compose(name -> {
                    // By now the list holds serial, IP, MAC and four device fields, so index 0
                    // lines the name up with the Gateway Name title.
                    generalHeaderValue.add(0, name);
                    // The interval is looked up only for the last measurement and becomes an empty
                    // cell when there is none.
                    return finalPreviousMeasurement != null ? getInterval(finalPreviousMeasurement.getMeasurementId())
                            : Future.succeededFuture("");
                })
                .map(interval -> createPublicationMessageInformation(generalHeaderValue, generalHeaderTitle,
                        topicsHeaderValues, topicsHeaderIds, measurementsHeader, measurementsLinesString,
                        finalPreviousMeasurement, finalFileLastTimestampsToDelete, interval));
    }

    /**
     * null becomes nan, a NaN double keeps Java's NaN text, other doubles go through
     * decimalFormat, and anything else uses toString.
     */
    private String convertValueToString(Object value) {
        if (value == null) {
            return NAN;
        } else if (value instanceof Double) {
            if (((Double) value).isNaN()) {
                return value.toString();
            } else {
                return decimalFormat.format(value);
            }
        }

        return value.toString();
    }

    /**
     * Returns one entry per topic id in topic order, taking the first match in the row; an absent
     * id gets a nan entry with the row's first offset and reference timestamp.
     */
    private List<StorageMeasurementObject> addMissingValuesInLine(List<StorageMeasurementObject> line,
                                                                  List<String> topicsHeaderIds) {
        List<StorageMeasurementObject> fullLine = new ArrayList<>();
        for (int idx = 0; idx < topicsHeaderIds.size(); idx++) {
            String measureId = topicsHeaderIds.get(idx);
            for (StorageMeasurementObject elt : line) {
                if (measureId.equals(elt.getMeasurementId())) {
                    fullLine.add(elt);
                    break;
                }
            }
            // fullLine grows only when a match was found, so a size still equal to idx means this
            // id is absent from the row.
            if (fullLine.size() <= idx) {
                fullLine.add(new StorageMeasurementObject(topicsHeaderIds.get(idx), NAN,
                        line.get(0).getOffset(), line.get(0).getReferenceTimeStamp()));
            }
        }
        return fullLine;
    }

    /**
     * topicsHeader receives the Topic ID labels from buildFile and topicsValues the measurement
     * ids, which become header rows 3 and 4.
     */
    private PublicationMessageInformation createPublicationMessageInformation(
            List<String> generalHeaderValue, List<String> generalHeaderTitle, List<String> topicsHeader,
            List<String> topicsValues, List<String> measurementsHeader, List<String> measurementsLines,
            StorageMeasurementObject finalPreviousMeasurement, Long finalFileLastTimestampsToDelete,
            String interval) {
        // Indexes 8 and 9 match the Logging Interval and Historical Intervals titles only when the
        // list already holds eight values.
        generalHeaderValue.add(8, interval);

        // Counted before any header row is inserted, so this is the number of data rows: three
        // offset groups give 3.
        generalHeaderValue.add(9, String.valueOf(measurementsLines.size()));
        generalHeaderTitle.replaceAll(StringUtils::escapeAndProtectCSVInjection);
        // Rows 0 to 6 are inserted in order: titles, values, blank, topic labels, measurement ids,
        // blank, measurement header; data rows follow.
        measurementsLines.add(0, String.join(CSV_SEPARATOR, generalHeaderTitle));
        generalHeaderValue.replaceAll(StringUtils::escapeAndProtectCSVInjection);
        measurementsLines.add(1, String.join(CSV_SEPARATOR, generalHeaderValue));
        measurementsLines.add(2, "");
        // Three empty cells shift each topic above its data column, past the error, offset and
        // timestamp columns.
        topicsHeader.addAll(0, Arrays.asList("", "", ""));
        topicsHeader.replaceAll(StringUtils::escapeAndProtectCSVInjection);
        topicsValues.addAll(0, Arrays.asList("", "", ""));
        // Measurement ids only get quote escaping, unlike the other header rows.
        topicsValues.replaceAll(StringUtils::escapeQuoteForCSV);
        measurementsLines.add(3, String.join(CSV_SEPARATOR, topicsHeader));
        measurementsLines.add(4, String.join(CSV_SEPARATOR, topicsValues));
        measurementsLines.add(5, "");
        measurementsHeader.replaceAll(StringUtils::escapeAndProtectCSVInjection);
        measurementsLines.add(6, String.join(CSV_SEPARATOR, measurementsHeader));

        // The file name is built from the last measurement's id and that measurement's device
        // name.
        return new PublicationMessageInformation(String.join("\n", measurementsLines),
                finalFileLastTimestampsToDelete,
                PublicationMessageInformation.generateFilename(finalPreviousMeasurement.getMeasurementId(),
                        getDeviceName(finalPreviousMeasurement.getMeasurementId()),
                        "CSV"));
    }

    /**
     * Follows the measurement's first in-relation sample to its sampling group, then converts the
     * group's period value with TimeFormatter; a failed read or missing group ends as an empty
     * string through the final recover.
     */
    private Future<String> getInterval(String measurementId) {
        return forumObjectReader.readObject(ForumServiceUtility.getForumLocalIdFromEDMLocalId(measurementId),
                Relation.IN_OUT_RELATION)
                .compose(response -> {
                    Optional<JsonObject> measurement = ForumServiceUtility.findFirstJsonObjectFromJsonObject(response);
                    if (measurement.isPresent()) {
                        Optional<JsonObject> samplingGroup =
                                Optional.ofNullable((JsonObject)measurement
                                .get()
                                .getJsonObject("_in_rel")
                                .getJsonArray("samples")
                                .getValue(0));

                        if (samplingGroup.isPresent()) {
                            return Future.succeededFuture(samplingGroup.get().getString("_id"));
                        }
                    }
                    return Future.failedFuture("Fail to get sampling group id");
                })
                .compose(samplingGroupId -> forumObjectReader.readObject(samplingGroupId, Relation.IN_OUT_RELATION))
                .compose(response -> {
                    Optional<JsonObject> samplingGroup = ForumServiceUtility.findFirstJsonObjectFromJsonObject(response);
                    if (samplingGroup.isPresent()) {
                        // A missing period value is passed on as an empty string instead of
                        // failing the chain.
                        return Future.succeededFuture(TimeFormatter.getSecondInMinute(
                                Optional.ofNullable(samplingGroup.get().getJsonObject("elements")
                                        .getJsonObject("period")
                                        .getString("value"))
                                        .orElse("")));
                    } else {
                        return Future.failedFuture("Fail to parse sampling group information");
                    }
                })
                .recover(failure -> Future.succeededFuture(""));
    }

    /**
     * Runs on the offset, date and value cells before the code is prepended; one nan (any case) or
     * empty cell sets the whole row to 19.
     */
    private static String getErrorCode(List<String> measurementsLine) {

        AtomicReference<String> errorCode = new AtomicReference<>(ERROR_CODE_OK);
        measurementsLine.forEach(value -> {
            if (value.equalsIgnoreCase(NAN) || value.isEmpty()) {
                errorCode.set(ERROR_CODE_WRONG_VALUE);
            }
        });

        return errorCode.get();
    }

    private String getDeviceTypeName(String measurementId) {

        // Reads the identification model; empty when the device or the field is missing.
        return getDevice(measurementId)
                .map(ESXEDMLegacyTopologyCcApiDevice::getIdentification)
                .flatMap(ESXEDMLegacyTopologyCcApiIdentificationFacet::getModel)
                .orElse("");
    }

    private String getDeviceTypeId(String measurementId) {

        // Reads the same identification model field as getDeviceTypeName.
        return getDevice(measurementId)
                .map(ESXEDMLegacyTopologyCcApiDevice::getIdentification)
                .flatMap(ESXEDMLegacyTopologyCcApiIdentificationFacet::getModel)
                .orElse("");
    }

    private String getDeviceLocalId(String measurementId) {

        return getDevice(measurementId)
                .flatMap(ESXEDMLegacyTopologyCcApiDevice::getLocalId)
                .orElse("");
    }

    /**
     * Only each device's first data point is searched; a device with no data points is skipped.
     */
    private Optional<ESXEDMLegacyTopologyCcApiDevice> getDevice(String measurementId) {
        // Returns the first matching device in topology order; a missing device list yields empty,
        // and every caller turns that into an empty string.
        return updatedTopology.getDevices().orElse(new ArrayList<>()).stream()
                .filter(device -> !device.getDataPoints().orElse(new ArrayList<>()).isEmpty())
                .filter(device -> device.getDataPoints().orElse(new ArrayList<>()).get(0).getMeasurements()
                        .orElse(new ArrayList<>()).stream()
                        .filter(Objects::nonNull)
                        .anyMatch(measurement -> measurement.getLocalId().equals(measurementId)))
                .findFirst();
    }

    /**
     * Power with unit kW gives Power (kW); an empty or missing unit leaves just the name.
     */
    private static String formatMeasurementNameAndUnit(NameUnitEntry value) {
        if (value==null) return "";
        String name = Optional.ofNullable(value.getName()).orElse("");
        String unit = Optional.ofNullable(value.getUnit()).orElse("");

        if (!unit.isEmpty()) {
            unit = " (" + unit + ")";
        }

        return name + unit;
    }

    private static String formatLine(List<StorageMeasurementObject> line, String timeZone) {

        List<String> formattedLine = new ArrayList<>();

        // Reference seconds times 1000 plus offset milliseconds gives epoch milliseconds: 1000 s
        // and 2500 ms give 1002500.
        CachedDateConverter.CachedDate cachedDate = CachedDateConverter.getFormattedDate(
                Long.sum(line.get(0).getReferenceTimeStamp() * 1000L, line.get(0).getOffset()),
                timeZone);
        formattedLine.add(cachedDate.formattedOffset);
        formattedLine.add(cachedDate.formattedDate);

        line.stream().map(l -> l.getValue()).map(Object::toString).forEach(formattedLine::add);
        // The error code goes first, matching the header order of error, offset, timestamp, then
        // values.
        formattedLine.add(0, getErrorCode(formattedLine));

        formattedLine.replaceAll(StringUtils::escapeQuoteForCSV);
        return String.join(CSV_SEPARATOR, formattedLine);
    }

    private String getGatewayName() {

        // Only the first gateway is used; a missing gateway list or name gives an empty cell.
        return updatedTopology.getGateways().map(gateways -> gateways.get(0))
                        .flatMap(ESXEDMLegacyTopologyCcApiGateway::getName)
                        .orElse("");
    }

    private String getGatewaySerialNumber() {
        return updatedTopology.getGateways().map(gateways -> gateways.get(0))
                .map(ESXEDMLegacyTopologyCcApiGateway::getIdentification)
                .flatMap(ESXEDMLegacyTopologyCcApiIdentificationFacet::getSerialNumber)
                .orElse("");
    }

    private String getDeviceName(String measurementId) {
        return getDevice(measurementId)
                .flatMap(ESXEDMLegacyTopologyCcApiDevice::getName).orElse("");
    }


    private Future<IpMacEntry> getGatewayNetworkingInfo() {
        // Walks three levels: the interface function's has_interface ids, each interface's
        // has_information ids merged into a set, then those information objects, from which one IP
        // and MAC pair is chosen.
        return forumObjectReader.readObject(IoTModelIds.IP_INTERFACE_FUNCTION.getId(), Relation.OUT_RELATION)
                .map(ForumServiceUtility::findFirstJsonObjectFromJsonObject)
                .map(networkingObject -> getAllIdFromJsonObject(networkingObject.orElse(new JsonObject()), "has_interface"))
                .compose(lstInterface -> forumObjectReader.readObjects(lstInterface, Relation.OUT_RELATION))
                .map(forumResponses -> forumResponses.stream().map
                        (responseWithObjects -> getAllIdFromJsonObject((JsonObject) ForumServiceUtility.findFirstJsonObjectFromJsonObject(responseWithObjects.getValue().getValue()).orElse(new JsonObject()), "has_information"))
                        .flatMap(Collection::stream).collect(Collectors.toSet()))
                .compose(lstInterfaceId -> forumObjectReader.readObjects(lstInterfaceId, Relation.OUT_RELATION))
                .map(this::getIpAndMacAddress);
    }

    /**
     * Returns the _id of each entry under the given relation of _out_rel; a missing _out_rel or a
     * missing or empty array gives an empty set.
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

        return hasInformation.stream().map(obj -> (JsonObject) obj)
                .map(informationObject -> informationObject.getString("_id"))
                .collect(Collectors.toSet());
    }

    private IpMacEntry getIpAndMacAddress(List<ResponseWithObjects> forumResponses) {
        if (forumResponses.isEmpty()) {
            return new IpMacEntry("", "");
        }
        Map<String, IpMacEntry> mapInterfaceIdToIpMac = new HashMap<>();
        forumResponses.forEach(responseWithObjects -> {
            IpMacEntry ipMac = formatNetworkingInformation((JsonObject) ForumServiceUtility.findFirstJsonObjectFromJsonObject(responseWithObjects.getValue().getValue()).orElse(new JsonObject()));
            // Entries without an IPv4 value are left out, so the fallback moves on: wlan0 without
            // an address and eth0 with one returns eth0's pair.
            if (!"".equals(ipMac.getIpAddress())) {
                mapInterfaceIdToIpMac.put(responseWithObjects.getForumId(), ipMac);
            }
        });
        // preferred interface order: wlan0, eth0, eth1, switched eth0
        return mapInterfaceIdToIpMac.getOrDefault(IoTModelIds.IP_INTERFACE_INTERFACE_INF_WLAN0.getId(),
                mapInterfaceIdToIpMac.getOrDefault(IoTModelIds.IP_INTERFACE_INTERFACE_INF_ETH0.getId(),
                        mapInterfaceIdToIpMac.getOrDefault(IoTModelIds.IP_INTERFACE_INTERFACE_INF_ETH1.getId(),
                                mapInterfaceIdToIpMac.getOrDefault(IoTModelIds.IP_INTERFACE_INTERFACE_INF_SWITCHED_ETH0.getId(),
                                        new IpMacEntry("", "")))));
    }

    /**
     * IP and MAC each default to an empty string when the element or its value is missing, so
     * callers never see null.
     */
    private static IpMacEntry formatNetworkingInformation(JsonObject networkingObject) {
        JsonObject elements = networkingObject.getJsonObject("elements");
        IpMacEntry networkingInfo = new IpMacEntry("", "");
        if (elements == null) {
            return networkingInfo;
        }

        networkingInfo.setIpAddress(Optional.ofNullable(elements.getJsonObject(IPV4_ADDRESS_TAG)).map(ipAddressObject ->
                        ipAddressObject.getString("value"))
                .orElse(""));

        networkingInfo.setMacAddress(Optional.ofNullable(elements.getJsonObject(MAC_ADDRESS_TAG)).map(macAddressObject ->
                        macAddressObject.getString("value"))
                .orElse(""));

        return networkingInfo;
    }
    
    @Override
    public void setUpdatedTopology(ESXEDMLegacyTopologyCcApiTopology updatedTopology){
        // The formatter and the non-numeric helper are both updated, so they resolve values
        // against the same topology.
        this.updatedTopology=updatedTopology;
        nonNumericalValueUtilities.setUpdatedTopology(updatedTopology);
    }

    /**
     * Keeps one shared result and reuses it while consecutive lines have the same timestamp and
     * time zone.
     */
    private static class CachedDateConverter {
        /**
         * Static, so one cached entry is shared by every formatter instance; access goes through
         * the synchronized method below.
         */
        static CachedDate cachedDate;

        static class CachedDate {
            private long currentTimestamp;
            private String formattedOffset;
            private String formattedDate;
            private String timeZone;
        }

        public static synchronized CachedDate getFormattedDate(long timestamp, String timeZone) {
            // Rebuilds only when the timestamp or time zone differs from the last call; a null
            // time zone uses the JVM default, and a miss replaces the shared object instead of
            // changing it.
            if (cachedDate == null || timestamp != cachedDate.currentTimestamp
                    || !Objects.equals(timeZone, cachedDate.timeZone)) {
                cachedDate = new CachedDate();
                cachedDate.currentTimestamp = timestamp;
                cachedDate.timeZone = timeZone;

                TimeZone timeZoneToFormat = timeZone != null ?
                        TimeZone.getTimeZone(timeZone) : TimeZone.getDefault();

                cachedDate.formattedOffset = String.valueOf(DateConversionUtility.getOffset(timestamp, timeZoneToFormat));
                cachedDate.formattedDate = DateConversionUtility.getDateForCSVLocalTime(timestamp, timeZoneToFormat);
            }
            return cachedDate;
        }
    }
}
