package com.se.iotbridge.cloud.sampling;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiMeasurement;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.iotbridge.cloud.CloudConfigurable;
import com.se.iotbridge.cloud.CloudManager;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.mqtt.MqttTopic;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.transport.mqtt.MqttMessagePublisher;

import forum.model.data_sampling.sampling_configuration.service.SamplingConfigurationServiceAssociate;
import forum.model.data_sampling.sampling_configuration.service.SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters;
import forum.model.historization.MigrationStatus;

import io.vertx.core.Future;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import mqtt.Begin;
import mqtt.Context;
import mqtt.End;

/**
 * Implements of {@link CloudConfigurable} to manage mqtt message.
 */
public class SamplerCloudManager implements CloudConfigurable {

    /**
     * Sampler manager
     */
    private final SamplerManager samplerManager;


    /**
     * CloudManager initialize all params
     */
    private final CloudManager cloudManager;

    /**
     * Mqtt client
     */
    private final MqttMessagePublisher mqttMessagePublisher;

    /**
     * Constructor
     *
     * @param samplerManager      class which manage the data sampling
     * @param mqttMessagePublisher mqtt client
     * @param cloudManager        class which manage the ETP dialog
     */
    public SamplerCloudManager(SamplerManager samplerManager, MqttMessagePublisher mqttMessagePublisher, CloudManager cloudManager) {
        this.samplerManager = samplerManager;
        this.cloudManager = cloudManager;
        this.mqttMessagePublisher = mqttMessagePublisher;
    }

    /**
     * associate all measurements to the right group and send mqtt begin and end
     *
     * @param parameters       parameter of sampling configuration service
     * @param currentTopology  current topology
     * @return async void
     */
    @Override
    public Future<Void> associateMultipleMeasurement(SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters parameters,
            ESXEDMLegacyTopologyCcApiTopology currentTopology) {
        LOGGER.info("associateMultipleMeasurement parameter : {0}", cloudManager.getAssociateParameters());

        // The list is changed in place by the steps below: ids are removed and parts are consumed,
        // so the parameters object no longer holds the request afterwards.
        List<SamplingConfigurationServiceAssociate> configurationParts = parameters.getAssociate().orElse(Collections.emptyList());

        // check the measurements that doesn't exist
        List<String> unknownMeasurements = extractUnknownMeasurement(currentTopology, configurationParts);
        // Unknown ids are stored on the cloud manager before anything is published, so they are
        // available even when the flow aborts.
        cloudManager.setUnknownMeasurement(unknownMeasurements);
        LOGGER.info("unknownMeasurements : {0}", cloudManager.getUnknownMeasurement());

        // we remove unknown measurement from request
        removeUnknownMeasurements(configurationParts, unknownMeasurements);


        // start publishing for migration status
        String correlationData = UUID.randomUUID().toString();

        return mqttMessagePublisher.publish(buildMqttBeginMessage(correlationData), MqttTopic.MIGRATION_STATUS.getFullTopic(), Boolean.FALSE)
                // clean association
                .compose(success -> cleanAssociations())
                // associate part by part for the specific sampling frequency
                .compose(success -> performAssociateMeasurementsList(configurationParts))
                // get migration status after all associations.
                .map(success -> samplerManager.getMigrationStatus())
                // publish migration status
                .compose(migrationStatus -> publishMigrationStatus(migrationStatus, correlationData, unknownMeasurements))
                // in case of failure, we send the END message
                .onFailure(fail -> {
                    LOGGER.error("Error when associate multiple measurements", fail);
                    // The ABORTED END message is sent without being awaited and its own failure is
                    // ignored; the returned future still carries the original error.
                    mqttMessagePublisher.publish(buildMqttEndMessage(correlationData, End.Status.ABORTED, unknownMeasurements), MqttTopic.MIGRATION_STATUS.getFullTopic(), Boolean.FALSE);
                });
    }

    /**
     * Publish mqtt message about the migration process.
     */
    private Future<Void> publishMigrationStatus(String migrationStatus, String correlationData, List<String> unknownMeasurements) {
        // Only an IDLE migration status counts as success; any other value, null included, reports
        // ABORTED.
        if (MigrationStatus.Value.IDLE.value().equals(migrationStatus)) {
            return mqttMessagePublisher.publish(buildMqttEndMessage(correlationData, End.Status.SUCCESS, unknownMeasurements), MqttTopic.MIGRATION_STATUS.getFullTopic(), Boolean.FALSE);
        } else {
            // in case of issue during the migration process
            return mqttMessagePublisher.publish(buildMqttEndMessage(correlationData, End.Status.ABORTED, unknownMeasurements), MqttTopic.MIGRATION_STATUS.getFullTopic(), Boolean.FALSE);
        }
    }


    /**
     * Remove measurements that don't exist in the current topology from the configuration parts.
     */
    private static void removeUnknownMeasurements(List<SamplingConfigurationServiceAssociate> samplingConfigurationServiceAssociates, List<String> unknownMeasurements) {
        // Parts without an id list are skipped because removal applies to a throwaway empty list.
        samplingConfigurationServiceAssociates.forEach(samplingConf -> samplingConf.getMeasurementIds().orElse(Collections.emptyList()).removeAll(unknownMeasurements));
    }

    /**
     * Extract requested measurements that don't exist in the current topology.
     */
    private static List<String> extractUnknownMeasurement(ESXEDMLegacyTopologyCcApiTopology currentTopology, List<SamplingConfigurationServiceAssociate> samplingConfigurationServiceAssociates) {

        // get all measurements from the request
        List<String> allMeasurementsToConfigure = samplingConfigurationServiceAssociates.stream().filter(e -> e.getMeasurementIds().isPresent())
                .map(e -> e.getMeasurementIds().get())
                .flatMap(List::stream).collect(Collectors.toList());

        // get all measurements from topology
        List<String> allMeasurementsInTopo = currentTopology.getDevices().orElse(Collections.emptyList())
                .stream()
                .flatMap(device -> device.getDataPoints().orElse(Collections.emptyList()).stream())
                .flatMap(dataPoint -> dataPoint.getMeasurements().orElse(Collections.emptyList()).stream())
                .map(ESXEDMLegacyTopologyCcApiMeasurement::getLocalId)
                .map(ForumServiceUtility::getForumLocalIdFromEDMLocalId)
                .collect(Collectors.toList());

        // return the difference
        return allMeasurementsToConfigure.stream()
                .filter(measurement -> !allMeasurementsInTopo.contains(measurement))
                .collect(Collectors.toList());
    }


    /**
     * Remove all sampling groups.
     *
     * @return async void
     */
    private Future<Void> cleanAssociations() {
        return this.samplerManager.getSamplingGroupsId()
                .compose(this.samplerManager::removeAllGroups)
                .mapEmpty();
    }

    /**
     * Combine sampling periods to create or update sampling groups with measurements to sample according to the
     * configuration parts
     *
     * @param configurationPartList areas to browse
     * @return async void
     */
    private Future<Void> performAssociateMeasurementsList(List<SamplingConfigurationServiceAssociate> configurationPartList) {
        if (!configurationPartList.isEmpty()) {
            // Parts run strictly one after another by consuming the list head and recursing; the
            // first failure stops the remaining parts.
            var configurationPart = configurationPartList.remove(0);
            return performAssociateMeasurements(configurationPart)
                    .compose(result -> performAssociateMeasurementsList(configurationPartList));
        }
        return Future.succeededFuture();
    }

    /**
     * Combine sampling periods to create or update sampling groups with measurements to sample according to
     * configuration parts
     *
     * @param configurationPart presenting a frequency and a {@link List} of measurement ids to associate to this frequency
     * @return async boolean
     **/
    private Future<Boolean> performAssociateMeasurements(SamplingConfigurationServiceAssociate configurationPart) {
        // Get the period of the current area
        var period = configurationPart.getPeriod().orElse(null);
        if (period == null) {
            LOGGER.warn("Unrecognized period {0}", configurationPart.getPeriod());
            // A part without a period is skipped and does not fail the chain.
            return Future.succeededFuture(Boolean.FALSE);
        }
        // The period value is used as the group key; a fractional value is truncated.
        int samplingFrequency = period.value().intValue();
        var measurements = configurationPart.getMeasurementIds();
        if (measurements.isPresent() && !measurements.get().isEmpty()) {
            // The set drops duplicate ids within one part.
            return manageGroup(samplingFrequency, new HashSet<>(measurements.get()));
        } else {
            LOGGER.warn("No measurement to associate to period {0}", samplingFrequency);
            return Future.succeededFuture(Boolean.FALSE);
        }
    }


    /**
     * Manage group: get existing or not, create or modify database for measurements associated.
     *
     * @param samplingFrequency   frequency of the group
     * @param forumIdListToSample measurements to be sampled for this frequency
     * @return async boolean to indicate if group has been touched
     */
    private Future<Boolean> manageGroup(Integer samplingFrequency, Set<String> forumIdListToSample) {
        LOGGER.info("Managing group ''{0}'', {1} ids to sample.", samplingFrequency, forumIdListToSample.size());
        // Prepare the database
        String groupId = samplerManager.getSamplingGroupIdByFrequency(samplingFrequency);
        Future<String> createGroupF = Future.succeededFuture(groupId);
        // A null id means no group exists for this frequency yet, so one is created before its
        // databases are set up.
        if (groupId == null) {
            LOGGER.debug("Sampling group not found for frequency ''{0}'', creating", samplingFrequency);
            createGroupF = samplerManager.createGroup(samplingFrequency);
        }
        return createGroupF
                // then modify database
                .compose(id -> samplerManager.createOrMigrateDatabases(id, new ArrayList<>(forumIdListToSample)))
                // indicate to caller that group has been touched
                .map(success -> Boolean.TRUE);
    }


    /**
     * build mqtt begin message.
     *
     * @param correlationData key which identify the dialog
     * @return {@link Begin}
     */
    private static Begin buildMqttBeginMessage(String correlationData) {
        Begin message = new Begin();
        message.setCorrelationData(correlationData);
        message.setAction(Begin.Action.BEGIN);
        // The timestamp is in epoch seconds, sent as a string.
        message.setTimestamp(String.valueOf(java.time.Instant.now().getEpochSecond()));
        return message;
    }

    /**
     * Build mqtt END message
     *
     * @param correlationData     key which identify the ETP dialog
     * @param status              end status
     * @param unknownMeasurements measurements that doesn't exist
     * @return {@link End}
     */
    public static End buildMqttEndMessage(String correlationData, End.Status status, List<String> unknownMeasurements) {
        End message = new End();
        message.setCorrelationData(correlationData);
        message.setAction(End.Action.END);
        message.setTimestamp(String.valueOf(java.time.Instant.now().getEpochSecond()));
        message.setStatus(status);

        // set additional properties (unknown measurement).
        Context ctx = new Context();
        // The unknown ids are reported on every END message, whether SUCCESS or ABORTED.
        ctx.setAdditionalProperty("unconfigured_measurements", unknownMeasurements);
        message.setContext(ctx);

        return message;
    }
}
