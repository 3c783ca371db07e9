/*
 * Reads IO block objects from the inherited forumRepository and maps each response onto a model
 * type: functions, digital output pin settings, connections, pins, pulse settings, status settings
 * and the model list. It also invokes repository services to connect and disconnect pins and to
 * create and delete IO devices, and writes a pin mode onto a derived object. Most methods follow
 * the same path: check the id's short id with validateShortId, then read or invoke, then map the
 * response. Each result completes a promise, and each error is wrapped by buildReadException or
 * buildWriteException. The static pin short id list and the inherited repository are the only
 * shared state, so calls need no particular order.
 */
package com.se.gxl.forum.service.ioblocks;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.ioblocks.models.IoBlockConnection;
import com.se.gxl.forum.service.ioblocks.models.IoBlockDigitalOutputPinSettings;
import com.se.gxl.forum.service.ioblocks.models.IoBlockFunction;
import com.se.gxl.forum.service.ioblocks.models.IoBlockPin;
import com.se.gxl.forum.service.ioblocks.models.IoPulseSettings;
import com.se.gxl.forum.service.ioblocks.models.IoStatusSettings;
import com.se.gxl.forum.service.model.models.ForumModel;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Methods keep no per-call state on the instance, so one instance can serve concurrent calls;
 * every field is static and final.
 */
public class IoBlocksForumService extends GenericForumService {

    private final static Logger LOG = LoggerFactory.getLogger(IoBlocksForumService.class);

    // pin shortIds
    private static final List<String> pinsShortIds = Arrays.asList("292", "293", "297", "299");

    /**
     * Compared with equals against the raw status_polarity element, so the match is case-sensitive
     * and any other value counts as normal polarity.
     */
    private static final String POLARITY_REVERSED = "Reversed";

    /**
     * Private, so instances are only made through create.
     */
    private IoBlocksForumService(ForumService consumerHelper) {
        super(consumerHelper);
    }

    public static IoBlocksForumService create(ForumService consumerHelper) {
        return new IoBlocksForumService(consumerHelper);
    }

    /**
     * Putting the literal first keeps a null short id from throwing; a null forumId returns false
     * before getShortId is reached.
     */
    public static boolean isIOBlockFunction(ForumId forumId) {
        return forumId != null && "29c".equals(forumId.getShortId());
    }

    /**
     * The chain stops at the first failed step, and every failure, including a short id mismatch,
     * reaches the caller as a read exception built from the id passed in.
     */
    public Future<IoBlockFunction> getIoBlockFunction(ForumId id, ForumOptions options) {
        Promise<IoBlockFunction> outputPromise = Promise.promise();
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Read IoBlock Function starts. (id: %s)", id));
        }
        // IN_OUT_RELATION is requested because the mapping below reads both an in-relation
        // (has_function) and an out-relation (has_pin).
        validateShortId(id, "29c", IoBlockFunction.class)
                .compose(validatedId -> forumRepository.readObject(
                        new ReadRequest(validatedId.toString(), null, Relation.IN_OUT_RELATION, options))
                )
                .compose(response -> {
                    IoBlockFunction output = new IoBlockFunction();
                    output.id = response.getId();
                    output.functionName = (String) response.getAttribute("name");
                    output.hasFunction = response.getFirstInRelation("has_function");
                    output.hasPin = response.getOutRelation("has_pin");
                    LOG.debug("Read IoBlock Function return {0}.", output);
                    return Future.succeededFuture(output);
                })
                .onSuccess(outputPromise::complete)
                .onFailure(error -> outputPromise.fail(buildReadException(id, IoBlockFunction.class, error)));

        return outputPromise.future();
    }

    public Future<List<ForumModel>> getModels(ForumOptions options) {
        Promise<List<ForumModel>> outputPromise = Promise.promise();
        // Takes no id and always reads the fixed object "io_block:2b1", with no relations.
        final ReadRequest request = new ReadRequest("io_block:2b1", null, Relation.NONE_RELATION, options);
        forumRepository.readObject(request)
                .map(response -> {
                    // Vert.x getJsonObject returns null for a missing key, so an absent level
                    // makes this line throw; map turns that throw into a failed future, which is
                    // then wrapped as a read exception.
                    final JsonArray ioModels = response.getAttributes().getJsonObject("parameters_info").getJsonObject("modeling_package_id").getJsonArray("enum");
                    // Each enum entry must be a string, or the cast throws and the whole list
                    // fails. For example, ["a","b"] yields two ForumModel objects in the same
                    // order.
                    return ioModels.stream().map(ioModel -> new ForumModel((String) ioModel)).collect(Collectors.toList());
                })
                .onSuccess(outputPromise::complete)
                .onFailure(error -> outputPromise.fail(buildReadException("io_block:2b1", ForumModel.class,error)));

        return outputPromise.future();
    }

    /**
     * Reads pin_mode as a String and pulse_width as an Integer; a stored value of another type
     * makes the cast throw inside compose, and the promise fails.
     */
    public Future<IoBlockDigitalOutputPinSettings> getDigitalOutputPinSettings(ForumId id, ForumOptions options) {
        Promise<IoBlockDigitalOutputPinSettings> outputPromise = Promise.promise();
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Read Digital Output Pin Settings starts. (id: %s)", id));
        }
        validateShortId(id, "29a", IoBlockDigitalOutputPinSettings.class)
                .compose(validatedId -> forumRepository.readObject(new ReadRequest(id.toString(), null, Relation.NONE_RELATION, options)))
                .compose(response -> {
                    IoBlockDigitalOutputPinSettings output = new IoBlockDigitalOutputPinSettings();
                    output.id = response.getId();
                    output.functionName = (String) response.getAttribute("name");
                    output.pinMode = (String) response.getElementValue("pin_mode");
                    output.pulseWidth = (Integer) response.getElementValue("pulse_width");
                    LOG.debug("Read Digital Output Pin Settings return {0}.", output);
                    return Future.succeededFuture(output);
                })
                .onSuccess(outputPromise::complete)
                .onFailure(error -> outputPromise.fail(buildReadException(id, IoBlockDigitalOutputPinSettings.class, error)));

        return outputPromise.future();
    }

    /**
     * forumId is dereferenced before the promise is created, so a null id throws to the caller
     * instead of failing the returned future.
     */
    public Future<IoBlockConnection> getIoBlockConnection(ForumId forumId, ForumOptions options) {
        Promise<IoBlockConnection> outputPromise = Promise.promise();
        // Whatever short id the caller passes is replaced by "294", and only the other parts of
        // the id are kept for the lookup.
        ForumId connectionId = forumId.cloneWithNewShortId("294");
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Read IoBlock Connection starts. (id: %s)", connectionId));
        }
        // The read uses the id returned by validation, with OUT_RELATION so that is_linked_to can
        // be taken from the out-relations.
        validateShortId(connectionId, Arrays.asList("297", "294"), IoBlocksForumService.class)
                .compose(validateId -> forumRepository.readObject(new ReadRequest(validateId.toString(), null, Relation.OUT_RELATION, options)))
                .compose(response -> {
                    IoBlockConnection output = new IoBlockConnection();
                    output.id = response.getId();
                    output.functionName = (String) response.getAttribute("name");
                    output.isLinkedTo = response.getOutRelation("is_linked_to");
                    output.connectionStatus = (String) response.getElementValue("status");
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Read IoBlock Connection return {0}.", output);
                    }
                    return Future.succeededFuture(output);
                })
                .onSuccess(outputPromise::complete)
                .onFailure(error -> outputPromise.fail(buildReadException(connectionId, IoBlockConnection.class, error)));

        return outputPromise.future();
    }

    /**
     * Reads with IN_RELATION only; every relation field below comes from getFirstInRelation, which
     * keeps only one entry per relation name.
     */
    public Future<IoBlockPin> getIoBlockPin(ForumId id, ForumOptions options) {
        Promise<IoBlockPin> outputPromise = Promise.promise();
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Read IoBlock Pin starts. (id: %s)", id));
        }
        // Accepts any of the four short ids in pinsShortIds; any other short id fails the chain
        // before any read.
        validateShortId(id, pinsShortIds, IoBlockPin.class)
                .compose(validatedId ->
                        forumRepository.readObject(new ReadRequest(id.toString(), null, Relation.IN_RELATION, options)))
                .compose(response -> {
                    IoBlockPin output = new IoBlockPin();
                    output.id = response.getId();
                    output.functionName = (String) response.getAttribute("name");
                    output.isLinkedTo = response.getFirstInRelation("is_linked_to");
                    output.hasPin = response.getFirstInRelation("has_pin");
                    output.appliesTo = response.getFirstInRelation("applies_to");
                    output.pinName = (String) response.getElementValue("pin_name");
                    output.pinType = (String) response.getElementValue("pin_type");
                    LOG.debug("Read IoBlock Pin return {0}.", output);

                    return Future.succeededFuture(output);
                })
                .onSuccess(outputPromise::complete)
                .onFailure(error -> outputPromise.fail(buildReadException(id, IoBlockPin.class, error)));

        return outputPromise.future();
    }

    /**
     * The mapped text elements are cast to String, and offset is cast to Integer.
     */
    public Future<IoPulseSettings> getIoPulseSettings(ForumId id, ForumOptions options) {
        Promise<IoPulseSettings> outputPromise = Promise.promise();
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Read IoBlock Pulse Settings starts. (id: %s)", id));
        }
        // Only the short id "2bb" is accepted.
        validateShortId(id, "2bb", IoPulseSettings.class)
                .compose(validatedId -> forumRepository.readObject(new ReadRequest(id.toString(), null, Relation.IN_RELATION, options)))
                .compose(response -> {
                    IoPulseSettings output = new IoPulseSettings();
                    output.id = response.getId();
                    output.functionName = (String) response.getAttribute("name");
                    output.countElement = (String) response.getElementValue("count_element");
                    output.countElementUnit = (String) response.getElementValue("count_element_unit");
                    output.flowElement = (String) response.getElementValue("flow_element");
                    output.flowElementUnit = (String) response.getElementValue("flow_element_unit");
                    output.customCountElement = (String) response.getElementValue("custom_count_element");
                    output.customCountElementUnit = (String) response.getElementValue("custom_count_element_unit");
                    output.customFlowElement = (String) response.getElementValue("custom_flow_element");
                    output.customFlowElementUnit = (String) response.getElementValue("custom_flow_element_unit");
                    output.offset = (Integer) response.getElementValue("offset");

                    // pulse_weight is read as a Number, so it can be stored as an integer or a
                    // decimal.
                    final Optional<Number> pulseWeight = response.getElementValue("pulse_weight", Number.class);
                    // Converts to float, or leaves null when the element is absent. For example, a
                    // stored 3 becomes 3.0f.
                    output.pulseWeight = pulseWeight.map(Number::floatValue).orElse(null);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Read IoBlock Pulse Settings return {0}.", output);
                    }

                    return Future.succeededFuture(output);
                })
                .onSuccess(outputPromise::complete)
                .onFailure(error -> outputPromise.fail(buildReadException(id, IoPulseSettings.class, error)));

        return outputPromise.future();
    }

    /**
     * Unlike the other readers, this one does no short id check, because the id it reads is always
     * derived as "2bd" from baseId.
     */
    public Future<IoStatusSettings> getIoStatusSettings(ForumId baseId, ForumOptions options) {
        final ForumId ioStatusSettingsId = baseId.cloneWithNewShortId("2bd");

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Read IoBlock Status Settings starts. (id: %s)", ioStatusSettingsId));
        }

        final ReadRequest request = new ReadRequest(ioStatusSettingsId.toString(), null, Relation.IN_RELATION, options);
        // recover runs only on failure and replaces the error with a read exception; a success
        // passes through map unchanged.
        return forumRepository.readObject(request)
                .map(IoBlocksForumService::buildIoStatusSettings)
                .recover(error -> Future.failedFuture(buildReadException(ioStatusSettingsId, IoStatusSettings.class, error)));
    }

    /**
     * Static so it can serve as a method reference in map. Any exception thrown here, such as a
     * failed cast, fails the future returned by getIoStatusSettings.
     */
    private static IoStatusSettings buildIoStatusSettings(ResponseWithObject response) {
        final IoStatusSettings output = new IoStatusSettings();
        output.id = response.getId();
        output.functionName = (String) response.getAttribute("name");
        output.statusName = (String) response.getElementValue("status_name");

        final String statusFalse = (String) response.getElementValue("status_false");
        final String statusTrue = (String) response.getElementValue("status_true");
        final Object polarity = response.getElementValue("status_polarity");
        // A null polarity counts as not reversed.
        final boolean isPolarityReversed = polarity != null && polarity.equals(POLARITY_REVERSED);
        final Object statusType = response.getElementValue("status_type");
        // Only the exact value "Custom" marks a custom status; null or any other value does not.
        final boolean isCustomStatus = statusType != null && statusType.equals("Custom");

        // True and false labels are swapped only when polarity is reversed and the status is not
        // custom. For example, status_true "On", status_false "Off" and polarity "Reversed" with
        // status_type "Standard" give statusTrue "Off" and statusFalse "On". With status_type
        // "Custom", the labels stay as stored.
        if (isPolarityReversed && !isCustomStatus) {
            output.statusTrue = statusFalse;
            output.statusFalse = statusTrue;
        } else {
            output.statusTrue = statusTrue;
            output.statusFalse = statusFalse;
        }

        LOG.debug("Read IoBlock Status Settings return {0}.", output);
        return output;
    }

    /**
     * Completes with no value once the service call succeeds; the service's return body is
     * ignored.
     */
    public Future<Void> connectPins(ForumId inputPin, ForumId outputPin, ForumOptions options) {
        Promise<Void> outputPromise = Promise.promise();
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Connect Pins starts. (input: %s, output: %s)", inputPin, outputPin));
        }
        // The output pin is checked only after the input pin passes, so an invalid input pin stops
        // the chain before the second check runs. The payload carries the ids as given, converted
        // with toString.
        validateShortId(inputPin, pinsShortIds, IoBlockPin.class)
                .compose(id1 -> validateShortId(outputPin, pinsShortIds, IoBlockPin.class))
                .compose(id2 -> forumRepository.invokeService(
                        new ServiceRequest("io_block:2ae",
                                new JsonObject()
                                        .put("input_pin_id", inputPin.toString())
                                        .put("output_pin_id", outputPin.toString()), options)))
                .onSuccess(response -> outputPromise.complete())
                .onFailure(error -> outputPromise.fail(buildWriteException("io_block:2ae", String.format("connect pins %s <-> %s", inputPin, outputPin), error)));

        return outputPromise.future();
    }

    /**
     * Only the short id "294" is accepted; the payload uses the validated id.
     */
    public Future<Void> disconnectPins(ForumId connectionId, ForumOptions options) {
        Promise<Void> outputPromise = Promise.promise();
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Disconnect Pin starts. (id: %s)", connectionId));
        }
        validateShortId(connectionId, "294", IoBlockConnection.class)
                .compose(validatedId -> forumRepository.invokeService(
                        new ServiceRequest("io_block:2af", new JsonObject().put("connection_id", validatedId.toString()), options)))
                .onSuccess(response -> outputPromise.complete())
                .onFailure(error -> outputPromise.fail(buildWriteException("io_block:2af", String.format("disconnect ioConnection #%s", connectionId), error)));

        return outputPromise.future();
    }

    /**
     * pinMode is sent without any local check; the service decides what values it accepts.
     */
    public Future<ForumId> createIoDevice(String pinMode, ForumOptions options) {
        Promise<ForumId> outputPromise = Promise.promise();
        final ServiceRequest serviceRequest = new ServiceRequest("io_block:552", new JsonObject().put("pin_mode", pinMode), options);
        forumRepository.invokeService(serviceRequest)
                .compose(response -> {
                    // The new device id is read from the forum_device_id string in the service
                    // return and wrapped in a new ForumId.
                    final String createdId = response.getServiceReturn().getString("forum_device_id");
                    return Future.succeededFuture(new ForumId(createdId));
                })
                .onSuccess(outputPromise::complete)
                .onFailure(error -> outputPromise.fail(buildWriteException("io_block:552", "create IO device", error)));

        return outputPromise.future();
    }

    /**
     * The request is built before validation, so deviceId.toString() runs even when the short id
     * check later fails; the service is invoked only after the check passes.
     */
    public Future<Void> deleteIoDevice(ForumId deviceId, ForumOptions options) {
        Promise<Void> outputPromise = Promise.promise();
        final ServiceRequest serviceRequest = new ServiceRequest("io_block:2b4", new JsonObject().put("forum_device_id", deviceId.toString()), options);
        // Only the short id "81" is accepted before the delete service is called.
        validateShortId(deviceId, "81", String.class)
                .compose(validatedId -> forumRepository.invokeService(serviceRequest))
                .onSuccess(ignore -> outputPromise.complete())
                .onFailure(error -> outputPromise.fail(buildWriteException(deviceId, "io_block:2b4", error)));

        return outputPromise.future();
    }

    /**
     * The trace call passes arguments directly without checking whether trace logging is enabled,
     * unlike the other methods; inputPin is dereferenced here, so a null pin throws to the caller.
     */
    public Future<Void> updateDigitalInputPinSettings(ForumId inputPin, String pinMode, ForumOptions options) {
        Promise<Void> outputPromise = Promise.promise();
        LOG.trace("update DigitalInputPinSettings of pin {0} to mode {1}", inputPin.getShortId(), pinMode);
        // The write target is inputPin with its short id replaced by "298"; the short id of
        // inputPin itself is not checked.
        final ForumId forumId = inputPin.cloneWithNewShortId("298");
        // Builds the body {"elements":{"pin_mode":{"value":pinMode}}}, so only the pin_mode
        // element is written.
        final JsonObject payload = new JsonObject().put("elements", new JsonObject().put("pin_mode",
                new JsonObject().put("value", pinMode)));
        final WriteRequest writeRequest = new WriteRequest(forumId, payload, options);
        // Completes with no value on success; the write response is not inspected.
        forumRepository.writeObject(writeRequest)
                .onSuccess(response -> outputPromise.complete())
                .onFailure(error -> outputPromise.fail(buildWriteException("298", String.format("Cannot update DigitalInputPinSettings pins %s <-> %s", inputPin.getShortId(), pinMode), error)));

        return outputPromise.future();
    }
}
