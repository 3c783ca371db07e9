/*
 * Batches measurement points into CEWS JSON data publications, with one timeseries per measurement
 * name whose records hold millisecond offsets from that series' base timestamp. addData appends
 * records and keeps a running size estimate built from fixed empty-structure sizes plus string
 * lengths. When the next timeseries or record would push the estimate past
 * SharedConstants.MAX_MESSAGE_SIZE, the data gathered so far is serialized into a
 * PublicationMessageInformation and state is cleared, and addData returns the most recent such
 * message. formatData serializes the non-empty timeseries that remain, or yields null. Filenames
 * share the construction time and carry an increment that grows with each generated message.
 */
package com.se.iotbridge.cloud.publication.formatter;

import CyvoNex.Data.ESXEDMLegacyDataCewsV2Data;
import CyvoNex.Data.ESXEDMLegacyDataCewsV2Record;
import CyvoNex.Data.ESXEDMLegacyDataCewsV2Timeseries;
import CyvoNex.Data.ESXEDMProtocolSpecificCloudMessagingCyvoNexDataCewsMessage;
import CyvoNex.Data.ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent;
import CyvoNex.Data.ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessage;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.cloud.parser.CEWSMessageParserToJson;
import com.se.iotbridge.cloud.publication.PublicationMessageInformation;
import com.se.iotbridge.publisher.measure.MeasurementPoint;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.utilities.DateConversionUtility;
import com.se.iotbridge.SharedConstants;

import io.vertx.core.Future;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class CEWSDataFormatter implements DataPublicationFormatter {

	private static final Logger LOGGER = LoggerFactory.getLogger(CEWSDataFormatter.class);

	private static final String DEFAULT_CEWS_VERSION = "3.0.0";
	private static final String CEWS_FILE_EXTENSION = ".json";
	
	/**
	 * Size of an empty data publication file, without the remote id
	 */
	private static final Integer EMPTY_FILE_SIZE = 244;
	/**
	 * Size of timeserie before records are added
	 * ,{"rs":[],"id":"","base":"1970-01-01T00:00:00.000Z"} => 14+1+1+14+20
	 */
	private static final Integer EMPTY_TIMESERIE_SIZE = 50;
	/**
	 * Size of record before the value of the timestamp and value are added
	 */
	private static final Integer EMPTY_RECORD_SIZE = 14;
	
	private final NonNumericalValueUtilities nonNumericalValueUtilities;
	String remoteId;
	TimeZone timeZoneToFormat;
	/**
	 * Holds at most one timeseries per value item id, because addData reuses a matching entry and
	 * only appends when none is found.
	 */
	List<ESXEDMLegacyDataCewsV2Timeseries> listTimeseries = new ArrayList<>();
	/**
	 * Maps each value item id to the epoch-second timestamp of the measurement that created its
	 * timeseries, so later records can be stored as offsets.
	 */
	Map<String, Long> baseTimestamps = new HashMap<>();
	int filenameIncrement = 0;
	private long fileTimestamp;
	/**
	 * Set only when a size overflow forces a flush during addData, and reset to null at the start
	 * of each addData call.
	 */
	PublicationMessageInformation messageInformation = null;
	
	/** The expected total size of all time series and data points */
	int totalSize;

	/**
	 * Constructor
	 * @param topologyCacheManager : not null
	 * @param remoteId : not null/empty
	 * @param timezone : not null
	 */
	public CEWSDataFormatter(final TopologyCacheManager topologyCacheManager, final String remoteId, final String timezone) {
		nonNumericalValueUtilities = new NonNumericalValueUtilities(topologyCacheManager);
		this.remoteId = remoteId;
		// TimeZone.getTimeZone falls back to GMT for an unrecognised id, so this field is not null
		// after construction.
		timeZoneToFormat = TimeZone.getTimeZone(timezone);
		
		// Init size
		totalSize = getEmptySize();
		
		// Init file timestamp
		fileTimestamp = System.currentTimeMillis();
		
		
	}
	
	@Override
	public Future<PublicationMessageInformation> formatData() {
		return Future.succeededFuture(generateMessageInformation());
	}
	
	private PublicationMessageInformation generateMessageInformation() {
		// Useless to publish a message without any data
		final List<ESXEDMLegacyDataCewsV2Timeseries> filteredTimeseries = listTimeseries.stream().filter(l -> !l.getRecords().isEmpty()).collect(Collectors.toList());
		if (filteredTimeseries.isEmpty()) {
			return null;
		}
		return new PublicationMessageInformation(finalizeCurrentPublicationAndReset(remoteId, filteredTimeseries), getFilename());
	}

	private Integer getFilenameNextIncrement() {
		// Post-increment returns the current value and then advances it, so successive filenames
		// end in _0, _1, _2 and so on.
		return filenameIncrement++;
	}
	

	@Override
	public Future<PublicationMessageInformation> addData(List<MeasurementPoint> measurements) {
		messageInformation = null;
		measurements.stream().forEach(measurement -> {
			final String measurementId = PublicationUtility.getComplexMeasurementName(measurement);
			// A measurement whose name has no timeseries yet starts one, and its own timestamp
			// becomes that series' base.
			final ESXEDMLegacyDataCewsV2Timeseries timeserie = listTimeseries.stream()
					.filter(timeseries -> timeseries.getValueItemId().equals(measurementId)).findAny()
					.orElseGet(() -> appendTimeserie(measurementId, measurement.getTimestamp(), timeZoneToFormat));

			// If appendTimeserie flushed, the map was cleared and then refilled for this id, so
			// this lookup still finds the base.
			appendRecord(timeserie, measurement, baseTimestamps.get(timeserie.getValueItemId()));
		});
		
		return Future.succeededFuture(messageInformation);
	}
	
	private int getEmptySize() {
		return EMPTY_FILE_SIZE + this.remoteId.length();		
	}
	
	private static int getSize(final ESXEDMLegacyDataCewsV2Timeseries timeserie) {
		// For example, a 24-character timestamp and a 10-character id give 50 + 24 + 10 = 84.
		return EMPTY_TIMESERIE_SIZE + timeserie.getTimestamp().length() + timeserie.getValueItemId().length(); 
	}
	
	private static int getSize(final ESXEDMLegacyDataCewsV2Record tsRecord) {
		// For example, t = 10000 and v = 21.5 give 14 + 5 + 4 = 23.
		return EMPTY_RECORD_SIZE + tsRecord.getT().toString().length() + tsRecord.getV().toString().length();
	}

	private String finalizeCurrentPublicationAndReset(String remoteId, List<ESXEDMLegacyDataCewsV2Timeseries> listTimeseries) {
		ESXEDMProtocolSpecificCloudMessagingCyvoNexDataCewsMessage publicationMessage = new ESXEDMProtocolSpecificCloudMessagingCyvoNexDataCewsMessage();

		LOGGER.trace("[finalizeCurrentPublicationAndReset] : listTimeseries : "+listTimeseries.size());

		publicationMessage.setMessage(
				new ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessage(remoteId,
						ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessage.ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType.DATA,
						DEFAULT_CEWS_VERSION,
						DateConversionUtility.toISOFormat(Instant.now()),
						new ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent(
							new ESXEDMLegacyDataCewsV2Data(listTimeseries))));

		// Yields null when the parser returns an empty Optional.
		final Optional<String> publicationMessageAsString = new CEWSMessageParserToJson().parseObjectToString(publicationMessage);
	
		return publicationMessageAsString.orElse(null);
	}
	

	private ESXEDMLegacyDataCewsV2Timeseries appendTimeserie(final String measurementId, final long baseTimestamp, final TimeZone timeZone) {
		// The base is read as epoch seconds; with a zone set, the local-time form is built from
		// the same instant in milliseconds instead.
		String timestamp = DateConversionUtility.toISOFormat(Instant.ofEpochSecond(baseTimestamp));
		if (timeZone != null) {
			timestamp = DateConversionUtility.getDateForJSONLocalTime(baseTimestamp * 1000, timeZone);
		}
		final ESXEDMLegacyDataCewsV2Timeseries timeserie = new ESXEDMLegacyDataCewsV2Timeseries(measurementId, null, timestamp, new ArrayList<>());
		int tsSize = getSize(timeserie); 
		// The flush happens before the new timeseries is added, so the new series opens the next
		// message rather than overflowing the current one.
		if (totalSize + tsSize > SharedConstants.MAX_MESSAGE_SIZE) {
			LOGGER.debug("Max size reached, prepare to send data");
			messageInformation = generateMessageInformation();
			clear();
		}

		listTimeseries.add(timeserie);			
		baseTimestamps.put(timeserie.getValueItemId(), baseTimestamp);
		totalSize += tsSize;
		return timeserie;
	}
	
	private String getFilename() {
		return String.join("_", DateConversionUtility.getFormattedTimestamp(this.fileTimestamp), String.valueOf(getFilenameNextIncrement())) + CEWS_FILE_EXTENSION;
	}
	
	@Override
	public void clear() {
		// Only the content and the size estimate are reset; the file timestamp and the filename
		// increment carry over, so later filenames keep counting.
		this.listTimeseries = new ArrayList<>();
		this.baseTimestamps = new HashMap<>();
		this.totalSize = getEmptySize();
	}

	private void appendRecord(final ESXEDMLegacyDataCewsV2Timeseries timeserie,
			final MeasurementPoint measurement, final long baseTimestamp) {
		final Object recordValue = nonNumericalValueUtilities.readValueRecord(measurement.getMeasurementId(), measurement.getValue());
		// The cast applies to the seconds difference before multiplying, so a measurement 10 s
		// after a base of 1700000000 gives (int)10 * 1000 = 10000 ms.
		final ESXEDMLegacyDataCewsV2Record tsRecord = new ESXEDMLegacyDataCewsV2Record(recordValue,
				(int) (measurement.getTimestamp() - baseTimestamp) * 1000,
				!"NaN".equalsIgnoreCase(measurement.getValue().toString()) ? null : false); 
		int recordSize = getSize(tsRecord);
		if (totalSize + recordSize > SharedConstants.MAX_MESSAGE_SIZE) {
			LOGGER.debug("Max size reached for records");
			messageInformation = generateMessageInformation();
			// The base is read before clear() replaces the map, so the series keeps its original
			// base after the flush.
			long baseTimestampForMeasurement = baseTimestamps.get(timeserie.getValueItemId()); 
			// Reset maps
			clear();
			// All measurements same measurementId are in the same timeserie => remove all records and reintroduce only the last one
			timeserie.getRecords().clear();
			// Reintroduce the current timeserie
			listTimeseries.add(timeserie);
			// Reintroduce the map with the same baseTimestamp value than for this measurement
			baseTimestamps.put(timeserie.getValueItemId(),baseTimestampForMeasurement);
			// Reintroduce into the total size
			totalSize += getSize(timeserie);
		}
		// The record is counted only after any flush, so it lands in the fresh message together
		// with its reintroduced timeseries.
		timeserie.getRecords().add(tsRecord);
		totalSize += recordSize;
	}
}
