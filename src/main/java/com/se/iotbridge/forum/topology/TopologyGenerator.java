/*
 * Builds the legacy topology model from Forum data. generate produces a topology holding a single
 * gateway. updateTopologyVariableElements refreshes device and gateway details on an existing
 * topology, then clears serial numbers that several devices share. Static helpers turn a function
 * object's measurement relations into measurement entries. Gateway and device work goes to
 * formatters that receive this generator and call back into its getters and
 * getInfoFromResponseWithObjects. The Forum reader lives in a static field set by the constructor,
 * so the static helpers need a generator to have been built first and use the reader of the latest
 * one.
 */
package com.se.iotbridge.forum.topology;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDevice;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiMeasurement;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.WatermarkObjectReader;
import com.se.iotbridge.forum.topology.formatter.DeviceTopologyFormatter;
import com.se.iotbridge.forum.topology.formatter.ForumTopologyReader;
import com.se.iotbridge.forum.topology.formatter.GatewayTopologyFormatter;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.topology.eventings.EventAndAlarmTopologyFormatter;
import com.se.iotbridge.utilities.PdmUtils;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class TopologyGenerator {

    public static final String TOPOLOGY_SCOPE = "topology";
    public static final String TOPOLOGY_INFORMATION = TOPOLOGY_SCOPE + ":Information";
    public static final String TOPOLOGY_MANUAL_PUBLICATION_SERVICE = TOPOLOGY_SCOPE + ":ManualPublicationService";
    public static final String PREFIX_FORUM_ID = "$";
    public static final String FORUMID_COMPLEX_MEASUREMENT_SEPARATOR = "#";
    /**
     * Highest number of devices allowed to share one serial number; a serial seen more often than
     * this is cleared from every device that carries it.
     */
    public static final int MAX_SAME_SERIAL_NUMBER = 1;

    private static final Logger LOGGER = LoggerFactory.getLogger(TopologyGenerator.class);

    public static final String FORUM_RELATION_MEASUREMENT_AGGREGATES_VALUE = "aggregates_value";

    /**
     * Static so the static measurement helpers can reach it; it stays null until the first
     * constructor call, and each new instance overwrites it.
     */
    private static WatermarkObjectReader watermarkObjectReader;

    private final DeviceIdLocate deviceIdLocator;
    private final ForumTopologyReader forumTopologyReader;

    /**
     * These formatters are created before the constructor body assigns deviceIdLocator and
     * forumTopologyReader, so those values are only available through the getters once
     * construction has finished.
     */
    private final GatewayTopologyFormatter gatewayFormatter = new GatewayTopologyFormatter(this);
    private final DeviceTopologyFormatter deviceFormatter = new DeviceTopologyFormatter(this);
    private final EventAndAlarmTopologyFormatter eventAlarmFormatter = new EventAndAlarmTopologyFormatter(this);

    public TopologyGenerator(WatermarkObjectReader watermarkObjectReader, DeviceIdLocate deviceIdLocator) {
        this.forumTopologyReader = new ForumTopologyReader(watermarkObjectReader);
        TopologyGenerator.watermarkObjectReader = watermarkObjectReader;
        this.deviceIdLocator = deviceIdLocator;
    }

    public static Future<ESXEDMLegacyTopologyCcApiMeasurement> getMeasurementsFromForumId(String forumId, String alias) {
        try {
            // The suffix is passed to the PDM lookup together with the full id and the alias, or
            // an empty string when the id has no suffix.
            Optional<String> suffix = ForumServiceUtility.getDeviceIdSuffix(forumId);
            return PdmUtils.getPdmShortNameId(watermarkObjectReader, suffix.orElse(""), forumId, alias)
                    .map(value -> {
                        String suffixToAdd = "";
                        // Only ids containing ';' that also yield a suffix get the resolved short
                        // name appended after '#'. For example, if such an id 'dev;m' resolves to
                        // 'X', the entry id becomes 'dev;m#X'; other ids are kept unchanged.
                        if (forumId.contains(";") && suffix.isPresent()) {
                            suffixToAdd = FORUMID_COMPLEX_MEASUREMENT_SEPARATOR + value;
                        }
                        return new ESXEDMLegacyTopologyCcApiMeasurement(forumId + suffixToAdd, value);
                    }).onFailure(fail -> LOGGER.debug(fail.getMessage()));
        } catch (NullPointerException exception) {
            // Only a NullPointerException thrown while setting up the lookup lands here; failures
            // of the returned future are logged at debug level and passed on to the caller as they
            // are.
            LOGGER.error("Error when getting pdm short name id for device name : {0}", forumId, exception);
            return Future.failedFuture("Error when getting pdm short name id for device name " + forumId);
        }
    }

    public static Future<List<ESXEDMLegacyTopologyCcApiMeasurement>> getMeasurementListFromObjectValue(JsonObject objectValue) {
        // Uses the first JSON object inside objectValue, or an empty object when there is none,
        // which gives an empty list. The empty alias means aggregates_value relations are left
        // out.
        return getMeasurementListFromValue(ForumServiceUtility.findFirstJsonObjectFromJsonObject(objectValue)
                .orElse(new JsonObject()), "");
    }

    public static Future<List<ESXEDMLegacyTopologyCcApiMeasurement>> getMeasurementListFromValue(JsonObject objectValue, String alias) {
        // Filled from the child futures' success callbacks, so entries appear in completion order
        // and failed children are simply absent.
        List<ESXEDMLegacyTopologyCcApiMeasurement> measurementList = new ArrayList<>();

        // Only function objects named as a measurement point, protection, circuit breaker or
        // switchgear function are expanded; any other object, or an empty one, gives an empty
        // list.
        if (!objectValue.isEmpty() && (objectValue.getString("name").equals("MeasurementPoint.Function")
                || objectValue.getString("name").equals(IoTModelShortIds.PROTECTION_FUNCTION.getIotName())
                || objectValue.getString("name").equals(IoTModelShortIds.CIRCUIT_BREAKER_FUNCTION.getIotName())
                || objectValue.getString("name").equals(IoTModelShortIds.SWITCHGEAR_FUNCTION.getIotName()))) {
            JsonObject outRels = objectValue.getJsonObject("_out_rel");
            if (outRels == null) return Future.succeededFuture(measurementList);

            JsonArray measurements = new JsonArray();
            Optional.ofNullable(outRels.getJsonArray("has_value"))
                    .ifPresent(measurements::addAll);

            // aggregates_value children are added on top of the has_value ones only when a
            // non-empty alias is given.
            if (alias != null && !alias.isEmpty()) {
                if (outRels.getJsonArray(FORUM_RELATION_MEASUREMENT_AGGREGATES_VALUE) != null)
                    measurements = measurements.addAll(outRels.getJsonArray(FORUM_RELATION_MEASUREMENT_AGGREGATES_VALUE));
            }

            if (measurements != null && !measurements.isEmpty()) {
                // join waits for every child lookup to finish even when some fail. transform then
                // turns any outcome into success carrying the collected list, so a failing child
                // never fails the whole result.
                return CompositeFuture
                        .join(
                                measurements.stream()
                                        .filter(filteredChildObject ->
                                                filteredChildObject != null && ((JsonObject) filteredChildObject).getString("_id") != null)
                                        .map(childObject -> getMeasurementsFromForumId(((JsonObject) childObject).getString("_id"), alias)
                                                .onSuccess(measurementList::add)
                                                .onFailure(fail -> LOGGER.warn("Fail to get child object from measurements list : {0}", fail.getMessage(), fail))
                                        )
                                        .collect(Collectors.toList())
                        ).transform(result -> Future.succeededFuture(measurementList));
            } else {
                return Future.succeededFuture(measurementList);
            }
        } else {
            return Future.succeededFuture(measurementList);
        }
    }

    /**
     * Only the gateway is set on the new topology, wrapped as a one-element list; a failed gateway
     * read fails the returned future.
     */
    public Future<ESXEDMLegacyTopologyCcApiTopology> generate() {
        // Generate topology containing gateway data
        LOGGER.debug("[TOPOLOGY GENERATION][{0}]Start generation of gateway", String.valueOf(System.currentTimeMillis()));
        final ESXEDMLegacyTopologyCcApiTopology topology = new ESXEDMLegacyTopologyCcApiTopology();

        return gatewayFormatter.readGateway()
                .map(gateway -> {
                    topology.setGateways(Collections.singletonList(gateway));
                    LOGGER.debug("[TOPOLOGY GENERATION][{0}]End generation of gateway", String.valueOf(System.currentTimeMillis()));
                    return topology;
                });
    }

    public String getInfoFromResponseWithObjects(ResponseWithObjects responseWithObjects) {
        // Returns the string form of the nested object's value. It returns an empty string when
        // the response has no nested object, when that object has no value, or when any step
        // throws.
        String info = "";
        try {
            Optional<JsonObject> jsonObject = ForumServiceUtility.findFirstJsonObjectFromJsonObject(responseWithObjects.getValue().getValue());
            if (!jsonObject.isPresent()) return info;
            info = jsonObject.get().getValue("value") != null ? jsonObject.get().getValue("value").toString() : "";
        } catch (Exception e) {
            LOGGER.debug("Fail to get infos from response with objects");
        }
        return info;
    }

    public Future<ESXEDMLegacyTopologyCcApiDevice> createDevice(String deviceId) {
        return deviceFormatter.createDevice(deviceId);
    }

    /**
     * Device details are refreshed first. The gateway update runs after it whether or not that
     * step succeeded; a gateway failure is logged and then swallowed by recover. The same topology
     * instance, changed in place, is returned once duplicate serial numbers are cleared.
     */
    public Future<ESXEDMLegacyTopologyCcApiTopology> updateTopologyVariableElements(ESXEDMLegacyTopologyCcApiTopology currentTopology) {

        // Set devices variable elements
        return deviceFormatter.updateAllVariableDeviceInfos(currentTopology)
                // Set gateway variable elements
                .transform(devicesUpdated -> gatewayFormatter.updateGatewayNameAndLabel(currentTopology)
                        .onFailure(fail -> LOGGER.error("[Topology] fail to update gateway name and label : {0}", fail.getMessage(), fail)))
                .recover(failure -> Future.succeededFuture())
                .map(currentTopology)
                .map(TopologyGenerator::removeDuplicateSerialNumber);
    }

    public DeviceIdLocate getDeviceIdLocator() {
        return deviceIdLocator;
    }

    public WatermarkObjectReader getWatermarkObjectReader() {
        // Returns the shared static reader, which is the one given to the most recently
        // constructed generator.
        return watermarkObjectReader;
    }

    public EventAndAlarmTopologyFormatter getEventAlarmFormatter() {
        return eventAlarmFormatter;
    }

    public ForumTopologyReader getForumTopologyReader() {
        return forumTopologyReader;
    }

    public Future<Void> updateDeviceInfo(ESXEDMLegacyTopologyCcApiDevice device) {
        return deviceFormatter.updateDeviceInfo(device);
    }

    private static ESXEDMLegacyTopologyCcApiTopology removeDuplicateSerialNumber(ESXEDMLegacyTopologyCcApiTopology updatedTopology) {
        final Map<String, Integer> serialNumberByDevice = new HashMap<>();
        // First pass counts serial numbers. Devices without identification or without a serial are
        // skipped, and a topology without devices gives an empty map.
        updatedTopology.getDevices().orElse(Collections.emptyList()).forEach(device -> computeDevice(device, serialNumberByDevice));
        // After this only serials used more than once remain. With serials A, A and B, the counts
        // {A=2, B=1} shrink to {A=2}; both A devices then lose their serial number while the B
        // device keeps it.
        serialNumberByDevice.entrySet().removeIf(entry -> entry.getValue() <= MAX_SAME_SERIAL_NUMBER);

        if (!serialNumberByDevice.isEmpty()) {
            LOGGER.warn("There are some devices with the same serial number in topology: {1}", serialNumberByDevice);
            updatedTopology.getDevices().orElse(Collections.emptyList())
                    .forEach(device -> {
                        if (device.getIdentification() != null) {
                            device.getIdentification().getSerialNumber().ifPresent(serialNumber -> {
                                if (serialNumberByDevice.containsKey(serialNumber)) {
                                    device.getIdentification().setSerialNumber(null);
                                }
                            });
                        }
                    });
        }
        return updatedTopology;
    }

    private static void computeDevice(ESXEDMLegacyTopologyCcApiDevice device, Map<String, Integer> serialNumberByDevice) {
        if (device.getIdentification() != null) {
            // Increments the count for this serial, starting from zero the first time it is seen.
            device.getIdentification().getSerialNumber()
                    .ifPresent(serialNumber -> serialNumberByDevice.put(serialNumber, serialNumberByDevice.getOrDefault(serialNumber, 0) + 1));
        }
    }
}
