/*
 * Gathers string keys and service names for the sampler, plus the QueryInterval enum. That enum
 * ties each query interval string, such as "1m", to its length in seconds and a unit suffix. Its
 * static validIntervals map lets a caller check an interval string and get its seconds in one
 * lookup.
 */
package com.se.iotbridge.sampler;

import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.iotbridge.SharedConstants;
import com.se.iotbridge.sampler.model.DataSamplingPeriod;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Extends SharedConstants, so those constants can also be reached through this class name.
 */
public class SamplerManagerConstants extends SharedConstants{

    /*******************************************************************************************************************
     * Client service
     ******************************************************************************************************************/

    public static final String REMOVE_DEVICE_SERVICE = "edge_application:iot.data_sampling.RemoveDeviceService";

    public static final String  STARTTIMESTAMP = "start_sampling_time";
    public static final String ENDTIMESTAMP = "end_sampling_time";
    public static final String  TOTALNUMBEROFMEASUREMENTS = "sample_counter";
    public static final String  BADMEASUREMENTSCOUNT = "failure_sample_counter";
    public static final String GOOD_MEASUREMENTS_COUNT = "success_sample_counter";

    /**
     * Built by concatenating with a method call, so unlike the literal constants it is not a
     * compile-time constant. It is set when the class initializes and cannot serve as a switch
     * case label.
     */
    public static final String GET_DIAGNOSTICS = "edge_application:" + IoTModelShortIds.DATA_SAMPLING_GROUP_INFORMATION.getShortId();
    public static final String START_DATE = "start_date";
    public static final String DEVICE_ID = "device_id";
    public static final String END_DATE = "end_date";
    public static final String INTERVAL = "interval";
    public static final String FUNCTION = "function";
    public static final String AGGREGATION_FUNCTION = "aggregation_functions";
    public static final String ELEMENT = "measurement_id";

    /**
     * Enum for all available query intervals.
     */
    public enum QueryInterval {

        /**
         * The seconds come from the sampling period in milliseconds, integer-divided by 1000; a
         * 60000 ms period gives 60.
         */
        ONE_MINUTE_QUERY_STRING("1m", DataSamplingPeriod.ONE_MINUTE.getPeriod()/1000, "m"),
        TWO_MINUTES_QUERY_STRING("2m", DataSamplingPeriod.TWO_MINUTES.getPeriod()/1000, "m"),
        THREE_MINUTES_QUERY_STRING("3m", DataSamplingPeriod.THREE_MINUTES.getPeriod()/1000, "m"),
        FIVE_MINUTES_QUERY_STRING("5m", DataSamplingPeriod.FIVE_MINUTES.getPeriod()/1000, "m"),
        SIX_MINUTES_QUERY_STRING("6m", DataSamplingPeriod.SIX_MINUTES.getPeriod()/1000, "m"),
        TEN_MINUTES_QUERY_STRING("10m", DataSamplingPeriod.TEN_MINUTES.getPeriod()/1000, "m"),
        TWELVE_MINUTES_QUERY_STRING("12m", DataSamplingPeriod.TWELVE_MINUTES.getPeriod()/1000, "m"),
        FIFTEEN_MINUTES_QUERY_STRING("15m", DataSamplingPeriod.FIFTEEN_MINUTES.getPeriod()/1000, "m"),
        TWENTY_MINUTES_QUERY_STRING("20m", DataSamplingPeriod.TWENTY_MINUTES.getPeriod()/1000, "m"),
        THIRTY_MINUTES_QUERY_STRING("30m", DataSamplingPeriod.THIRTY_MINUTES.getPeriod()/1000, "m"),
        /**
         * From here the seconds are written out directly: 3600 for an hour, 86400 for a day.
         */
        ONE_HOUR_QUERY_STRING("1h", 3600, "h"),
        ONE_DAY_QUERY_STRING("1d", 86400, "d"),
        /**
         * A month counts as 31 days: 31*24*3600 = 2678400 seconds.
         */
        ONE_MONTH_QUERY_STRING("1M", 31*24*3600, "M"),
        /**
         * 604800 is 7 × 86400; the four-week entry below is 28 × 86400 = 2419200.
         */
        ONE_WEEK_STRING("1w", 604800, "w"),
        FOUR_WEEKS_STRING("4w", 2419200, "w");

        /**
         * The static block replaces the empty HashMap assigned here. Enum constants are built
         * before this line runs, so values() is already complete inside that block.
         */
        public static Map<String,Integer> validIntervals = new HashMap<>();

        static {
            // Collectors.toMap throws IllegalStateException on a duplicate key, so each interval
            // string must stay unique or class initialization fails.
            validIntervals = Stream.of(QueryInterval.values())
                    .collect(Collectors.toMap(QueryInterval::getInterval, QueryInterval::getPeriod));
        }

        private final String interval;
        private final String suffix;
        private final int period;

        public String getInterval() {
            return interval;
        }

        public String getSuffix() {
            return suffix;
        }

        /**
         * Package-private, so code outside the sampler package can read the seconds only through
         * validIntervals.
         */
        int getPeriod() {
            return period;
        }

        @Override
        public String toString() {
            return interval;
        }

        /**
         * Parameters come as interval, period, suffix, which differs from the field order; new
         * constants must follow this order.
         */
        QueryInterval(String interval, int period, String suffix) {
            this.interval = interval;
            this.period = period;
            this.suffix = suffix;
        }
    }



}
