/*
 * Splits one measurement's span from initialStartTime to endTime into consecutive query ranges of
 * partitionSize steps of the shared minimum interval, advancing a cursor each time getRange is
 * called until it passes the end.
 */
package com.se.iotbridge.historization.streams;

import java.util.concurrent.atomic.AtomicLong;

public class PartitioningHelper {

    private AtomicLong initialStartTime;

    private AtomicLong currentStartTime;

    private AtomicLong endTime;

    private int partitionSize;

    private int interval;

    private int minInterval;

    PartitioningHelper() {
    }

    PartitioningHelper(final long initialStartTime, final long endTime, final int partitionSize, final int interval) {
        this.interval = interval;
        this.initialStartTime = new AtomicLong(initialStartTime);
        this.currentStartTime = new AtomicLong(initialStartTime);
        this.endTime = new AtomicLong(endTime);
        this.partitionSize = partitionSize;
        // Read once here, so the ExportAllCsvDataQueryHelperGetter lookups must finish before a
        // helper is built.
        this.minInterval = ExportAllCsvDataQueryHelperGetter.getMinInterval();

    }

    public long getTotalNumberOfRecords() {

        if (minInterval != 0) {
            // Example: a 3600-second span with minInterval 60 gives 60 records.
            return (endTime.get() - initialStartTime.get()) / minInterval;
        }
        return 0;
    }

    public QueryRange getRange() {

        // Example: cursor 1000, minInterval 60, partitionSize 50 gives range 940 to 4000 and moves
        // the cursor to 4060, so the next range starts at 4000.
        long queryRangeStartTime = currentStartTime.get() - minInterval;
        long queryRangeEndTime = queryRangeStartTime + (long) partitionSize * minInterval;
        queryRangeEndTime += minInterval;

        if (queryRangeEndTime > endTime.get()) {
            queryRangeEndTime = endTime.get();
        }

        currentStartTime.set(currentStartTime.get() + (long) minInterval * (partitionSize + 1));
        // Null once the start passes endTime, marking this measurement as exhausted.
        return queryRangeStartTime > endTime.get() ? null : new QueryRange(queryRangeStartTime, queryRangeEndTime);
    }

    public AtomicLong getInitialStartTime() {
        return initialStartTime;
    }

    public void setInitialStartTime(AtomicLong initialStartTime) {
        this.initialStartTime = initialStartTime;
    }

    /**
     * Returns the live counter, so callers see later advances by getRange.
     */
    public AtomicLong getCurrentStartTime() {
        return currentStartTime;
    }

    public void setCurrentStartTime(final AtomicLong currentStartTime) {
        this.currentStartTime = currentStartTime;
    }

    public AtomicLong getEndTime() {
        return endTime;
    }

    public void setEndTime(final AtomicLong endTime) {
        this.endTime = endTime;
    }

    public int getPartitionSize() {
        return partitionSize;
    }

    public void setPartitionSize(final int partitionSize) {
        this.partitionSize = partitionSize;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(final int interval) {
        this.interval = interval;
        // Fills minInterval only if the constructor read zero.
        if (minInterval == 0) {
            minInterval = interval;
        }
    }
}
