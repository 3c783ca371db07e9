/*
 * Builds and refreshes device entries of a legacy topology model from forum objects that are read
 * asynchronously through the readers held by a TopologyGenerator. createDevice turns a device id
 * into its component function ids, then into a set of forum ids, then into a map of forum objects.
 * From that map it fills the identification, hardware and firmware facets and gathers measurements
 * and events into one data point. updateAllVariableDeviceInfos refreshes existing devices in a
 * two-stage read: name, label and facets first, then the electrical facet, usage, commodity,
 * dynamic measurement ids and events. Most partial failures are logged and absorbed through
 * CompositeFuture.join followed by transform, and shared lists are filled from success callbacks
 * before the join completes.
 */
package com.se.iotbridge.forum.topology.formatter;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiCommodity;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDataPoint;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDevice;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiElectricalFacet;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiEvent;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiFirmwareFacet;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiHardwareFacet;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiIdentificationFacet;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiLoad;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiMeasurement;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiMountingPosition;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiUsage;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.topology.TopologyGenerator;
import com.se.iotbridge.utilities.ConversionUtils;
import com.se.iotbridge.utilities.PdmUtils;
import com.se.iotbridge.utilities.RetryManager;
import com.se.iotbridge.utilities.StringUtils;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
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
 * Holds no state besides the generator, so one instance can serve many devices. Every asynchronous
 * step writes its results straight into the device or data point objects passed in, rather than
 * returning new copies.
 */
public class DeviceTopologyFormatter {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceTopologyFormatter.class);
    public static final String PDM_ITEM_NAME_ID_TAG = "pdm_item_name_id";
    /**
     * Supplies the forum topology reader, the watermark object reader, the event alarm formatter
     * and the device id locator that are used by every instance method.
     */
    private final TopologyGenerator topologyGenerator;

    public DeviceTopologyFormatter(TopologyGenerator topologyGenerator) {
        this.topologyGenerator = topologyGenerator;
    }

    /**
     * Appends the measurements linked from a circuit breaker function through
     * "_out_rel.has_information". When the out-rel block is absent, or the array is null or empty,
     * the incoming list is returned unchanged as a succeeded future.
     */
    private static Future<List<ESXEDMLegacyTopologyCcApiMeasurement>> getCircuitBreakerMeasurements(
        final JsonObject responseMeasureForumId,
        final List<ESXEDMLegacyTopologyCcApiMeasurement> measurementList,
        final String alias) {
        final JsonObject outRels = responseMeasureForumId.getJsonObject("_out_rel");
        if (outRels == null) {
            return Future.succeededFuture(measurementList);
        }
        final JsonArray hasInformationSettings = outRels.getJsonArray("has_information");
        if (hasInformationSettings == null || hasInformationSettings.isEmpty()) {
            return Future.succeededFuture(measurementList);
        }
        return getMeasurementListFromHasInformationSettings(measurementList, alias,
            hasInformationSettings);
    }

    /**
     * Starts one lookup per "has_information" entry that carries a non-null "_id", and each result
     * is added to the shared measurementList as it arrives. Null entries and entries without "_id"
     * are skipped. Every non-null entry is cast to JsonObject.
     */
    private static Future<List<ESXEDMLegacyTopologyCcApiMeasurement>> getMeasurementListFromHasInformationSettings(
        final List<ESXEDMLegacyTopologyCcApiMeasurement> measurementList, final String alias,
        final JsonArray hasInformationSettings) {
        final List<Future> futureList = hasInformationSettings.stream().filter(Objects::nonNull)
            .filter(filteredChildObject -> ((JsonObject) filteredChildObject).getString("_id")
                != null).map(childObject -> {
                final String id = ((JsonObject) childObject).getString("_id");
                // A failed lookup is only logged at warn level; it does not stop the other
                // lookups.
                return TopologyGenerator.getMeasurementsFromForumId(id, alias)
                    .onSuccess(measurementList::add)
                    .onFailure(fail -> LOGGER.warn(fail.getMessage(), fail));
            }).collect(Collectors.toList());
        // join waits for every lookup whether or not some fail, and transform turns either outcome
        // into success carrying the list. With three ids where one lookup fails, the caller
        // receives the two successful measurements, in the order the lookups completed.
        return CompositeFuture.join(futureList).transform(
            complete -> Future.succeededFuture(measurementList));
    }

    /**
     * Always yields a device. With no prefix the device comes back bare, and any failure in the
     * chain, even after retries, is logged and replaced by the device as filled so far. The
     * temporary gateway id is set from the locator's certificate thumbprint before anything is
     * read.
     */
    public Future<ESXEDMLegacyTopologyCcApiDevice> createDevice(final String deviceId) {
        LOGGER.info("[TOPOLOGY GENERATION][{0}]Start generation of device {1}",
            (String.valueOf(System.currentTimeMillis())), deviceId);
        final ESXEDMLegacyTopologyCcApiDevice device = new ESXEDMLegacyTopologyCcApiDevice();
        device.setLocalId(deviceId);
        device.setTemporaryGatewayId(
            topologyGenerator.getDeviceIdLocator().getCertificateThumbprint());
        final Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(deviceId);

        // Facet keys are built as prefix plus short id, so without a prefix nothing can be looked
        // up and the device gets no data points.
        if (prefix.isEmpty()) {
            return Future.succeededFuture(device);
        }
        // The data point is created and attached before the chain runs, and later steps fill it in
        // place through this captured reference. The supplier passed to RetryManager builds the
        // chain, but device and dataPoint live outside it, so every run writes into the same
        // objects.
        ESXEDMLegacyTopologyCcApiDataPoint dataPoint = new ESXEDMLegacyTopologyCcApiDataPoint();
        List<ESXEDMLegacyTopologyCcApiDataPoint> dataPoints = Collections.singletonList(dataPoint);
        device.setDataPoints(dataPoints);
        return RetryManager.getInstance().execute("createDevice " + deviceId,
                () -> topologyGenerator.getForumTopologyReader()
                    .getBridgeComponentFunction(deviceId)
                    .compose(
                        deviceComponent -> getAllMeasurementsForDeviceComponent(deviceId,
                            deviceComponent))
                    .compose(mapForumIdValue -> {
                        // Facets are taken from the value map before measurements are expanded, so
                        // they are already set even if the measurement step later fails.
                        setFacetsMeasurementsAndEvents(device, mapForumIdValue, prefix.get());

                        return getMeasurementsList(deviceId, mapForumIdValue);
                    })
                    .map(measurementList -> {
                        // An empty measurement list leaves the data point's measurements unset
                        // rather than setting an empty list.
                        if (!measurementList.isEmpty()) {
                            dataPoint.setMeasurements(measurementList);
                        }
                        return device;
                    })
                    .compose(deviceWithFacet -> setEventsForDevice(device, dataPoint)))
            .onSuccess(success -> LOGGER.debug("[TOPOLOGY GENERATION][{0}]End generation of device {1}",
                (String.valueOf(System.currentTimeMillis())), deviceId))
            .otherwise(failure -> {
                LOGGER.warn("[{0}] Fail to add full device info to topology: {1}", deviceId, failure.getMessage(), failure);
                return device;
            });
    }

    /**
     * Fills measurements and events only where the first data point lacks them, and never touches
     * lists that are already non-empty. It fails at once only when the device has no local id.
     */
    public Future<Void> updateDeviceInfo(ESXEDMLegacyTopologyCcApiDevice device) {
        if (device.getLocalId().isEmpty()) {
            LOGGER.error("DeviceId is null or empty");
            return Future.failedFuture("Could not update device");
        }
        final String deviceId = device.getLocalId().get();
        // A data point is created when none exists, so the code from here on can always read index
        // 0.
        if (device.getDataPoints().isEmpty() || device.getDataPoints().get().isEmpty()) {
            // A DataPoint is needed to be able to add events and measurements.
            LOGGER.error("No datapoint found for device {0}", deviceId);
            ESXEDMLegacyTopologyCcApiDataPoint datapoint = new ESXEDMLegacyTopologyCcApiDataPoint();
            device.setDataPoints(Collections.singletonList(datapoint));
        }
        ESXEDMLegacyTopologyCcApiDataPoint dataPoint = device.getDataPoints().get().get(0);
        List<Future> futures = new ArrayList<>();
        if (dataPoint.getMeasurements().isEmpty() || dataPoint.getMeasurements().get().isEmpty()) {
            // The setter runs only on success. Because join fails if either read fails, the
            // returned future can fail even though the other read's result has already been stored
            // on the data point.
            futures.add(getAllMeasurements(deviceId).onSuccess(dataPoint::setMeasurements).onFailure(failure -> LOGGER.error("fail to update measurements for device {0}", failure, deviceId)));
        }
        if (dataPoint.getEvents().isEmpty() || dataPoint.getEvents().get().isEmpty()) {
            futures.add(getAllEvents(device).onSuccess(dataPoint::setEvents).onFailure(failure -> LOGGER.error("fail to update events for device {0}", failure, deviceId)));
        }
        // When both lists already exist, futures is empty and the join completes at once with
        // success. The compose step then replaces the data point list with this first data point
        // alone.
        return CompositeFuture.join(futures)
            .compose(success -> {
                device.setDataPoints(Collections.singletonList(dataPoint));
                return Future.succeededFuture();
            });
    }

    Future<List<ESXEDMLegacyTopologyCcApiEvent>> getAllEvents(ESXEDMLegacyTopologyCcApiDevice device) {
        return topologyGenerator.getEventAlarmFormatter().readEventsForDevice(device);
    }

    /**
     * Follows the same path as createDevice, from component functions to value map to measurement
     * list, but sets no facets. It fails when the device has no component functions.
     */
    Future<List<ESXEDMLegacyTopologyCcApiMeasurement>> getAllMeasurements(String deviceId) {
        return topologyGenerator.getForumTopologyReader()
            .getBridgeComponentFunction(deviceId)
            .compose(
                deviceComponent -> getAllMeasurementsForDeviceComponent(deviceId,
                    deviceComponent))
            .compose(mapForumIdValue -> getMeasurementsList(deviceId, mapForumIdValue));
    }

    /**
     * Non-empty events replace the data point's events. An empty result leaves the existing events
     * untouched, and the device itself is passed on.
     */
    private Future<ESXEDMLegacyTopologyCcApiDevice> setEventsForDevice(
        final ESXEDMLegacyTopologyCcApiDevice device,
        final ESXEDMLegacyTopologyCcApiDataPoint dataPoint) {
        return topologyGenerator.getEventAlarmFormatter().readEventsForDevice(device).map(events -> {
            if (!events.isEmpty()) {
                dataPoint.setEvents(events);
            }
            return device;
        });
    }

    /**
     * Each identification field is the "value" of the object keyed by prefix plus the matching
     * short id. An empty JsonObject stands in for a missing key, so an absent entry gives null
     * instead of an exception. The constructor receives the fields in this order: vendor name,
     * product code, family, model, range, serial number.
     */
    private void setFacetsMeasurementsAndEvents(ESXEDMLegacyTopologyCcApiDevice device,
                                                Map<String, JsonObject> mapForumIdValue, String prefix) {
        device.setIdentification(new ESXEDMLegacyTopologyCcApiIdentificationFacet(
            mapForumIdValue.getOrDefault(
                prefix + IoTModelShortIds.PHYSICAL_IDENTIFICATION_VENDOR_NAME.getShortId(),
                new JsonObject()).getString("value"), mapForumIdValue.getOrDefault(
            prefix + IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_CODE.getShortId(),
            new JsonObject()).getString("value"), mapForumIdValue.getOrDefault(
            prefix + IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_FAMILY.getShortId(),
            new JsonObject()).getString("value"), mapForumIdValue.getOrDefault(
            prefix + IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_MODEL.getShortId(),
            new JsonObject()).getString("value"), mapForumIdValue.getOrDefault(
            prefix + IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_RANGE.getShortId(),
            new JsonObject()).getString(
            "value"), mapForumIdValue.getOrDefault(
            prefix + IoTModelShortIds.PHYSICAL_IDENTIFICATION_SERIAL_NUMBER.getShortId(),
            new JsonObject()).getString("value")));

        // The hardware version is the "value" of the object stored under the prefix followed by
        // this fixed suffix. The value may be of any JSON type, and ConversionUtils decides
        // whether it can be turned into a string.
        final Object hardwareVersionObject = mapForumIdValue.getOrDefault(
            prefix + "38d", new JsonObject()).getValue("value");

        final Optional<String> hardwareVersion = ConversionUtils.getNumberAsString(
            hardwareVersionObject);

        // When no version can be derived, the hardware facet is cleared, replacing any facet the
        // device already had.
        if (hardwareVersion.isEmpty()) {
            device.setHardware(null);
        } else {
            device.setHardware(new ESXEDMLegacyTopologyCcApiHardwareFacet(null, hardwareVersion.get()));
        }

        // Firmware is set only when a facet can be built; otherwise the device keeps its previous
        // firmware. The map value is passed in as is, without unwrapping a nested object.
        createDeviceFirmwareFacet(mapForumIdValue.getOrDefault( prefix + IoTModelShortIds.FIRMWARE_MODULE.getShortId(),
            new JsonObject())).ifPresent(device::setFirmware);
    }

    /**
     * Only entries whose key the topology reader classifies as a device measurement id are
     * expanded through getAllMeasures. The results are merged into one list, and a measurement
     * already present by equals is not added again. Each failure is logged and ignored, and the
     * join followed by transform always succeeds with the merged list.
     */
    private Future<List<ESXEDMLegacyTopologyCcApiMeasurement>> getMeasurementsList(
        final String deviceId, final Map<String, JsonObject> mapForumIdValue) {
        try {
            final List<ESXEDMLegacyTopologyCcApiMeasurement> measurementList = new ArrayList<>();
            return CompositeFuture.join(mapForumIdValue.entrySet().stream().filter(value -> topologyGenerator.getForumTopologyReader()
                    .isDeviceMeasurementForumId(value.getKey()))
                .map(measurementObject -> getAllMeasures(measurementObject.getValue())
                    .onSuccess(allMeasure -> allMeasure.forEach(measure -> {
                        if (!measurementList.contains(measure)) {
                            measurementList.add(measure);
                        }
                    }))
                    .onFailure(f -> LOGGER.error(
                        "This error while trying to get measurementList on {0} will be ignored!",
                        f, deviceId))).collect(Collectors.toList())).transform(
                complete -> Future.succeededFuture(measurementList));
        } catch (Exception e) {
            // An exception thrown while the futures are being built, rather than inside one of
            // them, yields an empty list instead of a failed future.
            LOGGER.debug("Fail to read measurement for device {0}", deviceId);
            return Future.succeededFuture(new ArrayList<>());
        }
    }

    /**
     * Turns the component set into forum ids, then reads those objects into a map from id to
     * value. A null or empty component set gives a failed future, which createDevice absorbs and
     * getAllMeasurements passes on to its caller.
     */
    private Future<Map<String, JsonObject>> getAllMeasurementsForDeviceComponent(String deviceId,
                                                                                 Set<String> deviceComponent) {
        if (deviceComponent != null && !deviceComponent.isEmpty()) {
            return getAllMeasurements(deviceComponent, deviceId).compose(listIds -> topologyGenerator
                .getWatermarkObjectReader().readObjectsAndReturnResponseValue(listIds))
                .onFailure(fail -> LOGGER.debug("Fail to get all measurement : {0}", fail.getMessage(), fail));
        }
        return Future.failedFuture("Fail to get all measurements");
    }

    /**
     * Gathers the union of four id groups: function ids reached from switchgear components,
     * components that are device measurement ids, physical identification ids, and
     * hardware/firmware ids. The map steps only add to listForumIds, and their boolean results are
     * discarded. A failed switchgear read fails the whole future.
     */
    private Future<Set<String>> getAllMeasurements(Set<String> deviceListOutRel, String deviceId) {
        final Set<String> listForumIds = new HashSet<>();
        return getMeasurementFromSwitchgearFunction(deviceListOutRel).map(listForumIds::addAll)
            .map(success -> listForumIds.addAll(getFilterDeviceListOutRel(deviceListOutRel)))
            .map(success -> listForumIds.addAll(topologyGenerator.getForumTopologyReader()
                .getPhysicalIdentificationForumIds(deviceId))).map(
                success -> listForumIds.addAll(topologyGenerator.getForumTopologyReader()
                    .getHardwareFirmwareIdForDevice(deviceId))).map(success -> listForumIds);
    }

    /**
     * Collects every "_out_rel.has_function" entry of the switchgear objects that were read and
     * returns their "_id" values. Objects without either key contribute nothing.
     */
    private static Set<String> getElementFromSwitchgearFunction(
        final Map<String, JsonObject> mapForumIdValue) {
        JsonArray deviceListOutRel = new JsonArray();
        mapForumIdValue.entrySet().stream().forEach(measurementObject -> {
            Optional.ofNullable(measurementObject.getValue().getJsonObject("_out_rel"))
                .map(outRels -> outRels.getJsonArray("has_function"))
                .ifPresent(deviceListOutRel::addAll);
        });
        return getFilterDeviceListOutRelWithoutFilter(deviceListOutRel);
    }

    /**
     * Unlike the has_information helpers, this does not filter null entries; each entry is cast
     * straight to JsonObject.
     */
    private static Set<String> getFilterDeviceListOutRelWithoutFilter(
        JsonArray deviceListOutRel) {
        return deviceListOutRel.stream().map(
                childObject -> ((JsonObject) childObject).getString("_id"))
            .collect(Collectors.toSet());
    }

    /**
     * Keeps only the switchgear function ids among the components. When there are none, it returns
     * an empty set without any read; otherwise it reads those objects and maps them to the
     * function ids they link to. A failure is logged at debug level and still propagates.
     */
    private Future<Set<String>> getMeasurementFromSwitchgearFunction(
        final Collection<String> deviceListOutRel) {
        final Set<String> listIdSwitchgear = deviceListOutRel.stream()
            .filter(this::isSwitchgearFunctionForumId).collect(Collectors.toSet());
        if (listIdSwitchgear.isEmpty()) {
            return Future.succeededFuture(listIdSwitchgear);
        }
        return topologyGenerator.getWatermarkObjectReader()
            .readObjectsAndReturnResponseValue(listIdSwitchgear)
            .map(DeviceTopologyFormatter::getElementFromSwitchgearFunction).onFailure(
                fail -> LOGGER.debug(
                    "Measurements from switchgear function has not been retrieve in topology"));
    }

    /**
     * Matches when the switchgear short id is a whole underscore-delimited segment at the end or
     * in the middle of the id. For a short id S, "a_S" and "a_S_b" match, while "a_Sx" and "S_a"
     * do not.
     */
    public boolean isSwitchgearFunctionForumId(String forumId) {
        return forumId.endsWith(
            "_" + IoTModelShortIds.SWITCHGEAR_FUNCTION.getShortId()) || forumId.contains(
            "_" + IoTModelShortIds.SWITCHGEAR_FUNCTION.getShortId() + "_");
    }

    /**
     * Builds a firmware facet from "revision.value" inside the object's elements, setting only the
     * version argument. It returns empty when there are no elements, when revision is missing or
     * empty, or when the value cannot be converted to a string.
     */
    public Optional<ESXEDMLegacyTopologyCcApiFirmwareFacet> createDeviceFirmwareFacet(
            final JsonObject receiveForumObject) {
        final Optional<JsonObject> firmwareElements = ForumServiceUtility.getElementsFromForumObject(
                receiveForumObject);
        if (firmwareElements.isEmpty()) {
            return Optional.empty();
        }
        final JsonObject revision = firmwareElements.get().getJsonObject("revision");
        if (null == revision || revision.isEmpty()) {
            return Optional.empty();
        }
        final Optional<String> firmwareVersion = ConversionUtils.getNumberAsString(
                revision.getValue("value"));
        return firmwareVersion.map(s -> new ESXEDMLegacyTopologyCcApiFirmwareFacet(null, null, s));
    }

    /**
     * Keeps only the ids the topology reader classifies as device measurement ids.
     */
    private Set<String> getFilterDeviceListOutRel(Collection<String> deviceListOutRel) {
        return deviceListOutRel.stream().filter(
            val -> topologyGenerator.getForumTopologyReader().isDeviceMeasurementForumId(val))
            .collect(Collectors.toSet());
    }

    /**
     * Picks the first result whose forum id contains the fragment (a substring test, so list order
     * decides among several matches) and unwraps its first nested JsonObject. Both steps fall back
     * to an empty JsonObject, so callers can chain getters and receive null for missing fields.
     */
    private static JsonObject getJsonObjectFromResults(List<ResponseWithObjects> forumResults,
                                                       String forumId) {
        return ForumServiceUtility.findFirstJsonObjectFromJsonObject(
                (forumResults.stream().filter(results -> results.getForumId().contains(forumId)).findFirst()
                    .map(responseWithObjects -> responseWithObjects.getValue().getValue())
                    .orElse(new JsonObject()))).orElse(new JsonObject());
    }

    /**
     * Refreshes every device of the topology in parallel, updating each one in place. It always
     * succeeds with the topology's device list, which is empty when there are no devices. If any
     * device fails, the join's failure is logged once and the other devices keep their updates.
     */
    public Future<List<ESXEDMLegacyTopologyCcApiDevice>> updateAllVariableDeviceInfos(
        ESXEDMLegacyTopologyCcApiTopology currentTopology) {

        List<Future> futureList = currentTopology.getDevices().orElse(Collections.emptyList())
            .stream().map(this::updateVariablesElementsForDevice).collect(Collectors.toList());
        return CompositeFuture.join(futureList).onFailure(
            fail -> LOGGER.error("[Topology] fail to update device information : {0}",
                fail.getMessage(), fail)).transform(
            out -> Future.succeededFuture(currentTopology.getDevices().orElse(
                Collections.emptyList())));
    }

    /**
     * Physical identification and electrical topology ids are requested only when some component
     * ends with the matching function short id. Device measurement components and electrical
     * characteristics components are passed through as they are. Hardware/firmware ids are always
     * added. The result is the union of all five groups.
     */
    private Set<String> getAllVariableForumIdForDeviceUpdate(Collection<String> bridgeComponent,
                                                             String deviceId) {
        Set<String> physicalIdentificationsIds = bridgeComponent.stream().filter(
                val -> val.endsWith(IoTModelShortIds.PHYSICAL_IDENTIFICATION_FUNCTION.getShortId()))
            .findFirst().map(exist -> topologyGenerator.getForumTopologyReader()
                .getPhysicalIdentificationForumIds(deviceId))
            .orElse(Collections.emptySet());
        Set<String> electricalTopologyIds = bridgeComponent.stream().filter(
                val -> val.endsWith(IoTModelShortIds.ELECTRICAL_TOPOLOGY_DEVICE_FUNCTION.getShortId()))
            .findFirst().map(exist -> topologyGenerator.getForumTopologyReader()
                .getElectricalTopologyForumIds(deviceId)).orElse(Collections.emptySet());
        Set<String> deviceMeasurementIds = bridgeComponent.stream().filter(
                val -> topologyGenerator.getForumTopologyReader().isDeviceMeasurementForumId(val))
            .collect(Collectors.toSet());
        Set<String> electricalCharacteristicsIds = bridgeComponent.stream().filter(
                val -> val.endsWith(
                    IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_FUNCTION.getShortId()))
            .collect(Collectors.toSet());
        Set<String> firmwareIdentificationsIds = topologyGenerator.getForumTopologyReader()
            .getHardwareFirmwareIdForDevice(deviceId);

        return Stream.of(deviceMeasurementIds, physicalIdentificationsIds, electricalTopologyIds,
            electricalCharacteristicsIds, firmwareIdentificationsIds).flatMap(Collection::stream)
            .collect(Collectors.toSet());
    }

    /**
     * Uses the first nested function object and follows "_out_rel.provides_measurements_to" to the
     * first target's "_id", returning that id's device prefix. The result is empty when any link
     * along the way is missing or empty.
     */
    private static Optional<String> getTopoIdFromMeasurementPointFunction(
        JsonObject measurementPointFunction) {
        final Optional<JsonObject> measurementFunction = ForumServiceUtility.findFirstJsonObjectFromJsonObject(
            measurementPointFunction);
        if (measurementFunction.isEmpty()) {
            LOGGER.debug("TopologyGenerator : Measurement function not found");
            return Optional.empty();
        }
        final JsonObject outRel = measurementFunction.get()
            .getJsonObject("_out_rel");
        if (null != outRel) {
            final JsonArray providesMeasurements = outRel.getJsonArray(
                "provides_measurements_to");
            if (null == providesMeasurements || providesMeasurements.isEmpty()) {
                return Optional.empty();
            }
            // Only the first target is used; any further targets are ignored.
            final String idTopo = providesMeasurements.getJsonObject(0).getString("_id");
            if (null == idTopo || idTopo.isEmpty()) {
                return Optional.empty();
            }
            return ForumServiceUtility.getDeviceIdPrefix(idTopo);
        }
        return Optional.empty();
    }

    /**
     * Returns null for null or empty results. Otherwise it builds a facet from up to five values,
     * and each value is null when its result is absent.
     */
    private static ESXEDMLegacyTopologyCcApiElectricalFacet createElectricalFacetTopology(List<ResponseWithObjects> forumResults) {
        if (forumResults == null || forumResults.isEmpty()) {
            return null;
        }

        // Without a load result the lookup gives an empty object, whose "elements" is null; the
        // check below handles that case.
        JsonObject loadElement = getJsonObjectFromResults(forumResults, IoTModelShortIds.ELECTRICAL_DEVICE_LOAD.getShortId()).getJsonObject("elements");
        ESXEDMLegacyTopologyCcApiLoad load = null;
        // The load zone is used only when it is a non-empty string.
        if (null != loadElement && !loadElement.isEmpty() && null != loadElement.getJsonObject("load_zone") && null != loadElement.getJsonObject("load_zone").getString("value") && !loadElement.getJsonObject("load_zone").getString("value").isEmpty()) {
            load = new ESXEDMLegacyTopologyCcApiLoad(loadElement.getJsonObject("load_zone").getString("value"));
        }

        ESXEDMLegacyTopologyCcApiMountingPosition position = null;
        final String positionValue = getJsonObjectFromResults(forumResults, IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_MOUNTING_POSITION.getShortId()).getString("value");
        // "Upstream" maps to TOP and "Downstream" to BOTTOM. Any other non-null value still
        // creates a position object with no position set, while a null value creates none.
        if (null != positionValue) {
            position = new ESXEDMLegacyTopologyCcApiMountingPosition();
            if (positionValue.equals("Upstream")) {
                position.setPosition(ESXEDMLegacyTopologyCcApiMountingPosition.ESXEDMLegacyTopologyCcApiMountingPositionPosition.TOP);
            } else if (positionValue.equals("Downstream")) {
                position.setPosition(ESXEDMLegacyTopologyCcApiMountingPosition.ESXEDMLegacyTopologyCcApiMountingPositionPosition.BOTTOM);
            } else {
                LOGGER.debug("Unknown mounting position value : {0}", positionValue);
            }
        }
        // These values are read as a JSON boolean and JSON numbers; missing ones leave the facet
        // fields null.
        Boolean incomer = getJsonObjectFromResults(forumResults, IoTModelShortIds.ELECTRICAL_DEVICE_PANEL_INCOMER.getShortId()).getBoolean("value");
        Double ratedCurrent = getJsonObjectFromResults(forumResults, IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_RATED_CURRENT.getShortId()).getDouble("value");
        Double ratedVoltage = getJsonObjectFromResults(forumResults, IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_RATED_VOLTAGE.getShortId()).getDouble("value");
        return new ESXEDMLegacyTopologyCcApiElectricalFacet(incomer, load, position, ratedCurrent, ratedVoltage);
    }

    /**
     * Takes the first result whose id ends with the user application name short id, then the
     * object under "$" plus the full IoT model id, then its "value". A present object with no
     * value gives Optional of "", while a missing object gives an empty Optional.
     */
    Optional<String> getUpdatedDeviceName(List<ResponseWithObjects> forumResults) {
        return forumResults.stream().filter(results -> results.getForumId()
                .endsWith(IoTModelShortIds.PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME.getShortId()))
            .findFirst().map(responseWithObjects -> responseWithObjects.getValue().getValue())
            .map(nameObjectValue -> nameObjectValue.getJsonObject(
                "$" + IoTModelIds.PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME.getId()))
            .map(nameObject -> nameObject.getString("value", ""));
    }

    /**
     * Unlike the name, both a missing value and "" give an empty Optional here. The caller turns
     * that into a null label, clearing any previous one.
     */
    Optional<String> getUpdatedDeviceLabel(List<ResponseWithObjects> forumResults) {
        return forumResults.stream().filter(
                results -> results.getForumId().endsWith(IoTModelShortIds.ELECTRICAL_TOPOLOGY_LABEL.getShortId()))
            .findFirst().map(responseWithObjects -> responseWithObjects.getValue().getValue())
            .map(nameObjectValue -> nameObjectValue.getJsonObject(
                "$" + IoTModelIds.ELECTRICAL_TOPOLOGY_LABEL.getId())).map(
                nameObject -> nameObject.getString("value", null))
            .filter(val -> !val.equals(""));
    }

    /**
     * Starts from the measurements TopologyGenerator derives from the object itself. Protection
     * and circuit breaker functions, recognised by "name" equal to their IoT names, get extra
     * linked measurements appended to the same list. An empty object returns the base list
     * unchanged.
     */
    private Future<List<ESXEDMLegacyTopologyCcApiMeasurement>> getAllMeasures(
        final JsonObject responseMeasureForumId) {
        final String alias = responseMeasureForumId.getString("alias");
        return TopologyGenerator.getMeasurementListFromValue(
            responseMeasureForumId, alias).compose(measurementList -> {
            if (responseMeasureForumId.isEmpty()) {
                return Future.succeededFuture(measurementList);
            }
            if (responseMeasureForumId.getString("name").equals(
                IoTModelShortIds.PROTECTION_FUNCTION.getIotName())) {
                return getProtectionFunctionMeasurements(responseMeasureForumId, measurementList,
                    alias);
            }
            if (responseMeasureForumId.getString("name").equals(
                IoTModelShortIds.CIRCUIT_BREAKER_FUNCTION.getIotName())) {
                return getCircuitBreakerMeasurements(responseMeasureForumId, measurementList,
                    alias);
            }
            return Future.succeededFuture(measurementList);
        });
    }

    /**
     * "has_function" takes precedence. When it is non-empty, measurements come only from the
     * has_information links of those linked function objects, and this function's own
     * has_information is consulted only when has_function is absent or empty.
     */
    private Future<List<ESXEDMLegacyTopologyCcApiMeasurement>> getProtectionFunctionMeasurements(
        final JsonObject responseMeasureForumId,
        final List<ESXEDMLegacyTopologyCcApiMeasurement> measurementList, final String alias) {
        final JsonObject outRels = responseMeasureForumId.getJsonObject("_out_rel");
        if (outRels == null) {
            return Future.succeededFuture(measurementList);
        }
        final JsonArray hasFunction = outRels.getJsonArray("has_function");
        if (null != hasFunction && !hasFunction.isEmpty()) {
            return getMeasurementListFromHasFunctionSettings(measurementList, alias, hasFunction);
        }
        return computeHasInformationSettingsForProtectionFunction(measurementList, alias, outRels);
    }

    /**
     * Follows the same has_information expansion as the circuit breaker path, applied to the given
     * out-rel block.
     */
    private static Future<List<ESXEDMLegacyTopologyCcApiMeasurement>> computeHasInformationSettingsForProtectionFunction(
        final List<ESXEDMLegacyTopologyCcApiMeasurement> measurementList, final String alias,
        final JsonObject outRels) {
        final JsonArray hasInformation = outRels.getJsonArray("has_information");
        if (null != hasInformation && !hasInformation.isEmpty()) {
            return getMeasurementListFromHasInformationSettings(measurementList, alias,
                hasInformation);
        }
        return Future.succeededFuture(measurementList);
    }

    /**
     * Reads all linked function objects in one batch, then starts one lookup per has_information
     * entry with an "_id" across all of them, appending each success to measurementList. A failed
     * batch read fails the future; lookup failures are only logged.
     */
    private Future<List<ESXEDMLegacyTopologyCcApiMeasurement>> getMeasurementListFromHasFunctionSettings(
        final List<ESXEDMLegacyTopologyCcApiMeasurement> measurementList, final String alias,
        final JsonArray hasFunction) {
        return topologyGenerator.getWatermarkObjectReader().readObjectsAndReturnResponseValue(
            hasFunction.stream().map(
                    childObject -> ((JsonObject) childObject).getString("_id"))
                .collect(Collectors.toSet())).compose(mapObjects -> {
            if (mapObjects.isEmpty()) {
                return Future.succeededFuture(measurementList);
            }
            final List<Future> futureList = new ArrayList<>();
            mapObjects.forEach((key, value) -> {
                if (null == value.getJsonObject("_out_rel")) {
                    // Returning from the forEach lambda skips just this object and moves on to the
                    // next.
                    return;
                }
                final JsonArray hasInformationSettings = value.getJsonObject(
                    "_out_rel").getJsonArray("has_information");
                if (hasInformationSettings == null || hasInformationSettings.isEmpty()) {
                    return;
                }
                futureList.addAll(hasInformationSettings.stream().filter(Objects::nonNull)
                    .filter(filteredChildObject -> ((JsonObject) filteredChildObject).getString(
                        "_id") != null).map(childObject -> {
                        final String id = ((JsonObject) childObject).getString("_id");
                        return TopologyGenerator.getMeasurementsFromForumId(id, alias)
                            .onSuccess(measurementList::add).onFailure(
                                fail -> LOGGER.warn("Fail to retrieve Protection measurements {0}",
                                    fail.getMessage(), fail));
                    }).collect(Collectors.toList()));
            });
            // When no object had links, futureList is empty and the join succeeds at once with the
            // unchanged list.
            return CompositeFuture.join(futureList).transform(
                complete -> Future.succeededFuture(measurementList));
        });
    }

    /**
     * The prefix is checked only for presence and is not used to build keys. Each field comes from
     * the first result whose id ends with that short id, read through the generator and defaulting
     * to null. Fields with no matching result stay unset, and the facet is empty only when the
     * device id has no prefix.
     */
    Optional<ESXEDMLegacyTopologyCcApiIdentificationFacet> readDeviceIdentificationFacet(
        String deviceId, List<ResponseWithObjects> forumResult) {
        final Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(deviceId);

        if (prefix.isEmpty()) {
            return Optional.empty();
        }

        final ESXEDMLegacyTopologyCcApiIdentificationFacet identificationFacet = new ESXEDMLegacyTopologyCcApiIdentificationFacet();

        forumResult.stream().filter(rWOs -> rWOs.getForumId().endsWith(
                IoTModelShortIds.PHYSICAL_IDENTIFICATION_VENDOR_NAME.getShortId())).findFirst()
            .ifPresent(value -> identificationFacet.setBrand(StringUtils.getStringOrDefault(
                topologyGenerator.getInfoFromResponseWithObjects(value), null)));
        forumResult.stream().filter(rWOs -> rWOs.getForumId().endsWith(
                IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_CODE.getShortId())).findFirst()
            .ifPresent(value -> identificationFacet.setCommercialReference(
                StringUtils.getStringOrDefault(topologyGenerator.getInfoFromResponseWithObjects(value),
                    null)));
        forumResult.stream().filter(rWOs -> rWOs.getForumId().endsWith(
                IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_FAMILY.getShortId())).findFirst()
            .ifPresent(value -> identificationFacet.setFamily(StringUtils.getStringOrDefault(
                topologyGenerator.getInfoFromResponseWithObjects(value), null)));
        forumResult.stream().filter(rWOs -> rWOs.getForumId().endsWith(
                IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_RANGE.getShortId())).findFirst()
            .ifPresent(value -> identificationFacet.setRange(StringUtils.getStringOrDefault(
                topologyGenerator.getInfoFromResponseWithObjects(value), null)));
        forumResult.stream().filter(rWOs -> rWOs.getForumId().endsWith(
                IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_MODEL.getShortId())).findFirst()
            .ifPresent(value -> identificationFacet.setModel(StringUtils.getStringOrDefault(
                topologyGenerator.getInfoFromResponseWithObjects(value), null)));
        forumResult.stream().filter(rWOs -> rWOs.getForumId().endsWith(
                IoTModelShortIds.PHYSICAL_IDENTIFICATION_SERIAL_NUMBER.getShortId())).findFirst()
            .ifPresent(value -> identificationFacet.setSerialNumber(
                StringUtils.getStringOrDefault(topologyGenerator.getInfoFromResponseWithObjects(value),
                    null)));
        return Optional.of(identificationFacet);
    }

    /**
     * Returns a singleton set holding the relation id from the first nested function, or an empty
     * set when the function or the relation is missing or the relation id is "".
     */
    private Set<String> getRelationForumId(JsonObject measurementObject, String forumRelation) {
        Optional<JsonObject> measurementFunction = ForumServiceUtility.findFirstJsonObjectFromJsonObject(
            measurementObject);
        if (measurementFunction.isEmpty()) {
            LOGGER.debug("TopologyGenerator : Measurement function not found");
            return Collections.emptySet();
        }
        Optional<String> relationId = ForumServiceUtility.getRelationIdFromMeasurementFunction(
            measurementFunction.get(), forumRelation);
        if (relationId.isPresent() && !"".equals(relationId.get())) {
            return Collections.singleton(relationId.get());
        }
        LOGGER.debug("TopologyGenerator : Relation id not found for : {0}", forumRelation);
        return Collections.emptySet();
    }

    /**
     * From measurement point results, gathers the ids to read in the second stage. Usage and
     * commodity ids come from the first measurement point that has each relation. The five
     * electrical ids are added only when the device has a prefix, a topology id is found and some
     * electrical characteristics result exists. Without measurement point results the set is
     * empty.
     */
    private Set<String> getAllVariableForumIdForDeviceUpdateFromMeasurement(
        ESXEDMLegacyTopologyCcApiDevice device, List<ResponseWithObjects> forumResults) {
        List<JsonObject> measurementsPointFunction = forumResults.stream().filter(
                results -> results.getForumId().contains(IoTModelShortIds.MEASUREMENT_POINT_FUNCTION.getShortId()))
            .map(responseWithObjects -> responseWithObjects.getValue().getValue())
            .collect(Collectors.toList());

        if (measurementsPointFunction.isEmpty()) {
            return Collections.emptySet();
        }

        List<JsonObject> electricalCharacteristicsFunction = forumResults.stream().filter(
                results -> results.getForumId().contains(IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_FUNCTION.getShortId()))
            .map(responseWithObjects -> responseWithObjects.getValue().getValue())
            .collect(Collectors.toList());

        Set<String> usageId = measurementsPointFunction.stream().map(
                measurementPointFunction -> getRelationForumId(measurementPointFunction, "provides_usage_to"))
            .filter(usageRelation -> !usageRelation.isEmpty()).findFirst()
            .orElse(Collections.emptySet());
        Set<String> commodityId = measurementsPointFunction.stream().map(
                measurementPointFunction -> getRelationForumId(measurementPointFunction, "provides_commodity_to"))
            .filter(usageRelation -> !usageRelation.isEmpty()).findFirst()
            .orElse(Collections.emptySet());
        Set<String> electricalFacetIds = Collections.emptySet();
        // An absent local id is passed on as "".
        Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(device.getLocalId().orElse(""));

        Optional<String> topoId = measurementsPointFunction.stream().map(
                DeviceTopologyFormatter::getTopoIdFromMeasurementPointFunction)
            .filter(Optional::isPresent).map(Optional::get).findFirst();

        if (prefix.isPresent() && topoId.isPresent()
            && !electricalCharacteristicsFunction.isEmpty()) {
            // Four of the ids are built from the topology id, but the mounting position uses this
            // device's own prefix. With topology id T and prefix P the set is T+incomer, T+rated
            // current, T+rated voltage, P+mounting position and T+load.
            final String deviceElectricalDevicePanelIncomerShortId = topoId.get()
                + IoTModelShortIds.ELECTRICAL_DEVICE_PANEL_INCOMER.getShortId();
            final String deviceElectricalCharacteristicRatedCurrentShortId = topoId.get()
                + IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_RATED_CURRENT.getShortId();
            final String deviceElectricalCharacteristicRatedVoltageShortId = topoId.get()
                + IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_RATED_VOLTAGE.getShortId();
            final String deviceMountingPositionShortId = prefix.get()
                + IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_MOUNTING_POSITION.getShortId();
            final String deviceElectricalLoadShortId = topoId.get()
                + IoTModelShortIds.ELECTRICAL_DEVICE_LOAD.getShortId();
            electricalFacetIds = Stream.of(deviceElectricalDevicePanelIncomerShortId,
                deviceElectricalCharacteristicRatedCurrentShortId,
                deviceElectricalCharacteristicRatedVoltageShortId, deviceMountingPositionShortId,
                deviceElectricalLoadShortId).collect(Collectors.toSet());
        }
        return Stream.of(electricalFacetIds, usageId, commodityId).flatMap(Collection::stream)
            .collect(Collectors.toSet());
    }

    /**
     * Takes the first result whose id contains the usage short id and maps its usage_type value to
     * an EDM name and then to the enum. A null at any step yields null, and the caller stores that
     * null, clearing any earlier usage.
     */
    private ESXEDMLegacyTopologyCcApiUsage getDeviceUsage(ESXEDMLegacyTopologyCcApiDevice device,
        List<ResponseWithObjects> forumResults) {
        return forumResults.stream().filter(
                results -> results.getForumId().contains(IoTModelShortIds.USAGE_USAGE.getShortId()))
            .findFirst().map(responseWithObjects -> getTopologyRelation(
                responseWithObjects.getValue().getValue(),
                IoTModelShortIds.USAGE_USAGE.getIotName(), "usage_type",
                "elements.usage_type.value")).map(
                relationId -> relationId != null ? ESXEDMLegacyTopologyCcApiUsage.ESXEDMLegacyTopologyCcApiUsageType.fromValue(relationId) : null)
            .map(usageEnum -> usageEnum != null ? new ESXEDMLegacyTopologyCcApiUsage(null,
                null, usageEnum) : null).orElse(null);
    }

    /**
     * Works the same way as getDeviceUsage, using commodity_type and the commodity short id.
     */
    private ESXEDMLegacyTopologyCcApiCommodity getDeviceCommodity(ESXEDMLegacyTopologyCcApiDevice device,
        List<ResponseWithObjects> forumResults) {
        return forumResults.stream().filter(results -> results.getForumId()
                .contains(IoTModelShortIds.COMMODITY_COMMODITY.getShortId())).findFirst()
            .map(responseWithObjects -> getTopologyRelation(
                responseWithObjects.getValue().getValue(),
                IoTModelShortIds.COMMODITY_COMMODITY.getIotName(), "commodity_type",
                "elements.commodity_type.value")).map(
                relationId -> relationId != null ? ESXEDMLegacyTopologyCcApiCommodity.ESXEDMLegacyTopologyCcApiCommodityType.fromValue(relationId) : null)
            .map(commodityEnum -> commodityEnum != null ? new ESXEDMLegacyTopologyCcApiCommodity(commodityEnum,
                null) : null).orElse(null);
    }

    /**
     * For each non-null measurement whose local id ForumServiceUtility treats as dynamic, looks up
     * its PDM short name id, passing the local id twice and the alias derived from it (or "" when
     * there is none), and sets the id on success. Data points without measurements add no lookups.
     * If any lookup fails, the join fails, but the successful ids are already set.
     */
    private Future<Void> updateDynamicsMeasurements(final ESXEDMLegacyTopologyCcApiDevice device) {
        if (device.getDataPoints().isEmpty()) {
            return Future.succeededFuture();
        }
        return CompositeFuture.join(device.getDataPoints().get().stream().map(
                    dataPoint -> dataPoint.getMeasurements().map(
                            listMeas -> listMeas.stream().filter(Objects::nonNull).filter(
                                meas -> ForumServiceUtility.isDynamicMeasurementId(meas.getLocalId())).map(
                                    meas -> PdmUtils.getPdmShortNameId(topologyGenerator.getWatermarkObjectReader(), meas.getLocalId(), meas.getLocalId(), ForumServiceUtility.getAliasFromLocalId(meas.getLocalId()).orElse("")).onSuccess(meas::setPdmShortNameId))
                                .collect(Collectors.toList()))
                        .orElse(new ArrayList<>()))
                .flatMap(Collection::stream)
                .collect(Collectors.toList()))
            .compose(success -> Future.succeededFuture());
    }

    /**
     * Expects the function object under the first field name of object. It returns null when there
     * are no fields, when the function's "name" differs from iotName, or when any step throws,
     * such as a missing elements or type entry. Otherwise it maps the raw value through PdmMapper;
     * for usage this reads elements.usage_type.value and passes "elements.usage_type.value" as the
     * mapping attribute.
     */
    private String getTopologyRelation(JsonObject object, String iotName, String forumType, String forumMappingAttribute) {
        Optional<String> key = object.fieldNames().stream().findFirst();

        if (key.isEmpty()) {
            return null;
        }

        try {
            JsonObject relationFunction = object.getJsonObject(key.get());

            if (!relationFunction.getString("name").equals(iotName)) {
                return null;
            }

            JsonObject elements = relationFunction.getJsonObject("elements");
            JsonObject relationType = elements.getJsonObject(forumType);
            String valueAsString = relationType.getString("value");
            return PdmMapper.getEdmNameFromIotName(iotName, forumMappingAttribute, valueAsString).orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A device without a local id is returned unchanged. A missing or empty gateway id is filled
     * from the thumbprint before any read. Unlike createDevice, there is no otherwise handler, so
     * a failure left after retries reaches the caller.
     */
    protected Future<ESXEDMLegacyTopologyCcApiDevice> updateVariablesElementsForDevice(
            ESXEDMLegacyTopologyCcApiDevice device) {
        if (device.getLocalId().isEmpty()) {
            return Future.succeededFuture(device);
        }

        if (device.getTemporaryGatewayId().isEmpty() || (
                device.getTemporaryGatewayId().isPresent() && device.getTemporaryGatewayId().get().isEmpty())) {
            device.setTemporaryGatewayId(topologyGenerator.getDeviceIdLocator().getCertificateThumbprint());
        }

        return RetryManager.getInstance().execute("updateVariablesElementsForDevice " + device.getLocalId(),
                () -> topologyGenerator.getForumTopologyReader()
                    .getBridgeComponentFunction(device.getLocalId().get())
                    .compose(availableFunctions -> updateVariableElements(device, availableFunctions))
                    .map(val -> device));
    }

    /**
     * Runs a two-stage read. Stage one reads the component-derived ids and sets the name, label,
     * identification, firmware and hardware. Stage two derives ids from stage one's measurement
     * point results and reads them, then sets the electrical facet, usage and commodity and
     * refreshes dynamic measurement ids. Events are refreshed last. The stages must stay in this
     * order because stage two's ids come from stage one's results.
     */
    private Future<Void> updateVariableElements(ESXEDMLegacyTopologyCcApiDevice device,
            Set<String> availableFunctions) {
        final String deviceLocalId = device.getLocalId().orElse("");

        if (deviceLocalId.equals("")) {
            return Future.succeededFuture();
        }

        Set<String> ids = getAllVariableForumIdForDeviceUpdate(availableFunctions, deviceLocalId);

        return ForumServiceUtility.readObjectsFromListIds(ids,
                topologyGenerator.getWatermarkObjectReader()).map(forumResults -> {

            // The name changes only when a value is found, whereas the next line overwrites the
            // label with null when none is found.
            getUpdatedDeviceName(forumResults).ifPresent(device::setName);

            device.setLabel(getUpdatedDeviceLabel(forumResults).orElse(null));

            readDeviceIdentificationFacet(device.getLocalId().get(), forumResults).ifPresent(
                device::setIdentification);

            return forumResults;
        }).map(forumResults -> {
            setFirmwareFacet(device, forumResults);
            return forumResults;
        }).map(forumResults -> {
            setHardwareFacet(device, forumResults);
            return forumResults;
        }).map(forumResults -> getAllVariableForumIdForDeviceUpdateFromMeasurement(device,
            forumResults)).compose(
            idList -> ForumServiceUtility.readObjectsFromListIds(idList,
                topologyGenerator.getWatermarkObjectReader())).compose(
            forumResultsMeasurement -> computeDynamicsMeasurements(device, forumResultsMeasurement))
            .compose(v -> updateDynamicsEvents(device, availableFunctions));
    }

    /**
     * The electrical facet is always replaced, becoming null when there are no results. Usage and
     * commodity are written only onto the first data point, and only when the device has data
     * points.
     */
    private Future<Void> computeDynamicsMeasurements(ESXEDMLegacyTopologyCcApiDevice device,
        List<ResponseWithObjects> forumResultsMeasurement) {
        final List<ESXEDMLegacyTopologyCcApiDataPoint> dataPoints = device.getDataPoints().orElse(
            Collections.emptyList());
        device.setElectrical(createElectricalFacetTopology(forumResultsMeasurement));
        if (!dataPoints.isEmpty()) {
            dataPoints.get(0).setUsage(getDeviceUsage(device, forumResultsMeasurement));
            dataPoints.get(0).setCommodity(getDeviceCommodity(device, forumResultsMeasurement));
        }
        return updateDynamicsMeasurements(device);
    }

    /**
     * Events are re-read only when some component ends with "_" plus the alarm function short id
     * and the device has a data point; the first data point's events are then replaced. A read
     * failure is logged, and mapEmpty keeps it as a failure for the caller.
     */
    private Future<Void> updateDynamicsEvents(ESXEDMLegacyTopologyCcApiDevice device, Set<String> availableFunctions) {
        if (availableFunctions.stream().anyMatch(id -> id.endsWith("_" + IoTModelShortIds.ALARM_FUNCTION.getShortId()))) {
            final Optional<List<ESXEDMLegacyTopologyCcApiDataPoint>> datapoints = device.getDataPoints();
            if (datapoints.isPresent() && !datapoints.get().isEmpty()) {
                final ESXEDMLegacyTopologyCcApiDataPoint datapoint = datapoints.get().get(0);
                return getAllEvents(device)
                    .onSuccess(datapoint::setEvents)
                    .onFailure(failure -> LOGGER.error("fail to update dynamic events for device {0}", failure, device.getLocalId()))
                    .mapEmpty();
            } else {
                LOGGER.debug("No events to update topology");
                return Future.succeededFuture();
            }
        } else {
            LOGGER.debug("No events to update topology");
            return Future.succeededFuture();
        }
    }

    /**
     * Uses the first result whose id ends with the firmware module short id and unwraps its nested
     * object before building the facet. If nothing is found, the firmware stays as it was.
     */
    void setFirmwareFacet(ESXEDMLegacyTopologyCcApiDevice device, List<ResponseWithObjects> forumResults) {
        forumResults.stream().filter(rWOs -> rWOs.getForumId().endsWith(
                IoTModelShortIds.FIRMWARE_MODULE.getShortId())).findFirst()
            .flatMap(value -> ForumServiceUtility.findFirstJsonObjectFromJsonObject(
                value.getValue().getValue())).flatMap(this::createDeviceFirmwareFacet).ifPresent(
                device::setFirmware);
    }

    /**
     * Converts the hardware revision result's "value" to a string for the hardware facet. Unlike
     * setFacetsMeasurementsAndEvents, it leaves the existing hardware facet unchanged when nothing
     * is found instead of clearing it.
     */
    void setHardwareFacet(ESXEDMLegacyTopologyCcApiDevice device, List<ResponseWithObjects> forumResults) {
        forumResults.stream().filter(rWOs -> rWOs.getForumId().endsWith(
                IoTModelShortIds.PHYSICAL_IDENTIFICATION_HARDWARE_REVISION.getShortId()))
            .findFirst().flatMap(value -> ForumServiceUtility.findFirstJsonObjectFromJsonObject(
                value.getValue().getValue())).flatMap(
                v -> ConversionUtils.getNumberAsString(v.getValue("value")))
            .ifPresent(value -> device.setHardware(
                new ESXEDMLegacyTopologyCcApiHardwareFacet(null, value)));
    }
}
