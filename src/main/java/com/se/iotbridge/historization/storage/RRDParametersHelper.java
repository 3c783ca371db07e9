/*
 * Builds string argument arrays for RRD create, update and fetch commands. The static creation
 * parameters are read once, at class load, from a JSON resource. The create arguments take a row
 * count derived from a period string and the step, and name the data source Element, which the
 * update arguments name again in their template option so both refer to the same source.
 */
package com.se.iotbridge.historization.storage;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.historization.ITimeSeriesDbParameters;
import com.se.iotbridge.utilities.FileSystemUtils;

import io.vertx.core.json.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class RRDParametersHelper {

    //JSON file to gather static parameters from in order to create the root archive
    public static final JsonObject DB_CREATION_STATIC_PARAMETERS =
            loadJsonFromResource("RrdCreationParameters.json");

  /*
  * Extension of rrd file from internal storage
  * */
    public static final String DB_FILE_EXTENSION = ".rrd";
    /**
     * Appended to the root file name during a migration, so create writes a separate .new file and
     * takes the existing .rrd file as its --source.
     */
    public static final String EXTENSION_NEW = ".new";

    /*
     * Command parameter
     * */
    public static final String SOURCE_PARAMETER = "--source";

    /*
     * command line options
     * */
    public static final String CREATE_OPTION = "create";
    public static final String UPDATE_OPTION = "update";

    /**
     * Parameter value
     */
    public static final String STEP_PARAMETER = "--step";
    public static final String START_PARAMETER = "--start";

    /**
     * Db creation parameters, Data source setting
     */
    public static final String DATA_SOURCE = "DS";
    public static final String LAST = "LAST";
    public static final String SUB_SEPARATOR = ":";
    public static final String PATTERN_FILTER = "*";
    public static final String UNDERSCORE = "_";

    /**
     * create parameters
     */
    public static final String RRA = "RRA";
    public static final String GAUGE = "GAUGE";
    public static final String UNLIMITED = "U";
    public static final String X_FILES_FACTOR_HIGH = "0.99999999";
    public static final String STEPS = "1";

    /**
     * Update command parameters
     */
    public static final String UPDATE_OPTION_S = "-s";
    public static final String UPDATE_OPTION_T = "-t";
    public static final String ELEMENT = "Element";

    /**
     * Default parameters
     */
    public static final String DEFAULT_PERIOD_STRING = "3y";
    public static final String POST_INTERVAL_GUAGE_OPTION = SUB_SEPARATOR + UNLIMITED + SUB_SEPARATOR + UNLIMITED;
    public static final String PRE_INTERVAL_GUAGE_OPTION = DATA_SOURCE + SUB_SEPARATOR + ELEMENT + SUB_SEPARATOR + GAUGE + SUB_SEPARATOR;
    /**
     * Resolves to "RRA:LAST:0.99999999:1:"; fillStaticOptions appends the row count, giving one
     * archive that keeps the last value of each single step.
     */
    public static final String RRA_LAST = RRA + SUB_SEPARATOR + LAST + SUB_SEPARATOR
            + X_FILES_FACTOR_HIGH + SUB_SEPARATOR + STEPS + SUB_SEPARATOR;

    /**
     * Logger object declaring class
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RRDParametersHelper.class);

    /**
     * Period constant
     */
    public static final String PERIOD_KEY = "period";

    /**
     * RRDTimeSeries parameters of the database
     */
    ITimeSeriesDbParameters tsdbParameters;


    RRDParametersHelper(ITimeSeriesDbParameters tsdbParameters) {
        this.tsdbParameters = tsdbParameters;
    }

    /**
     * static loading of any JSON file contents
     */
    private static JsonObject loadJsonFromResource(String resourceName) {
        // The resource is resolved relative to the package of RRDTimeSeriesStorage; a missing
        // resource makes requireNonNull throw, and since DB_CREATION_STATIC_PARAMETERS calls this
        // in its initializer, the class then fails to initialize.
        try (
                InputStreamReader isr =
                        new InputStreamReader(Objects.requireNonNull(RRDTimeSeriesStorage.class.getResourceAsStream(resourceName)), StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(isr)
        ) {
            Stream<String> lines = reader.lines();
            StringBuilder contentBuilder = new StringBuilder();
            // Lines are joined with no separator, which is harmless for JSON because line breaks
            // are only whitespace there.
            lines.forEach((s -> contentBuilder.append(s)));

            return new JsonObject(contentBuilder.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The last character of period is the unit and the rest must parse as an int, so "3y" gives 3
     * years. Lowercase "m" means minutes and "M" months, and any other suffix falls back to years.
     * An empty period string or a non-numeric prefix throws. The span is measured from now, so
     * leap days change the result: for "3y" with interval 60, about 94.6 million seconds divided
     * by 60 is roughly 1,576,800 rows.
     */
    public static long getNumberOfRecords(int interval, String period) {
        LocalDateTime startTime = LocalDateTime.now();
        startTime = startTime.truncatedTo(ChronoUnit.MINUTES);

        int maxPeriod = Integer.parseInt(period.substring(0, period.length() - 1));
        LocalDateTime endTime;
        if (period.endsWith("y")) {
            endTime = startTime.plusYears(maxPeriod);
        } else if (period.endsWith("m")) {
            endTime = startTime.plusMinutes(maxPeriod);
        } else if (period.endsWith("w")) {
            endTime = startTime.plusWeeks(maxPeriod);
        } else if (period.endsWith("d")) {
            endTime = startTime.plusDays(maxPeriod);
        } else if (period.endsWith("h")) {
            endTime = startTime.plusHours(maxPeriod);
        } else if (period.endsWith("M")) {
            endTime = startTime.plusMonths(maxPeriod);
        } else {
            endTime = startTime.plusYears(maxPeriod);
        }
        // A zero interval returns 0 rows instead of dividing by zero.
        if (interval != 0) {
            return startTime.until(endTime, ChronoUnit.SECONDS) / interval;
        }
        return 0L;
    }


    /**
     * When the JSON has no "period" key, the period defaults to "3y"; the returned array is the
     * create command's arguments in order.
     */
    public String[] getDBCreationParameters(JsonObject dBCreationParameters, String element, int interval, String startTime,boolean isMigration) {
        List<String> paramArray = new ArrayList<>();
        String period = dBCreationParameters.getString(PERIOD_KEY);

        if (period == null) {
            period = DEFAULT_PERIOD_STRING;
        }

        long numberOfRows = getNumberOfRecords(interval, period);
        fillStaticOptions(paramArray, numberOfRows, element, interval, startTime,isMigration);
        return paramArray.toArray(new String[0]);
    }


    private void fillStaticOptions(List<String> paramArray, long numberOfRows, String element, int interval, String startTime,boolean isMigration) {
        String rootFileName = FileSystemUtils.getCachePath(false) + element + DB_FILE_EXTENSION;
        String newRootFileName = rootFileName + EXTENSION_NEW;

        // Resulting order without migration is: create, X.rrd, --step, N, --start, T, DS spec, RRA
        // spec. With migration it is: create, X.rrd.new, --source, X.rrd, --step, N, DS spec, RRA
        // spec.
        paramArray.add(CREATE_OPTION);

        if(isMigration) {
            paramArray.add(newRootFileName);
            paramArray.add(SOURCE_PARAMETER);
        }
        paramArray.add(rootFileName);

        paramArray.add(STEP_PARAMETER);
        paramArray.add(String.valueOf(interval));
        //no start time if migration
        if(!isMigration) {
            //start one step before the given time
            paramArray.add(START_PARAMETER);
            paramArray.add(getStartTime(startTime, interval));
        }

        // The heartbeat is 1.5 steps truncated to an int; for interval 60 this yields
        // "DS:Element:GAUGE:90:U:U", with no minimum or maximum.
        paramArray.add(PRE_INTERVAL_GUAGE_OPTION + (int)(interval * 1.5) + POST_INTERVAL_GUAGE_OPTION);

        //single RRA keeping the last value of each step
        paramArray.add(RRA_LAST + numberOfRows);

    }

    /**
     * Integer division floors startTime to a step boundary, then one step is subtracted. For
     * example, "1000" with step 60 gives 16, then 15, then "900". A step of 0 gives -1 times 0, so
     * "0". A non-numeric startTime throws NumberFormatException.
     */
    public static String getStartTime(String startTime, int step) {
        long startTimeLong = (Long.parseLong(startTime));
        long startOfInterval = 0L;
        if (step != 0) {
            startOfInterval = startTimeLong/step;
        }
        startOfInterval = startOfInterval - 1; // minus one interval
        startOfInterval = startOfInterval * step;
        return String.valueOf(startOfInterval);
    }

    /**
     * Produces update, path, -s, -t, Element, "time:value"; the template name must match the DS
     * name "Element" used at creation.
     */
    public String[] getUpdateParameters(String element, String value, String startTime) {
        List<String> paramArray = new ArrayList<>();

        paramArray.add(UPDATE_OPTION);
        paramArray.add(FileSystemUtils.getCachePath(false) + element + DB_FILE_EXTENSION);

        //add options
        paramArray.add(UPDATE_OPTION_S);
        paramArray.add(UPDATE_OPTION_T);
        paramArray.add(ELEMENT);

        paramArray.add(startTime + SUB_SEPARATOR + value);

        return paramArray.toArray(new String[0]);

    }

    /**
     * Produces fetch, file, consolidation function name, then the start (-s), end (-e) and
     * resolution (-r) pairs, in that order.
     */
    public String[] getQueryParameters(String startDate, String endDate, String queryRate, AggregationFunctions aggregationFunction, String rrdFileName) {
        List<String> paramArrayList = new ArrayList<>();

        paramArrayList.add("fetch");

        paramArrayList.add(rrdFileName);

        paramArrayList.add(aggregationFunction.getName());

        paramArrayList.add("-s");
        paramArrayList.add(startDate);

        paramArrayList.add("-e");
        paramArrayList.add(endDate);

        paramArrayList.add("-r");
        paramArrayList.add(queryRate);

        return paramArrayList.toArray(new String[0]);
    }



}
