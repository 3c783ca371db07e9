/*
 * Adds a newly seen device's measurements to the default sampling group and passes device removal
 * on to the sampler manager. associateDeviceElementsToTheDefaultGroup does nothing while
 * publication is enabled. Otherwise it makes sure the default group exists, then reads the
 * device's component and element objects through the forum object reader. It filters the resulting
 * measurements against short-name IDs bundled as a JSON resource and calls the associate-group
 * forum service with the remaining forum local IDs. callService is shared with DefaultGroupHelper
 * and settles the caller's promise from the forum status.
 */
package com.se.iotbridge.sampler.model.defaults;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDevice;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiMeasurement;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.forum.ForumServiceCollection;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.forum.topology.TopologyGenerator;
import com.se.iotbridge.sampler.GroupInfo;
import com.se.iotbridge.sampler.SamplerManagerImpl;
import com.se.iotbridge.transport.connectivity.PublisherConnectivity;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DefaultElementsHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultElementsHelper.class);
    /**
     * Appended to the device prefix to form the forum ID of the first object read for a device.
     */
    public static final String DEVICE_DEVICE_COMPONENT_FORUM_ID = "81";
    /**
     * Classpath resource whose elementShortNames array lists the short-name IDs that qualify for
     * the default group.
     */
    public static final String ESP_SHORT_NAMES_JSON_FILE = "/" + "espNamesResources" + "/" + "ESPShortNames.json";
    public static final String ELEMENT_SHORT_NAMES_TAG = "elementShortNames";
    /**
     * Local IDs containing this marker are never associated; the check upper-cases the ID first,
     * so lower-case occurrences are also caught.
     */
    public static final String HASH_DT = "#DT";
    private ForumObjectReader objectReader;
    private GroupInfo groupInfo;
    private SamplerManagerImpl samplerManager;

    public DefaultElementsHelper(ForumObjectReader objectReader, GroupInfo groupInfo, SamplerManagerImpl samplerManager) {
        this.objectReader = objectReader;
        this.groupInfo = groupInfo;
        this.samplerManager = samplerManager;
    }

    public void handleDeviceRemoval(String deviceId) {
        this.samplerManager.removeInMemoryElementsAndHandleDeviceDeletion(deviceId);
    }

    /**
     * The components object must be read successfully before the elements object (prefix plus
     * "307") is requested, although the components result itself is not used. The elements object
     * is then converted into the measurement list, and a failure in any step fails the returned
     * future.
     */
    Future<List<ESXEDMLegacyTopologyCcApiMeasurement>> getListOfDeviceElements(String deviceId) {
        // Device ids may carry ':' encoded as "-colon-"
        deviceId = deviceId.replace("-colon-", ":");

        Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(deviceId);
        ESXEDMLegacyTopologyCcApiDevice device = new ESXEDMLegacyTopologyCcApiDevice();
        device.setLocalId(deviceId);

        // Without a prefix, neither forum ID can be formed, so the future fails at once.
        if (!prefix.isPresent()) {
            return Future.failedFuture("Invalid device prefix");
        }
        //Read Device Components
        return this.objectReader.readObject(prefix.get() + DEVICE_DEVICE_COMPONENT_FORUM_ID)
                .compose(componentResult -> {
                    //Get the Elements
                    return this.objectReader.readObject(prefix.get() + "307");
                })
                .compose(TopologyGenerator::getMeasurementListFromObjectValue);
    }

    /**
     * Returns an empty list when the resource lists no short names. Otherwise it keeps
     * measurements whose short-name ID is listed and whose local ID lacks #DT, converts the EDM
     * local IDs to forum local IDs, and removes duplicates, so two measurements that map to the
     * same forum ID give one entry. It then drops any ID the sampler manager already places in a
     * group.
     */
    List<String> getElementsToBeAssociated(List<ESXEDMLegacyTopologyCcApiMeasurement> elementsIds) {

        // The resource is read and parsed again on every call.
        JsonObject pdmElementsJsonObject = this.getPdmElementsJsonObject();

        JsonArray elementsArray = pdmElementsJsonObject.getJsonArray(ELEMENT_SHORT_NAMES_TAG);

        if (elementsArray == null || elementsArray.isEmpty()) {
            return new ArrayList<>();
        } else {
            return elementsIds.stream()
                    .filter(element -> elementsArray.contains(element.getPdmShortNameId()) &&
                            !(element.getLocalId().toUpperCase().contains(HASH_DT))
                    )
                    .map(ESXEDMLegacyTopologyCcApiMeasurement::getLocalId)
                    .map(ForumServiceUtility::getForumLocalIdFromEDMLocalId)
                    .distinct()
                    .filter(e -> !this.samplerManager.getGroupIdForMeasurement(e).isPresent())
                    .collect(Collectors.toList());
        }
    }

    public Future<ResponseWithServiceReturn> associateDeviceElementsToTheDefaultGroup
            (String deviceId, RedisDatabase redis) {
        // While publication is enabled, the future succeeds with null and no group is created or
        // changed.
        return PublisherConnectivity.isPublicationEnabled(redis)
                .compose(isEnabled -> {
                    if (isEnabled) {
                        LOGGER.debug("System is publishing, device measurements will not be added to the default sampling group");
                        return Future.succeededFuture();
                    } else {
                        return DefaultGroupHelper.checkDefaultGroupAndAddIfDoesNotExist(this.groupInfo)
                                .compose(defaultGroupId -> this.associateElements(deviceId, defaultGroupId));
                    }
                });
    }

    /**
     * When nothing qualifies, this completes with null without calling the service. Otherwise all
     * IDs go in a single request together with the group ID.
     */
    private Future<ResponseWithServiceReturn> associateElements(String deviceId, String defaultGroupId) {
        return getListOfDeviceElements(deviceId)
                .compose(elementsList -> {
                    List<String> elementsToBeAssociated = this.getElementsToBeAssociated(elementsList);
                    if (elementsToBeAssociated.isEmpty()) {
                        return Future.succeededFuture();
                    } else {
                        Promise<ResponseWithServiceReturn> pr = Promise.promise();
                        JsonArray jsonArray = new JsonArray(elementsToBeAssociated);
                        JsonObject params = new JsonObject()
                                .put("element_id", jsonArray)
                                .put("group_id", defaultGroupId);

                        callService(IoTModelIds.DATA_SAMPLING_ASSOCIATE_GROUP_SERVICE.getId(), pr, params);
                        return pr.future();
                    }
                });
    }

    /**
     * Sends the request with internal roles as user "Internal". The promise succeeds only when the
     * invocation succeeded and the returned status equals the STD_INF_OK status name; otherwise it
     * fails with a fixed message. tryComplete and tryFail leave an already settled promise
     * unchanged.
     */
    static void callService(String serviceName, Promise<ResponseWithServiceReturn> pr, JsonObject params) {
        // The request is sent with internal roles
        ServiceRequest serviceRequest = new ServiceRequest.ServiceBuilder(serviceName)
                .setRoles(RequestReference.INTERNAL_ROLES)
                .setUser("Internal")
                .setParams(params)
                .build();
        ForumServiceCollection
                .getBaseForumService()
                .invokeService(serviceRequest, callServiceReturn -> {
                    // When the invocation failed this result is null, but the short-circuit on
                    // succeeded() keeps getStatus from being called on it.
                    ResponseWithServiceReturn createGroupReturn = callServiceReturn.result();
                    if (callServiceReturn.succeeded() && createGroupReturn.getStatus() != null
                            && Objects.equals(createGroupReturn.getStatus(), ForumStatusEnum.STD_INF_OK.getStatusName())) {
                        pr.tryComplete(createGroupReturn);
                    } else {
                        LOGGER.error("Failed to invoke the rest API: {0}", callServiceReturn.cause(), serviceName);
                        pr.tryFail("Failed to invoke the rest API");
                    }
                });
    }

    /**
     * Joins the resource's lines with newlines and parses the whole text as one JSON object. A
     * missing resource throws NullPointerException from requireNonNull, and malformed JSON throws
     * while decoding.
     */
    private JsonObject getPdmElementsJsonObject() {
        StringBuilder contentBuilder = new StringBuilder();

        try (Stream<String> stream = new BufferedReader(
                new InputStreamReader(Objects.requireNonNull(this.getClass().getResourceAsStream(ESP_SHORT_NAMES_JSON_FILE)),
                        StandardCharsets.UTF_8))
                .lines()) {
            stream.forEach(s -> contentBuilder.append(s).append("\n"));
        }
        return new JsonObject(contentBuilder.toString());
    }
}
