/*
 * Checks whether a CSV export over several stored series stays within a data point limit. For each
 * element name it asks the time series database for the first stored timestamp and the sampling
 * interval, and turns them into a query range clipped to the requested dates. The ranges are
 * merged into one overall start and end, and the expected point count decides the result: SUCCESS,
 * OVER_CONFIGURATION or NO_CONTENT. The query times and the database must be set before
 * isValidQuery is called, whether through the full constructor or through the setters.
 */
package com.se.iotbridge.historization.export.request.validator;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.historization.TimeSeriesDataBase;
import com.se.iotbridge.historization.export.request.validator.result.CsvValidationResult;
import com.se.iotbridge.historization.export.request.validator.result.RecordsValidationResults;
import com.se.iotbridge.historization.streams.QueryRange;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class CSVRequestValidator {

    private final static Logger LOGGER = LoggerFactory.getLogger(CSVRequestValidator.class);
    /**
     * Epoch seconds; 0 means the caller gave no start date.
     */
    private long queryStartTime;

    /**
     * Epoch seconds; 0 means no end date, so the end is taken from the current time.
     */
    private long queryEndTime;
    private TimeSeriesDataBase database;

    /**
     * Upper bound, inclusive, on the total expected rows of one export.
     */
    public final static int MAX_DATA_POINTS = 6_500_000;

    public CSVRequestValidator(long queryStartTime, long queryEndTime, TimeSeriesDataBase database) {
        this.queryStartTime = queryStartTime;
        this.queryEndTime = queryEndTime;
        this.database = database;
    }

    public CSVRequestValidator(){}

    /**
     * @param queryStartTime the queryStartTime to set
     */
    public void setQueryStartTime(long queryStartTime) {
        this.queryStartTime = queryStartTime;
    }

    /**
     * @param queryEndTime the queryEndTime to set
     */
    public void setQueryEndTime(long queryEndTime) {
        this.queryEndTime = queryEndTime;
    }

    /**
     * @param database the database to set
     */
    public void setDatabase(TimeSeriesDataBase database) {
        this.database = database;
    }

    /**
     * return the greatest end time
     */
    long getEndTimeFromTimesList(List<QueryRange> times){

        // Null ranges are skipped; an empty list gives 0.
        return times.stream().filter(Objects::nonNull)
                    .map(QueryRange::getEndTime)
                    .max(Long::compare).orElse(0L);
    }

    /**
     * return the smallest start time
     */
    long getStartTimeFromTimesList(List<QueryRange> times){

        // An empty list gives 0.
        return times.stream()
                .map(QueryRange::getStartTime)
                .min(Long::compare).orElse(0L);
    }

    public Future<RecordsValidationResults> isValidQuery(final List<String> fileSystemFilesList){

        // Ranges for all files are fetched concurrently; if any lookup fails, the whole future
        // fails and validateQuery does not run.
        return CompositeFuture.all(fileSystemFilesList.stream()
                                .map(rrdFileName  -> getQueryRangeForElement(rrdFileName, queryStartTime, queryEndTime))
                                .collect(Collectors.toList()))
                              .compose(this::validateQuery);

    }

    /**
     * test if a query dates are valid
     */
    public static boolean isValidQueryDates(long queryStartTime, long queryEndTime) {

        // Equal times count as valid.
        return queryEndTime >= queryStartTime;
    }

    /**
     * test if the timestamp is later than one minute before now
     */
    public static boolean isTimestampAfterNowMinus1Minute(long timestamp) {

        Duration securityMinute = Duration.ofMinutes(1);
        // Strictly later: a timestamp exactly one minute old returns false.
        return timestamp > Instant.now().minus(securityMinute).getEpochSecond();
    }

    public Future<QueryRange> getQueryRangeForElement(String elementName, long queryStartTime, long queryEndTime) {

        // The interval is requested only after the first timestamp has arrived, and a failure in
        // either lookup fails the returned future.
        return database.getFirstTimeStamp(elementName)
                       .compose(
                               timeStampFromRedis -> database.getInterval(elementName)
                                                                    .map(
                                                                          interval ->
                                                                          getQueryRange
                                                                                  (
                                                                                   queryStartTime,
                                                                                   queryEndTime,
                                                                                   timeStampFromRedis,
                                                                                   interval
                                                                                  )
                                                                   ));

    }

    QueryRange getQueryRange(long queryStartTime, long queryEndTime, Long timeStampFromRedis, Integer interval) {
        LocalDateTime nowTime = LocalDateTime.now(ZoneOffset.UTC);

        // The default end is the start of the current minute; for example 12:34:56 becomes
        // 12:34:00.
        nowTime = nowTime.truncatedTo(ChronoUnit.MINUTES);

        long endTimeStamp = nowTime.toEpochSecond(ZoneOffset.UTC);

        // A requested end only shortens the range; an end later than now is replaced by now.
        if (queryEndTime != 0 && queryEndTime < endTimeStamp) {
            endTimeStamp = queryEndTime;
        }

        long startTimeStamp = timeStampFromRedis;

        // A requested start only moves the start forward: with a first stored timestamp of 1000, a
        // start of 500 keeps 1000 and a start of 2000 gives 2000.
        if (queryStartTime != 0 && queryStartTime >= timeStampFromRedis) {

            startTimeStamp = queryStartTime;
        }

        QueryRange qr = new QueryRange(startTimeStamp, endTimeStamp);
        qr.setInterval(interval);
        return qr;
    }

    public boolean checkValidNumberOfDataPoints(long sum) {

        // A count of zero is rejected, so an export that would produce nothing does not pass.
        return 0 != sum && sum <= MAX_DATA_POINTS;
    }

    /**
     * function to check if we can proceed the export based the expected number of points
     */
    Future<RecordsValidationResults> validateQuery(CompositeFuture completed ) {

            // The list is in the same order as the file names passed to isValidQuery.
            List<QueryRange> values = completed.list();

            RecordsValidationResults rrdRecordsValidation = new RecordsValidationResults(true, CsvValidationResult.SUCCESS);

            rrdRecordsValidation.setCalculatedStartDate(getStartTimeFromTimesList(values));

            rrdRecordsValidation.setCalculatedEndDate(getEndTimeFromTimesList(values));

            rrdRecordsValidation.setNumberOfDataPoints(getExpectedExportedPoints(values, rrdRecordsValidation));

            LOGGER.debug("[{0}][CSV Export] Expected number of points : "+ rrdRecordsValidation.getNumberOfDataPoints(), Thread.currentThread().getName());

            if (checkValidNumberOfDataPoints(rrdRecordsValidation.getNumberOfDataPoints())) {

                return Future.succeededFuture(rrdRecordsValidation);

            } else if (isValidQueryDates(rrdRecordsValidation.getCalculatedStartDate(),
                                         rrdRecordsValidation.getCalculatedEndDate())) {

                rrdRecordsValidation.setValid(false);

                rrdRecordsValidation.setError(CsvValidationResult.OVER_CONFIGURATION);

                return Future.succeededFuture(rrdRecordsValidation);

            } else {

                // Reached when the point count fails and the merged end is before the merged
                // start, for example when a requested start lies after every range end.
                rrdRecordsValidation.setValid(false);

                rrdRecordsValidation.setError(CsvValidationResult.NO_CONTENT);

                return Future.succeededFuture(rrdRecordsValidation);
            }

    }

    static int getExpectedExportedPoints(List<QueryRange> values, RecordsValidationResults rrdRecordsValidation) {

        // One shared span, from the earliest start to the latest end, is applied to every series,
        // not each series' own range.
        long diff = rrdRecordsValidation.getCalculatedEndDate() - rrdRecordsValidation.getCalculatedStartDate();

        long total = values.stream()
                      .filter(val -> val.getInterval() > 0)
                      .map(r -> (diff / r.getInterval()) + 1)
                      .mapToLong(Long::longValue).sum();

        // The sum is capped at Integer.MAX_VALUE so that the int cast cannot wrap.
        return (int) Math.min(total, Integer.MAX_VALUE);
    }

}
