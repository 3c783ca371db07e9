package com.se.iotbridge.historization;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.enummapper.EnumMapper;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.historization.jni.INativeTimeSeries;
import com.se.iotbridge.historization.metadata.ITimeSeriesMeasurementStorageInfo;
import com.se.iotbridge.historization.storage.AggregationFunctions;
import com.se.iotbridge.historization.storage.exception.RRDException;
import com.se.iotbridge.publisher.measure.MeasurementPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Class handling all read operations of historization data.
 */
public class TimeseriesDatabaseReader {

    /**
     * Logger instance of this class defined as constant.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeseriesDatabaseReader.class);


    /**
     * Class that handles all the enumeration transformations (string to value and vice versa).
     */
    EnumMapper enumMapper;

    /**
     * Object calling all database native JNI methods.
     */
    INativeTimeSeries nativeTimeSeriesObject;


    /**
     * Constructor.
     *
     * @param enumMapper Map enums from integer to string.
     * @param nativeTimeSeries Class that provides access to the native methods of the .dll (Windows)/.so (Linux).
     */
    public TimeseriesDatabaseReader(EnumMapper enumMapper, INativeTimeSeries nativeTimeSeries) {
        this.enumMapper = enumMapper;
        nativeTimeSeriesObject = nativeTimeSeries;
    }


    /**
     * Fetches time series data from the RRD file for the given measurement id.
     *
     * @param measurementId id of the measurement whose file is read
     * @param beginTimestamp Start timestamp.
     * @param endTimestamp   End timestamp.
     * @param removeNaN whether NaN values are dropped from the result
     * @return List of cached data which are read out of the RRD file
     */
    public List<MeasurementPoint> loadData(String measurementId, long beginTimestamp, long endTimestamp, boolean removeNaN) throws RRDException {
        try {
            String filePath = ITimeSeriesMeasurementStorageInfo.getFilePath(measurementId);
            // A reversed range returns an empty list instead of querying the native layer.
            if (beginTimestamp > endTimestamp) {
                LOGGER.error("End time ({0}) is earlier than begin ({1}) time for fetch rrd file", endTimestamp, beginTimestamp);
                return new ArrayList<>();
            }
            LOGGER.debug("filePath {0} - beginTimeSerie {1} - endTimeSerie {2}", filePath, String.valueOf(beginTimestamp),
                    String.valueOf(endTimestamp));
            // The fetch uses the LAST consolidation function over the inclusive begin/end range
            // passed as -s and -e.
            String[] paramFetch = new String[]{"fetch", filePath, AggregationFunctions.LAST.getName(), "-s",
                    String.valueOf(beginTimestamp), "-e", String.valueOf(endTimestamp)};
            String[] allValueFromDb = nativeTimeSeriesObject.fetchDBRecords(paramFetch);
            // Null points, produced for dropped NaN values, are filtered out so callers get only
            // kept samples.
            return Arrays.stream(allValueFromDb).map(valueFromDb -> createPoint(measurementId, valueFromDb, removeNaN))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            LOGGER.error("Fail to dequeue data from rrd file : " + measurementId, e);
            throw new RRDException();
        }
    }

    /**
     * Creates a point for a raw string of the form "timestamp: value", or returns null if the value is NaN
     * and NaN values are to be removed.
     *
     * @param measurementId measurement id
     * @param valueFromDb raw string value read by the native layer
     * @param removeNaN whether a NaN value yields no point
     * @return measurement point or null
     */
    MeasurementPoint createPoint(String measurementId, String valueFromDb, boolean removeNaN) {
        LOGGER.debug("value from db: " + valueFromDb);
        // The format is "timestamp: value"; e.g. "1600000000: 3.5" gives timestamp "1600000000"
        // and value "3.5", skipping the colon and one space.
        String timestampDb = valueFromDb.substring(0, valueFromDb.indexOf(":"));
        String valueDb = valueFromDb.substring(valueFromDb.indexOf(":") + 2);
        if (removeNaN && valueDb.equalsIgnoreCase("NaN")) {
            return null;
        }
        // NaN is matched case-insensitively, so a value such as "nan" also maps to Double.NaN.
        Double value = valueDb.equalsIgnoreCase("NaN") ? Double.NaN : Double.parseDouble(valueDb);
        MeasurementPoint measurement = new MeasurementPoint(measurementId,
                Long.parseLong(timestampDb.trim()), value);

        String localId = ForumServiceUtility.getForumLocalIdFromEDMLocalId(measurementId);
        // Enum measurements have their numeric value replaced by the mapped string, looked up by
        // the forum local ID rather than the measurement ID.
        if (enumMapper.isEnumMeasurement(localId)) {
            String nonNumericValue = enumMapper.getMappingString(localId, value).intern();
            measurement.setValue(nonNumericValue);
        }
        return measurement;
    }

}
