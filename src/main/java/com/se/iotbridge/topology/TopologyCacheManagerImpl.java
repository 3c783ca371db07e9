/*
 * Keeps a cache of gateway and device identification, plus display metadata for each measurement,
 * filled by reading objects through a WatermarkObjectReader. start() must first connect to the
 * forum and create that reader; only then may updateGatewayParameters or updateDevicesParameters
 * run. updateDevicesParameters derives device ids from measurement ids and refreshes each device's
 * name and type. It then refreshes measurement metadata: non-dynamic measurements in one read,
 * dynamic ones in two chained reads that follow a contextualization relation. Results go into the
 * shared devicesParameter map, and a device-deletion event on the event bus removes its entry.
 */
package com.se.iotbridge.topology;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.Stereotype;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.ForumVerticle;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.forum.reader.WatermarkObjectReader;
import com.se.iotbridge.subscription.DeviceChangeNotifier;
import com.se.iotbridge.topology.parameters.DeviceParameter;
import com.se.iotbridge.topology.parameters.GatewayParameter;
import com.se.iotbridge.topology.parameters.MeasurementParameter;
import com.se.iotbridge.utilities.PdmUtils;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Context;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.MessageConsumer;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class TopologyCacheManagerImpl extends ForumVerticle implements TopologyCacheManager {


    private static final Logger LOGGER = LoggerFactory.getLogger(TopologyCacheManagerImpl.class);

    /**
     * Measurement names containing this text take their displayed name from the alias instead.
     */
    private static final String CUSTOM_MEASUREMENT_NAME = "CustomMeasurement";

    /**
     * A dynamic measurement kind is recognised when its measurement id contains the id constant.
     * The has_* key names the relation to follow, and the element keys select fields under the
     * related object's "elements".
     */
    private static final String IO_COUNT_MEASUREMENT = "550";
    private static final String HAS_COUNT_MEASUREMENT = "has_count_measurement";
    private static final String COUNT_ELEMENT = "count_element";
    private static final String COUNT_ELEMENT_UNIT = "count_element_unit";

    private static final String IO_FLOW_MEASUREMENT = "551";
    private static final String HAS_FLOW_MEASUREMENT = "has_flow_measurement";
    private static final String FLOW_ELEMENT = "flow_element";
    private static final String FLOW_ELEMENT_UNIT = "flow_element_unit";

    private static final String IO_STATUS_MEASUREMENT = "827";
    private static final String HAS_STATUS_MEASUREMENT = "has_status_measurement";
    private static final String STATUS_NAME = "status_name";
    private static final String STATUS_TYPE = "status_type";

    /**
     * When the kind field holds this value, a dynamic measurement switches to its custom_ prefixed
     * element keys.
     */
    private static final String CUSTOM = "Custom";
    /**
     * Splits on a literal dot, and the header name is the second segment: "Electrical.Voltage"
     * gives "Voltage".
     */
    private static final Pattern PATTERN_SPLIT_NAME = Pattern.compile("\\.");
    private static final String SPLIT_CHARACTER = ".";

    private final GatewayParameter gatewayParameter;

    /**
     * Keyed by device id as built by getDeviceIdFromMeasurement; deletion events and cache
     * refreshes both write to it.
     */
    private final Map<String, DeviceParameter> devicesParameter;

    /**
     * Null until start() has run initWatermark; the read methods dereference it, so they must not
     * be called before start().
     */
    protected WatermarkObjectReader watermarkObjectReader;

    /**
     * Context captured by updateDevicesParameters; the whole device and measurement refresh chain
     * runs on it.
     */
    private Context currentContext;

    public TopologyCacheManagerImpl(Vertx vertx) {
        this.vertx = vertx;
        gatewayParameter = new GatewayParameter();
        // The deletion listener is registered here at construction, and only when a Vertx instance
        // was given.
        devicesParameter = new ConcurrentHashMap<>();
        handlerDeviceDelete();
    }

    @Override
    public GatewayParameter getGatewayParameter() {
        return gatewayParameter;
    }

    @Override
    public Map<String, DeviceParameter> getDevicesParameter() {
        // Returns a copy, so callers can iterate or change the map without touching the cache; the
        // DeviceParameter values are still the same objects.
        return new ConcurrentHashMap<>(devicesParameter);
    }

    /**
     * Replaces the contents in place (clear, then copy) so the final map keeps its identity; a
     * reader between the two steps sees an empty map.
     */
    public void setDevicesParameter(Map<String, DeviceParameter> devicesParameter) {
        this.devicesParameter.clear();
        this.devicesParameter.putAll(devicesParameter);
    }

    /**
     * Listens on the "DeviceNotifyDelete" address; with a null vertx nothing is registered, and
     * deletions never reach the cache.
     */
    private void handlerDeviceDelete() {
        if (vertx != null) {
            MessageConsumer<DeviceChangeNotifier.DeviceChangeNotification> notifyDeviceDeleteConsumer =
                    vertx.eventBus().consumer("DeviceNotifyDelete");
            notifyDeviceDeleteConsumer.handler(this::handleDeviceDeletion);
        }
    }

    /**
     * Drops the named device together with its cached measurements. A missing body or an empty
     * name is logged and ignored, and an unknown name changes nothing.
     */
    public void handleDeviceDeletion(Message<DeviceChangeNotifier.DeviceChangeNotification> messageNotification) {
        DeviceChangeNotifier.DeviceChangeNotification notificationBody = messageNotification.body();
        if (notificationBody == null) {
            LOGGER.error("Device deletion receive without body");
            return;
        }
        String deviceName = notificationBody.deviceName;
        if (!deviceName.isEmpty()) {
            if (devicesParameter.containsKey(deviceName)) {
                LOGGER.debug("Device deletion received for device {0}", deviceName);
                devicesParameter.remove(deviceName);
            }
        } else {
            LOGGER.error("Device deletion receive without device name {0}", notificationBody);
        }
    }


    // Gateway cache parameters

    @Override
    public Future<Void> updateGatewayParameters() {
        // The application name is read on every call, but the serial number only until it has been
        // cached once.
        Set<String> ids = new java.util.HashSet<>();
        ids.add(IoTModelIds.PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME.getId());
        if (gatewayParameter.getSerialNumber() == null) {
            ids.add(IoTModelIds.PHYSICAL_IDENTIFICATION_SERIAL_NUMBER.getId());
        }
        return watermarkObjectReader.readObjects(new HashSet<>(ids))
                .compose(responseWithObjects -> {
                    extractGatewayParameter(responseWithObjects);
                    return Future.succeededFuture();
                });
    }

    /**
     * Responses are routed by exact forum id; any other id is only logged.
     */
    private void extractGatewayParameter(List<ResponseWithObjects> responseWithObjectsList) {
        responseWithObjectsList.forEach(response -> {
            if (IoTModelIds.PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME.getId().equals(response.getForumId())) {
                gatewayParameter.setName(readValue(response, "value"));
            } else if (IoTModelIds.PHYSICAL_IDENTIFICATION_SERIAL_NUMBER.getId().equals(response.getForumId())) {
                gatewayParameter.setSerialNumber(readValue(response, "value"));
            } else {
                LOGGER.debug("Unknown forum id {0}", response.getForumId());
            }
        });
    }

    /**
     * Returns the given property of the first nested object in the response value, or "" when any
     * level is missing. Example: a value of {"k":{"value":"Pump 1"}} with property "value" yields
     * "Pump 1". Only the first key is looked at, whatever else the object holds.
     */
    private String readValue(ResponseWithObjects response, String property) {
        if (null == response || null == response.getValue()
                || null == response.getValue().getId()
                || null == response.getValue().getValue()) {
            LOGGER.error("Cannot read value from response : {0}", response);
            return "";
        }
        JsonObject jsonValue = response.getValue().getValue();
        String key = jsonValue.iterator().next().getKey();
        if (key == null) {
            LOGGER.error("Key is null");
            return "";
        }
        String value = jsonValue.getJsonObject(key).getString(property);
        if (null == value) {
            LOGGER.debug("Value is null");
            return "";
        }
        return value;
    }

    // Device cache parameters

    @Override
    public Future<Void> updateDevicesParameters(Set<String> measurements, Context currentContext) {
        // Devices are refreshed before measurements, because measurement metadata is only saved
        // for devices already present in devicesParameter. The returned promise completes or fails
        // with that chain.
        this.currentContext = currentContext;
        Set<String> devices = getDevicesFromMeasurements(measurements);
        Promise<Void> promise = Promise.promise();
        this.currentContext.runOnContext(v -> {
            Future.succeededFuture()
                    .compose(r -> updateDevices(devices))
                    .compose(success -> updateMeasurements(measurements))
                    .onSuccess(promise::complete)
                    .onFailure(promise::fail);
        });
        return promise.future();
    }

    private Future<Void> updateDevices(Set<String> devices) {
        // join waits for every device read and fails if any failed. updateDevice recovers read
        // errors, so only a device id without a prefix fails here. An empty set succeeds at once.
        List<Future> futureList = new ArrayList<>();
        devices.forEach(device -> futureList.add(updateDevice(device)));
        return CompositeFuture.join(futureList).mapEmpty();
    }

    private Future<Void> updateDevice(String device) {
        // Creates the cache entry before reading so extractDeviceParameter can write into it. The
        // product model is requested only while the type name is still null, so it is fetched once
        // per device.
        Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(device);
        if (!prefix.isPresent()) {
            return Future.failedFuture("Unable to read prefix from " + device);
        }
        devicesParameter.computeIfAbsent(device, k -> new DeviceParameter());
        Set<String> ids = new HashSet<>();
        ids.add(prefix.get() + IoTModelShortIds.PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME.getShortId());
        if (devicesParameter.get(device).getTypeName() == null) {
            ids.add(prefix.get() + IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_MODEL.getShortId());
        }
        return watermarkObjectReader.readObjects(new HashSet<>(ids))
                .compose(responseWithObjects -> {
                    extractDeviceParameter(device, responseWithObjects);
                    return Future.succeededFuture();
                }).recover(error -> {
                    LOGGER.error("Failed to update Gateway parameters", error) ;
                    return Future.succeededFuture();
                }).mapEmpty();
    }

    /**
     * Duplicate device ids collapse, so several measurements of one device cause a single device
     * read.
     */
    private Set<String> getDevicesFromMeasurements(Set<String> measurements) {
        Set<String> res = new java.util.HashSet<>();
        measurements.forEach(measure -> res.add(getDeviceIdFromMeasurement(measure)));
        return res;
    }

    private void extractDeviceParameter(String device, List<ResponseWithObjects> responseWithObjectsList) {
        responseWithObjectsList.forEach(response -> {
            // Matches on the short id by substring, since the requested ids were built as prefix
            // plus short id. The product model value is stored as both type id and type name.
            if (response.getForumId().contains(IoTModelShortIds.PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME.getShortId())) {
                devicesParameter.get(device).setName(readValue(response, "value"));
            } else if (response.getForumId().contains(IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_MODEL.getShortId())) {
                devicesParameter.get(device).setTypeId(readValue(response, "value"));
                devicesParameter.get(device).setTypeName(readValue(response, "value"));
            } else {
                LOGGER.debug("Unknown forum id {0}", response.getForumId());
            }
        });
    }

    // Groups the measurements to refresh by whether they are dynamic (key true) or not (key false)
    private Map<Boolean, Set<String>> getMeasurementToUpdate(Set<String> measurements) {
        // Only keys that received at least one measurement are put in the map.
        Map<Boolean, Set<String>> measurementToUpdate = new HashMap<>();
        measurements.forEach(measurement -> {
            String deviceId = getDeviceIdFromMeasurement(measurement);
            if (!devicesParameter.containsKey(deviceId)) {
                LOGGER.debug("Device not exist in topo {0}", deviceId);
                return;
            }
            // Dynamic measurements are always refreshed; others only when not yet cached. A device
            // missing from the cache is logged and its measurement skipped.
            if (ForumServiceUtility.isDynamicMeasurementId(measurement)
                    || !devicesParameter.get(deviceId).getMeasurements().containsKey(measurement)) {
                if (!measurementToUpdate.containsKey(ForumServiceUtility.isDynamicMeasurementId(measurement))) {
                    measurementToUpdate.put(ForumServiceUtility.isDynamicMeasurementId(measurement), new HashSet<>());
                }
                measurementToUpdate.get(ForumServiceUtility.isDynamicMeasurementId(measurement)).add(measurement);
            }
        });
        LOGGER.debug("Measurement to update {0}", measurementToUpdate);
        return measurementToUpdate;
    }

    private Future<Void> updateMeasurements(Set<String> measurements) {
        // Non-dynamic measurements are read first, and dynamic ones only after that succeeds; a
        // missing group is read as an empty set. A failure is logged and still passed on to the
        // caller.
        Map<Boolean, Set<String>> measurementToUpdate = getMeasurementToUpdate(measurements);
        return updateMeasurementsParameters(measurementToUpdate.getOrDefault(false, new HashSet<>()), false)
                .compose(success -> updateMeasurementsParameters(measurementToUpdate.getOrDefault(true, new HashSet<>()), true))
                .onFailure(fail -> LOGGER.error("Failed to update measurements parameters", fail));
    }

    public Future<Void> updateMeasurementsParameters(Collection<String> measurementsId, boolean isDynamic) {
        // Converts the ids to forum local ids, keeping their order and dropping duplicates, then
        // reads their metadata over the in-relation. The ordered set, not the copy handed to the
        // reader, drives extraction.
        Set<String> measurementsIdForForum = measurementsId.stream()
                .map(ForumServiceUtility::getForumLocalIdFromEDMLocalId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        return watermarkObjectReader
                .readObjects(new HashSet<>(measurementsIdForForum), Relation.IN_RELATION, Stereotype.METADATA_STEREOTYPE)
                .compose(responseWithObjectsList ->
                        extractMeasurementsParameters(measurementsIdForForum, responseWithObjectsList, isDynamic));
    }


    private Future<Void> extractMeasurementsParameters(Set<String> measurementsIdForForum,
                                                      List<ResponseWithObjects> responseWithObjectsList,
                                         boolean isDynamic) {
        // Non-dynamic metadata is complete after the first read, so it is saved synchronously.
        if (!isDynamic) {
            measurementsIdForForum.forEach(measurementId -> getMeasurementParameters(measurementId,
                    responseWithObjectsList));
            return Future.succeededFuture();
        }
        // Dynamic measurements need a second read of a related object, so their partial data is
        // held in TemporaryCacheElement objects between the reads.
        List<TemporaryCacheElement> elementsForContextualization = new ArrayList<>();
        measurementsIdForForum.forEach(measurementId -> elementsForContextualization.add(new TemporaryCacheElement(measurementId)));
        return getContextualizationForDynamicMeasurements(elementsForContextualization, responseWithObjectsList);
    }

    private void getMeasurementParameters(String measurementId, List<ResponseWithObjects> responseWithObjectsList) {
        Optional<ResponseWithObjects> response = responseWithObjectsList.stream()
                .filter(responseWithObjects -> responseWithObjects.getForumId().equals(measurementId)).findFirst();
        if (!response.isPresent()) {
            // A measurement with no matching response still gets an entry with empty name, header,
            // unit and alias.
            saveMeasurementParameters(measurementId, "", "", "", "", "");
        } else {
            extractMeasurementParameters(measurementId, response.get());
        }
    }


    private void extractMeasurementParameters(String measurementId, ResponseWithObjects value) {
        Optional<JsonObject> measure = ForumServiceUtility.findFirstJsonObjectFromJsonObject(value.getValue().getValue());
        if (!measure.isPresent()) {
            LOGGER.error("No measure found - {0}", measurementId);
            return;
        }
        // When the name is empty nothing is saved, so any earlier cached values stay.
        String name = Optional.ofNullable(measure.get().getString("name")).orElse("");
        String alias = Optional.ofNullable(measure.get().getString("alias")).orElse("");
        String unit = Optional.ofNullable(measure.get().getString("unit")).orElse("");
        if (name.isEmpty()) {
            return;
        }
        // For custom measurements the alias becomes both the name and the header name.
        if (name.contains(CUSTOM_MEASUREMENT_NAME)) {
            name = Optional.ofNullable(measure.get().getString("alias")).orElse("");
            saveMeasurementParameters(measurementId, name, name, unit, alias,  "");
        } else {
            // A name without a dot is used whole as the header; "Energy.Active" gives "Active".
            String headerName = Optional.ofNullable(name.contains(SPLIT_CHARACTER) ? PATTERN_SPLIT_NAME.split(name)[1] : name).orElse("");
            saveMeasurementParameters(measurementId, name, headerName, unit, alias, "");
        }
    }

    private void extractMeasurementParametersForDynamicMeasurement(String measurementId, JsonObject customSettings,
                                                                   String element, String elementUnit, String elementToCustom,
                                                                   String alias, String name) {
        // Example: a count measurement whose count_element value is "Custom" switches to the keys
        // custom_count_element and custom_count_element_unit. Its name and header come from
        // custom_count_element, and the original name becomes defaultType for the PDM short name.
        // A custom status keeps status_name as its key. A non-custom measurement takes its name
        // from elementToCustom and its header from the second dotted segment.
        String finalName;
        String headerName;
        String defaultType = "";
        boolean isCustom = extractValue(customSettings, elementToCustom).equals(CUSTOM);
        if (isCustom && !name.contains("Status")) {
            element = "custom_" + element;
            elementUnit = "custom_" + elementUnit;
            defaultType = name;
            finalName = extractValue(customSettings, element);
            headerName = finalName;
        }
        else if (isCustom) {
                defaultType = name;
                finalName = extractValue(customSettings, element);
                headerName = finalName;
        } else {
            finalName = extractValue(customSettings, elementToCustom);
            headerName = finalName.contains(SPLIT_CHARACTER) ? PATTERN_SPLIT_NAME.split(finalName)[1] : finalName;
        }
        saveMeasurementParameters(measurementId, finalName, headerName, extractValue(customSettings, elementUnit), alias, defaultType);
    }

    /**
     * Reads elements.<element>.value, or "" when that value is null. An empty key returns ""
     * without touching the settings, which is how status measurements get an empty unit.
     */
    private static String extractValue(JsonObject customSettings, String element) {
        return !element.isEmpty() ? Optional.ofNullable(
                customSettings.getJsonObject("elements").getJsonObject(element).getString("value")).orElse("") : "";
    }

    private void saveMeasurementParameters(String measurementId, String name, String headerName, String unit, String alias, String defaultType) {
        // Writes only when the measurement's device is cached, creating the MeasurementParameter
        // on first use. The PDM short name id is built from the measurement id's suffix, the id
        // itself, the alias, and defaultType (or the measurement name when defaultType is "").
        String device = getDeviceIdFromMeasurement(measurementId);
        if (devicesParameter.containsKey(device)) {
            if (!devicesParameter.get(device).getMeasurements().containsKey(measurementId)) {
                devicesParameter.get(device).getMeasurements().put(measurementId, new MeasurementParameter());
            }
            devicesParameter.get(device).getMeasurements().get(measurementId).setMeasurementName(name);
            devicesParameter.get(device).getMeasurements().get(measurementId).setHeaderName(headerName);
            devicesParameter.get(device).getMeasurements().get(measurementId).setAlias(alias);
            devicesParameter.get(device).getMeasurements().get(measurementId).setUnit(unit);
            String pdmShortNameId = PdmUtils.getPdmShortNameId(ForumServiceUtility.getDeviceIdSuffix(
                            measurementId).orElse(""), measurementId,
                    devicesParameter.get(device).getMeasurements().get(measurementId).getAlias(),
                    "".equals(defaultType)?devicesParameter.get(device).getMeasurements().get(measurementId).getMeasurementName():defaultType);
            devicesParameter.get(device).getMeasurements().get(measurementId).setPdmShortNameId(pdmShortNameId);
        }
    }

    private String getDeviceIdFromMeasurement(String measurement) {
        // The device id is the measurement id's prefix followed by the DEVICE_COMPONENT short id;
        // with no prefix it is the short id alone.
        return ForumServiceUtility.getDeviceIdPrefix(measurement)
                .orElse("")
                .concat(IoTModelShortIds.DEVICE_COMPONENT.getShortId());
    }

    @Override
    protected String getForumScope() {
        // Scope string handed to the ForumVerticle base.
        return "edge_application";
    }

    @Override
    protected ForumService getForumService() {
        return null;
    }

    @Override
    public void start(Promise<Void> startPromise) {
        LOGGER.info("Starting topology manager V2 module");
        // onComplete fires on success and failure alike, so the reader is created and start
        // reported complete whatever the connection outcome.
        Promise<Void> forumPromise = Promise.promise();
        connectToForum(forumPromise);
        forumPromise.future().onComplete(complete -> {
            initWatermark();
            startPromise.complete();
        });
    }

    protected ForumObjectReader initWatermark() {
        // Built from the forumConsumer and context inherited from ForumVerticle.
        this.watermarkObjectReader = new WatermarkObjectReader(forumConsumer, context);
        return watermarkObjectReader;
    }


    private Future<Void> getContextualizationForDynamicMeasurements(List<TemporaryCacheElement> temporaryCacheElements, List<ResponseWithObjects> responses) {
        // First fills each holder from its metadata response. Holders without a response get no
        // contextualization id and are filtered out of the second read, which fetches the related
        // objects over the out-relation before their parameters are saved.
        temporaryCacheElements.forEach(res -> {
            String measurementId = res.getMeasurementId();
            Optional<ResponseWithObjects> response = responses.stream()
                    .filter(responseWithObjects -> responseWithObjects.getForumId().equals(measurementId)).findFirst();
            if (response.isPresent()) {
                getContextualizationIdFromResponse(res, measurementId, response.get());
            } else {
                LOGGER.error("No response found for measurement {0}", measurementId);
            }
        });
        return watermarkObjectReader.readObjects(temporaryCacheElements.stream()
                .map(TemporaryCacheElement::getContextualizationId)
                .filter(id -> id != null && !id.isEmpty())
                        .collect(Collectors.toSet()),
                Relation.OUT_RELATION
        ).map(responseWithObjectsList -> extractContextualizationParameter(temporaryCacheElements, responseWithObjectsList));
    }

    private TemporaryCacheElement getContextualizationIdFromResponse(TemporaryCacheElement res, String measurementId, ResponseWithObjects responseWithObjects) {
        Optional<JsonObject> measure = ForumServiceUtility.findFirstJsonObjectFromJsonObject(responseWithObjects.getValue().getValue());
        if (!measure.isPresent()) {
            LOGGER.error("No measure found - {0}", measurementId);
            return null;
        }
        // Fills res in place, and the caller ignores the returned value. The relation is chosen by
        // which constant the id contains, checked in the order count, flow, status, so the first
        // match wins.
        res.setMeasurementId(measurementId);
        res.setName(Optional.ofNullable(measure.get().getString("name")).orElse(""));
        res.setAlias(Optional.ofNullable(measure.get().getString("alias")).orElse(""));
        res.setUnit(Optional.ofNullable(measure.get().getString("unit")).orElse(""));
        if (measurementId.contains(IO_COUNT_MEASUREMENT)) {
            res.setContextualizationId(extractContextualizationId(measure.get(), HAS_COUNT_MEASUREMENT));
        } else if (measurementId.contains(IO_FLOW_MEASUREMENT)) {
            res.setContextualizationId(extractContextualizationId(measure.get(), HAS_FLOW_MEASUREMENT));
        } else if (measurementId.contains(IO_STATUS_MEASUREMENT)) {
            res.setContextualizationId(extractContextualizationId(measure.get(), HAS_STATUS_MEASUREMENT));
        } else {
            LOGGER.error("Measurement {0} is not a dynamic measurement", measurementId);
            return null;
        }
        return res;
    }

    private String extractContextualizationId(JsonObject measure, String hasCountMeasurement) {
        // Returns null when the relation id is absent or empty; such ids are filtered out before
        // the second read.
        Optional<String> relationId = ForumServiceUtility.getRelationIdFromMeasurementFunction(measure, hasCountMeasurement);
        if (relationId.isPresent() && !"".equals(relationId.get())) {
            return relationId.get();
        }
        LOGGER.error(String.format("Relation id not found for : %s", hasCountMeasurement));
        return null;
    }

    private Void extractContextualizationParameter(List<TemporaryCacheElement> temporaryCacheElements, List<ResponseWithObjects> responseWithObjectsList) {
        // Pairs each holder with the response whose forum id equals its contextualization id;
        // holders with no match are skipped. Returns null only to satisfy map's Void result.
        temporaryCacheElements.forEach(element -> {
            Optional<ResponseWithObjects> response = responseWithObjectsList.stream()
                    .filter(responseWithObjects -> responseWithObjects.getForumId().equals(element.getContextualizationId()))
                    .findFirst();
            if (response.isPresent()) {
                Optional<JsonObject> measure = ForumServiceUtility.findFirstJsonObjectFromJsonObject(response.get().getValue().getValue());
                if(!measure.isPresent()) {
                    LOGGER.error("No measure found for contextualization {0}", element.getContextualizationId());
                    return;
                }
                if (element.getMeasurementId().contains(IO_COUNT_MEASUREMENT)) {
                    extractMeasurementParametersForDynamicMeasurement(element.getMeasurementId(),
                            measure.get(),
                            COUNT_ELEMENT,
                            COUNT_ELEMENT_UNIT,
                            COUNT_ELEMENT,
                            element.getAlias(),
                            element.getName());
                } else if (element.getMeasurementId().contains(IO_FLOW_MEASUREMENT)) {
                    extractMeasurementParametersForDynamicMeasurement(element.getMeasurementId(),
                            measure.get(),
                            FLOW_ELEMENT,
                            FLOW_ELEMENT_UNIT,
                            FLOW_ELEMENT,
                            element.getAlias(),
                            element.getName());
                } else if (element.getMeasurementId().contains(IO_STATUS_MEASUREMENT)) {
                    // Status measurements pass no unit key, and status_type decides whether they
                    // are custom.
                    extractMeasurementParametersForDynamicMeasurement(element.getMeasurementId(),
                            measure.get(),
                            STATUS_NAME,
                            "",
                            STATUS_TYPE,
                            element.getAlias(),
                            element.getName());
                } else {
                    LOGGER.error("Measurement {0} is not a dynamic measurement", element.getMeasurementId());
                }
            }
        });
        return null;
    }
}
