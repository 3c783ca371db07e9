/*
 * Reads the start date, end date and device id of a CSV export request from the query string of a
 * routing context. All three values are read once, in the constructor, and the getters only return
 * the stored results. Dates are ISO local date-times taken as UTC and kept as epoch seconds. A
 * malformed date does not throw: it clears a shared flag that callers read through
 * isValidDateFormats.
 */
package com.se.iotbridge.historization.export.csv.request.parser;

import io.vertx.ext.web.RoutingContext;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

/**
 * Parses the query parameters of a CSV export request held by a {@link RoutingContext}
 */
public class CSVRequestParser {

    private RoutingContext context;
    private boolean validDateFormats;
    private long startDate;
    private long endDate;
    private String deviceId;

    public CSVRequestParser(RoutingContext context) {

        this.context = context;
        // Must be set before the load calls, because either date loader may clear it when parsing
        // fails.
        this.validDateFormats = true;

        this.startDate = loadStartDate();
        this.endDate = loadEndDate();
        this.deviceId = loadDeviceId();
    }

    private long loadStartDate() {
        // Only the first value of a repeated parameter is used.
        Optional<String> startDateOptional = context.queryParam("start_date").stream().findFirst();
        long temp;
        try {
            temp = startDateOptional.map(s -> LocalDateTime.parse(s))
                    .map(l -> l.atZone(ZoneOffset.UTC).toEpochSecond())
                    .orElse(0L);
            return temp;
        } catch (DateTimeParseException e) {
            // A malformed start date also falls back to 0 and marks the request as having a bad
            // date format.
            this.validDateFormats = false;
            return 0L;
        }
    }

    private long loadEndDate() {
        Optional<String> endDateOptional = context.queryParam("end_date").stream().findFirst();
        long temp;
        try {
            temp = endDateOptional.map(s -> LocalDateTime.parse(s)).map(l -> l.atZone(ZoneOffset.UTC).toEpochSecond())
                    .orElse(LocalDateTime.now(ZoneOffset.UTC).toEpochSecond(ZoneOffset.UTC));
            return temp;
        } catch (DateTimeParseException e) {
            this.validDateFormats = false;
            return LocalDateTime.now(ZoneOffset.UTC).toEpochSecond(ZoneOffset.UTC);
        }
    }

    private String loadDeviceId() {
        Optional<String> deviceIdOptional = context.queryParam("device_id").stream().findFirst();
        return deviceIdOptional.orElse(null);
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        // The loaders never leave 0 unless the parsed date is the epoch itself; that value is
        // replaced by the current UTC time truncated to the minute.
        return 0L == endDate ? LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MINUTES).toEpochSecond(ZoneOffset.UTC) : endDate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isValidDateFormats() {
        return validDateFormats;
    }
}
