package com.se.gxl.forum.service.device;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.device.models.ElectricalLoad;
import com.se.gxl.forum.service.device.models.MountingPosition;
import com.se.gxl.forum.service.measurement.models.MeasurementPointFunction;
import com.se.gxl.forum.service.models.ForumException;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.math.BigDecimal;
import java.util.List;

/**
 * Electrical device domain service for Forum repository.
 * This class provides business oriented functionalities on Electrical Devices.
 */
public class ElectricalDeviceForumService extends DeviceForumService {

    private static final Logger LOG = LoggerFactory.getLogger(ElectricalDeviceForumService.class);

    public ElectricalDeviceForumService(ForumService forumRepository) {
        super(forumRepository);
    }

    /**
     * Creates a new electricalDevice topology Device.
     *
     * @return ForumId of the created electrical device
     */
    public Future<ForumId> createElectricalDevice(
            final ForumOptions options) {

        final Promise<ForumId> outputPromise = Promise.promise();

        final ServiceRequest serviceRequest = new ServiceRequest(
                "topo:512",
                new JsonObject(),
                options.username, options.role);

        forumRepository.invokeService(serviceRequest)
                .compose(response -> {
                    // The created id is read from forum_device_id in the service return; if that
                    // key is absent the ForumId is built from null.
                    String createdId = response.getServiceReturn().getString("forum_device_id");
                    return Future.succeededFuture(new ForumId(createdId));
                })
                .onSuccess(outputPromise::complete)
                .onFailure(error ->
                        outputPromise.fail(buildWriteException("topo:512", "create Electrical device", error)));

        return outputPromise.future();
    }

    /**
     * Get the Electrical type contained in LabeledElement 'electrical_type'.
     * @return String value of the Device Component Function 'electrical_type' field value.
     *
     * The call fails in case of any error.
     */
    public Future<String> getElectricalType(
            final ForumId baseId, final ForumOptions options) {

        ForumId valueId = baseId.cloneWithNewShortId("51e");
        return super.<String>readForumValue(valueId, options);
    }

    /**
     * Get the Is incomer contained in LabeledElement 'is_incomer'.
     * @return Boolean value of the Device Component Function 'is_incomer' field value.
     *
     * The call fails in case of any error.
     */
    public Future<Boolean> getIsIncomer(
            final ForumId baseId, final ForumOptions options) {

        ForumId valueId = baseId.cloneWithNewShortId("523");
        return super.<Boolean>readForumValue(valueId, options);

    }

    /**
     * Update the Is incomer contained in LabeledElement 'is_incomer'.
     *
     * The call fails in case of any error.
     */
    public Future<Void> updateIsIncomer(
            final ForumId baseId, final Boolean newValue, final ForumOptions options) {

        ForumId valueId = baseId.cloneWithNewShortId("523");
        return super.writeForumValue(valueId, newValue, options);
    }

    /**
     * Get the rated current of the Device Component contained in LabeledElement 'rated_current'.
     * @return Number value of the Device Component Function 'rated_current' field value.
     *
     * The call fails in case of any error.
     */
    public Future<Number> getRatedCurrent(
            final ForumId baseId, final ForumOptions options) {

        // Rated current shares element "b3" with getRatedCurrentQuality, which reads that
        // element's quality attribute instead of its value.
        ForumId valueId = baseId.cloneWithNewShortId("b3");
        return super.<Number>readForumValue(valueId, options);
    }

    /**
     * Get the quality of the rated current of the Device Component contained in LabeledElement
     * 'rated_current'.
     * @return String value of the quality of the Device Component Function 'rated_current' field value.
     *
     * The call fails in case of any error.
     */
    public Future<String> getRatedCurrentQuality(
            final ForumId baseId, final ForumOptions options) {

        final ForumId valueId = baseId.cloneWithNewShortId("b3");
        // Unlike the other getters, failures here are not wrapped by buildReadException and reach
        // the caller unchanged.
        return forumRepository.readObject(new ReadRequest(valueId, null, Relation.NONE_RELATION, options))
                .map(response
                        -> (String)response.getAttribute("quality"));
    }

    /**
     * Update the rated current of the Device Component contained in LabeledElement 'rated_current'.
     *
     * The call fails in case of any error.
     */
    public Future<Void> updateRatedCurrent(
            final ForumId baseId, final Float newValue, final ForumOptions options) {

        ForumId valueId = baseId.cloneWithNewShortId("b3");
        return super.writeForumValue(valueId, newValue, options);
    }

    /**
     * Get the nominal current of the electrical Device contained in LabeledElement 'nominal_current'.
     * @return Number value of the Device Component Function 'nominal_current' field value.
     *
     * The call fails in case of any error.
     */
    public Future<Number> getNominalCurrent(
            final ForumId baseId, final ForumOptions options) {

        ForumId valueId = baseId.cloneWithNewShortId("b2");
        return super.<Number>readForumValue(valueId, options);
    }

    /**
     * Get the rated voltage of the Device Component contained in LabeledElement 'rated_voltage'.
     * @return Number value of the Device Component Function 'rated_voltage' field value.
     *
     * The call fails in case of any error.
     */
    public Future<Number> getRatedVoltage(
            final ForumId baseId, final ForumOptions options) {

        ForumId valueId = baseId.cloneWithNewShortId("532");
        return super.<Number>readForumValue(valueId, options);
    }

    /**
     * Update the rated voltage of the Device Component contained in LabeledElement 'rated_voltage'.
     *
     * The call fails in case of any error.
     */
    public Future<Void> updateRatedVoltage(
            final ForumId baseId, final Float newValue, final ForumOptions options) {

        ForumId valueId = baseId.cloneWithNewShortId("532");
        return super.writeForumValue(valueId, newValue, options);
    }

    /**
     * Get the  tripCurveType of the electricalDevice contained in LabeledElement
     * 'trip_curve_type'.
     * @return String value of the Device Component Function 'trip_curve_type' field value.
     *
     * The call fails in case of any error.
     */
    public Future<String> getTripCurveType(
            final ForumId baseId, final ForumOptions options) {

        ForumId valueId = baseId.cloneWithNewShortId("4a6");
        return super.<String>readForumValue(valueId, options);
    }

    /**
     * Update the trip curve of the electricalDevice contained in LabeledElement
     * 'trip_curve_type'.
     *
     * The call fails in case of any error.
     */
    public Future<Void> updateTripCurveType(
            final ForumId baseId, final String newValue, final ForumOptions options) {

        ForumId valueId = baseId.cloneWithNewShortId("4a6");
        return super.writeForumValue(valueId, newValue, options);
    }

    /**
     * Get the Load composite of the electricalDevice
     * @param baseId The electricalDeviceId
     * @return electricalLoad
     */
    public Future<ElectricalLoad> getLoad(
            final ForumId baseId, final ForumOptions options) {

        final ForumId loadId = baseId.cloneWithNewShortId("520");

        Promise<ElectricalLoad> outputPromise = Promise.promise();

        forumRepository.readObject(new ReadRequest(loadId, null, Relation.NONE_RELATION, options))
                .compose(response ->
                {
                    ElectricalLoad output = new ElectricalLoad();
                    output.loadName = (String) response.getElementValue("load_name");

                    Object loadValue = response.getElementValue("load_operating_threshold");
                    // The threshold is parsed through its string form, so an integral value of any
                    // numeric type becomes a Long, for example 250 gives 250L; a fractional value
                    // such as 2.5 makes parsing throw and the read fail.
                    output.loadOperatingThreshold = loadValue == null ? null : Long.valueOf(new BigDecimal(loadValue.toString()).longValueExact());

                    output.loadZone = (String) response.getElementValue("load_zone");

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("getLoad: built " + output);
                    }
                    return Future.succeededFuture(output);
                })
                .onSuccess(outputPromise::complete)
                .onFailure(error -> outputPromise.fail(buildReadException(loadId, ElectricalLoad.class, error)));

        return outputPromise.future();
    }

    /**
     * Update the load composite of the electricalDevice <br>
     * load_name <br>
     * load_zone <br>
     * load_operating_threshold <br>
     * Only the non null members of the given load are written. <br>
     *
     *
     * @param baseId    The ElectricalDeviceId
     * @param newLoad   The new Load composite to add to the electricalDevice
     */
    public Future<Void> updateLoad(
            final ForumId baseId, final ElectricalLoad newLoad, final ForumOptions options) {

        Promise<Void> outputPromise = Promise.promise();

        ForumId loadId = baseId.cloneWithNewShortId("520");
        JsonObject params = new JsonObject();

        // Only non-null members go into the write, so a null field leaves the stored element
        // unchanged; there is no way to clear a member to null through this method.
        if(newLoad.loadName != null) {
            params.put("load_name", new JsonObject().put("value" ,newLoad.loadName));
        }
        if(newLoad.loadZone != null) {
            params.put("load_zone", new JsonObject().put("value" ,newLoad.loadZone));
        }
        if(newLoad.loadOperatingThreshold != null) {
            params.put("load_operating_threshold", new JsonObject().put("value" ,newLoad.loadOperatingThreshold));
        }

        // Nothing to write
        if(params.isEmpty()) {
            outputPromise.complete();
        }
        else {
            // Each member is written as elements.<name>.value, for example
            // {"elements":{"load_zone":{"value":"Z1"}}}.
            WriteRequest writeRequest = new WriteRequest(loadId.toString(), new JsonObject().put("elements", params), options);

            forumRepository.writeObject(writeRequest)
                    .onSuccess(ignore -> outputPromise.complete())
                    .onFailure(error -> outputPromise.fail(buildWriteException(loadId, "update ElectricalLoad", error)));
        }

        return outputPromise.future();
    }

    /**
     * Get all DataPoint associated to an electricalDevice
     * @param electricalDeviceId - ForumId of the electricalDevice
     * @return List&lt;ForumId&gt;
     */
    public Future<List<ForumId>> getDataPointsMountedOnDevice(
            final ForumId electricalDeviceId, final ForumOptions options) {

        Promise<List<ForumId>> outputPromise = Promise.promise();
        final ReadRequest readRequest = new ReadRequest(electricalDeviceId.toString(), null, Relation.IN_RELATION, options.username, options.role);

        forumRepository.readObject(readRequest)
                .map(response -> response.getInRelation("provides_measurements_to"))
                .onSuccess(idList -> {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("getDataPointsMountedOnDevice - " + electricalDeviceId + " has data points: " + idList);
                    }
                    outputPromise.complete(idList);
                })
                .onFailure(error -> outputPromise.fail("Failed to get DataPoints associated to " + electricalDeviceId));

        return outputPromise.future();
    }

    /**
     * Bind the newDataPoint to the electricalDevice
     * @param deviceId - electricalDevice ForumId
     * @param newDataPointId - new MeasurementPoint to bind
     */
    public Future<Void> bindStream(
            final ForumId deviceId, final ForumId newDataPointId, final String mountingPosition, final ForumOptions options) {

        Future<Void> result = Future.succeededFuture();

        // A null data point makes the bind a no-op success.
        if (newDataPointId != null) {
            LOG.trace("Binding {0} data point {1} to electrical device {2}", mountingPosition, newDataPointId, deviceId);

            // Order matters: the position is validated against the point's supported values
            // first, then the link is created and the position written. A failed check leaves the
            // point unbound.
            result = changeMountingPositionAllowed(newDataPointId, mountingPosition, options)
                    .compose(allowed -> bindDataPointOnElectricalDevice(deviceId, newDataPointId, options))
                    .compose(success -> updateMountingPosition(newDataPointId, mountingPosition, options));
        }

        return result;
    }

    /**
     * Checks if a particular datapoint associated with an electrical device supports the given mounting
     * position value
     * @param dataPointId - DataPoint ForumId
     * @return Future<ForumId>
     */
    public Future<ForumId> changeMountingPositionAllowed(
            final ForumId dataPointId, final String mountingPosition, final ForumOptions options) {

        return getMountingPosition(dataPointId, options)
                .compose(mountingPositionSupported ->
                    validateMountingPosition(mountingPosition, mountingPositionSupported))
                // verify the dp is a measurement point
                .compose(event -> validateShortId(dataPointId,
                        "307",
                        MeasurementPointFunction.class))
                .recover(cause -> {
                    LOG.error("Change mounting position not allowed", cause);
                    return Future.failedFuture(new ForumException (cause));
                });
    }

    private Future<Void> validateMountingPosition(String mountingPosition,
                                                        MountingPosition mountingPositionSupported) {
        Future<Void> response = Future.succeededFuture();
        // A point with no enum list rejects every position.
        if(mountingPositionSupported.getSupportedValues() == null) {
            response = Future.failedFuture("changeMountingPositionAllowed - noMountingPosition supported by the datapoint");
        }
        else if (!mountingPositionSupported.getSupportedValues().contains(mountingPosition)) {
            response = Future.failedFuture("changeMountingPositionAllowed - datapoint does not support mountingPosition: " + mountingPosition);
        }
        return response;
    }

    /**
     * Binds the datapoint to the electrical device.
     * @param electricalDeviceId - ForumId of the electrical device
     * @param dataPointId - Datapoint ForumId
     * @return Future<Void> Failed Future if it was not possible to establish the association/link
     */
    private Future<Void> bindDataPointOnElectricalDevice(
            final ForumId electricalDeviceId, final ForumId dataPointId, final ForumOptions options) {

        // The device id is forced to its "81" node before being sent, so any element id of the
        // device gives the same binding.
        final ForumId safeDeviceId = electricalDeviceId.cloneWithNewShortId("81");
        final ServiceRequest serviceRequest = new ServiceRequest(
                "topo:511",
                new JsonObject()
                        .put("forum_device_id", safeDeviceId.toString())
                        .put("forum_measurement_point_id", dataPointId.toString()),
                options);

        return validateShortId(dataPointId, "307", MeasurementPointFunction.class)
                .compose(validatedId -> assertNodeExists(validatedId, options).map(ignore -> validatedId))
                .compose(validatedId -> forumRepository.invokeService(serviceRequest))
                .<Void>compose(success -> Future.succeededFuture())
                .recover(error -> Future.failedFuture(buildWriteException(
                        "topo:511",
                        "Cannot bind datapoint to electrical device", error)));
    }

    /**
     * Updates the mounting position of the Device Component contained in LabeledElement
     * 'mounting_position'.
     *
     * The call fails in case of any error.
     */
    public Future<Void> updateMountingPosition(
            final ForumId baseId, final String newValue, final ForumOptions options) {

        ForumId valueId = baseId.cloneWithNewShortId("45c");
        return writeForumValue(valueId, newValue, options);
    }


    /**
     * Unbind the oldDataPoint from the electrical device
     *
     * @param forumId - electricalDevice ForumId
     * @param oldDataPointId - MeasurementPoint ForumId to unbind
     */
    public Future<Void> unbindStream(
            final ForumId forumId, final ForumId oldDataPointId, final String mountingPosition, final ForumOptions options) {

        final Promise<Void> bindPromise = Promise.promise();

        // A null data point completes at once with no service call, mirroring bindStream.
        if(oldDataPointId != null) {
            if(LOG.isTraceEnabled()) {
                LOG.trace("unbindStream.entering - unbinding " + mountingPosition + " data point " + oldDataPointId +  " from electricalDevice=" + forumId);
            }
            unbindDataPointOnElectricalDevice(forumId, oldDataPointId, options)
                    .onSuccess(bindPromise::complete)
                    .onFailure(bindPromise::fail);
        } else {
            bindPromise.complete();
        }

        return bindPromise.future();
    }

    /**
     * Unbinds the datapoint from the electrical device.
     * @param electricalDeviceId - ForumId of the electrical device
     * @param dataPointId - Datapoint ForumId
     * @return Future<Void>  Failed Future if it was not possible to remove the association
     */
    public Future<Void> unbindDataPointOnElectricalDevice(
            final ForumId electricalDeviceId, final ForumId dataPointId, final ForumOptions options) {

        final Promise<Void> outputPromise = Promise.promise();

        final ServiceRequest serviceRequest = new ServiceRequest(
                "topo:514",
                new JsonObject()
                        .put("forum_device_id", electricalDeviceId.toString())
                        .put("forum_measurement_point_id", dataPointId.toString()),
                options.username, options.role);

        forumRepository.invokeService(serviceRequest)
                .onSuccess(ignore -> outputPromise.complete())
                .onFailure(error -> outputPromise.fail(buildWriteException("topo:514", "unbind datapoint/electricalDevice", error)));

        return outputPromise.future();
    }
}
