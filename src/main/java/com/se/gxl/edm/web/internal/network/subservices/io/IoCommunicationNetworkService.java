/*
 * Handles digital I/O networks backed by IO blocks. It lists the networks linked to two fixed
 * bridge input pins. It reads a network's settings by walking from its connection to its digital
 * output pin and then to pulse or status settings, and it writes edited settings back. Reads go
 * through the IoBlocksForumService built in the constructor, while writes go straight through the
 * ForumService. Each write first reads the current settings object, so mandatory fields the caller
 * did not supply are sent with their present values.
 */
package com.se.gxl.edm.web.internal.network.subservices.io;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDeviceInformation;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDevices;
import com.se.gxl.edm.web.internal.network.models.CommunicationNetwork;
import com.se.gxl.edm.web.internal.network.models.IoNetworkSettings;
import com.se.gxl.edm.web.internal.network.subservices.NetworkService;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;
import com.se.gxl.forum.service.ioblocks.IoBlocksForumService;
import com.se.gxl.forum.service.ioblocks.models.IoBlockConnection;
import com.se.gxl.forum.service.ioblocks.models.IoBlockDigitalOutputPinSettings;
import com.se.gxl.forum.service.ioblocks.models.IoBlockGenericSettings;
import com.se.gxl.forum.service.ioblocks.models.IoBlockPin;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IoCommunicationNetworkService extends NetworkService {


    private static final Logger LOGGER = LoggerFactory.getLogger(IoCommunicationNetworkService.class);

    /**
     * Used only for raw writeObject calls; the same service also backs ioBlockForumService.
     */
    private final ForumService consumerHelper;

    private final IoBlocksForumService ioBlockForumService;


    public IoCommunicationNetworkService(ForumService forumRepository) {
        this.consumerHelper = forumRepository;
        this.ioBlockForumService = IoBlocksForumService.create(forumRepository);
    }

    @Override
    public boolean canHandleNetworkId(ForumId networkId) {
        // Only IDs whose short ID is exactly "294" are claimed; a null ID returns false instead of
        // throwing.
        return networkId != null && ("294".equals(networkId.getShortId()));
    }

    @Override
    public Future<LinkedDevices> getNetworkDevices(ForumId networkId, EdmOptions options) {
        final Promise<LinkedDevices> promise = Promise.promise();
        // A connection with no isLinkedTo list yields an empty LinkedDevices rather than a
        // failure. Null options are passed on, and getLinkedDeviceInformation in this class never
        // reads them. Any failure, from the read or from the linking, is converted with
        // EdmException.fromForumException.
        ioBlockForumService.getIoBlockConnection(networkId, options)
                .compose((connection) -> connection.isLinkedTo != null ? getLinkedDevices(connection.isLinkedTo, null) : Future.succeededFuture(new LinkedDevices()))
                .onSuccess(promise::complete)
                .onFailure((error) -> promise.fail(EdmException.fromForumException(error)));
        return promise.future();
    }

    @Override
    public Future<LinkedDeviceInformation> getLinkedDeviceInformation(ForumId deviceId, EdmOptions options) {
        // Builds the device ID locally with no remote call, so the returned future has already
        // succeeded and never fails.
        final ForumId forumId;
        // The bridge input pins are linked to the bridge component itself
        if ("io_block:297_DI1".equals(deviceId.toString()) || "io_block:297_DI2".equals(deviceId.toString())) {
            forumId = new ForumId("bridge_component");
        } else {
            // Other IDs get short ID "81". Then every occurrence of an underscore followed by the
            // alias is removed from the string form, which drops the alias suffix from the ID.
            ForumId deviceRelatedId = deviceId.cloneWithNewShortId("81");
            forumId = new ForumId(deviceRelatedId.toString().replace('_' + deviceRelatedId.getAlias(), ""));
        }
        return Future.succeededFuture(new LinkedDeviceInformation(forumId));
    }

    @Override
    public Future<Void> updateNetwork(CommunicationNetwork newNetwork, EdmOptions options) {
        final Promise<Void> promise = Promise.promise();
        // Both writes start at once and run independently. join waits for both, so a failure in
        // one does not stop the other, and the result fails if either failed.
        Future<Void> updateStatusSettingsFuture = manageStatusSettings(newNetwork, options);
        Future<Void> updatePulseSettingsFuture = managePulseSettings(newNetwork, options);

        CompositeFuture.join(updateStatusSettingsFuture, updatePulseSettingsFuture)
                .onSuccess((updated) -> promise.complete())
                .onFailure(promise::fail);
        return promise.future();
    }

    private Future<Void> manageStatusSettings(CommunicationNetwork network, EdmOptions options) {
        final Promise<Void> promise = Promise.promise();
        JsonObject updateStatusParameters = new JsonObject();

        // status_type is set to Custom on every update, so a status write is attempted even when
        // the network carries no io settings. Missing true and false texts are then filled in from
        // the current values.
        updateStatusParameters.put("status_type", new JsonObject().put("value", "Custom"));
        if (network.io != null) {
            if (network.io.meaningWhenTrue != null) {
                updateStatusParameters.put("status_true", new JsonObject().put("value", network.io.meaningWhenTrue));
            }
            if (network.io.meaningWhenFalse != null) {
                updateStatusParameters.put("status_false", new JsonObject().put("value", network.io.meaningWhenFalse));
            }
        }
        if (!updateStatusParameters.isEmpty()) {
            // Status settings are addressed by the network ID with short ID "2bd". EdmOptions is
            // passed where ForumOptions is expected, so it is a ForumOptions subtype.
            ForumId updateStatusId = network.id.cloneWithNewShortId("2bd");
            updateStatusSettings(updateStatusId, updateStatusParameters, options)
                    .onSuccess((promise::complete))
                    .onFailure(promise::fail);
        } else {
            promise.complete();
        }
        return promise.future();
    }

    private Future<Void> managePulseSettings(CommunicationNetwork network, EdmOptions options) {
        final Promise<Void> promise = Promise.promise();
        // Only the fields the caller set are sent; updatePulseSettings fills in the rest from the
        // current object.
        JsonObject updatePulseParameters = new JsonObject();
        if (network.io != null) {
            if (network.io.pulseWeight != null) {
                updatePulseParameters.put("pulse_weight", new JsonObject().put("value", network.io.pulseWeight));
            }
            if (network.io.pdmShortNameId != null) {
                // An empty pdmShortNameId is how getCommunicationNetworkFromSettings reports a
                // Custom count element, so here it maps back to "Custom".
                String pdmValue = "".equals(network.io.pdmShortNameId) ? "Custom" : network.io.pdmShortNameId;
                updatePulseParameters.put("count_element", new JsonObject().put("value", pdmValue));
            }
            // Runs after the PDM step and overwrites count_element. With pdmShortNameId "X" and
            // customUnit "kWh", the write sends count_element "Custom" and
            // custom_count_element_unit "kWh".
            if (network.io.customUnit != null) {
                updatePulseParameters.put("count_element", new JsonObject().put("value", "Custom"));
                updatePulseParameters.put("custom_count_element_unit", new JsonObject().put("value", network.io.customUnit));
            }
            // A custom derived unit likewise forces flow_element to Custom.
            if (network.io.customDerivedUnit != null) {
                updatePulseParameters.put("flow_element", new JsonObject().put("value", "Custom"));
                updatePulseParameters.put("custom_flow_element_unit", new JsonObject().put("value", network.io.customDerivedUnit));
            }
        }
        // With no io settings, or no pulse fields set, nothing is written and this part of the
        // update succeeds at once.
        if (!updatePulseParameters.isEmpty()) {
            // Pulse settings use the network ID with short ID "2bb", the same object that
            // getIoBlockSettings reads.
            ForumId updatePulseId = network.id.cloneWithNewShortId("2bb");
            updatePulseSettings(updatePulseId, updatePulseParameters, options)
                    .onSuccess((promise::complete))
                    .onFailure(promise::fail);
        } else {
            promise.complete();
        }
        return promise.future();
    }

    @Override
    public Future<CommunicationNetwork> getNetworkById(ForumId networkId, EdmOptions options) {
        Promise<CommunicationNetwork> promise = Promise.promise();
        // Each step needs the previous result: first the connection, then its output pin settings,
        // then the pulse or status settings, and last the model. Unlike getNetworkDevices,
        // failures are passed through unwrapped.
        ioBlockForumService.getIoBlockConnection(networkId, options)
                .compose((connection) -> getDigitalOutputPinSettings(connection, options))
                .compose((outputPinSettings) -> getIoBlockSettings(outputPinSettings, options))
                .map((settings) -> getCommunicationNetworkFromSettings(networkId, settings))
                .onSuccess(promise::complete)
                .onFailure(promise::fail);
        return promise.future();
    }

    @Override
    public Future<List<CommunicationNetwork>> getNetworkIds(EdmOptions options) {
        // Only username and role are carried over to the pin reads.
        ForumOptions forumOptions = new ForumOptions(options.getUsername(), options.getRole());

        // The two bridge digital inputs have fixed IDs; getLinkedDeviceInformation maps these same
        // IDs to the bridge component.
        ForumId bridgeInputPin1 = new ForumId("io_block:297_DI1");
        ForumId bridgeInputPin2 = new ForumId("io_block:297_DI2");


        Future<IoBlockPin> pinFuture1 = ioBlockForumService.getIoBlockPin(bridgeInputPin1, forumOptions);
        Future<IoBlockPin> pinFuture2 = ioBlockForumService.getIoBlockPin(bridgeInputPin2, forumOptions);

        // join fails if either pin read fails, and otherwise turns any failure into an empty list.
        // So one unreadable pin also hides the network of the other pin, and this future never
        // fails.
        return CompositeFuture.join(pinFuture1, pinFuture2)
                .map((ar) -> buildCommunicationNetworks(pinFuture1.result(), pinFuture2.result()))
                .otherwise((throwable) -> Collections.emptyList());
    }

    /**
     * Yields zero, one or two networks, with pin 1's network first. A pin with no isLinkedTo
     * contributes none, and each linked ID becomes a network ID.
     */
    private List<CommunicationNetwork> buildCommunicationNetworks(IoBlockPin ioBlockPin1, IoBlockPin ioBlockPin2) {
        List<CommunicationNetwork> output = new ArrayList<>();

        ForumId connection = ioBlockPin1.isLinkedTo;
        if (connection != null) {
            CommunicationNetwork networkId1 = new CommunicationNetwork(connection);
            networkId1.type = getNetworkType();
            output.add(networkId1);
        }

        connection = ioBlockPin2.isLinkedTo;
        if (connection != null) {
            CommunicationNetwork networkId2 = new CommunicationNetwork(connection);
            networkId2.type = getNetworkType();
            output.add(networkId2);
        }

        LOGGER.debug("Communication networks: {0}.", output);

        return output;
    }


    @Override
    public String getNetworkType() {
        return "DIGITAL_IO";
    }

    /**
     * Throws instead of returning a failed future; inside the compose in getNetworkById, Vert.x
     * turns the exception into a failure of the chain.
     */
    private Future<IoBlockDigitalOutputPinSettings> getDigitalOutputPinSettings(IoBlockConnection connection, EdmOptions options) {
        final Promise<IoBlockDigitalOutputPinSettings> promise = Promise.promise();
        ForumId outputPinId = connection.getDigitalOutputPin();
        if (outputPinId == null) {
            throw new IllegalStateException("No output pin in connection: " + connection);
        }

        // The settings object is the output pin ID with short ID "29a".
        ForumId pinSettings = outputPinId.cloneWithNewShortId("29a");
        ioBlockForumService.getDigitalOutputPinSettings(pinSettings, options)
                .onSuccess(promise::complete)
                .onFailure(promise::fail);
        return promise.future();
    }

    private Future<IoBlockGenericSettings> getIoBlockSettings(IoBlockDigitalOutputPinSettings ioBlockDigitalOutputPinSettings, EdmOptions options) {
        final Promise<IoBlockGenericSettings> promise = Promise.promise();
        // The pin mode picks exactly one kind of settings. The returned wrapper has only that
        // field set, which is how getCommunicationNetworkFromSettings tells the modes apart. Any
        // other mode, null included, fails.
        if ("Pulse".equals(ioBlockDigitalOutputPinSettings.pinMode)) {
            ForumId settingsId = ioBlockDigitalOutputPinSettings.id.cloneWithNewShortId("2bb");
            ioBlockForumService.getIoPulseSettings(settingsId, options)
                    .map((ioPulseSettings -> {
                        IoBlockGenericSettings settings = new IoBlockGenericSettings();
                        settings.pulseSettings = ioPulseSettings;
                        return settings;
                    }))
                    .onSuccess(promise::complete)
                    .onFailure(promise::fail);
        } else if ("Status".equals(ioBlockDigitalOutputPinSettings.pinMode)) {
            ForumId settingsId = ioBlockDigitalOutputPinSettings.id.cloneWithNewShortId("2bd");
            ioBlockForumService.getIoStatusSettings(settingsId, options)
                    .map((ioStatusSettings -> {
                        IoBlockGenericSettings settings = new IoBlockGenericSettings();
                        settings.statusSettings = ioStatusSettings;
                        return settings;
                    }))
                    .onSuccess(promise::complete)
                    .onFailure(promise::fail);
        } else {
            promise.fail(String.format("Pin mode not supported: %s of pinSettings: %s",
                    ioBlockDigitalOutputPinSettings.pinMode, ioBlockDigitalOutputPinSettings));
        }
        return promise.future();
    }

    private CommunicationNetwork getCommunicationNetworkFromSettings(ForumId networkId, IoBlockGenericSettings settings) {
        // The model takes the network ID passed in, not an ID found in the settings.
        CommunicationNetwork communicationNetwork = new CommunicationNetwork(networkId);
        communicationNetwork.timeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_HIGH;
        communicationNetwork.linksTimeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_HIGH;
        communicationNetwork.type = getNetworkType();
        communicationNetwork.healthState = "NOMINAL";
        communicationNetwork.io = new IoNetworkSettings();
        if (settings.pulseSettings != null) {
            // The mode is stored upper-cased, as PULSE or STATUS.
            communicationNetwork.io.mode = "Pulse".toUpperCase();
            communicationNetwork.io.pulseWeight = settings.pulseSettings.pulseWeight;
            // For a Custom count element, pdmShortNameId is set to empty and the custom units are
            // reported. Otherwise the standard units go into the same customUnit and
            // customDerivedUnit fields, and the count element name is converted to a PDM name.
            if ("Custom".equals(settings.pulseSettings.countElement)) {
                communicationNetwork.io.pdmShortNameId = "";
                communicationNetwork.io.customUnit = settings.pulseSettings.customCountElementUnit;
                communicationNetwork.io.customDerivedUnit = settings.pulseSettings.customFlowElementUnit;
            } else {
                communicationNetwork.io.customUnit = settings.pulseSettings.countElementUnit;
                communicationNetwork.io.customDerivedUnit = settings.pulseSettings.flowElementUnit;
                communicationNetwork.io.pdmShortNameId = EdmToForumHelper.electricalMeasurementNameToPdmName(settings.pulseSettings.countElement);
            }
        }
        if (settings.statusSettings != null) {
            communicationNetwork.io.mode = "Status".toUpperCase();
            communicationNetwork.io.meaningWhenFalse = settings.statusSettings.statusFalse;
            communicationNetwork.io.meaningWhenTrue = settings.statusSettings.statusTrue;
        }
        return communicationNetwork;
    }

    // This method does not actually override mandatory fields
    private Future<Void> updateStatusSettings(ForumId id, JsonObject params, ForumOptions forumOptions) {
        final Promise<Void> outputPromise = Promise.promise();
        // Reads the current object first because status_name is sent with every write. It always
        // comes from the current value, never from the caller.
        ioBlockForumService.getIoStatusSettings(id, forumOptions)
                .compose((currentSettings) -> {
                    // Keeps the current value for mandatory fields
                    params.put("status_name", new JsonObject().put("value", currentSettings.statusName));
                    // Fills in only the texts the caller left out; params is the caller's own
                    // object and is changed in place.
                    if (!params.containsKey("status_false")) {
                        params.put("status_false", new JsonObject().put("value", currentSettings.statusFalse));
                    }
                    if (!params.containsKey("status_true")) {
                        params.put("status_true", new JsonObject().put("value", currentSettings.statusTrue));
                    }
                    // The outcome comes from this callback, not from the compose chain: the lambda
                    // returns a succeeded future right away, so onFailure below only sees a failed
                    // read. A forum response that is neither valid nor a transport failure fails
                    // with its status.
                    consumerHelper.writeObject(new WriteRequest(id.toString(), new JsonObject().put("elements", params),
                                    forumOptions.username, forumOptions.role)
                            , (ar) -> {
                                if (ForumServiceHelpers.checkIsValidForumResponse(ar)) {
                                    outputPromise.complete();
                                } else if (ar.failed()) {
                                    outputPromise.fail(ar.cause());
                                } else {
                                    outputPromise.fail("Update of StatusSettings failed: " + ar.result().getStatus());
                                }
                            });
                    return Future.succeededFuture();
                })
                .onFailure(outputPromise::fail);
        return outputPromise.future();
    }

    // This method does not actually override mandatory fields
    private Future<Void> updatePulseSettings(ForumId id, JsonObject newParams, ForumOptions forumOptions) {
        final Promise<Void> outputPromise = Promise.promise();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("updatePulseSettings - Write at {1} with params: {2}",
                    id, newParams);
        }
        ioBlockForumService.getIoPulseSettings(id, forumOptions)
                .compose((currentSettings) -> {
                    // Keeps the current value for mandatory fields
                    JsonObject mergedParams = new JsonObject();
                    mergedParams.put("count_element", new JsonObject().put("value", currentSettings.countElement));
                    mergedParams.put("count_element_unit", new JsonObject().put("value", currentSettings.countElementUnit));
                    mergedParams.put("flow_element", new JsonObject().put("value", currentSettings.flowElement));
                    mergedParams.put("flow_element_unit", new JsonObject().put("value", currentSettings.flowElementUnit));
                    mergedParams.put("custom_count_element", new JsonObject().put("value", currentSettings.customCountElement));
                    mergedParams.put("custom_count_element_unit", new JsonObject().put("value", currentSettings.customCountElementUnit));
                    mergedParams.put("custom_flow_element", new JsonObject().put("value", currentSettings.customFlowElement));
                    mergedParams.put("custom_flow_element_unit", new JsonObject().put("value", currentSettings.customFlowElementUnit));
                    mergedParams.put("offset", new JsonObject().put("value", currentSettings.offset));
                    mergedParams.put("pulse_weight", new JsonObject().put("value", currentSettings.pulseWeight));
                    mergedParams.mergeIn(newParams);
                    // As in updateStatusSettings, this callback sets the outcome; a failed read is
                    // caught by onFailure below.
                    consumerHelper.writeObject(new WriteRequest(id.toString(), new JsonObject().put("elements", mergedParams)
                            , forumOptions.username, forumOptions.role)
                            , (ar) -> {
                                if (ForumServiceHelpers.checkIsValidForumResponse(ar)) {
                                    outputPromise.complete();
                                } else if (ar.failed()) {
                                    outputPromise.fail(ar.cause());
                                } else {
                                    outputPromise.fail("Update of PulseSettings failed: " + ar.result().getStatus());
                                }
                            });
                    return Future.succeededFuture();
                })
                .onFailure(outputPromise::fail);


        return outputPromise.future();
    }
}
