package com.se.iotbridge.utilities;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.TimeZone;

/**
 * This class provides methods for date conversion. Basically, it can convert a date in a String to a Long and vice-versa, and format
 * dates for CSV, JSON, file names and ISO output.
 */
public class DateConversionUtility {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
    private static final String CSV_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final DateTimeFormatter FORMATTER_CSV_FILE = DateTimeFormatter.ofPattern(CSV_DATE_FORMAT);

    private static final String JSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";
    private static final DateTimeFormatter FORMATTER_JSON_FILE = DateTimeFormatter.ofPattern(JSON_DATE_FORMAT);

    private static final ZoneId UTC = ZoneId.of("UTC");

    private static final String FILENAME_DATE_TIME_PATTERN = "yyyyMMddHHmmssSSS";

    // Milliseconds - max 3 digit after comma
    private static final int MS_DIGIT = 3;
    /**
     * Prints an instant in UTC with exactly three fraction digits, e.g. 2024-01-01T00:00:00.500Z.
     */
    private static final DateTimeFormatter ISO_FORMATTER = new DateTimeFormatterBuilder()
            .appendInstant(MS_DIGIT)
            .toFormatter();

    /**
     * These are int, so any product above about 2.1 billion would overflow; a week is 604800000
     * ms, which still fits.
     */
    public static final int MSECS_IN_SEC = 1000;
    public static final int SECS_IN_10_MIN = 60 * 10;
    public static final int SECS_IN_1_HOUR = 60 * 60;
    public static final int SECS_IN_2_HOURS = 60 * 60 * 2;
    public static final int SECS_IN_3_HOURS = 60 * 60 * 3;
    public static final int SECS_IN_4_HOURS = 60 * 60 * 4;
    public static final int SECS_IN_12_HOURS = 60 * 60 * 12;
    public static final int SECS_IN_24_HOURS = 60 * 60 * 24;
    public static final int SECS_IN_1_MIN = 60;
    public static final int SECS_IN_1_WEEK = 60 * 60 * 24 * 7;
    public static final int MINUTES_IN_HOUR = 60;
    public static final int HOURS_IN_DAY = 24;
    public static final int DAYS_IN_WEEK = 7;
    public static final int MSECS_IN_WEEK = MSECS_IN_SEC * SECS_IN_1_WEEK;
    public static final int MSECS_IN_DAY = MSECS_IN_SEC * SECS_IN_24_HOURS;
    public static final int MSECS_IN_HOUR = MSECS_IN_SEC * SECS_IN_1_HOUR;
    public static final int MSECS_IN_MIN = MSECS_IN_SEC * SECS_IN_1_MIN;
    /**
     * Fixed 30-day approximation, not a calendar month.
     */
    public static final int DAYS_IN_MONTH = 30;

    private DateConversionUtility() {
    }

    /**
     * Converts a time in milliseconds period to a Date string using UTC time zone
     *
     * @param timeInMilliSec number of millisecond from the "epoch" (since January 1st, 1970 0:00:00)
     * @return Date in String
     */
    public static String getDate(long timeInMilliSec) {
        // Output carries the zone, e.g. 0 gives 1970-01-01T00:00Z[UTC] style text from
        // ISO_OFFSET_DATE_TIME: 1970-01-01T00:00:00Z.
        return Instant.ofEpochMilli(timeInMilliSec)
                .atZone(UTC)
                .format(FORMATTER);
    }

    public static String getDate(String timeInMilliSecInString) {
        // Throws NumberFormatException on non-numeric or null text.
        return getDate(Long.parseLong(timeInMilliSecInString));
    }

    /**
     * Converts a given Date string to a time in milliseconds considering UTC time zone (e.g. number of millisecond from the "epoch" (January 1st,
     * 1970 0:00:00)
     *
     * @param strDate String date
     * @return time in milliseconds
     */
    public static long getTimestamp(String strDate) {

        // The offset in the text is applied, so "10:00+02:00" yields 08:00 UTC.
        OffsetDateTime offsetDateTime = OffsetDateTime.parse(strDate, FORMATTER);
        return offsetDateTime.toInstant().toEpochMilli();
    }

    public static String getDateForCSV(long timeInMilliSec) {
        return Instant.ofEpochMilli(timeInMilliSec)
                .atZone(UTC)
                .format(FORMATTER_CSV_FILE);
    }

    /**
     * A null zone falls back to UTC output.
     */
    public static String getDateForCSVLocalTime(long timeInMilliSec, TimeZone timeZone) {
        if (timeZone == null) {
            return getDateForCSV(timeInMilliSec);
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(CSV_DATE_FORMAT).withZone(timeZone.toZoneId());
        return formatter.format(Instant.ofEpochMilli(timeInMilliSec));
    }

    public static String getDateForJSON(long timeInMilliSec) {
        return Instant.ofEpochMilli(timeInMilliSec)
                .atZone(UTC)
                .format(FORMATTER_JSON_FILE);
    }

    /**
     * A null zone falls back to UTC output with a Z or offset suffix.
     */
    public static String getDateForJSONLocalTime(long timeInMilliSec, TimeZone timeZone) {
        if (timeZone == null) {
            return getDateForJSON(timeInMilliSec);
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(JSON_DATE_FORMAT).withZone(timeZone.toZoneId());
        return formatter.format(Instant.ofEpochMilli(timeInMilliSec));
    }

    /**
     * Offset in minutes at that instant, so daylight saving is included, e.g. 7200000 ms gives
     * 120; a null zone gives 0.
     */
    public static int getOffset(long timeInMilliSec, TimeZone timeZone) {
        if (timeZone == null) {
            return 0;
        }
        return timeZone.getOffset(timeInMilliSec) / MSECS_IN_SEC / SECS_IN_1_MIN;
    }

    public static String getFormattedTimestamp() {
        return getFormattedTimestamp(System.currentTimeMillis());
    }

    /**
     * File-name stamp in UTC with milliseconds, e.g. 0 gives 19700101000000000.
     */
    public static String getFormattedTimestamp(long timestamp) {
        return DateTimeFormatter.ofPattern(FILENAME_DATE_TIME_PATTERN)
                .withZone(ZoneOffset.UTC)
                .format(Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.UTC));
    }

    public static String toISOFormat(Instant instant) {
        // Truncation rather than rounding keeps the millisecond value unchanged for any
        // sub-millisecond part.
        return ISO_FORMATTER.format(instant.truncatedTo(ChronoUnit.MILLIS));
    }

    public static String toISOFormat(OffsetDateTime offsetDateTime) {
        return ISO_FORMATTER.format(offsetDateTime.truncatedTo(ChronoUnit.MILLIS));
    }

    /**
     * returns OffsetDateTime in another time zone
     *
     * @param offsetDateTime   - offset date time of an instant
     * @param timeZoneToFormat - target time zone
     * @return offsetDateTime in TimeZone
     */
    public static OffsetDateTime getOffsetDateTimeLocal(OffsetDateTime offsetDateTime, TimeZone timeZoneToFormat) {
        Instant instant = offsetDateTime.toInstant();
        // ZoneId.of throws for IDs it does not recognise; the offset is taken at this instant so
        // daylight saving applies.
        ZoneId zoneId = ZoneId.of(timeZoneToFormat.getID());

        return instant.atOffset(zoneId.getRules().getOffset(instant));
    }

    /**
     * Get the next Monday date in ms from current date
     *
     * @param currentDataTime : current date to use
     * @return next Monday date in ms
     */
    public static long getNextMondayFromCurrentDate(long currentDataTime) {
        Instant instant = Instant.ofEpochMilli(currentDataTime);

        // A date already on Monday stays on the same day.
        Instant firstDayOfWeek = instant.atZone(ZoneId.systemDefault())
                .with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY))
                .truncatedTo(ChronoUnit.DAYS)
                .toInstant();

        return firstDayOfWeek.toEpochMilli();
    }
}
