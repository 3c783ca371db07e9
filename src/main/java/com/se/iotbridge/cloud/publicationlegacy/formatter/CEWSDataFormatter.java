/*
 * Builds one CEWS JSON publication message from an iterator of stored measurements, grouping
 * values into one timeseries per measurement id and stopping early once an estimated serialized
 * size reaches a limit. formatData drains the iterator, calling addTimeserie or createRecord,
 * which both grow accumulatedSize, and checks isAllowedSize after each measurement.
 * finalizeCurrentPublicationAndReset then sorts the records, wraps them in the message envelope,
 * serializes it and resets the size. The returned information carries the JSON, a timestamp used
 * for file cleanup and a filename. accumulatedSize is instance state shared by every call and
 * reset only when serialization succeeds.
 */
package com.se.iotbridge.cloud.publicationlegacy.formatter;

import CyvoNex.Data.ESXEDMLegacyDataCewsV2Data;
import CyvoNex.Data.ESXEDMLegacyDataCewsV2Record;
import CyvoNex.Data.ESXEDMLegacyDataCewsV2Timeseries;
import CyvoNex.Data.ESXEDMProtocolSpecificCloudMessagingCyvoNexDataCewsMessage;
import CyvoNex.Data.ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent;
import CyvoNex.Data.ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessage;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDataPoint;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDevice;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiMeasurement;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.cloud.parser.CEWSMessageParserToJson;
import com.se.iotbridge.cloud.publicationlegacy.PublicationMessageInformation;
import com.se.iotbridge.publisher.measure.StorageMeasurementObject;
import com.se.iotbridge.transport.ConnectivityTarget;
import com.se.iotbridge.utilities.DateConversionUtility;

import io.vertx.core.Future;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Stream;

public class CEWSDataFormatter implements DataPublicationFormatter {
    private static final Logger LOGGER = LoggerFactory.getLogger(CEWSDataFormatter.class);

    /**
     * Version string written into every message envelope.
     */
    private static final String DEFAULT_CEWS_VERSION = "3.0.0";

    /**
     * Running estimate of JSON characters in the message being built; reset to zero only after a
     * successful serialization, so a failed parse carries it into the next call.
     */
    private long accumulatedSize;

    private final NonNumericalValueUtilities nonNumericalValueUtilities;

    private ESXEDMLegacyTopologyCcApiTopology topology;

    /**
     * Serialized length of a timeseries with empty id and no records, computed once; each new
     * timeseries adds this plus its id length.
     */
    long emptyTimeserieSize = 0;
    /**
     * Serialized length of a record with empty value and zero offset; each record adds this plus
     * the text lengths of its value and offset.
     */
    long emptyDataRecordSize = 0;

    /**
     * Public constructor.
     *
     * @param updatedTopology the topology
     */
    public CEWSDataFormatter(final ESXEDMLegacyTopologyCcApiTopology updatedTopology) {
        accumulatedSize = 0;
        topology = updatedTopology;
        // The baselines below are measured by serializing placeholder objects; if parsing fails,
        // orElse("") makes the baseline zero.
        nonNumericalValueUtilities = new NonNumericalValueUtilities(topology);

        // Compute the size of the EDM with simple format
        emptyTimeserieSize = new CEWSMessageParserToJson().parseObjectToString(new ESXEDMLegacyDataCewsV2Timeseries("",
                null,
                DateConversionUtility.toISOFormat(Instant.now()),
                Collections.emptyList())).orElse("").length();

        emptyDataRecordSize = new CEWSMessageParserToJson().parseObjectToString(new ESXEDMLegacyDataCewsV2Record("",
                0,
                false)).orElse("").length();
    }

    @Override
    public Future<PublicationMessageInformation> formatData(final String remoteId,
                                                            final long measurementRecordTimestamp,
                                                            final String timeZone,
                                                            final String connectivityTarget,
                                                            final Iterator<StorageMeasurementObject> measurements) {
        // Stays null unless a measurement ends its file or the loop reaches its last or
        // size-limited measurement.
        Long fileLastTimestampsToDelete = null;
        String filename = null;

        TimeZone timeZoneToFormat = null;
        // A time zone is applied only when given and the target is not CLOUD; otherwise timestamps
        // stay in UTC ISO form. connectivityTarget must be non-null whenever timeZone is non-null.
        if (timeZone != null && !connectivityTarget.equals(ConnectivityTarget.CLOUD.value())) {
            timeZoneToFormat = TimeZone.getTimeZone(timeZone);
        }

        final List<ESXEDMLegacyDataCewsV2Timeseries> listTimeseries = new ArrayList<>();

        while (measurements.hasNext()) {
            final StorageMeasurementObject measurement = measurements.next();

            // Linear search by measurement id: a match appends a record to the existing series,
            // otherwise a new series is started whose timestamp comes from
            // measurementRecordTimestamp, not from the measurement.
            if (listTimeseries.parallelStream().anyMatch(timeseries -> timeseries.getValueItemId().equals(measurement.getMeasurementId()))) {
                listTimeseries.parallelStream().filter(timeseries -> timeseries.getValueItemId().equals(measurement.getMeasurementId())).forEach(timeserie -> {
                    final List<ESXEDMLegacyDataCewsV2Record> records = timeserie.getRecords();
                    records.add(createRecord(measurement));
                    timeserie.setRecords(records);
                });
            } else {
                listTimeseries.add(addTimeserie(measurement, measurementRecordTimestamp, timeZoneToFormat));
            }

            // Is last element of the file ?
            if (measurement.isLastElementOfFile()) {
                // May be overwritten below when this measurement is also the last one or breaks
                // the size limit.
                fileLastTimestampsToDelete = measurement.getReferenceTimeStamp();
            }

            // Is size limit has been exceeded ?
            final boolean isAllowedSize = isAllowedSize();

            // Is last message of the interval
            if (!measurements.hasNext() || !isAllowedSize) {
                // Filename and cleanup timestamp come from the final measurement handled, whether
                // the iterator ended or the size limit stopped the loop.
                filename = PublicationMessageInformation.generateFilename(measurement.getMeasurementId(), getDeviceName(measurement.getMeasurementId()), "Cews3");
                // Offset is added after integer division, so a reference of 1000 and offset 2500
                // give 1002.
                fileLastTimestampsToDelete = measurement.getReferenceTimeStamp() + measurement.getOffset() / 1000;
            }

            // The measurement that crossed the limit is already in the message; the remaining ones
            // stay unread in the iterator.
            if (!isAllowedSize) {
                break;
            }
        }

        // The future is already completed; its message is null if serialization failed.
        return Future.succeededFuture(new PublicationMessageInformation(finalizeCurrentPublicationAndReset(remoteId, listTimeseries), fileLastTimestampsToDelete, filename));
    }

    /**
     * Looks only at the first device and its first data point, returning the matching
     * measurement's local id, which equals measurementId, or an empty string when no match or
     * topology part exists.
     */
    private String getDeviceName(final String measurementId) {
        return topology.getDevices()
                .flatMap(devices -> devices.stream().findFirst())
                .flatMap(ESXEDMLegacyTopologyCcApiDevice::getDataPoints)
                .flatMap(dataPoints -> dataPoints.stream().findFirst())
                .flatMap(ESXEDMLegacyTopologyCcApiDataPoint::getMeasurements)
                .map(measurements -> measurements.stream().filter(measurement -> measurement.getLocalId().equals(measurementId)))
                .flatMap(Stream::findFirst)
                .map(ESXEDMLegacyTopologyCcApiMeasurement::getLocalId).orElse("");
    }

    /**
     * Finalize the current message, reset the accumulated size and return the message as JSON.
     */
    private String finalizeCurrentPublicationAndReset(final String remoteId, final List<ESXEDMLegacyDataCewsV2Timeseries> listTimeseries) {
        ESXEDMProtocolSpecificCloudMessagingCyvoNexDataCewsMessage publicationMessage = new ESXEDMProtocolSpecificCloudMessagingCyvoNexDataCewsMessage();

        LOGGER.trace("[finalizeCurrentPublicationAndReset] : listTimeseries : " + listTimeseries.size());

        // Sort records by increasing timestamp
        listTimeseries.forEach(timeseries -> timeseries.getRecords().sort(Comparator.comparingInt(ESXEDMLegacyDataCewsV2Record::getT)));

        // Create publication message
        final ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessage message = new ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessage(
                remoteId,
                ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessage.ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType.DATA,
                DEFAULT_CEWS_VERSION,
                DateConversionUtility.toISOFormat(Instant.now()),
                new ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent(new ESXEDMLegacyDataCewsV2Data(listTimeseries)));

        // The record lists were sorted in place by offset, so the caller's timeseries objects are
        // mutated too.
        publicationMessage.setMessage(message);

        final Optional<String> publicationMessageAsString = new CEWSMessageParserToJson().parseObjectToString(publicationMessage);
        // On failure, null is returned and accumulatedSize is left unchanged.
        if (!publicationMessageAsString.isPresent()) {
            LOGGER.error("Fail to parse publication message in json !");
            return null;
        } else {
            accumulatedSize = 0;
            return publicationMessageAsString.get();
        }
    }

    /**
     * Create a new timeserie for the given measurement.
     *
     * @param measurement             the measurement
     * @param samplingTimestamp       the sampling timestamp
     * @param timeZone                the time zone
     */
    private ESXEDMLegacyDataCewsV2Timeseries addTimeserie(final StorageMeasurementObject measurement,
                                                          final long samplingTimestamp,
                                                          final TimeZone timeZone) {
        // A new series always starts with the record of the measurement that created it.
        final List<ESXEDMLegacyDataCewsV2Record> dataRecord = new ArrayList<>();
        dataRecord.add(createRecord(measurement));

        // Add a new timeserie
        String timestamp = DateConversionUtility.toISOFormat(Instant.ofEpochSecond(samplingTimestamp));
        // With a zone, the epoch seconds are converted to milliseconds and rendered as local time;
        // without one, the UTC ISO form above is kept.
        if (timeZone != null) {
            timestamp = DateConversionUtility.getDateForJSONLocalTime(samplingTimestamp * 1000, timeZone);
        }

        final ESXEDMLegacyDataCewsV2Timeseries timeseries = new ESXEDMLegacyDataCewsV2Timeseries(measurement.getMeasurementId(), null, timestamp, dataRecord);
        // For example, a baseline of 80 and id "m12" add 83 to the estimate.
        accumulatedSize += emptyTimeserieSize + timeseries.getValueItemId().length();
        return timeseries;
    }

    private ESXEDMLegacyDataCewsV2Record createRecord(final StorageMeasurementObject measurement) {
        // The value is resolved through the topology-aware helper, so non-numerical measurements
        // may be converted.
        final Object recordValue = nonNumericalValueUtilities.readValueRecord(measurement);

        // The offset is truncated to int; the third field is null for ordinary values and false
        // only when the raw value text is "NaN", case-insensitively.
        final ESXEDMLegacyDataCewsV2Record edmRecord = new ESXEDMLegacyDataCewsV2Record(recordValue,
                measurement.getOffset().intValue(),
                    !"NaN".equalsIgnoreCase(measurement.getValue().toString()) ? null : false);
        // For example, value 12.5 and offset 300 add the baseline plus 4 plus 3 characters.
        accumulatedSize += emptyDataRecordSize + edmRecord.getV().toString().length() + measurement.getOffset().toString().length();

        return edmRecord;
    }

    /**
     * Check if size limit is not exceeded.
     * @return true if size limit is not reached, false otherwise
     */
    private boolean isAllowedSize() {
        // The limit is exclusive: an estimate of exactly 225000 already stops the loop.
        return (accumulatedSize < 225000);
    }

    @Override
    public void setUpdatedTopology(final ESXEDMLegacyTopologyCcApiTopology updatedTopology) {
        // Keeps device name lookup and value conversion on the same topology.
        topology = updatedTopology;
        nonNumericalValueUtilities.setUpdatedTopology(updatedTopology);
    }
}
