/*
 * Reads measurement point functions and measurements through the repository inherited from
 * GenericForumService, and sends reset and offset writes through it. Every method returns a Vert.x
 * Future. Reads build a model object from the relations and attributes of a single in-out read
 * response. Writes complete a Void promise on success, or fail it with buildWriteException given
 * the target id and an action label. The class keeps no state of its own, so the methods need no
 * set call order.
 */
package com.se.gxl.forum.service.measurement;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.measurement.models.Measurement;
import com.se.gxl.forum.service.measurement.models.MeasurementPointFunction;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

/**
 * Relies on members it does not declare, such as forumRepository, validateShortId and the build
 * exception helpers, which therefore come from the base class.
 */
public class MeasurementsForumService extends GenericForumService {

    private static final Logger LOG = LoggerFactory.getLogger(MeasurementsForumService.class);

    /**
     * Protected, so code outside the package and subclasses gets instances through create.
     */
    protected MeasurementsForumService(ForumService consumerHelper) {
        super(consumerHelper);
    }

    /**
     * Only calls the constructor, so each call returns a new instance.
     */
    public static MeasurementsForumService create(ForumService consumerHelper) {
        return new MeasurementsForumService(consumerHelper);
    }

    /**
     * Builds the function from one read. Context settings and usages come from incoming relations,
     * and measurements and aggregated values come from outgoing ones. The owning device is the
     * first incoming has_function relation.
     */
    public Future<MeasurementPointFunction> getMeasurementPointFunction(ForumId measurementId, ForumOptions options) {
        LOG.trace("Read Measurement Point Function starts. (id:{0})", measurementId);

        // Built up front but only sent inside compose, so nothing is read unless one of the two
        // short id checks succeeds. If both checks fail, the caller gets the second check's
        // failure unchanged, because only read failures go through buildReadException.
        ReadRequest readRequest = new ReadRequest(measurementId, null, Relation.IN_OUT_RELATION, options);

        // Accepts either a measurement point function or a diagnostic function id
        return validateShortId(measurementId, IoTModelShortIds.MEASUREMENT_POINT_FUNCTION.getShortId(), MeasurementPointFunction.class)
                .recover(failure -> validateShortId(measurementId, IoTModelShortIds.DIAGNOSTIC_FUNCTION.getShortId(),
                        MeasurementPointFunction.class))
                .compose(mpf -> forumRepository.readObject(readRequest)
                        .map(readResponse -> new MeasurementPointFunction.Builder(measurementId)
                                .withContextualisationSettingsIds(
                                        readResponse.getInRelation("provides_context_to"))
                                .withMeasurementIds(
                                        readResponse.getOutRelation("has_value"))
                                .withAggregatesValue(
                                        readResponse.getOutRelation("aggregates_value"))
                                .withBelongsToDevice(
                                        readResponse.getFirstInRelation("has_function"))
                                .withUsagesIds(readResponse.getInRelation("provides_usage_to"))
                                .build())
                        .recover(error -> Future.failedFuture(buildReadException(measurementId, MeasurementPointFunction.class, error))));
    }

    public Future<Measurement> readMeasurement(ForumId id, ForumOptions options) {
        LOG.debug("Read Measurement Function starts. (id:{0})", id);

        // Makes no short id check, unlike getMeasurementPointFunction, so the id of any object is
        // read and mapped.
        return forumRepository.readObject(new ReadRequest(id.toString(), null, Relation.IN_OUT_RELATION, options))
                .map(response -> {
                    // Takes its id from the response, not the argument. A String cast below throws
                    // if the attribute has another type, and Vert.x map turns that into a failed
                    // future that the recover wraps like a read error.
                    Measurement output = new Measurement(response.getId());

                    output.measurementPointsIds = response.getInRelation("has_value");

                    output.name = (String) response.getAttribute("name");

                    output.datetime = (String) response.getAttribute("datetime");

                    output.mode = (String) response.getAttribute("mode");

                    output.quality = (String) response.getAttribute("quality");

                    output.unit = (String) response.getAttribute("unit");

                    // Left uncast, so the value keeps whatever type the response holds.
                    output.value = response.getAttribute("value");

                    // Keeps only the first incoming resets relation and ignores any others.
                    output.resetId = response.getFirstInRelation("resets");

                    LOG.debug("Read Measurement Function return {0}.", output);

                    return output;
                })
                .recover(error -> Future.failedFuture(buildReadException(id, Measurement.class, error)));
    }

    /**
     * Writes the value nested under parameters; for example, value 0 sends
     * {"parameters":{"value":0}}. On success the promise completes empty and drops the
     * repository's result. On failure it gets a write exception labelled reset counter.
     */
    public Future<Void> resetGenericMeasurement(ForumId resetId, Integer value, ForumOptions options) {
        Promise<Void> promise = Promise.promise();

        // The guard skips String.format when trace is off, because the message would otherwise be
        // built before the logger checks the level.
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Invoke Reset Service starts. (id:%s, value:%s)", resetId, value));
        }

        WriteRequest writeRequest = new WriteRequest(resetId.toString(),
                new JsonObject().put("parameters", new JsonObject().put("value", value)), options);
        forumRepository.writeObject(writeRequest)
                .onSuccess(shouldBeVoid -> promise.complete())
                .onFailure(error -> promise.fail(buildWriteException(resetId, "reset counter", error)));

        return promise.future();
    }

    /**
     * Follows the same flow as resetGenericMeasurement, but it invokes a service named by a plain
     * string. The value sits at the top of the body, so 5 sends {"value":5} with no parameters
     * wrapper.
     */
    public Future<Void> invokeResetService(String resetServiceId, Integer value, ForumOptions options) {
        Promise<Void> voidPromise = Promise.promise();

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Invoke Reset Service starts. (id:%s, value:%s)", resetServiceId, value));
        }

        ServiceRequest serviceRequest = new ServiceRequest(resetServiceId, new JsonObject().put("value", value),
                options);
        forumRepository.invokeService(serviceRequest)
                .onSuccess(shouldBeVoid -> voidPromise.complete())
                .onFailure(error -> voidPromise.fail(buildWriteException(resetServiceId, "reset counter", error)));

        return voidPromise.future();
    }

    /**
     * Sends the offset to the derived id; for example, value 120 sends
     * {"elements":{"offset":{"value":120}}}. A failure is reported against the derived offset id,
     * not the id passed in, with the label update.
     */
    public Future<Void> setOffset(ForumId forumId, Long value, ForumOptions options) {
        Promise<Void> voidPromise = Promise.promise();

        // The offset setting lives on the same object under short id "2bb"
        ForumId offsetId = forumId.cloneWithNewShortId("2bb");

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Write IoBlock Offset starts. (id:%s)", offsetId.toString()));
        }

        JsonObject elements = new JsonObject();
        elements.put("elements", new JsonObject().put("offset", new JsonObject().put("value", value)));

        WriteRequest writeRequest = new WriteRequest(offsetId.toString(), elements, options);
        forumRepository.writeObject(writeRequest)
                .onSuccess(shouldBeVoid -> voidPromise.complete())
                .onFailure(error -> voidPromise.fail(buildWriteException(offsetId, "update", error)));

        return voidPromise.future();
    }

}
