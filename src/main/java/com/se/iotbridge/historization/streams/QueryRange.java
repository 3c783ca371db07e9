package com.se.iotbridge.historization.streams;

/**
 * A time range to query, in epoch seconds, with the storage step (seconds) of the element it
 * was computed for.
 */
public class QueryRange {
    private final long startTime;
    private final long endTime;
    /**
     * Null until setInterval is called. Unlike the bounds, it can change after construction.
     */
    private Integer interval;

    /**
     * Both bounds are epoch seconds, and no order between them is checked.
     */
    public QueryRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }
}
