package com.se.gxl.forum.service.device;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.device.models.DeviceComponent;
import com.se.gxl.forum.service.device.models.FirmwareModule;
import com.se.gxl.forum.service.device.models.MountingPosition;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.List;

/**
 * Device domain service for Forum repository.
 * This class provides business oriented functionalities on Devices.
 */
public class DeviceForumService extends GenericForumService {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceForumService.class);

    public DeviceForumService(ForumService forumRepository) {
        super(forumRepository);
    }

    /**
     * Read the Device Component Function attributes of the provided Device Component.
     * Provides 1 OUT and 2 IN relations.
     * @return DeviceComponent
     *
     * The call fails in case of any error.
     */
    public Future<DeviceComponent> getDeviceComponent(ForumId someId, ForumOptions options) {
        // The incoming id may point at any element of the device; replacing its short id with "81"
        // rebinds it to the Device Component node, so the read works whichever sibling id the
        // caller holds.
        ForumId deviceComponentId = someId.cloneWithNewShortId("81");
        Promise<DeviceComponent> outputPromise = Promise.promise();
        // IN_OUT_RELATION is needed because the three relations below come from both directions:
        // one outgoing and two incoming.
        forumRepository.readObject(new ReadRequest(deviceComponentId, null, Relation.IN_OUT_RELATION, options))
                .compose(response ->
                {
                    DeviceComponent output = new DeviceComponent(response.getId());

                    // Relation lookups go by exact relation name; a renamed relation on the
                    // repository side would leave these fields with whatever the response gives
                    // for an absent name, not an error.
                    output.hasFunctions = response.getOutRelation("has_function");
                    output.providesMeasurementsTo = response.getInRelation("provides_measurements_to");
                    output.virtualize = response.getInRelation("virtualize");

                    if(LOG.isDebugEnabled()) {
                        LOG.debug("getDeviceComponent: built" + output);
                    }

                    return Future.succeededFuture(output);
                })
                .onSuccess(outputPromise::complete)
                .onFailure(error -> outputPromise.fail(buildReadException(deviceComponentId, DeviceComponent.class, error)));

        return outputPromise.future();
    }

    /**
     * Get the Device Component name contained in LabeledElement 'name'.
     * @return String value of the Device Component field value.
     *
     * The call fails in case of any error.
     */
    public Future<String> getName(final ForumId baseId, final ForumOptions options) {
        // Each getter and its matching update share one short id; changing it in only one of the
        // pair would make reads and writes address different elements.
        ForumId valueId = baseId.cloneWithNewShortId("395");
        return readForumValue(valueId, options);
    }

    /**
     * Update the Device Component Function name contained in LabeledElement 'name'.
     *
     * The call fails in case of any error.
     */
    public Future<Void> updateName(final ForumId baseId, final String newValue, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("395");
        return super.writeForumValue(valueId, newValue, options);
    }

    /**
     * Get the Device Component label contained in LabeledElement 'label'.
     * @return String value of the Device Component Function field value .
     *
     * The call fails in case of any error.
     */
    public Future<String> getLabel(final ForumId baseId, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("200");
        return super.<String>readForumValue(valueId, options);
    }


    /**
     * Update the Device Component label contained in LabeledElement 'label'.
     *
     * The call fails in case of any error.
     */
    public Future<Void> updateLabel(final ForumId baseId, final String newValue, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("200");
        return super.writeForumValue(valueId, newValue, options);
    }

    /**
     * Get the brand of the Device Component contained in LabeledElement 'brand'.
     * @return String value of the Device Component Function field value.
     *
     * The call fails in case of any error.
     */
    public Future<String> getBrand(final ForumId baseId, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("396");
        return super.<String>readForumValue(valueId, options);
    }

    /**
     * Update the brand of the Device Component contained in LabeledElement 'brand'.
     *
     */
    public Future<Void> updateBrand(final ForumId baseId, final String newValue, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("396");
        return super.writeForumValue(valueId, newValue, options);
    }

    /**
     * Get the range of the Device Component contained in LabeledElement 'range'.
     * @return String value of the Device Component Function 'range' field value.
     *
     * The call fails in case of any error.
     */
    public Future<String> getRange(final ForumId baseId, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("393");
        return super.<String>readForumValue(valueId, options);
    }

    /**
     * Update the range of the Device Component contained in LabeledElement 'range'.
     *
     */
    public Future<Void> updateRange(final ForumId baseId, final String newValue, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("393");
        return super.writeForumValue(valueId, newValue, options);
    }


    /**
     * Get the Model of the Device Component contained in LabeledElement 'model'.
     * @return String value of the Device Component Function 'model' field value.
     *
     * The call fails in case of any error.
     */
    public Future<String> getModel(final ForumId baseId, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("392");
        return super.<String>readForumValue(valueId, options);
    }

    /**
     * Update the Model of the Device Component contained in LabeledElement 'model'.
     *
     */
    public Future<Void> updateModel(final ForumId baseId, final String newValue, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("392");
        return super.writeForumValue(valueId, newValue, options);
    }

    /**
     * Get the Family of the Device Component contained in LabeledElement 'family'.
     * @return String value of the Device Component Function 'family' field value.
     *
     * The call fails in case of any error.
     */
    public Future<String> getFamily(final ForumId baseId, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("390");
        return super.<String>readForumValue(valueId, options);
    }

    /**
     * Update the Family of the Device Component contained in LabeledElement 'family'.
     *
     */
    public Future<Void> updateFamily(final ForumId baseId, final String newValue, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("390");
        return super.writeForumValue(valueId, newValue, options);
    }

    /**
     * Get the commercial reference of the Device Component contained in LabeledElement 'commercial_reference'.
     * @return String value of the Device Component Function 'commercial_reference' field value.
     *
     * The call fails in case of any error.
     */
    public Future<String> getCommercialReference(final ForumId baseId, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("38f");
        return super.<String>readForumValue(valueId, options);
    }

    /**
     * Update the commercial reference of the Device Component contained in LabeledElement 'commercial_reference'.
     *
     */
    public Future<Void> updateCommercialReference(final ForumId baseId, final String newValue, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("38f");
        return super.writeForumValue(valueId, newValue, options);
    }

    /**
     * Get the serial number of the Device Component contained in LabeledElement 'serial_number'.
     * @return String value of the Device Component Function 'serial_number' field value.
     *
     * The call fails in case of any error.
     */
    public Future<String> getSerialNumber(final ForumId baseId, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("394");
        return super.<String>readForumValue(valueId, options);
    }

    /**
     * Update the serial number of the Device Component contained in LabeledElement 'serial_number'.
     *
     */
    public Future<Void> updateSerialNumber(final ForumId baseId, final String newValue, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("394");
        return super.writeForumValue(valueId, newValue, options);
    }

    /**
     * Get the vendor url of the Device Component contained in LabeledElement 'vendor_url'.
     * @return String value of the Device Component Function 'vendor_url' field value.
     *
     * The call fails in case of any error.
     */
    public Future<String> getVendorUrl(final ForumId baseId, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("397");
        return super.<String>readForumValue(valueId, options);
    }

    /**
     * Get the PDM identifier of the Device Component contained in LabeledElement 'pdm_identifier'.
     * @return String value of the Device Component Function 'pdm_identifier' field value.
     *
     * The call fails in case of any error.
     */
    public Future<String> getPdmIdentifier(final ForumId baseId, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("391");
        return super.<String>readForumValue(valueId, options);
    }

    /**
     * Get the status of LocateService of the Device Component contained in LabeledElement 'identify_timer'.
     * @return Integer value of the Device Component Function 'identify_timer' field value.
     *
     * The call fails in case of any error.
     */
    public Future<Integer> getIdentifyTimer(final ForumId baseId, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("2e7");
        return super.<Integer>readForumValue(valueId, options);
    }

    /**
     * Start the LocateService of the Device Component for a positive identifyTimer,
     * stop it for a zero identifyTimer.
     *
     * The call fails for a negative identifyTimer and in case of any error.
     */
    public Future<Void> updateIdentifyTimer(final ForumId baseId, final Integer identifyTimer, final ForumOptions options) {

        // Unboxing a null identifyTimer throws here, synchronously, before any future is returned,
        // rather than yielding a failed future.
        if (identifyTimer > 0) {
            // A positive value is passed on as the locate duration; zero is the stop signal, so
            // zero never reaches startLocateService.
            return startLocateService(baseId, identifyTimer, options);
        } else if (identifyTimer == 0) {
            return stopLocateService(baseId, options);
        } else {
            // Negative values are rejected without any repository call.
            return Future.failedFuture(new IllegalArgumentException("updateIdentifyTimer - Invalid value of identifyTimer: " + identifyTimer));
        }
    }

    /**
     * Start the LocateService of the given Device Component.
     *
     * The call fails in case of any error.
     */
    public Future<Void> startLocateService(ForumId baseId, int identifyTimer, ForumOptions options) {
        Promise<Void> outputPromise = Promise.promise();

        // Start and stop are separate service elements, "2e8" and "477", not a single element with
        // a flag.
        ForumId startLocateServiceId = baseId.cloneWithNewShortId("2e8");
        WriteRequest writeRequest = new WriteRequest(startLocateServiceId,
                new JsonObject().put("parameters", new JsonObject().put("duration", identifyTimer)), options);

        forumRepository.writeObject(writeRequest)
            .onSuccess(ignore -> outputPromise.complete())
            .onFailure(error ->
                outputPromise.fail(buildWriteException(startLocateServiceId, "start Locate service", error)));

        return outputPromise.future();
    }

    /**
     * Stop the LocateService of the given Device Component.
     *
     * The call fails in case of any error.
     */
    public Future<Void> stopLocateService(ForumId baseId, ForumOptions options) {
        Promise<Void> outputPromise = Promise.promise();

        ForumId stopLocateServiceId = baseId.cloneWithNewShortId("477");
        WriteRequest writeRequest = new WriteRequest(stopLocateServiceId,
                new JsonObject().put("parameters", new JsonObject()), options);

        forumRepository.writeObject(writeRequest)
                .onSuccess(ignore -> outputPromise.complete())
                .onFailure(error ->
                    outputPromise.fail(buildWriteException(stopLocateServiceId, "stop  Locate service", error)));

        return outputPromise.future();
    }

    /**
     * Get the hardware version (also known as hardware release) of the Device Component contained in LabeledElement 'hardware_version'.
     * @return String value of the Device Component Function 'hardware_version' field value.
     *
     * The call fails in case of any error.
     */
    public Future<String> getHardwareVersion(final ForumId baseId, final ForumOptions options) {
        ForumId valueId = baseId.cloneWithNewShortId("38d");
        return super.<String>readForumValue(valueId, options);

    }

    /**
     * Get the firmware module of the Device Component (Firmware) contained in LabeledComposite 'firmware_module'.
     * @return FirmwareModule.
     *
     * The call fails in case of any error.
     */
    public Future<FirmwareModule> getFirmwareModule(ForumId baseId, ForumOptions options) {
        ForumId firmwareModuleId = baseId.cloneWithNewShortId("250");
        Promise<FirmwareModule> outputPromise = Promise.promise();
        // NONE_RELATION: only the composite's own elements are read, no relations.
        forumRepository.readObject(new ReadRequest(firmwareModuleId, null, Relation.NONE_RELATION, options))
                .compose(response ->
                {
                    FirmwareModule output = new FirmwareModule();
                    // Each element is cast to String; a non-string value in any element makes the
                    // cast throw inside compose, and the whole read fails through
                    // buildReadException.
                    output.deployment = (String) response.getElementValue("deployment");
                    output.executionStage = (String) response.getElementValue("execution_stage");
                    output.firmwareName = (String) response.getElementValue("firmware_name");
                    output.firmwareType = (String) response.getElementValue("firmware_type");
                    // The repository element is named last_security_version while the field is
                    // lastSecurityRevision; keep this pairing when renaming either side.
                    output.lastSecurityRevision = (String) response.getElementValue("last_security_version");
                    output.revision = (String) response.getElementValue("revision");
                    output.variant = (String) response.getElementValue("variant");

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("getFirmwareModule: built" + output);
                    }
                    return Future.succeededFuture(output);
                })
                .onSuccess(outputPromise::complete)
                .onFailure(error -> outputPromise.fail(buildReadException(firmwareModuleId, FirmwareModule.class, error)));

        return outputPromise.future();
    }

    /**
     * Get the mounting position of the given measurement point.
     * @param baseId The id of the measurement point.
     * @return MountingPosition
     */
    public Future<MountingPosition> getMountingPosition(final ForumId baseId, final ForumOptions options) {

        Promise<MountingPosition> outputPromise = Promise.promise();

        ForumId mountingPositionId = baseId.cloneWithNewShortId("45c");

        // This request is built from the id string and the username and role taken from options,
        // not from the options object itself.
        ReadRequest readRequest = new ReadRequest(mountingPositionId.toString(), null, Relation.NONE_RELATION, options.username, options.role);

        forumRepository.readObject(readRequest)
                // build the object
                .map(response -> {
                    String value = (String) response.getAttribute("value");
                    JsonArray enumArray = (JsonArray)response.getAttribute("enum");
                    // A missing enum attribute yields null supported values, which
                    // validateMountingPosition treats as "no position allowed", not as "any
                    // position allowed".
                    List<String> supportedValues = enumArray == null ? null : enumArray.getList();

                    MountingPosition output = new MountingPosition(value, supportedValues);
                    LOG.debug("getMountingPosition - built: {0}", output);
                    return output;
                })
                // propagate success or failure with proper type
                .onSuccess(outputPromise::complete)
                .onFailure(error -> outputPromise.fail(buildReadException(mountingPositionId, MountingPosition.class, error)));

        return outputPromise.future();
    }

    /**
     * Delete a topology device from Forum.
     * The call fails in case of any error.
     */
    public Future<Void> deleteDevice(ForumId deviceId, ForumOptions options) {

        Promise<Void> output = Promise.promise();

        // The request is built before validation, but it is only sent when the id's short id check
        // passes.
        ServiceRequest serviceRequest = new ServiceRequest(
                "topo:513",
                new JsonObject().put("forum_device_id", deviceId.toString()),
                options.username, options.role);

        // Deletion is only attempted for ids whose short id is "81", the Device Component node;
        // any other id fails before the service call.
        validateShortId(deviceId, "81", String.class)
                .compose(validatedId -> forumRepository.invokeService(serviceRequest))
                .onSuccess(ignore -> output.complete())
                .onFailure(error -> output.fail(
                        buildWriteException(deviceId, "topo:513", error)));

        return output.future();
    }
}
