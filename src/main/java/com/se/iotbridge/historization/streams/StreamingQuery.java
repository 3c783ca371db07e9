/*
 * Streams a CSV export in chunks through a Vert.x InboundBuffer. The constructor builds one
 * PartitioningHelper per measurement from the query parameters and the shared earliest start and
 * minimum interval, then fetches the first chunk at once. Each queryData call, including those
 * from the buffer's drain callback, takes the next time range from every helper and writes the
 * database's joined CSV result as one string into the buffer. Consumers read chunks with fetch or
 * a handler, and isComplete compares the first helper's cursor with its end time.
 */
package com.se.iotbridge.historization.streams;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.databuffer.web.interfaces.IStreamingQuery;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.historization.TimeSeriesDataBase;
import com.se.iotbridge.historization.metadata.ITimeSeriesMeasurementStorageInfo;
import com.se.iotbridge.historization.storage.AggregationFunctions;

import io.vertx.core.Context;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;
import io.vertx.core.streams.impl.InboundBuffer;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StreamingQuery implements IStreamingQuery {

    private static final Logger LOGGER = LoggerFactory.getLogger(StreamingQuery.class);

    private InboundBuffer<String> inboundBuffer;

    private Map<String, JsonObject> queryHelper;

    private static final int MAX_CSV_ROWS_IN_CHUNK = 1000;

    /**
     * Holds the largest chunk count of any measurement, not a record count.
     */
    private double totalNumberOfRecords;

    private TimeSeriesDataBase dataBase;

    private Map<String, PartitioningHelper> partitioningHelperMap = new ConcurrentHashMap<>();

    /**
     * Measurement names each followed by ';', built by the first queryData call that gets any
     * range.
     */
    String elements = "";

    private final long queryStartDateParam;
    private final long queryEndDateParam;
    private final long offsetStart;
    private final long offsetEnd;
    private final List<String> dateDst;

    private Optional<Long> calculatedEndTime;

    /**
     * Cursor of the first helper as read at the start of the latest queryData, before getRange
     * advances it.
     */
    private Optional<Long> currentStartTime;

    private boolean completed = false;

    public StreamingQuery(final Map<String, JsonObject> queryHelper, final Context context,
                          final TimeSeriesDataBase dataBase, final long startDate,
                          final long endDate, final long offsetStart, final long offsetEnd,
                          final List<String> dateDst) {
        this.queryStartDateParam = startDate;
        this.queryEndDateParam = endDate;
        this.queryHelper = queryHelper;
        // High-water mark of 1000 queued chunks; the buffer starts paused so chunks queue until
        // resume.
        this.inboundBuffer = new InboundBuffer<>(context,1000L);
        this.inboundBuffer.pause();
        this.dataBase = dataBase;
        this.offsetStart = offsetStart;
        this.offsetEnd = offsetEnd;
        this.dateDst = dateDst;
        // Helpers must exist before queryData reads their cursors.
        getElementsParameters();
        queryData(null);
        // Registered after the first fetch; each drain signal triggers one more queryData call.
        this.inboundBuffer.drainHandler(x -> queryData(null));
    }

    public IStreamingQuery emptyHandler(Handler<Void> handler) {
        inboundBuffer.emptyHandler(handler);
        return this;
    }

    @Override
    public void setHandler(final Handler<String> handler) {
        this.inboundBuffer.handler(handler);
    }

    @Override
    public String fetch() {
        return this.inboundBuffer.read();
    }

    @Override
    public long getTotalRecords() {
        return (long) totalNumberOfRecords;
    }

    @Override
    public String getMeasurementsHeader() {
        return this.elements;
    }

    public void resume() {
        this.inboundBuffer.resume();
    }

    public void pause() {
        this.inboundBuffer.pause();
    }

    public InboundBuffer<String> getInboundBuffer() {
        return inboundBuffer;
    }

    @Override
    public boolean isComplete() {
        if (completed) {
            return true;
        }
        // All helpers start at the same time and step by the same amount, so the first one's
        // cursor tracks the others.
        if (currentStartTime.isPresent() && calculatedEndTime.isPresent()) {
            return currentStartTime.get() >= calculatedEndTime.get();
        } else {
            // we don't know anything, so this stream is indeed completed
            return true;
        }
    }

    private void getElementsParameters() {
        // Example: 20 measurements give min(400000 / 20, 200) = 200 records per chunk, 4000 give
        // 100.
        final int chunkSize = ExportAllCsvDataQueryHelperGetter.getChunkSize(queryHelper.size());
        LOGGER.debug("Computed chunk size: {0} for {1} measurements", chunkSize, queryHelper.size());
        this.queryHelper.forEach((element, queryRequestParameter) -> {

            if (!this.partitioningHelperMap.containsKey(element)) {

                // Every measurement starts at the earliest first timestamp of all of them, keeping
                // their ranges aligned; a later non-zero requested start replaces it.
                long firstStartTime = ExportAllCsvDataQueryHelperGetter.getFirstStartTime();
                if (queryStartDateParam != 0 && firstStartTime < queryStartDateParam) {
                    firstStartTime = queryStartDateParam;
                }

                long calculatedEndTime = Optional.of(LocalDateTime.parse(queryRequestParameter.getString("end_date")))
                        .map(l -> l.atZone(ZoneId.of("UTC")).toEpochSecond())
                        .orElse(LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).toEpochSecond(ZoneOffset.UTC));

                // Example: end 5000, requested end 4000, start 1000 give 4000; a requested end of
                // 500 lies before the start and is ignored.
                if (this.queryEndDateParam != 0 && calculatedEndTime > queryEndDateParam
                        && this.queryEndDateParam >= firstStartTime) {
                    calculatedEndTime = queryEndDateParam;
                }
                final PartitioningHelper partitioningHelper = new PartitioningHelper(firstStartTime, calculatedEndTime,
                        chunkSize, Integer.parseInt(queryRequestParameter.getString("interval")));

                // Example: 120 records with chunk size 50 give ceil(2.4) = 3 chunks.
                final double chunkCount = Math
                        .ceil(partitioningHelper.getTotalNumberOfRecords() / Double.valueOf(chunkSize));
                if (this.totalNumberOfRecords < chunkCount) {
                    this.totalNumberOfRecords = chunkCount;
                }

                this.partitioningHelperMap.put(element, partitioningHelper);
            }
        });

         // End time used by isComplete, taken from the first helper the map yields.
         calculatedEndTime = this.partitioningHelperMap.values().stream()
                .map(PartitioningHelper::getEndTime)
                .map(AtomicLong::get)
                .findFirst();
    }

    @Override
    public final void queryData(final Void unused) {
        final List<List<String>> parameters = new ArrayList<>();
        final List<String> elementsList = new ArrayList<>();
        // Built only while still empty, so later chunks do not repeat it.
        final boolean shouldBuildHeader = elements.isEmpty();
        final StringBuilder sb = new StringBuilder();

        currentStartTime = this.partitioningHelperMap.values().stream()
                .findFirst()
                .map(PartitioningHelper::getCurrentStartTime)
                .map(AtomicLong::get);

        this.partitioningHelperMap
            .forEach((element, pmHelper) -> {
                // getRange advances the cursor, so each call consumes one chunk per measurement.
                final QueryRange range = pmHelper.getRange();
                if (range != null) {
                    final List<String> parameter = new ArrayList<>();
                    // Arguments: fetch, file path, LAST aggregation name, then -s start, -e end
                    // and -r interval, all as strings.
                    parameter.add("fetch");

                    parameter.add(ITimeSeriesMeasurementStorageInfo.getFilePath(element));
                    parameter.add(AggregationFunctions.LAST.getName());
                    parameter.add("-s");
                    parameter.add(String.valueOf(range.getStartTime()));
                    parameter.add("-e");
                    parameter.add(String.valueOf(range.getEndTime()));
                    parameter.add("-r");
                    parameter.add(String.valueOf(pmHelper.getInterval()));
                    // Kept index-aligned with parameters, one entry per measurement that still has
                    // a range.
                    elementsList.add(ForumServiceUtility.getFileSystemSafeMeasurementId(element, true));
                    parameters.add(parameter);

                    if (shouldBuildHeader) {
                        sb.append(element).append(";");
                    }
                }
            });

        if (shouldBuildHeader) {
            this.elements = sb.toString();
        }

        // Nothing is written once every helper is exhausted or when no database is set.
        if (!parameters.isEmpty() && this.dataBase != null) {

            String result = null;
            try {
                result = this.dataBase
                        .fetchCSVDBRecords(parameters, elementsList.toArray(new String[0]), ";", this.offsetStart,
                                this.offsetEnd, this.dateDst.toArray(new String[0]));
            } catch (Exception e) {
                LOGGER.error("[{0}][CSV Export] fetch failed: " + e, Thread.currentThread().getName());
                // An empty string is queued in place of the failed chunk.
                inboundBuffer.write("");
            }
            if (result != null) {
                LOGGER.debug("[{0}][CSV Export] result : " + result.length(), Thread.currentThread().getName());
                inboundBuffer.write(result);

            }
        }
    }

    @Override
    public void setCompleted(final boolean completed) {
        // true forces isComplete to report completion; false returns the decision to the time
        // comparison.
        this.completed  = completed;

    }

    @Override
    public synchronized int size() {
        // Chunks queued and not yet delivered.
        return inboundBuffer.size();
    }

}
