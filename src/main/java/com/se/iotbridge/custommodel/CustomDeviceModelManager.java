package com.se.iotbridge.custommodel;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDevice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.mqtt.MqttTopic;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.transport.mqtt.MqttMessagePublisher;
import com.se.parser.MqttModelParser;

import custom.model.update.service.CustomModelDeviceIdsList;
import custom.model.update.service.CustomModelModelDataPointsSuffixes;
import custom.model.update.service.CustomModelUpdateAck;
import custom.model.update.service.CustomModelUpdateBegin;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Custom device model implementation
 */
public class CustomDeviceModelManager {
    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomDeviceModelManager.class);
    /**
     * Topology manager.
     */
    private final TopologyManager topologyManager;
    /**
     * Sample manager.
     */
    private final SamplerManager samplerManager;
    /**
     * Mqtt publisher.
     */
    private final MqttMessagePublisher mqttMessagePublisher;
    /**
     * Time serie storage.
     */
    private final AbstractTimeSeriesStorage dataBuffer;

    /**
     * Constructor.
     *
     * @param topologyManager     topology manager
     * @param samplerManager      Sampler manager
     * @param dataBuffer          Data buffer
     * @param mqttMessagePublisher MQTT message publisher
     */
    public CustomDeviceModelManager(final TopologyManager topologyManager,
                                    final SamplerManager samplerManager,
                                    final AbstractTimeSeriesStorage dataBuffer,
                                    final MqttMessagePublisher mqttMessagePublisher) {
        this.topologyManager = topologyManager;
        this.samplerManager = samplerManager;
        this.dataBuffer = dataBuffer;
        this.mqttMessagePublisher = mqttMessagePublisher;
    }

    /**
     * Callback method for custom EDM device model update action topic.
     *
     * @param payload payload
     */
    public void manageCustomDeviceModel(final String payload) {
        LOGGER.info("Update device model begin");
        try {
            CustomModelUpdateBegin customDeviceModel = MqttModelParser.parseCustomDeviceModelUpdateBegin(payload);
            // Only BEGIN actions start an update. Any other action is logged and ignored.
            if (CustomModelUpdateBegin.Action.BEGIN.equals(customDeviceModel.getAction())) {
                updateDeviceModel(customDeviceModel);
            } else {
                LOGGER.debug("Custom EDM device model update message isn't a begin action");
            }
        } catch (JsonProcessingException e) {
            LOGGER.error("MQTT custom device model cannot be parsed : {0}", payload);
        }
    }

    /**
     * Update device model.
     * @param deviceModel Custom device model payload.
     */
    private void updateDeviceModel(final CustomModelUpdateBegin deviceModel) {
        // Devices must be present. Measurements and alarms are optional and default to no change.
        if (deviceModel == null || deviceModel.getParameters() == null ||
            deviceModel.getParameters().getDevices() == null) {
            LOGGER.error("Update device model can't start because of missing information");
            return;
        }

        Map<String, List<String>> samplingGroupsToProcess = computeCustomModelSamplingGroups(deviceModel);
        // Sampling groups are computed before any RRD file is moved or any measurement is deleted,
        // because the lookup resolves the current element ids and would miss groups whose elements
        // are removed later. Device processing is chained only on a successful move, so a failed
        // move skips every device and sends no acknowledgement at all.
        moveAllRrdFiles(deviceModel).compose(moved -> processDevices(deviceModel, samplingGroupsToProcess));
    }

    /**
     * Process all devices.
     * @param deviceModel Custom edm device model payload.
     * @param samplingGroupsToProcess Sampling groups to send to data sampling service.
     * @return Composite future of all devices.
     */
    private CompositeFuture processDevices(final CustomModelUpdateBegin deviceModel,
                                           final Map<String, List<String>> samplingGroupsToProcess) {
        List<Future> devicesProcessResults = new ArrayList<>();
        deviceModel.getParameters().getDevices().forEach(device ->
            devicesProcessResults.add(updateDevice(device,
                deviceModel.getParameters().getMeasurements().orElse(null),
                deviceModel.getParameters().getAlarms().orElse(null),
                deviceModel.getCorrelationData()))
        );

        // join waits for every device future to settle, even after one has failed. The subscriber
        // notification is attached to onComplete, so it is sent whether the devices succeed or
        // fail.
        return CompositeFuture.join(devicesProcessResults)
            .onSuccess(success -> LOGGER.info("Update device model is done."))
            .onFailure(failure -> LOGGER.warn("Update failed for some devices of device model", failure))
            .onComplete(result -> notifyDataMonitoringSubscribers(deviceModel, samplingGroupsToProcess.keySet()));
    }

    /**
     * Move rrds of all removed and updated measurements and delete removed dbs.
     * @param deviceModel Custom device model payload.
     * @return Void future.
     */
    private Future<Void> moveAllRrdFiles(final CustomModelUpdateBegin deviceModel) {
        List<String> devices = deviceModel.getParameters().getDevices();
        // An empty device list skips the move and deletion, but devices are still iterated later,
        // which does nothing.
        if (devices.isEmpty()) {
            LOGGER.debug("No device to update");
            return Future.succeededFuture();
        }

        CustomModelModelDataPointsSuffixes measurements =
            deviceModel.getParameters().getMeasurements().orElse(null);

        // Without measurements there are no files to move, and removed databases are not deleted
        // either.
        if (measurements == null) {
            LOGGER.debug("No measurements to move");
            return Future.succeededFuture();
        }

        // Removed and updated measurements both have their files moved, since an updated
        // measurement is rebuilt from scratch. Added measurements have no existing file and are
        // left out. A missing list counts as empty.
        List<String> allMeasurements = Stream.concat(measurements.getRemoved().orElse(Collections.emptyList()).stream(),
            measurements.getUpdated().orElse(Collections.emptyList()).stream()).collect(Collectors.toList());
        return moveRRDFiles(devices, allMeasurements)
            .compose(ar -> {
                // Removed databases are deleted only after the move has succeeded; a failed move
                // skips the deletion.
                samplerManager.deleteRemovedDatabase();
                return Future.succeededFuture();
            })
            .onFailure(fail -> LOGGER.error("Move measurements {0} failed for device {1}", fail,
                new Object[] { allMeasurements, devices }))
            .mapEmpty();
    }

    /**
     * Compute sampling groups which embed the elements of a given Custom Device Model for a given Smart Device.
     * @param deviceModel CEdm update payload.
     * @return Map with Sampling group Id as key & list of elements path as values.
     */
    private Map<String, List<String>> computeCustomModelSamplingGroups(final CustomModelUpdateBegin deviceModel) {
        Optional<CustomModelModelDataPointsSuffixes> dataPointsSuffixes = deviceModel.getParameters().getMeasurements();
        // measurements stays empty when the payload has no measurements, so the lookup is asked
        // with an empty list.
        Set<String> measurements = new HashSet<>();
        if (dataPointsSuffixes.isPresent()) {
            Set<String> elementIds = new HashSet<>();
            dataPointsSuffixes.ifPresent(dataPoints -> {
                dataPoints.getRemoved().ifPresent(elementIds::addAll);
                dataPoints.getUpdated().ifPresent(elementIds::addAll);
            });

            deviceModel.getParameters().getDevices().forEach(device -> {
                Optional<String> deviceIdPrefix = ForumServiceUtility.getDeviceIdPrefix(device);
                if (deviceIdPrefix.isPresent()) {
                    // Sampling-group element ids are the device id prefix joined directly to the
                    // measurement suffix. For example, prefix P1 and suffix m gives P1m. Devices
                    // with no prefix add nothing.
                    elementIds.forEach(measurement -> measurements.add(deviceIdPrefix.get() + measurement));
                } else {
                    LOGGER.debug("Id prefix is null for device {0}", device);
                }
            });
        }
        return samplerManager.getGroupsByElementIds(new ArrayList<>(measurements));
    }

    /**
     * Notify data sampling service for all target sampling groups.
     *
     * @param deviceModel Custom edm device model payload.
     * @param targetSamplingGroups sampling groups ids.
     * @return Void future.
     */
    protected Future<Void> notifyDataMonitoringSubscribers(final CustomModelUpdateBegin deviceModel,
                                                           final Set<String> targetSamplingGroups) {
        Optional<CustomModelModelDataPointsSuffixes> dataPointsSuffixes = deviceModel.getParameters().getMeasurements();
        // A notification is sent only when the payload carries measurements and at least one
        // sampling group matched. The second set is always passed empty.
        if (dataPointsSuffixes.isPresent() && !targetSamplingGroups.isEmpty()) {
            return samplerManager.computeAndSendSamplingGroupsUpdatesNotification(targetSamplingGroups, new HashSet<>());
        } else {
            LOGGER.debug("No notification sent, not sampling group updated for custom model measurement");
        }
        return Future.succeededFuture();
    }

    /**
     * Process a device.
     *
     * @param device            device
     * @param measurements      measurements to process
     * @param alarms            alarms to process
     * @param correlationData   correlation data
     * @return Void future.
     */
    private Future<Void> updateDevice(final String device,
                                      final CustomModelModelDataPointsSuffixes measurements,
                                      final CustomModelModelDataPointsSuffixes alarms,
                                      final String correlationData) {
        final List<String> errorMessage = new ArrayList<>();

        // Two checks decide which devices get the early error acknowledgement: a device that is
        // missing from the topology, or one with no data points. The cast assumes every topology
        // device is an ESXEDMLegacyTopologyCcApiDevice; any other subtype throws
        // ClassCastException here rather than producing an acknowledgement.
        if (topologyManager.getDeviceById(device).isEmpty() ||
            ((ESXEDMLegacyTopologyCcApiDevice) topologyManager.getDeviceById(device)
                .get()).getDataPoints().isEmpty()) {
            LOGGER.error("Device {0} not in topology or topology is not correct", device);
            errorMessage.add(String.format("Device %s not in topology or topology isn't correct", device));
            final CustomModelUpdateAck cmAck = buildCustomModelUpdateAck(device, correlationData, errorMessage);
            return mqttMessagePublisher.publish(cmAck, MqttTopic.CUSTOM_DEVICE_UPDATE_ACK.getFullTopic(), Boolean.FALSE);
        }

        LOGGER.debug("Devices start processing {0}", device);
        // The steps run in order: delete, then add, then alarm events, then acknowledgement.
        // transform runs the next step whether or not the previous one failed, so an earlier
        // failure only adds a line to errorMessage and never stops the later steps. Any non-empty
        // errorMessage turns the acknowledgement status into an internal error.
        return deleteMeasurements(device, measurements)
            .transform(deleted -> {
                if (deleted.failed()) {
                    errorMessage.add("Error when deleting measurements of device " + device);
                }
                return addMeasurements(device, measurements);
            })
            .transform(added -> {
                if (added.failed()) {
                    errorMessage.add("Error when adding measurements of device " + device);
                }

                if (!deleteEventsForAlarms(device, alarms)) {
                    errorMessage.add("Error when deleting events of device " + device);
                }

                if (!addEventsForAlarms(device, alarms)) {
                    errorMessage.add("Error when adding events of device " + device);
                }

                final CustomModelUpdateAck cmAck = buildCustomModelUpdateAck(device, correlationData, errorMessage);
                return mqttMessagePublisher.publish(cmAck, MqttTopic.CUSTOM_DEVICE_UPDATE_ACK.getFullTopic(),
                    Boolean.FALSE);
            })
            .onFailure(fail -> LOGGER.error("Error when updating device {0}", device, fail))
            .onSuccess(success -> LOGGER.debug("Result for device {0}, errors list: {1}", device, errorMessage));
    }

    /**
     * Delete datapoints from updated or removed list.
     *
     * @param device       device
     * @param measurements measurements to delete
     * @return Void future.
     */
    private Future<Void> deleteMeasurements(final String device, final CustomModelModelDataPointsSuffixes measurements) {
        // A null measurements object means there is no change, and the step counts as successful.
        if (measurements == null) {
            LOGGER.debug("No measurements to delete for device {0}", device);
            return Future.succeededFuture();
        }

        // Only the removed measurements are dropped from in-memory sampling elements. Updated ones
        // keep their sampling elements, but both kinds are removed from the topology so they can
        // be added again in addMeasurements.
        List<String> removedMeasurements = measurements.getRemoved().orElse(new ArrayList<>());
        List<String> allMeasurements = Stream.concat(measurements.getRemoved().orElse(Collections.emptyList()).stream(),
            measurements.getUpdated().orElse(Collections.emptyList()).stream()).collect(Collectors.toList());
        removeSamplingGroup(device, removedMeasurements);
        return topologyManager.removeDeviceMeasurements(device, allMeasurements);
    }

    /**
     * Remove sampling group linked with a given device ID.
     *
     * @param device device ID
     * @param measurementsToRemove prefix measurements to remove
     */
    private void removeSamplingGroup(final String device, final List<String> measurementsToRemove) {
        String deviceIdPrefix = ForumServiceUtility.getDeviceIdPrefix(device).orElse(null);

        if (deviceIdPrefix == null) {
            LOGGER.debug("No device Id prefix for device {0}", device);
            return;
        }

        // Elements are keyed by prefix plus measurement, in the same way as in
        // computeCustomModelSamplingGroups.
        List<String> measurementsToRemoveForSG = measurementsToRemove.stream()
            .map(measurement -> deviceIdPrefix + measurement)
            .collect(Collectors.toList());

        samplerManager.removeInMemoryElements(device, measurementsToRemoveForSG);
    }

    /**
     * Move the database files of the given measurements for all given devices.
     *
     * @param devices      List of devices
     * @param measurements List of measurements
     * @return Result if function was processed.
     */
    private Future<Boolean> moveRRDFiles(final List<String> devices, final List<String> measurements) {
        List<String> deviceIdsPrefix = devices.stream()
            .map(device -> ForumServiceUtility.getDeviceIdPrefix(device).orElse(null))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

        if (deviceIdsPrefix.isEmpty()) {
            LOGGER.debug("No device Id prefix for devices {0}", devices);
            // true is returned even though nothing was moved, so the caller still goes on to
            // delete the removed databases.
            return Future.succeededFuture(true);
        }

        return dataBuffer.moveDbFiles(deviceIdsPrefix,
            measurements.stream().map(measurement -> measurement.replace("\"", "\\\""))
                .collect(Collectors.toList()));
    }

    /**
     * Add device measurements from addedMeasurements and updatedMeasurements parameters.
     *
     * @param device       device
     * @param measurements measurements to process
     * @return Void future
     */
    private Future<Void> addMeasurements(final String device, final CustomModelModelDataPointsSuffixes measurements) {
        if (measurements == null) {
            LOGGER.debug("No measurements to add for device {0}", device);
            return Future.succeededFuture();
        }
        // Added and updated measurements are added back. Updated ones were removed in
        // deleteMeasurements, so together the two steps replace them.
        List<String> allMeasurements = Stream.concat(measurements.getAdded().orElse(Collections.emptyList()).stream(),
            measurements.getUpdated().orElse(Collections.emptyList()).stream()).collect(Collectors.toList());

        return topologyManager.addDeviceMeasurements(device, allMeasurements);
    }

    /**
     * Build custom edm update acknowledgement.
     *
     * @param device         device
     * @param correlationData Correlation data id.
     * @param errors         Errors messages.
     * @return custom edm update acknowledgement
     */
    private static CustomModelUpdateAck buildCustomModelUpdateAck(final String device,
                                                                  final String correlationData,
                                                                  final List<String> errors) {
        List<String> ids = new ArrayList<>();
        ids.add(device);
        final CustomModelDeviceIdsList deviceIds = new CustomModelDeviceIdsList();
        deviceIds.setDevices(ids);
        final CustomModelUpdateAck cmAck = new CustomModelUpdateAck();
        cmAck.setParameters(deviceIds);
        cmAck.setCorrelationData(correlationData);
        // An acknowledgement always names exactly one device. Its status is OK only when no step
        // reported an error.
        cmAck.setStatus(errors.isEmpty() ? ForumStatusEnum.STD_INF_OK.getStatusName() :
            ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
        return cmAck;
    }

    /**
     * Delete device events for alarms.
     *
     * @param device device
     * @param alarms alarms to process
     * @return true if no error
     */
    private boolean deleteEventsForAlarms(final String device, final CustomModelModelDataPointsSuffixes alarms) {
        if (alarms == null) {
            LOGGER.debug("No alarm events to delete for device {0}", device);
            return true;
        }

        // Removed and updated alarms both lose their events. The updated ones get them back in
        // addEventsForAlarms.
        List<String> allEventsToRemove = new ArrayList<>(alarms.getRemoved().orElse(Collections.emptyList()));
        allEventsToRemove.addAll(alarms.getUpdated().orElse(Collections.emptyList()));
        return topologyManager.removeCustomEventsForAlarms(device, allEventsToRemove);

    }

    /**
     * Add device events for alarms.
     *
     * @param device device
     * @param alarms alarms to process
     * @return true if no error
     */
    private boolean addEventsForAlarms(final String device, final CustomModelModelDataPointsSuffixes alarms) {
        if (alarms == null) {
            LOGGER.debug("No alarms to add for device {0}", device);
            return true;
        }

        // Added and updated alarms get events, so an updated alarm is fully replaced.
        List<String> allEventsToAdd = new ArrayList<>(alarms.getAdded().orElse(Collections.emptyList()));
        allEventsToAdd.addAll(alarms.getUpdated().orElse(Collections.emptyList()));
        return topologyManager.addCustomEventsForAlarms(device, allEventsToAdd);
    }
}
