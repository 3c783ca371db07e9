/*
 * Keeps an in-memory device topology: it builds the topology once from a generator, then edits it
 * device by device and measurement by measurement, and publishes it as JSON through the transport.
 * initializeTopology must run first because it creates the generator, the formatter and the device
 * queue that the other methods use. generateTopologyFromScratch must finish before any lookup,
 * since most methods dereference the current topology. Device adds and removals go through the
 * execution queue manager, which calls computeNextDevice; measurement and event edits act directly
 * on the first data point of a device. Sending formats the topology, then chooses an inline
 * message or a file upload by size and target.
 */
package com.se.iotbridge.topology;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDataPoint;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDevice;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiEvent;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiMeasurement;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.iotbridge.cloud.parser.CEWSMessageParserToJson;
import com.se.iotbridge.eventing.EventingUtility;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.WatermarkObjectReader;
import com.se.iotbridge.forum.topology.TopologyGenerator;
import com.se.iotbridge.subscription.DeviceChangeNotifier;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.topology.formatter.TopologyEDMFormatter;
import com.se.iotbridge.topology.formatter.TopologyEDMFormatterImpl;
import com.se.iotbridge.transport.ConnectivityTarget;
import com.se.iotbridge.transport.Message;
import com.se.iotbridge.transport.Transport;
import com.se.iotbridge.utilities.AlarmConstants;
import com.se.iotbridge.utilities.DateConversionUtility;
import com.se.iotbridge.utilities.ExecutionQueueManager;
import com.se.iotbridge.utilities.ExecutionQueueParameter;
import com.se.iotbridge.utilities.PdmUtils;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.eventbus.MessageProducer;
import io.vertx.core.json.JsonObject;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class TopologyManagerImpl implements TopologyManager {

    private static final String CEWS_FILE_EXTENSION = ".json";
    /**
     * Size limit in bytes for the serialized topology; at or above it, and only when the target is
     * the cloud, the topology is written to a file and uploaded instead of being sent inline.
     */
    public static final int MAX_MESSAGE_SIZE = 250_000;
    /**
     * Passed as the limit argument when the device execution queue manager is built in
     * initializeTopology.
     */
    public static final int MAX_CONCURRENT_ADD_DEVICE_EXECUTION = 10;
    private static final Logger LOGGER = LoggerFactory.getLogger(TopologyManagerImpl.class);

    /**
     * Keys and values of the JSON payload handed to uploadFile: the local file the topology is
     * written to and the remote name it is uploaded under.
     */
    private static final String TOPOLOGY_FILE_LOCAL_PATH_KEY = "local_path";
    private static final String TOPOLOGY_FILE_PATH = "/tmp/topology.json";
    private static final String TOPOLOGY_FILE_REMOTE_PATH_KEY = "remote_path";
    private static final String TOPOLOGY_REMOTE_PATH = "topology.json";
    /**
     * Failure message returned when the topology file cannot be written before an upload.
     */
    public static final String ERROR_CLOUD_CONNECTION = "App/Err/NotConnectedToCloud";

    /**
     * Set by initializeTopology together with vertx, the formatter and the queue manager; all of
     * them stay null until then.
     */
    private TopologyGenerator topologyGenerator;
    private Vertx vertx;
    private TopologyEDMFormatter topologyEDMFormatter;
    /**
     * The only field set at construction; it supplies both the connectivity target and the
     * publication channel used for sending.
     */
    private final Transport transport;

    /**
     * Null until generateTopologyFromScratch completes; after that, device, measurement and event
     * changes mutate this object in place rather than replacing it.
     */
    private ESXEDMLegacyTopologyCcApiTopology currentTopology;
    /**
     * Null until initializeTopology runs, so addDevice and removeDevice can only be used after it.
     */
    private ExecutionQueueManager<Optional<ESXEDMLegacyTopologyCcApiDevice>, ExecutionQueueParameter> computeDeviceExecutionQueueManager;

    public TopologyManagerImpl(Transport transport) {
        this.transport = transport;
    }

    @Override
    public void initializeTopology(Vertx vertx, WatermarkObjectReader watermarkObjectReader, DeviceIdLocate deviceIdLocate) {
        this.topologyGenerator = new TopologyGenerator(watermarkObjectReader, deviceIdLocate);
        this.topologyEDMFormatter = new TopologyEDMFormatterImpl(deviceIdLocate);
        this.vertx = vertx;
        // The worker is this::computeNextDevice, so the ADD and REMOVE parameters built by
        // addDevice and removeDevice are handled there.
        this.computeDeviceExecutionQueueManager = new ExecutionQueueManager<>(vertx, MAX_CONCURRENT_ADD_DEVICE_EXECUTION,
                this::computeNextDevice);
    }

    /**
     * Finds the PDM short name id of the first measurement, across all devices and data points,
     * whose local id equals measurementId. initValue is returned only when the topology is null or
     * has no device list; otherwise an unmatched id returns measurementId itself. For example,
     * with devices present but no measurement "m1", the result is "m1", not initValue.
     */
    public static String getPdmString(String measurementId, ESXEDMLegacyTopologyCcApiTopology currentTopology, String initValue) {
        String pdmName = initValue;

        if (currentTopology != null && currentTopology.getDevices().isPresent()) {
            // Copies the device list before streaming, so the stream runs over a snapshot of it.
            pdmName = new ArrayList<>(currentTopology.getDevices().get())
                .stream()
                .map(ESXEDMLegacyTopologyCcApiDevice::getDataPoints)
                .filter(Optional::isPresent)
                .flatMap(e -> e.get().stream())
                .map(ESXEDMLegacyTopologyCcApiDataPoint::getMeasurements)
                .filter(Optional::isPresent)
                .flatMap(measurements -> measurements.get().stream())
                .filter(meas -> meas.getLocalId().equals(measurementId))
                .map(ESXEDMLegacyTopologyCcApiMeasurement::getPdmShortNameId)
                .findFirst().orElse(measurementId);

        }
        return pdmName;
    }

    @Override
    public Future<Void> generateTopologyFromScratch() {
        // The generated topology replaces any previous one wholesale; earlier incremental edits
        // are not carried over.
        return this.topologyGenerator.generate().map(generatedTopology -> {
            this.currentTopology = generatedTopology;

            // Skipped when event alarms are disabled; otherwise notification is started but not
            // chained, so the returned future completes without waiting for the device id lookup
            // or the publish.
            if (!AlarmConstants.IS_EVENT_ALARM_DISABLED) {
                notifyEventing();
            }

            return null;
        });
    }

    /**
     * Reads every device id from the forum reader and publishes one notification list covering
     * them.
     */
    private void notifyEventing() {
        topologyGenerator.getForumTopologyReader()
            .getAllDevicesId()
            .map(devices -> {
                // An empty id list still publishes a single notification built with the
                // no-argument constructor; otherwise there is one notification per id, each with
                // an empty second field.
                notifyAllDevices(!devices.isEmpty()
                                     ? devices.stream()
                                         .map(device -> new DeviceChangeNotifier.DeviceChangeNotification(Optional.ofNullable(device), // NOSONAR
                                             Optional.empty())).collect(Collectors.toList())
                                     : new ArrayList<>(Collections.singletonList(new DeviceChangeNotifier.DeviceChangeNotification())));

                return null;
            });
    }

    private void notifyAllDevices(List<DeviceChangeNotifier.DeviceChangeNotification> notification) {
        // Publishes to every local consumer of the "DeviceNotifyAll" address; setLocalOnly keeps
        // the message off any clustered event bus.
        MessageProducer<List<DeviceChangeNotifier.DeviceChangeNotification>> producer = vertx.eventBus().publisher("DeviceNotifyAll");
        producer.deliveryOptions(new DeliveryOptions().setLocalOnly(true));
        producer.write(notification);
    }

    @Override
    public Future<Void> sendCurrentTopologyToTransporterBus() {
        // Formats with the CEWS3 header and refreshes variable elements first, so every send
        // carries current values.
        return this.getFormattedTopology(true, true) // NOSONAR
            .compose(jsonMessage -> {

                ConnectivityTarget connectivityTarget = transport.getConnectivityTarget();
                // Points the transport's publication at the current target before sending, so the
                // message goes out through the channel that matches that target.
                transport.setMessageTransportPublication(connectivityTarget);

                // Size is the byte count of the JSON text in the platform default charset. For
                // example, 300000 bytes to the cloud is uploaded as a file, while 300000 bytes to
                // another target, or 200000 bytes to the cloud, goes out as a message.
                int lengthOfMessage = jsonMessage.toString().getBytes().length;
                if (lengthOfMessage >= MAX_MESSAGE_SIZE && ConnectivityTarget.CLOUD.equals(connectivityTarget)) {
                    LOGGER.info("Sending topology to {0} with a size above 256k via file upload : {1}", connectivityTarget.value(),
                        lengthOfMessage);
                    return sendCurrentTopologyWithFile(jsonMessage);
                } else {
                    LOGGER.info("Sending topology to {0} via message : {1}", connectivityTarget.value(), lengthOfMessage);
                    return sendCurrentTopologyAsPayload(jsonMessage);
                }
            });
    }

    protected Future<Void> sendCurrentTopologyAsPayload(JsonObject topology) {
        // Each send gets a fresh random id and a timestamped file name of the form
        // topology_<timestamp>.json, so repeated sends are distinct messages.
        String id = UUID.randomUUID().toString();
        String filename = "topology_" + DateConversionUtility.getFormattedTimestamp() + CEWS_FILE_EXTENSION;
        Message message = new Message(id, Message.MessageType.TOPO, topology.toString(), filename, 0, 0);
        return transport.getMessageTransportPublication().sendMessage(message);
    }

    private Future<Void> sendCurrentTopologyWithFile(JsonObject topology) {

        // Upload is attempted only after the file is written; a write failure yields a failed
        // future and no upload call.
        if (!writeTopologyInFile(topology.toString())) {
            LOGGER.debug("Failed to send topology to cloud agent");
            return Future.failedFuture(ERROR_CLOUD_CONNECTION);
        }

        // The uploadFile payload names the file rather than carrying the topology, e.g.
        // {"local_path":"/tmp/topology.json","remote_path":"topology.json"}.
        String payload = createMessagePayload();
        return transport.getMessageTransportPublication().uploadFile(payload);
    }

    private String createMessagePayload() {
        JsonObject message = new JsonObject();
        message.put(TOPOLOGY_FILE_LOCAL_PATH_KEY, TOPOLOGY_FILE_PATH);
        message.put(TOPOLOGY_FILE_REMOTE_PATH_KEY, TOPOLOGY_REMOTE_PATH);
        return message.toString();
    }

    /**
     * Overwrites the same fixed path on each call, so only the latest topology is on disk. Any
     * IOException is logged and reported as false, and try-with-resources closes the writer before
     * returning.
     */
    private boolean writeTopologyInFile(String topology) {

        try (FileWriter file = new FileWriter(TOPOLOGY_FILE_PATH)) {
            file.write(topology);
            return true;
        } catch (IOException e) {
            LOGGER.debug("Fail to create topology file : " + e.getMessage());
            return false;
        }
    }

    /**
     * Worker for the queue manager. ADD builds the device through the generator and inserts it,
     * and any other action is handled as a removal. A removal returns the removed device, or empty
     * when the id is absent or the topology has no device list.
     */
    private Future<Optional<ESXEDMLegacyTopologyCcApiDevice>> computeNextDevice(ExecutionQueueParameter nextDevice) {
        if (nextDevice.getAction() == ExecutionQueueParameter.Action.ADD) {
            // Errors from createDevice, or from addDeviceInTopology such as a missing topology,
            // surface as a failure of this future and are logged here.
            return topologyGenerator.createDevice(nextDevice.getDeviceId())
                .map(device -> addDeviceInTopology(nextDevice.getDeviceId(), device))
                .onFailure(failure -> LOGGER.error("Failed to add device {0}: {1}", nextDevice, failure.getMessage(), failure));
        }

        // The presence check dereferences the current topology, so a removal needs a generated
        // topology.
        if (isDevicePresent(nextDevice.getDeviceId())) {
            Optional<List<ESXEDMLegacyTopologyCcApiDevice>> devices = getCurrentTopology().getDevices();
            if (!devices.isPresent()) {
                return Future.succeededFuture(Optional.empty());
            }
            List<ESXEDMLegacyTopologyCcApiDevice> deviceList = devices.get();
            Optional<ESXEDMLegacyTopologyCcApiDevice> deviceToRemove = deviceList.stream()
                .filter(device -> device.getLocalId().isPresent())
                .filter(device -> device.getLocalId().get().equals(nextDevice.getDeviceId()))
                .findFirst();

            if (deviceToRemove.isPresent()) {
                // Removes from the list returned by getDevices and then sets that list back, so
                // the topology holds the shortened list.
                deviceList.remove(deviceToRemove.get());
                getCurrentTopology().setDevices(deviceList);
            }

            return Future.succeededFuture(deviceToRemove);
        }

        LOGGER.warn("Device {0} not present in topology, cannot remove.", nextDevice.getDeviceId());
        return Future.succeededFuture(Optional.empty());
    }

    @Override
    public Future<Optional<ESXEDMLegacyTopologyCcApiDevice>> addDevice(String deviceId) {
        // Add and remove both pass the device id as the first argument, alongside the action
        // parameter that the worker reads.
        return computeDeviceExecutionQueueManager.execute(deviceId,
            new ExecutionQueueParameter(ExecutionQueueParameter.Action.ADD, deviceId));
    }

    /**
     * Throwing here, inside the map of computeNextDevice, becomes a failed future for the caller
     * of addDevice. A device id already in the topology yields empty rather than an error, so
     * adding the same device twice changes nothing.
     */
    private Optional<ESXEDMLegacyTopologyCcApiDevice> addDeviceInTopology(String deviceId, ESXEDMLegacyTopologyCcApiDevice device) {

        if (getCurrentTopology() == null) {
            LOGGER.warn("Topology is not initialized yet.");
            throw new RuntimeException("Topology is not initialize");

        }

        Optional<ESXEDMLegacyTopologyCcApiDevice> deviceInTopo = getDeviceById(deviceId);
        if (deviceInTopo.isPresent()) {
            LOGGER.warn("Device {0} already exist in topology", deviceId);
            return Optional.empty();
        }
        // The model is logged only when identification is set; a missing model logs null.
        LOGGER.info("Device added: {0}, type: {1}", deviceId,
            (device.getIdentification() != null ? device.getIdentification().getModel().orElse(null) : null));

        // When the topology has no device list yet, a new list is created and set, so the first
        // added device starts it.
        List<ESXEDMLegacyTopologyCcApiDevice> deviceList = getCurrentTopology().getDevices().orElse(new ArrayList<>());
        deviceList.add(device);
        getCurrentTopology().setDevices(deviceList);
        return Optional.of(device);
    }

    @Override
    public Optional<ESXEDMLegacyTopologyCcApiDevice> getDeviceById(String deviceId) {
        // Devices without a local id are skipped, and the first match wins if an id appears more
        // than once.
        return getCurrentTopology().getDevices().orElse(Collections.emptyList()).stream()
            .filter(devices -> devices.getLocalId().isPresent())
            .filter(devices -> devices.getLocalId().get().equals(deviceId))
            .findFirst();
    }

    @Override
    public Future<Optional<ESXEDMLegacyTopologyCcApiDevice>> removeDevice(String deviceId) {
        return computeDeviceExecutionQueueManager.execute(deviceId,
            new ExecutionQueueParameter(ExecutionQueueParameter.Action.REMOVE, deviceId));
    }

    @Override
    public boolean isDevicePresent(String id) {
        // Returns false when the topology has no device list, and throws if the topology has not
        // been generated yet.
        Optional<List<ESXEDMLegacyTopologyCcApiDevice>> devices = getCurrentTopology().getDevices();
        if (devices.isPresent()) {
            return devices.get().stream().anyMatch(
                device -> device.getLocalId().isPresent() && device.getLocalId().get().equals(id));
        }
        return false;
    }

    @Override
    public Future<Void> removeDeviceMeasurements(String deviceId, List<String> measurements) {
        // Unknown devices fail immediately, before any measurement name is resolved.
        if (!isDevicePresent(deviceId)) {
            LOGGER.error("{0}: Device not present in topology", deviceId);
            return Future.failedFuture(deviceId + " not present in topology");
        }

        // Fetched once and shared by every removal below, so each removal shrinks the same list.
        // If the device has no data point this is an empty list, and every removal then counts as
        // a success.
        List<ESXEDMLegacyTopologyCcApiMeasurement> deviceMeasurements = getDeviceMeasurements(deviceId);

        // join waits for every measurement to finish and fails if any one failed, but removals
        // that already succeeded stay applied.
        return CompositeFuture.join(
            measurements
                .stream()
                .map(measurement -> getPdmShortNameMeasurement(deviceId, measurement)
                    .compose(pdmShortNameMeasurement -> {
                        if (!removeMeasurement(deviceId, measurement, pdmShortNameMeasurement, deviceMeasurements)) {
                            LOGGER.debug("Not delete removed measurement in topology for device {0}", deviceId);
                            return Future.failedFuture(String.format("Not delete removed measurement in topology for device %s",
                                deviceId));
                        }
                        return Future.succeededFuture();
                    }))
                .collect(Collectors.toList())
        ).onFailure(fail -> LOGGER.error("All removed measurements {0} weren't be deleted in topology for device {1}",
            fail, measurements, deviceId))
            .mapEmpty();
    }

    /**
     * Matches by PDM short name id, not by the raw measurement name. A measurement that is not
     * found is treated as already removed and returns true; otherwise the result of List.remove is
     * returned.
     */
    private static boolean removeMeasurement(String deviceId, String measurement, String pdmShortNameMeasurement,
        List<ESXEDMLegacyTopologyCcApiMeasurement> deviceMeasurements) {
        Optional<ESXEDMLegacyTopologyCcApiMeasurement> foundMeasurement = deviceMeasurements
            .stream()
            .filter(deviceMeasurement -> pdmShortNameMeasurement.equals(deviceMeasurement.getPdmShortNameId()))
            .findAny();

        if (!foundMeasurement.isPresent()) {
            LOGGER.warn("Measurement {0} does not exist in topology for device {1}", measurement, deviceId);
            return Boolean.TRUE;
        }

        return deviceMeasurements.remove(foundMeasurement.get());
    }

    /**
     * Same contract as removeMeasurement, but it matches by event local id, which callers build
     * with getEventId.
     */
    private static boolean removeEvent(String deviceId, String event, List<ESXEDMLegacyTopologyCcApiEvent> deviceEvents) {
        Optional<ESXEDMLegacyTopologyCcApiEvent> foundEvent = deviceEvents
            .stream()
            .filter(deviceEvent -> event.equals(deviceEvent.getLocalId()))
            .findAny();

        if (!foundEvent.isPresent()) {
            LOGGER.warn("Event {0} does not exist in topology for device {1}", event, deviceId);
            return Boolean.TRUE;
        }

        return deviceEvents.remove(foundEvent.get());
    }

    /**
     * Returns the measurements of the device's first data point, or an empty list when the device,
     * its data points or its measurements are absent.
     */
    @Override
    public List<ESXEDMLegacyTopologyCcApiMeasurement> getDeviceMeasurements(String deviceId) {
        Optional<ESXEDMLegacyTopologyCcApiDevice> deviceInTopo = getDeviceById(deviceId);

        if (!deviceInTopo.isPresent()) {
            return Collections.emptyList();
        }

        ESXEDMLegacyTopologyCcApiDataPoint datapoint = getDataPointsForDevice(deviceInTopo.get());
        if (datapoint == null) {
            return Collections.emptyList();
        }
        return datapoint.getMeasurements().orElse(Collections.emptyList());
    }

    /**
     * Event counterpart of getDeviceMeasurements; it also reads only the first data point.
     */
    private List<ESXEDMLegacyTopologyCcApiEvent> getDeviceEvents(String deviceId) {
        Optional<ESXEDMLegacyTopologyCcApiDevice> deviceInTopo = getDeviceById(deviceId);

        if (!deviceInTopo.isPresent()) {
            LOGGER.debug("Device {0} not in topology", deviceId);
            return Collections.emptyList();
        }

        ESXEDMLegacyTopologyCcApiDataPoint datapoint = getDataPointsForDevice(deviceInTopo.get());
        if (datapoint == null) {
            return Collections.emptyList();
        }

        return datapoint.getEvents().orElse(Collections.emptyList());
    }

    /**
     * Resolves all measurements concurrently, then appends the new ones to the first data point in
     * one step. Measurements already in the topology are skipped, and one that appears twice in
     * the input is added once. Because join fails if any lookup fails, a single failure means none
     * of the measurements are added.
     */
    @Override
    public Future<Void> addDeviceMeasurements(String deviceId, List<String> measurements) {
        Optional<ESXEDMLegacyTopologyCcApiDevice> deviceInTopo = getDeviceById(deviceId);

        if (!deviceInTopo.isPresent()) {
            LOGGER.error("Device {0} not present in topology", deviceId);
            return Future.failedFuture(String.format("Device %s not present in topology", deviceId));
        }

        // Filled from the success callbacks and read only after join completes, by which time
        // every lookup has reported.
        List<ESXEDMLegacyTopologyCcApiMeasurement> measurementList = new ArrayList<>();
        List<Future> futureList = measurements
            .stream()
            .map(measurement -> getTopologyMeasurement(deviceId, measurement)
                .onSuccess(meas -> {
                    meas.ifPresent(m -> {
                        if (!measurementList.contains(m)) {
                            measurementList.add(m);
                        } else {
                            LOGGER.warn("Measurement {0} appear in multiple list (added and updated)", measurement);
                        }
                    });
                })
                .onFailure(fail -> LOGGER.error("Fail to get topology measurement {0} for {1}", fail, measurement, deviceId))
            )
            .collect(Collectors.toList());

        return CompositeFuture.join(futureList).compose(success -> {
            ESXEDMLegacyTopologyCcApiDataPoint datapoint = getDataPointsForDevice(deviceInTopo.get());
            if (datapoint != null) {
                // Works on a copy of the existing list and sets it back, so the data point's list
                // is replaced rather than edited.
                List<ESXEDMLegacyTopologyCcApiMeasurement> existingMeasurement =
                    new ArrayList<>(datapoint.getMeasurements().orElse(Collections.emptyList()));
                existingMeasurement.addAll(measurementList);
                datapoint.setMeasurements(existingMeasurement);
                return Future.succeededFuture();
            }
            // A device with no data point fails here even when every lookup succeeded.
            return Future.failedFuture(String.format("Topology for device %s is not correct", deviceId));
        }).onFailure(failure -> LOGGER.error("Error when adding measurements {0} to device {1}", measurements, deviceId, failure))
            .mapEmpty();
    }

    /**
     * Only the first data point of a device is ever read or edited; null means the device has
     * none.
     */
    private static ESXEDMLegacyTopologyCcApiDataPoint getDataPointsForDevice(ESXEDMLegacyTopologyCcApiDevice deviceInTopo) {
        if (!deviceInTopo.getDataPoints().isPresent() || deviceInTopo.getDataPoints().get().isEmpty()) {
            return null;
        }

        return deviceInTopo.getDataPoints().get().get(0);
    }

    /**
     * Builds the forum id by putting the device's id prefix before the measurement name, e.g.
     * prefix "p/" and "m1" give "p/m1". An empty string means no prefix could be derived, and
     * callers treat that as a failure.
     */
    private static String getDeviceMeasurementId(String deviceId, String measurement) {
        Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(deviceId);
        return prefix.map(s -> s + measurement).orElse("");
    }

    /**
     * Resolves the PDM short name used to find the measurement to remove, and fails when no forum
     * id can be built.
     */
    private Future<String> getPdmShortNameMeasurement(String deviceId, String measurement) {
        String forumId = getDeviceMeasurementId(deviceId, measurement);

        if (forumId.isEmpty()) {
            return Future.failedFuture(String.format("Prefix not exist for device %s and measurement %s", deviceId, measurement));
        }

        // Custom-measurement handling is applied to the name, and the alias comes from the forum
        // id, or is empty when there is none.
        return PdmUtils.getPdmShortNameId(topologyGenerator.getWatermarkObjectReader(),
            ForumServiceUtility.manageCustomMeasurements(measurement), forumId, ForumServiceUtility.getAliasFromLocalId(forumId).orElse(""));
    }

    /**
     * Returns empty for a measurement already in the device, a new measurement keyed by its forum
     * id and PDM short name otherwise, and a failure when no prefix exists. The existence check
     * runs first, so a duplicate never needs a prefix.
     */
    private Future<Optional<ESXEDMLegacyTopologyCcApiMeasurement>> getTopologyMeasurement(String deviceId, String measurement) {
        List<ESXEDMLegacyTopologyCcApiMeasurement> deviceMeasurements = getDeviceMeasurements(deviceId);
        if (measurementExistInTopo(deviceMeasurements, measurement)) {
            LOGGER.warn("measurement {0} already exists in device {1}", measurement, deviceId);
            return Future.succeededFuture(Optional.empty());
        }

        String forumId = getDeviceMeasurementId(deviceId, measurement);
        if (forumId.isEmpty()) {
            return Future.failedFuture(String.format("Prefix not exist for device %s and measurement %s", deviceId, measurement));
        }

        return PdmUtils.getPdmShortNameId(topologyGenerator.getWatermarkObjectReader(),
            ForumServiceUtility.manageCustomMeasurements(measurement), forumId, ForumServiceUtility.getAliasFromLocalId(forumId).orElse("")
        ).map(pdmShortName -> Optional.of(new ESXEDMLegacyTopologyCcApiMeasurement(forumId, pdmShortName)));
    }

    /**
     * Builds a topology event for an alarm, or returns empty when the device already has it.
     * Unlike measurements, a missing prefix is not an error here: it becomes an empty string.
     */
    private Optional<ESXEDMLegacyTopologyCcApiEvent> getTopologyEvent(String deviceId, String event) {
        List<ESXEDMLegacyTopologyCcApiEvent> deviceEvents = getDeviceEvents(deviceId);
        if (eventExistInTopo(deviceEvents, event)) {
            LOGGER.warn("event {0} already exists in device {1}", event, deviceId);
            return Optional.empty();
        }

        String forumId = ForumServiceUtility.getDeviceIdPrefix(deviceId).orElse("");

        // The event id comes from getEventId, the same builder removeCustomEventsForAlarms uses,
        // so added events can later be found by removeEvent.
        return Optional.of(new ESXEDMLegacyTopologyCcApiEvent(getEventId(deviceId, event), ForumServiceUtility.getDeviceIdSuffix(forumId + event).orElse("")));
    }

    /**
     * Compares the normalized measurement name against each measurement's PDM short name id.
     */
    private static boolean measurementExistInTopo(List<ESXEDMLegacyTopologyCcApiMeasurement> deviceMeasurements, String measurement) {
        return deviceMeasurements.stream()
            .anyMatch(
                deviceMeasurement -> ForumServiceUtility.manageCustomMeasurements(measurement).equals(deviceMeasurement.getPdmShortNameId()));
    }

    /**
     * Compares the normalized event name against each event's PDM short name id, as
     * measurementExistInTopo does.
     */
    private static boolean eventExistInTopo(List<ESXEDMLegacyTopologyCcApiEvent> deviceEvents, String event) {
        return deviceEvents.stream()
            .anyMatch(
                deviceMeasurement -> ForumServiceUtility.manageCustomMeasurements(event).equals(deviceMeasurement.getPdmShortNameId()));
    }

    @Override
    public ESXEDMLegacyTopologyCcApiTopology getCurrentTopology() {
        return currentTopology;
    }

    /**
     * Lets the generator refresh the variable elements of the current topology;
     * getFormattedTopology formats this result when update is true.
     */
    @Override
    public Future<ESXEDMLegacyTopologyCcApiTopology> getUpdatedTopology() {
        return topologyGenerator.updateTopologyVariableElements(getCurrentTopology());
    }

    /**
     * With update false the current topology is used as is. withHeaderCEWS3 wraps the topology in
     * the CEWS message built by the formatter before parsing; otherwise the bare topology is
     * parsed. A parse that returns empty becomes a failed future carrying the internal error
     * status name.
     */
    @Override
    public Future<JsonObject> getFormattedTopology(boolean withHeaderCEWS3, boolean update) {
        // Debug timestamps bracket the variable-element refresh, so its duration can be read from
        // the log.
        LOGGER.debug("[TOPOLOGY GENERATION][{0}]Start generation of variable elements", String.valueOf(System.currentTimeMillis()));
        return (update ? getUpdatedTopology() : Future.succeededFuture(getCurrentTopology()))
            .compose(topology -> {
                LOGGER.debug("[TOPOLOGY GENERATION][{0}]End generation of variable elements", String.valueOf(System.currentTimeMillis()));
                Optional<JsonObject> jsonMessage;

                if (withHeaderCEWS3) {
                    jsonMessage = new CEWSMessageParserToJson().parseObjectToJson(
                        topologyEDMFormatter.formatESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyCewsMessage(topology));
                } else {
                    jsonMessage = new CEWSMessageParserToJson().parseObjectToJson(topology);
                }

                return jsonMessage
                    .map(Future::succeededFuture)
                    .orElseGet(() -> Future.failedFuture(ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName()));
            });
    }

    /**
     * Delegates to the generator for a device already in the topology; an unknown id fails without
     * calling it.
     */
    @Override
    public Future<Void> updateDeviceInfo(String deviceId) {
        Optional<ESXEDMLegacyTopologyCcApiDevice> device = getDeviceById(deviceId);
        if (device.isPresent()) {
            return this.topologyGenerator.updateDeviceInfo(device.get());
        }

        LOGGER.error("Device {0} not exist in the topology", deviceId);
        return Future.failedFuture(String.format("Could not update device info for %s", deviceId));
    }

    /**
     * Returns false when the device is absent or when any matching event fails to be removed;
     * alarms with no matching event count as removed. AtomicBoolean lets the forEach lambda update
     * the result.
     */
    @Override
    public boolean removeCustomEventsForAlarms(String deviceId, List<String> alarms) {
        AtomicBoolean res = new AtomicBoolean(true);
        if (!isDevicePresent(deviceId)) {
            LOGGER.info("{0}: Device not present in topology", deviceId);
            return Boolean.FALSE;
        }

        // One shared list serves every alarm, so each removal edits the same list taken from the
        // first data point.
        List<ESXEDMLegacyTopologyCcApiEvent> deviceEvents = getDeviceEvents(deviceId);

        alarms.forEach(alarm -> {
            if (!removeEvent(deviceId, getEventId(deviceId, alarm), deviceEvents)) {
                res.set(false);
            }
        });

        return res.get();
    }

    /**
     * Builds the forum id as the device prefix plus the alarm id, with an empty prefix when there
     * is none, and passes its suffix, the forum id and the device id to EventingUtility.
     */
    private static String getEventId(String deviceId, String alarmId) {
        String forumId = ForumServiceUtility.getDeviceIdPrefix(deviceId).orElse("") + alarmId;
        return EventingUtility.createEventIdFromAlarmId(ForumServiceUtility.getDeviceIdSuffix(forumId).orElse(""), forumId,
            deviceId);
    }

    /**
     * Appends events for alarms not yet present to the first data point and returns true. It
     * returns false when the device is absent or has no data point, and in that second case the
     * events already built are dropped.
     */
    @Override
    public boolean addCustomEventsForAlarms(String deviceId, List<String> alarms) {
        Optional<ESXEDMLegacyTopologyCcApiDevice> deviceInTopo = getDeviceById(deviceId);

        if (!deviceInTopo.isPresent()) {
            LOGGER.error("Device {0} not present in topology", deviceId);
            return false;
        }

        List<ESXEDMLegacyTopologyCcApiEvent> eventsList = alarms
            .stream()
            .map(alarm -> getTopologyEvent(deviceId, alarm))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .collect(Collectors.toList());

        ESXEDMLegacyTopologyCcApiDataPoint datapoint = getDataPointsForDevice(deviceInTopo.get());
        if (datapoint != null) {
            // Copy, append and set back, as for measurements, so the data point's event list is
            // replaced.
            List<ESXEDMLegacyTopologyCcApiEvent> existingEvent = new ArrayList<>(datapoint.getEvents().orElse(Collections.emptyList()));
            existingEvent.addAll(eventsList);
            datapoint.setEvents(existingEvent);
            return true;
        }

        return false;
    }
}
