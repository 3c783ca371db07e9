package com.se.iotbridge.cloud.publication.orchestrator;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.cloud.publication.LastPublicationTimestampRepository;
import com.se.iotbridge.cloud.publication.PublicationMessageInformation;
import com.se.iotbridge.cloud.publication.formatter.CEWSDataFormatter;
import com.se.iotbridge.cloud.publication.formatter.DataPublicationFormatter;
import com.se.iotbridge.databuffer.interfaces.DequeueApi;
import com.se.iotbridge.publisher.measure.MeasurementPoint;
import com.se.iotbridge.state.StateManager;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.transport.Message;
import com.se.iotbridge.transport.MessageTransport;
import com.se.iotbridge.utilities.ExecutionQueueManager;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Publication orchestrator that reads measurements data from the buffer, formats it and sends the formatted
 * publications through the message transport.
 */
public class JsonPublicationOrchestrator extends AbstractPublicationOrchestrator {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonPublicationOrchestrator.class);
    /**
     * Counts only messages this orchestrator sends with a success from the transport; it is never
     * reset here, so it accumulates across publish calls.
     */
    private Integer nbSentFile = 0;

    /** The maximum of points in a publication's measurement. */
    static final int MAX_DATA_TO_PUBLISH = 800;
    /** The maximum duration, in seconds, of one single publication (24 days). */
    static final int MAX_DAYS_TO_PUBLISH = 2073600;

    /** VertX */
    Vertx vertx;

    /** The new last publication's timestamp. */
    Map<String, Long> pendingNewPublicationTimestamps = new HashMap<>();

    /** The map of measurements with associated delay. */
    Map<String, Integer> measurements;

    /** The end publication's timestamp. */
    long endPublicationTimestamp;

    /** True if there are more data to send to complete the publication. */
    boolean hasMoreData;

    /** The data's formatter. */
    DataPublicationFormatter formatter;

    /** The chunk's duration. */
    int chunkDuration;

    /**
     * Constructor
     *
     * @param vertx                              VertX
     * @param timeZone                           The time's zone.
     * @param lastPublicationTimestampRepository The repository of last publication's timestamp.
     * @param buffer                             The data's buffer.
     * @param transport                          The message's transport.
     * @param currentDeviceId                    The current device ID.
     * @param topologyCacheManager               The topology cache manager.
     */
    public JsonPublicationOrchestrator(Vertx vertx, String timeZone, LastPublicationTimestampRepository lastPublicationTimestampRepository, DequeueApi buffer, MessageTransport transport, String currentDeviceId, TopologyCacheManager topologyCacheManager) {
        this(vertx, timeZone, lastPublicationTimestampRepository, buffer, transport, currentDeviceId, topologyCacheManager, new CEWSDataFormatter(topologyCacheManager, currentDeviceId, timeZone));
    }

    /**
     * Constructor with a given formatter.
     *
     * @param vertx                              VertX
     * @param timeZone                           The time's zone.
     * @param lastPublicationTimestampRepository The repository of last publication's timestamp.
     * @param buffer                             The data's buffer.
     * @param transport                          The message's transport.
     * @param currentDeviceId                    The current device ID.
     * @param topologyCacheManager               The topology cache manager.
     * @param formatter                          The data's formatter.
     */
    JsonPublicationOrchestrator(Vertx vertx, String timeZone, LastPublicationTimestampRepository lastPublicationTimestampRepository, DequeueApi buffer, MessageTransport transport, String currentDeviceId, TopologyCacheManager topologyCacheManager, CEWSDataFormatter formatter) {
        super(timeZone, lastPublicationTimestampRepository, buffer, transport);
        this.vertx = vertx;
        this.formatter = formatter;
    }

    @Override
    public Future<Boolean> publish(Map<String, Integer> measurements, long endPublicationTimestamp) {
        this.measurements = measurements;
        // Reset before the null check so a recursive call starts clean; hasMoreData is shared by
        // all measurements of one pass.
        this.hasMoreData = false;
        this.endPublicationTimestamp = endPublicationTimestamp;
        if (measurements == null) {
            return Future.failedFuture("null measurement");
        }

        LOGGER.debug("Publication launched on thread: {0}", Thread.currentThread().getName());

        Set<String> measurementIds = measurements.keySet();

        // Concurrency of 1 runs the measurements one after another, because chunkDuration,
        // hasMoreData and the pending timestamps are instance state shared between them.
        ExecutionQueueManager<Void, String> queueManager = new ExecutionQueueManager<>(vertx, 1, (measurementKey) -> {
            LOGGER.debug("queue executed on thread: {0}", Thread.currentThread().getName());
            return publishNextMeasurement(measurementKey);
        }, true);

        Future<Void> lastPublicationFuture = Future.succeededFuture();

        // Only the future of the last queued measurement is kept; with a one-slot queue it
        // completes after the earlier ones. An empty map leaves the already succeeded future.
        for (String measurement : measurementIds) {
            lastPublicationFuture = queueManager.execute(measurement, measurement);
        }

        StateManager.getInstance().addListener(stateListener);

        // After all measurements, formatData flushes what the formatter still holds, and sendNow
        // stores pending timestamps even when nothing is left to send.
        return lastPublicationFuture
                .compose(res -> formatter.formatData())
                .compose(this::sendNow)
                .compose(res -> {
                    // Clears the formatter before recursing so data already sent is not formatted
                    // again; the new pass reads start timestamps updated by the previous one.
                    if (hasMoreData) {
                        formatter.clear();
                        return publish(measurements, endPublicationTimestamp);
                    } else {
                        return Future.succeededFuture();
                    }
                })
                .transform((res) -> {
                    // A canceled publication reports false even when it failed, so the cause is
                    // dropped.
                    if (isCanceled) {
                        return Future.succeededFuture(false);
                    }
                    if (res.succeeded()) {
                        return Future.succeededFuture(true);
                    } else {
                        return Future.failedFuture(res.cause());
                    }
                })
                .onComplete(res -> StateManager.getInstance().removeListener(stateListener))
                ;
    }

    /**
     * Publish the next measurement.
     *
     * @param measurement measurementId to publish.
     * @return {@link Future Future<Void>}
     */
    protected Future<Void> publishNextMeasurement(String measurement) {
        // Points times the measurement's delay gives the span of one chunk, e.g. 800 points at a
        // 60 second delay is 48000 seconds. A key missing from the map would fail to unbox here.
        chunkDuration = MAX_DATA_TO_PUBLISH * measurements.get(measurement);
        LOGGER.debug("Publish Next Measurements");
        return lastPublicationTimestampRepository.getStartPublicationTimestamp(measurement)
                .compose(start -> {
                    long endDate = endPublicationTimestamp;
                    // Caps one pass at MAX_DAYS_TO_PUBLISH after the stored start; hasMoreData
                    // then makes publish run again from the newly stored start.
                    if (endDate > start + MAX_DAYS_TO_PUBLISH) {
                        endDate = start + MAX_DAYS_TO_PUBLISH;
                        hasMoreData = true;
                    }
                    return publishNext24h(measurement, start, endDate);
                });
    }

    /**
     * Publish the next 24h period.
     *
     * @param measurement The measurementId that has to be published.
     * @param start       The start publication's timestamp.
     * @param end         The end publication's timestamp.
     * @return {@link Future Future<Void>}
     */
    protected Future<Void> publishNext24h(String measurement, long start, long end) {
        if (start >= end) {
            return Future.succeededFuture();
        }
        long currentEnd;
        // Splits the range into windows of at most one day, e.g. start 0 and end 100000 gives 0 to
        // 86400, then 86400 to 100000.
        if (start + 86400L > end) { // 24h = 86400 seconds
            currentEnd = end;
        } else {
            currentEnd = start + 86400L;
        }

        return publishNextChunk(measurement, start, currentEnd)
                .compose(res -> publishNext24h(measurement, currentEnd, end));
    }

    /**
     * Publish current chunk of data.
     *
     * @param measurement The id of the measurement to publish.
     * @param start       The start's timestamp.
     * @param end         The end's timestamp.
     * @return {@link Future Future<Void>}
     */
    protected Future<Void> publishNextChunk(String measurement, long start, long end) {
        if (start >= end) {
            return Future.succeededFuture();
        }

        long currentEnd;

        // The last chunk is cut at end, so no chunk crosses the day window.
        if (start + chunkDuration > end) {
            currentEnd = end;
        } else {
            currentEnd = start + chunkDuration;
        }

        LOGGER.debug("Publishing data from {0} to {1}", start, currentEnd);

        // Checked before every chunk so a cancel stops the chain between buffer reads.
        return shouldContinuePublication()
                .compose(res -> buffer.getData(measurement, start, currentEnd, true))
                .compose(data -> enqueueData(measurement, data, currentEnd))
                .compose(res -> publishNextChunk(measurement, currentEnd, end));
    }

    /**
     * Add data to the formatter.
     *
     * @param measurementId             The measurement id.
     * @param measurements              Measurement data points.
     * @param newPublicationTimestamp The new last publication timestamp of the measurement.
     * @return {@link Future Future<Void>}
     */
    protected Future<Void> enqueueData(String measurementId, List<MeasurementPoint> measurements, Long newPublicationTimestamp) {
        LOGGER.debug("Enqueueing {0} points", measurements.size());
        return formatter.addData(measurements)
                .compose(messageInformation -> {
                    if (messageInformation == null) {
                        LOGGER.debug("Nothing to send");
                        return Future.succeededFuture();
                    } else {
                        LOGGER.debug("Send data");
                        return sendNow(messageInformation);
                    }
                })
                .onSuccess(res -> pendingNewPublicationTimestamps.put(measurementId, newPublicationTimestamp));
    }

    /**
     * Call transport api for sending a formatter data publication message. If messageInformation is null,
     * updates the last publication timestamp.
     *
     * @param messageInformation Formatted CEWS publication to send.
     * @return {@link Future Future<Void>}
     */
    protected Future<Void> sendNow(PublicationMessageInformation messageInformation) {
        // A null message means the formatter had nothing left; the pending timestamps are still
        // written so empty ranges are not read again.
        if (messageInformation == null) {
            // update last publication timestamp only if no data found
            updatePendingPublicationTimestamp();
            return Future.succeededFuture();
        }

        String messageId = UUID.randomUUID().toString();

        Message message =
                new Message(
                        messageId,
                        Message.MessageType.DATA,
                        messageInformation.getPublication(),
                        messageInformation.getFilename(),
                        transport.getDefaultTimeoutPeriod(),
                        transport.getMaxAttempts());

        LOGGER.debug("sendNow on thread: {0}", Thread.currentThread().getName());
        return transport
                .sendMessage(message)
                .onSuccess(res -> {
                    // Timestamps are persisted only after the transport reports success.
                    updatePendingPublicationTimestamp();
                    nbSentFile++;
                });
    }

    /**
     * Update last publication timestamp in db.
     */
    void updatePendingPublicationTimestamp() {
        pendingNewPublicationTimestamps
                .entrySet()
                .forEach(entry -> lastPublicationTimestampRepository.setLastPublicationTimestamp(entry.getKey(), entry.getValue()));
        // Replaced rather than cleared after writing, so each entry is stored only once.
        pendingNewPublicationTimestamps = new HashMap<>();
    }

    @Override
    public Integer getNbSentFile() {
        return nbSentFile;
    }
}
