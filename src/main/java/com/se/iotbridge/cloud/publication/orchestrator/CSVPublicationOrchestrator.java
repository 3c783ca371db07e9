package com.se.iotbridge.cloud.publication.orchestrator;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.iotbridge.cloud.publication.LastPublicationTimestampRepository;
import com.se.iotbridge.cloud.publication.PublicationMessageInformation;
import com.se.iotbridge.cloud.publication.formatter.CSVDataFormatter;
import com.se.iotbridge.databuffer.interfaces.DequeueApi;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.publisher.measure.MeasurementPoint;
import com.se.iotbridge.state.StateManager;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.transport.Message;
import com.se.iotbridge.transport.MessageTransport;
import com.se.iotbridge.utilities.ExecutionQueueManager;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

public class CSVPublicationOrchestrator extends AbstractPublicationOrchestrator {
    private static final Logger LOGGER = LoggerFactory.getLogger(CSVPublicationOrchestrator.class);
    /**
     * Upper bound of one file's time window, in seconds.
     */
    private static final Integer DAY_IN_SEC = 86400;

    /**
     * Counts files sent through this instance; it is never reset.
     */
    private Integer nbSentFile = 0;

    final CSVDataFormatter formatter;
    final TopologyCacheManager topologyCacheManager;
    final Vertx vertx;

    public CSVPublicationOrchestrator(Vertx vertx, String timezone,
                                      LastPublicationTimestampRepository lastPublicationTimestampRepository,
                                      DequeueApi buffer, MessageTransport transport,
                                      ForumObjectReader forumObjectReader, TopologyCacheManager topologyCacheManager) {
        this(vertx,
                timezone,
                lastPublicationTimestampRepository,
                buffer,
                transport,
                forumObjectReader,
                topologyCacheManager,
                new CSVDataFormatter(forumObjectReader, topologyCacheManager, timezone));
    }

    CSVPublicationOrchestrator(Vertx vertx, String timezone,
                               LastPublicationTimestampRepository lastPublicationTimestampRepository,
                               DequeueApi buffer, MessageTransport transport,
                               ForumObjectReader forumObjectReader, TopologyCacheManager topologyCacheManager,
                               CSVDataFormatter formatter) {
        super(timezone, lastPublicationTimestampRepository, buffer, transport);
        this.vertx = vertx;
        this.topologyCacheManager = topologyCacheManager;
        this.formatter = formatter;
    }

    private Optional<String> getDeviceForMeasurement(String measurementId) {
        String deviceIdPrefix = ForumServiceUtility.getDeviceIdPrefix(measurementId).orElse("");
        LOGGER.debug("Get device for measurement: {0}. Prefix: {1}", measurementId, deviceIdPrefix);
        if (topologyCacheManager.getDevicesParameter()
                .containsKey(deviceIdPrefix.concat(IoTModelShortIds.DEVICE_COMPONENT.getShortId()))) {
            return Optional.of(deviceIdPrefix.concat(IoTModelShortIds.DEVICE_COMPONENT.getShortId()));
        }
        return Optional.empty();
    }

    /**
     * Creates an object containing the measurements grouped by device and period
     *
     * @param measurements measurements to publish with sampling period for each, as <MeasureId, SamplingSec>
     * @return a map of <DeviceId, <SamplingSec, List<MeasureId>>>
     */
    protected Map<String, Map<Integer, List<String>>> organizeMeasurementByDeviceAndPeriod(Map<String, Integer> measurements) {
        Map<String, Map<Integer, List<String>>> measurementsByPeriodAndDevice = new HashMap<>();
        for (Map.Entry<String, Integer> entry : measurements.entrySet()) {
            String currentDeviceId = getDeviceForMeasurement(entry.getKey()).orElse("");
            // Measurements with no known device are still published, grouped under the "" device
            // key.
            if (currentDeviceId.equals("")) {
                LOGGER.error("The measurement {0} was not found in any device!", entry.getKey());
            }
            Integer period = entry.getValue();

            if (!measurementsByPeriodAndDevice.containsKey(currentDeviceId)) {
                LOGGER.debug("Found a new device: {0}", currentDeviceId);
                measurementsByPeriodAndDevice.put(currentDeviceId, new HashMap<>());
            }

            if (!measurementsByPeriodAndDevice.get(currentDeviceId).containsKey(period)) {
                measurementsByPeriodAndDevice.get(currentDeviceId).put(period, new ArrayList<>());
            }

            measurementsByPeriodAndDevice.get(currentDeviceId).get(period).add(entry.getKey());
        }
        return measurementsByPeriodAndDevice;
    }

    /**
     * Publishes all the measurements grouped by sampling period. Log the successful publication in the last published timestamp table
     * (only if successful)
     *
     * @param measurements             the measurements to publish with sampling period for each.
     * @param endPublicationTimestamp the timestamp used as the end limit when requesting data points for publication.
     * @return a succeeded completable future with a boolean indicating whether the publication has ended due to a maintenance operation,
     * or a failed completable future in case of error in the publication
     */
    @Override
    public Future<Boolean> publish(Map<String, Integer> measurements, long endPublicationTimestamp) {
        Map<String, Map<Integer, List<String>>> measurementsByPeriodAndDevice = organizeMeasurementByDeviceAndPeriod(measurements);
        LOGGER.debug("publish csv for {0} devices", measurementsByPeriodAndDevice.size());
        // The listener is removed on completion in both the success and failure cases.
        StateManager.getInstance().addListener(stateListener);
        return publishDevice(measurementsByPeriodAndDevice.keySet().iterator(), measurementsByPeriodAndDevice, endPublicationTimestamp)
                .transform(res -> {
                    // Checked before the result, so a cancel turns even a failure into a
                    // successful false.
                    if (isCanceled) {
                        return Future.succeededFuture(false);
                    }
                    if (res.succeeded()) {
                        return Future.succeededFuture(true);
                    }
                    return Future.failedFuture(res.cause());
                }).onComplete(res -> StateManager.getInstance().removeListener(stateListener));
    }

    /**
     * Given a list of measurements, returns the minimum timestamp between the timestamps in last_publication_timestamp table for such measurements.
     *
     * <p>This method is assuming that the start publication timestamp for at least one of the measurements in input will never be empty</p>
     *
     * @param measurements the list of measurements to check.
     * @return a succeeded completable future with the minimum timestamp among the timestamps found, or a failed future in case of
     * errors while querying the database
     */
    protected Future<Long> getLastPublicationTimestampForDevice(
            List<String> measurements) {

        // Fails if any lookup fails; min().getAsLong throws on an empty list, and a null timestamp
        // fails the unboxing.
        return CompositeFuture.all(measurements.stream()
                        .map(lastPublicationTimestampRepository::getStartPublicationTimestamp)
                        .collect(Collectors.toList()))
                .map(res -> res.<Long>list().stream()
                        .mapToLong(v -> v)
                        .min().getAsLong());
    }

    /**
     * Publishes all the measurements of a device grouped by sampling period.
     *
     * @param deviceIdIterator the iterator over the device ids to publish.
     * @param measurementsByPeriodAndDevice the measurements which are being published with sampling period for each.
     * @return a succeeded completable future in case of successful publication for the measurement, or a failed completable future in case of
     * error while publishing the measurement (e.g. problems in creating the file or in sending it to the cloud)
     */
    protected Future<Void> publishDevice(
            Iterator<String> deviceIdIterator,
            Map<String, Map<Integer, List<String>>> measurementsByPeriodAndDevice,
            long endPublicationTimestamp) {
        if (!deviceIdIterator.hasNext()) {
            LOGGER.debug("No more device");
            return Future.succeededFuture();
        } else {
            String currentDeviceId = deviceIdIterator.next();
            LOGGER.debug("publish device {0}", currentDeviceId);
            // Devices and their periods are handled one at a time; the first failure stops
            // everything after it.
            return this.publishSamplingGroup(currentDeviceId, measurementsByPeriodAndDevice.get(currentDeviceId)
                    .keySet().iterator(), measurementsByPeriodAndDevice, endPublicationTimestamp)
                    .compose(res -> this.publishDevice(
                            deviceIdIterator,
                            measurementsByPeriodAndDevice,
                            endPublicationTimestamp));
        }
    }

    /**
     * Publishes all the measurements of a specific sampling period for a given device.
     *
     * @param currentDeviceId the current device id to publish.
     * @param periodIterator iterator over the sampling period to publish.
     * @param measurementsByPeriodAndDevice the measurement which are being published with sampling period for each.
     * @return a succeeded completable future in case of successful publication for the measurement, or a failed completable future in case of
     * error while publishing the measurement (e.g. problems in creating the file or in sending it to the cloud)
     */
    protected Future<Void> publishSamplingGroup(
            String currentDeviceId,
            Iterator<Integer> periodIterator,
            Map<String, Map<Integer, List<String>>> measurementsByPeriodAndDevice,
            long endPublicationTimestamp) {

        if (!periodIterator.hasNext()) {
            return Future.succeededFuture();
        } else {
            Integer period = periodIterator.next();
            LOGGER.debug("publish sampling group {0} - {1}", currentDeviceId, period);
            // The group starts at the earliest timestamp among its measurements, so the others may
            // resend data already published.
            return this.getLastPublicationTimestampForDevice(
                    measurementsByPeriodAndDevice.get(currentDeviceId).get(period))
                    .compose(startPublication -> this.publish24h(startPublication, endPublicationTimestamp,
                            measurementsByPeriodAndDevice.get(currentDeviceId).get(period), formatter))
                    .compose(res ->  this.publishSamplingGroup(
                            currentDeviceId,
                            periodIterator,
                            measurementsByPeriodAndDevice,
                            endPublicationTimestamp));
        }
    }

    /**
     * Updates the last published timestamp for a list of measurements.
     *
     * @param measurementIds the list of uuids to update.
     * @param newPublicationTimestamp the new timestamp to use.
     */
    protected void updatePublicationTimestamp(List<String> measurementIds, Long newPublicationTimestamp) {
        /* Increment the number of sent files */
        nbSentFile++;
        measurementIds.forEach(m -> this.lastPublicationTimestampRepository.setLastPublicationTimestamp(m,
                newPublicationTimestamp));
    }

    /**
     * Publishes the measurement points contained between the start timestamp and 24h later or the end timestamp, whichever is
     * smaller.
     * If the end timestamp is not reached, the method recursively calls itself to proceed with the publication.
     *
     * @param start the start timestamp to start reading the data points
     * @param end   the final timestamp: the methods will stop proceeding when measurement points up till this timestamp have been processed
     * @param uuids the ids of the uuids being publishing
     * @param formatter the formatter to use to format the data
     * @return a succeeded completable future in case of successful publication, or a failed completable future in case of errors in publication
     */

    protected Future<Void> publish24h (Long start, Long end, List<String> uuids, CSVDataFormatter formatter) {
        LOGGER.debug("publish 24h from {0} to {1}", new Date(start * 1000).toString(), new Date(end * 1000).toString());
        if (start < end) {
            // Example: start 0, end 200000 gives the windows [0,86400), [86400,172800) and
            // [172800,200000).
            Long chunkEnd = end - start > DAY_IN_SEC ? start + DAY_IN_SEC : end;
            return this.publishChunk(start, chunkEnd, uuids, formatter)
                    .compose(res -> this.publish24h(chunkEnd, end, uuids, formatter));
        } else {
            return Future.succeededFuture();
        }
    }

    /**
     * Publishes a chunk of data of a list of measurement uuids, from the start timestamp (included) to end timestamp (not included)
     *
     * @param start  the start timestamp (included) for the data included in the generated file.
     * @param end    the end timestamp (excluded) for the data included in the generated file.
     * @param uuids the uuids to publish.
     * @param formatter the formatter to use to format the data
     * @return a succeeded future in case of successful publication of the data chunk, or a failed future in case of errors while generating / sending the data chunk
     */

    protected Future<Void> publishChunk (Long start,
                                         Long end,
                                         List<String> uuids, CSVDataFormatter formatter) {
        // Timestamps move forward only after a successful send; an empty chunk still moves them
        // and still counts as a sent file.
        return this.generateMessageForMeasurements(start, end, uuids, formatter).compose(this::sendMessage)
                .onSuccess(res -> this.updatePublicationTimestamp(uuids, end));
    }

    /**
     * Generates the message to be published by formatting data retrieved from the embedded database into the CSV format.
     *
     * <p>Note: empty measurements (i.e. those measurements that don't have a data point between the considered start
     * and end timestamps) will not be included in the file that will be created.
     *
     * @param start the start timestamp (included).
     * @param end   the end timestamp (excluded).
     * @param measurements the measurements to be published.
     * @param formatter the formatter to use for formatting the data.
     * @return a succeeded future with an optional CSVMessageInformation if at least one of the measurements has some data, or an empty optional if
     * no data was bound to be published, or a failed future in case of error in sending the message.
     */
    protected Future<Optional<PublicationMessageInformation>> generateMessageForMeasurements(Long start,
                                                                                             Long end,
                                                                                             List<String> measurements,
                                                                                             CSVDataFormatter formatter) {
        List<MeasurementPoint> points = new ArrayList<>();

        // A queue of width one appends the measurements one by one, so the shared points list is
        // never written concurrently.
        ExecutionQueueManager<Void, String> queueManager = new ExecutionQueueManager<>(vertx, 1,
                m -> appendMeasurement(m, start, end, points),
                true);

        List<Future> futures = new ArrayList<>();
        for (String m : measurements) {
            // The future of every queued task is kept, so a failed read fails the whole chunk.
            futures.add(queueManager.execute(m, m));
        }
        Future<Void> lastFuture = CompositeFuture.all(futures).mapEmpty();

        return lastFuture.compose(res -> {
           if (points.isEmpty()) {
               return Future.succeededFuture(Optional.empty());
           } else {
               return formatter.addData(points).map(Optional::of);
           }
        });
    }

    /**
     * Sends a message which stores presumably all the measurement points for a given timeframe, for a group of measurements.
     *
     * @param messageInformation the object encapsulating the information to be used to create the message.
     * @return a succeeded completable future in case the message could be sent to the transport, or a failed future in case of error.
     * If the messageInformation is empty, a succeeded future will be returned.
     */
    protected Future<Void> sendMessage (Optional<PublicationMessageInformation> messageInformation) {
        if (!messageInformation.isPresent()) {
            LOGGER.debug("Nothing to publish, message is empty");
            return Future.succeededFuture();
        }
        LOGGER.debug("send message");

        // Every send gets a fresh random id, so a resent chunk is a new message.
        String messageId = UUID.randomUUID().toString();

        final Message message = new Message(
                messageId,
                Message.MessageType.DATA,
                messageInformation.get().getPublication(),
                messageInformation.get().getFilename(),
                transport.getDefaultTimeoutPeriod(),
                transport.getMaxAttempts());

        return transport.sendMessage(message);
    }

    protected Future<Void> appendMeasurement (String measurement, Long start, Long end, List<MeasurementPoint> points) {
        LOGGER.debug("Append points for {0} from {1} to {2} (count: {3})", measurement, start, end, points.size());
        // Checked before each read, so a cancel or disable stops the chunk between measurements.
        return this.shouldContinuePublication()
                .compose(res -> buffer.getData(measurement, start, end, false))
                .map(points::addAll)
                .compose(res -> Future.succeededFuture());
    }

    @Override
    public Integer getNbSentFile() {
        return nbSentFile;
    }
}
