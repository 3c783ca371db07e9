/*
 * Applies sampling configuration received from the cloud and tracks remote configuration sessions.
 * An associate or dissociate request is stored as JSON, then delegated to a SamplerCloudManager
 * built around this instance. The sampling group ids from before and after the change are compared
 * so that data monitoring subscribers can be notified. Remote configuration start and stop turn
 * the eventing manager's activation notification publisher off and back on, and move the shared
 * StateManager's REMOTE_CONF state between IN_PROGRESS and IDLE.
 */
package com.se.iotbridge.cloud;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.cloud.sampling.SamplerCloudManager;
import com.se.iotbridge.eventing.EventingManager;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.sampler.implementation.DataSamplingGroup;
import com.se.iotbridge.state.StateManager;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.transport.mqtt.MqttMessagePublisher;
import com.se.parser.ForumModelParser;

import forum.model.data_sampling.sampling_configuration.service.SamplingConfigurationServiceAssociate;
import forum.model.data_sampling.sampling_configuration.service.SamplingConfigurationServiceDissociate;
import forum.model.data_sampling.sampling_configuration.service.SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Class to manage cloud.
 */
public class CloudManagerImpl extends AbstractVerticle implements CloudManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(CloudManager.class);

    /**
     * Minutes between the end of a remote configuration and the publisher's scheduled restart.
     */
    private static final int PUBLISHER_START_DELAY = 10;

    private final TopologyManager topologyManager;
    private final CloudConfigurable samplerCloudManager;
    private final EventingManager eventingManager;

    private final PublisherManager publisherManager;
    private final SamplerManager samplerManager;

    /**
     * Last received sampling parameters as JSON; null until associateMultipleMeasurement is first
     * called.
     */
    private JsonObject associateParameters;
    private List<String> unknownMeasurement = new ArrayList<>();


    /**
     * Instantiates a new cloud manager.
     *
     * @param eventingManager     the eventing manager
     * @param publisherManager    the publisher manager
     * @param samplerManager      the sampler manager
     * @param topologyManager     the topology manager
     * @param mqttMessagePublisher the publisher
     */
    public CloudManagerImpl(final EventingManager eventingManager, final PublisherManager publisherManager, final SamplerManager samplerManager, final TopologyManager topologyManager, final MqttMessagePublisher mqttMessagePublisher) {
        this.topologyManager = topologyManager;
        this.eventingManager = eventingManager;
        this.publisherManager = publisherManager;
        this.samplerManager = samplerManager;
        // The sampler cloud manager receives this instance as its cloud manager; the MQTT
        // publisher is only handed on to it.
        this.samplerCloudManager = new SamplerCloudManager(samplerManager, mqttMessagePublisher, this);
    }

    private static JsonObject parametersToJson(final SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters parameters) {
        try {
            return ForumModelParser.parseJavaObjectToJson(parameters);
        } catch (JsonProcessingException e) {
            LOGGER.error("Unable to parse sampling configuration object", e);
            // On a serialisation failure the stored parameters become an empty object, and the
            // previous value is not kept.
            return new JsonObject();
        }
    }

    @Override
    public JsonObject getAssociateParameters() {
        return associateParameters;
    }

    @Override
    public void setAssociateParameters(JsonObject associateParameters) {
        this.associateParameters = associateParameters;
    }

    @Override
    public List<String> getUnknownMeasurement() {
        // Both accessors copy the list, so callers never share the internal one.
        return new ArrayList<>(unknownMeasurement);
    }

    @Override
    public void setUnknownMeasurement(List<String> unknownMeasurement) {
        this.unknownMeasurement = new ArrayList<>(unknownMeasurement);
    }

    @Override
    public Future<Void> associateMultipleMeasurement(final SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters parameters) {
        Optional<List<SamplingConfigurationServiceAssociate>> associates = parameters.getAssociate();
        Optional<SamplingConfigurationServiceDissociate> dissociate = parameters.getDissociate();

        // Parameters are stored before the check below, so even an ignored message becomes the
        // latest associate parameters.
        setAssociateParameters(parametersToJson(parameters));
        // Work is done only when there is at least one associate entry or any dissociate entry; an
        // empty associate list with no dissociate is ignored.
        if((associates.isPresent() && !associates.get().isEmpty()) || dissociate.isPresent()) {
            // Snapshot of group ids taken before the change, to be compared once it completes.
            Set<String> initalSamplingGroups = samplerManager.getAllSamplingGroups().stream()
                    .map(DataSamplingGroup::getGroupId).collect(Collectors.toSet());

            return samplerCloudManager.associateMultipleMeasurement(parameters, topologyManager.getCurrentTopology())
                    .onComplete(
                            result -> {
                                Set<String> currentSamplingGroups =
                                        samplerManager.getAllSamplingGroups().stream()
                                                .map(DataSamplingGroup::getGroupId).collect(Collectors.toSet());
                                notifyDevicesUpdates(initalSamplingGroups, currentSamplingGroups);
                            });
        }
        LOGGER.warn("No configuration to apply, ignore this message : {0}", getAssociateParameters());
        return Future.succeededFuture();
    }

    @Override
    public void handleRemoteConfigurationStart() {
        eventingManager.updateActivationNotificationPublisher(false);
        StateManager.getInstance().setState(StateManager.Action.REMOTE_CONF, StateManager.State.IN_PROGRESS);
    }

    @Override
    public void handleRemoteConfigurationStop() {
        eventingManager.updateActivationNotificationPublisher(true);
        // Publishing restarts PUBLISHER_START_DELAY minutes later; a stop at 14:00 schedules it
        // from 14:10, keeping the publisher's current config status.
        final OffsetDateTime startPublicationDateTime = OffsetDateTime.now().plusMinutes(PUBLISHER_START_DELAY);


        publisherManager.updatePublisherActivationMode(publisherManager.getConfigStatus(), startPublicationDateTime);
        StateManager.getInstance().setState(StateManager.Action.REMOTE_CONF, StateManager.State.IDLE);

    }

    /**
     * The first argument is the group set from before the change.
     */
    protected void notifyDevicesUpdates(final Set<String> previousSamplingGroups, final Set<String> currentSamplingGroups) {
        // Notification failures are only logged and never reach the caller of
        // associateMultipleMeasurement.
        samplerManager.computeAndSendSamplingGroupsUpdatesNotification(previousSamplingGroups, currentSamplingGroups)
                .onSuccess(ar -> LOGGER.debug("Notification sent to data monitoring subscribers"))
                .onFailure(ar -> LOGGER.error("Fail to sent notification to data monitoring subscribers"));
    }

}
