/*
 * Converts EDM device data between HTTP JSON bodies and EdmDevice models, with one nested holder
 * class per REST operation. CREATE and PUT_ONE read a request body into a new EdmDevice by walking
 * each facet object and passing every raw value through preprocessValue with a metadata key.
 * GET_ALL and GET_ONE go the other way, building EdmJsonObject responses; GET_ONE nests one object
 * per facet and drops any facet that ends up empty. GET_ONE and DELETE also read flags from the
 * request's query parameters. The class keeps no state: all members are static, and the constants
 * are the JSON keys shared by both directions.
 */
package com.se.gxl.edm.web.internal.device.utils;

import static com.se.gxl.edm.helpers.EdmToForumHelper.EDM_LINKS_TIME_TO_LIVE_CONSTANT_HIGH;
import static com.se.gxl.edm.web.internal.metadata.EdmMetadataService.preprocessValue;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.web.internal.core.EdmJsonObject;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDevice;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceCommunication;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceElectrical;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceFirmware;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceHardware;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceIdentification;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDevicePanel;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceSensor;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.MultiMap;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class HttpEdmDeviceConverter {

    private static final Logger LOG = LoggerFactory.getLogger(HttpEdmDeviceConverter.class);

    // Information : handle the complete tree of properties and sub properties

    // Facets
    private static final String ELECTRICAL_FACET = "electrical";
    private static final String IDENTIFICATION_FACET = "identification";
    private static final String HARDWARE_FACET = "hardware";
    private static final String BACKUP_FACET = "backup";
    private static final String FIRMWARE_FACET = "firmware";
    private static final String COMMUNICATION_FACET = "communication";
    private static final String SENSOR_FACET = "sensor";
    private static final String PANEL_FACET = "panel";

    // basic http EDM attributes
    private static final String ID = "_id";
    private static final String NAME = "name";
    private static final String LABEL = "label";

    // basic EDM attributes
    private static final String ZONE = "zone";
    /**
     * The JSON key is worksWhenPowerGreaterThan, but both read and write use the metadata key
     * "electrical.load.operatingThreshold" for this value, so renaming one side does not change
     * the other.
     */
    private static final String WORK = "worksWhenPowerGreaterThan";

    private static final String TYPE = "type";
    private static final String HEALTH_STATE = "healthState";
    private static final String IS_ON = "isOn";
    private static final String IS_ROOT = "isRoot";
    private static final String VERSION = "version";
    private static final String QUALITY = "quality";

    // extended HTTP EDM attributes
    private static final String LINKS = "_links";

    // nested http EDM attributes
    private static final String HAS_DOWNSTREAM = "hasDownstreamDataPoint";
    private static final String HAS_UPSTREAM = "hasUpstreamDataPoint";
    private static final String HAS_DATA_POINTS = "hasDataPoints";
    private static final String LOAD = "load";

    // nested EDM attributes
    private static final String BRAND = "brand";
    /**
     * The JSON key is commercialReference, while the metadata key used with it is
     * "device.identification.comRef".
     */
    private static final String COMMERCIAL_REF = "commercialReference";
    private static final String SERIAL_NUMBER = "serialNumber";
    private static final String RANGE = "range";
    private static final String MODEL = "model";
    private static final String FAMILY = "family";
    private static final String PDM_IDENTIFIER = "pdmIdentifier";
    private static final String VENDOR_URL = "vendorUrl";
    private static final String COMMISSION_HINT = "commissionHint";
    private static final String IDENTIFY_TIMER = "identifyTimer";
    private static final String UPDATE_PROTOCOL = "updateProtocol";
    private static final String MODE = "mode";

    private static final String IS_INCOMER = "isIncomer";
    private static final String RATED_CURRENT = "ratedCurrent";
    private static final String RATED_VOLTAGE = "ratedVoltage";
    private static final String TRIP_CURVE_TYPE = "tripCurveType";

    /**
     * Only static nested holders are used, so the outer class is never instantiated.
     */
    private HttpEdmDeviceConverter() {
    }

    // ---------------- CREATE -----------------
    public static class CREATE {
        /**
         * Holds the request-body parsing for device creation; PUT_ONE reuses it as well.
         */
        private CREATE() {
        }

        /**
         * Builds a device with the given id, then fills name, label and four facets from the body.
         * Every absent facet is replaced by an empty JsonObject, so each helper always gets a
         * non-null object and produces a facet whose fields are left as preprocessValue returns
         * them for a null input. The casts assume preprocessValue returns the matching type for
         * each key; any other type throws ClassCastException here.
         */
        public static EdmDevice jsonToEdmDevice(final ForumId id, final JsonObject body) {

            EdmDevice output = new EdmDevice(id);

            output.name = (String) preprocessValue(body.getValue(NAME), NAME);
            output.label = (String) preprocessValue(body.getValue(LABEL), LABEL);
            output.communicationFacet = jsonToCommunication(body.getJsonObject(COMMUNICATION_FACET, new JsonObject()));
            output.identificationFacet = jsonToIdentification(body.getJsonObject(IDENTIFICATION_FACET, new JsonObject()));
            output.electricalFacet = jsonToElectrical(body.getJsonObject(ELECTRICAL_FACET, new JsonObject()));
            // The sensor facet is not read from the body; it is set to null regardless of input.
            output.sensorFacet = null;
            output.panelFacet = jsonToPanel(body.getJsonObject(PANEL_FACET, new JsonObject()));
            return output;
        }

        private static EdmDeviceCommunication jsonToCommunication(final JsonObject communicationJsonFacet) {
            // The facet starts from a builder-made instance, and its fields are then overwritten
            // directly.
            EdmDeviceCommunication deviceCommunication = new EdmDeviceCommunication.Builder().build();
            deviceCommunication.identifyTimer = (Integer) preprocessValue(communicationJsonFacet.getValue(IDENTIFY_TIMER), IDENTIFY_TIMER);
            // Unlike identifyTimer, the commissioning hint is copied straight from the JSON
            // without preprocessValue.
            deviceCommunication.commissioningHint = communicationJsonFacet.getString(COMMISSION_HINT);
            return deviceCommunication;
        }

        /**
         * Each identification field is looked up by its JSON key but processed under a fully
         * qualified "device.identification.*" metadata key, which must match the keys that GET_ONE
         * writes back with.
         */
        private static EdmDeviceIdentification jsonToIdentification(final JsonObject identificationFacet) {
            EdmDeviceIdentification deviceIdentification = new EdmDeviceIdentification.Builder().build();
            deviceIdentification.brand = (String) preprocessValue(identificationFacet.getValue(BRAND),
                    "device.identification.brand");
            deviceIdentification.commercialReference = (String) preprocessValue(
                    identificationFacet.getValue(COMMERCIAL_REF), "device.identification.comRef");
            deviceIdentification.serialNumber = (String) preprocessValue(
                    identificationFacet.getValue(SERIAL_NUMBER), "device.identification.serialNumber");
            deviceIdentification.range = (String) preprocessValue(identificationFacet.getValue(RANGE),
                    "device.identification.range");
            deviceIdentification.model = (String) preprocessValue(identificationFacet.getValue(MODEL),
                    "device.identification.model");
            deviceIdentification.family = (String) preprocessValue(identificationFacet.getValue(FAMILY),
                    "device.identification.family");
            return deviceIdentification;
        }

        private static EdmDeviceElectrical jsonToElectrical(final JsonObject electricalFacet) {
            // Wrapped in EdmJsonObject so that nested paths can be read through getDeepObject and
            // getDeepForumId.
            EdmJsonObject electrical = new EdmJsonObject(electricalFacet);
            EdmDeviceElectrical deviceElectrical = new EdmDeviceElectrical();

            deviceElectrical.isIncomer = (Boolean) preprocessValue(electrical.getValue(IS_INCOMER),
                    "electrical." + IS_INCOMER);
            deviceElectrical.ratedCurrent = (Float) preprocessValue(electrical.getValue(RATED_CURRENT),
                    "electrical." + RATED_CURRENT);
            deviceElectrical.ratedVoltage = (Float) preprocessValue(electrical.getValue(RATED_VOLTAGE),
                    "electrical." + RATED_VOLTAGE);
            deviceElectrical.tripCurveType = (String) preprocessValue(electrical.getValue(TRIP_CURVE_TYPE),
                    "electrical." + TRIP_CURVE_TYPE);

            // Load values come from the nested "load" object. For example,
            // {"load":{"name":"Pump"}} yields loadName from the path [load, name].
            deviceElectrical.loadName = (String) preprocessValue(
                    electrical.getDeepObject(Arrays.asList(LOAD, NAME)), "electrical.load." + NAME);
            deviceElectrical.loadZone = (String) preprocessValue(
                    electrical.getDeepObject(Arrays.asList(LOAD, ZONE)), "electrical.load." + ZONE);
            deviceElectrical.loadWorksWhenPowerGreaterThan = (Long) preprocessValue(
                    electrical.getDeepObject(Arrays.asList(LOAD, WORK)), "electrical.load.operatingThreshold");

            // The presence flag is true whenever _links.hasUpstreamDataPoint exists, even if it
            // has no _id. Given {"_links":{"hasUpstreamDataPoint":{}}}, the flag is true while the
            // id is read from the three-step path [_links, hasUpstreamDataPoint, _id].
            deviceElectrical.hasUpstreamDataPointId = electrical
                    .getDeepObject(Arrays.asList(LINKS, HAS_UPSTREAM)) != null;
            deviceElectrical.upstreamDataPointId = electrical
                    .getDeepForumId(Arrays.asList(LINKS, HAS_UPSTREAM, ID));
            // Mirrors the upstream pair: a presence flag from _links.hasDownstreamDataPoint and
            // the id from its _id child.
            deviceElectrical.hasDownstreamDataPointId = electrical
                    .getDeepObject(Arrays.asList(LINKS, HAS_DOWNSTREAM)) != null;
            deviceElectrical.downstreamDataPointId = electrical
                    .getDeepForumId(Arrays.asList(LINKS, HAS_DOWNSTREAM, ID));

            return deviceElectrical;
        }

        private static EdmDevicePanel jsonToPanel(final JsonObject panelFacet) {
            EdmDevicePanel devicePanel = new EdmDevicePanel();
            // Uses getString, so a non-string "name" in the panel object throws ClassCastException
            // before preprocessValue runs.
            devicePanel.name = (String) preprocessValue(panelFacet.getString(NAME), "panel." + NAME);
            return devicePanel;
        }
    }

    // ---------------- PUT_ONE ----------------------------
    public static class PUT_ONE {
        /**
         * A full replace parses the body exactly as a create does, so any change to
         * CREATE.jsonToEdmDevice also changes PUT behaviour.
         */
        private PUT_ONE() {
        }

        public static EdmDevice jsonToEdmDevice(final ForumId id, final JsonObject body) {
            return CREATE.jsonToEdmDevice(id, body);
        }
    }

    // ---------------- GET_ALL ----------------
    public static class GET_ALL {
        private GET_ALL() {
        }

        /**
         * Builds the list response: a fixed _timeToLive of 5 plus a "devices" array holding one
         * {_id, commercialReference} entry per device, in input order. An empty list yields an
         * empty array. Every device must have a non-null identificationFacet, or the loop throws
         * NullPointerException.
         */
        public static EdmJsonObject devicesToHttp(final List<EdmDevice> devices) {
            if (LOG.isDebugEnabled()) {
                // Guarded so that the device list is not concatenated into a string when debug
                // logging is off.
                LOG.debug("GET_ALL.devicesToHttp - entering: " + devices);
            }

            EdmJsonObject output = new EdmJsonObject();
            output.put("_timeToLive", 5);

            List<JsonObject> devicesListAsJson = new ArrayList<>();
            for (EdmDevice deviceVisitor : devices) {
                // The id is put as the ForumId object itself, whereas GET_ONE writes
                // device.id.toString().
                devicesListAsJson.add(new EdmJsonObject().put(ID, deviceVisitor.id).put(COMMERCIAL_REF,
                        deviceVisitor.identificationFacet.commercialReference));
            }

            output.put("devices", devicesListAsJson);

            if (LOG.isDebugEnabled()) {
                LOG.debug("GET_ALL.devicesToHttp - built: " + output);
            }
            return output;
        }
    }

    // ---------------- GET_ONE ----------------
    public static class GET_ONE {
        private GET_ONE() {
        }

        /**
         * The links flag defaults to true when the "links" parameter is absent. When present it
         * follows Boolean.parseBoolean, so "TRUE" gives true while "1" or "yes" give false.
         */
        public static boolean readWithLinksFromHttp(final MultiMap requestParams) {
            String parameterValue = requestParams.get("links");
            return parameterValue != null ? Boolean.parseBoolean(parameterValue) : true;
        }

        /**
         * Serialises one device. withLinks is handed to every facet that can carry links;
         * firmware, hardware and backup never get link handling. Each facet helper dereferences
         * its facet, so every facet except backup must be non-null here. Facet helpers return null
         * for empty facets, leaving that case to EdmJsonObject.put.
         */
        public static EdmJsonObject deviceToHttp(final EdmDevice device, final boolean withLinks) {
            // Fails fast with NullPointerException on a null device, before any output is built.
            Objects.requireNonNull(device);

            EdmJsonObject output = new EdmJsonObject().includeLinkFacet(withLinks);

            output.put(ID, device.id.toString());

            // The response time-to-live and the links time-to-live are both set from the same
            // imported constant.
            output.put("_timeToLive", EDM_LINKS_TIME_TO_LIVE_CONSTANT_HIGH);
            output.put("_linksTimeToLive", EDM_LINKS_TIME_TO_LIVE_CONSTANT_HIGH);
            output.putWithMetadata(NAME, device.name, NAME);
            output.putWithMetadata(LABEL, device.label, LABEL);
            output.put(HEALTH_STATE, device.healthState);
            output.put(IDENTIFICATION_FACET, identificationToJson(device.identificationFacet, withLinks));
            output.put(COMMUNICATION_FACET, communicationToJson(device.communicationFacet, withLinks));
            output.put(FIRMWARE_FACET, firmwareToJson(device.firmwareFacet));
            output.put(HARDWARE_FACET, hardwareToJson(device.hardwareFacet));
            // The backup facet is converted by JsonObject.mapFrom, which maps the object through
            // Jackson, rather than by a hand-written helper, so it is not reduced to null when
            // empty.
            output.put(BACKUP_FACET, JsonObject.mapFrom(device.getBackupFacet()));
            output.put(ELECTRICAL_FACET, electricalToJson(device.electricalFacet, withLinks));
            output.put(SENSOR_FACET, sensorToJson(device.sensorFacet, withLinks));
            output.put(PANEL_FACET, panelToJson(device.panelFacet, withLinks));

            return output;
        }

        private static EdmJsonObject identificationToJson(final EdmDeviceIdentification identification,
                                                          final boolean withLinks) {
            // Read-only identification facets never get link handling. For example, withLinks=true
            // with isReadOnly=true gives includeLinks=false.
            boolean includeLinks = withLinks && !identification.isReadOnly;
            EdmJsonObject identFacet = new EdmJsonObject().includeLinkFacet(includeLinks);

            identFacet.putWithMetadata(BRAND, identification.brand, "device.identification.brand");
            identFacet.putWithMetadata(COMMERCIAL_REF, identification.commercialReference,
                    "device.identification.comRef");
            identFacet.putWithMetadata(SERIAL_NUMBER, identification.serialNumber,
                    "device.identification.serialNumber");
            identFacet.putWithMetadata(RANGE, identification.range, "device.identification.range");
            identFacet.putWithMetadata(MODEL, identification.model, "device.identification.model");
            identFacet.putWithMetadata(FAMILY, identification.family, "device.identification.family");

            // An identification facet with nothing in it becomes null rather than an empty object;
            // the other facet helpers below follow the same rule.
            return identFacet.isEmpty() ? null : identFacet;
        }

        private static EdmJsonObject communicationToJson(final EdmDeviceCommunication communication,
                                                         final boolean withLinks) {
            // Link fields below are written through addLinkId and addLinkIdList on an object
            // configured with withLinks, so that flag governs how they are emitted.
            EdmJsonObject commFacet = new EdmJsonObject().includeLinkFacet(withLinks);

            commFacet.put(PDM_IDENTIFIER, communication.pdmIdentifier);
            commFacet.put(VENDOR_URL, communication.vendorUrl);
            commFacet.put(IS_ROOT, communication.isRoot);
            commFacet.put(IS_ON, communication.isOn);
            commFacet.put(HEALTH_STATE, communication.healthState);
            commFacet.putWithMetadata(COMMISSION_HINT, communication.commissioningHint, "electrical.load.zone");
            commFacet.putWithMetadata(IDENTIFY_TIMER, communication.identifyTimer, IDENTIFY_TIMER);

            // hasNodes is written as a list of ids, while the other three links each hold a single
            // id.
            commFacet.addLinkIdList("hasNodes", communication.nodesIds);
            commFacet.addLinkId("hasUpstreamNetworking", communication.hasUpstreamNetworkingId);
            commFacet.addLinkId("hasUpstreamNetworkingSettingGroup",
                    communication.hasUpstreamNetworkingSettingGroupId);
            commFacet.addLinkId("hasDateTime", communication.dateTime);

            return commFacet.isEmpty() ? null : commFacet;
        }

        /**
         * Firmware and hardware facets are built without includeLinkFacet and contain only plain
         * put calls.
         */
        private static EdmJsonObject firmwareToJson(final EdmDeviceFirmware firmware) {
            EdmJsonObject firmFacet = new EdmJsonObject();
            firmFacet.put(VERSION, firmware.version);
            firmFacet.put(QUALITY, firmware.quality);
            firmFacet.put(MODE, firmware.mode);
            firmFacet.put(UPDATE_PROTOCOL, firmware.updateProtocol);
            return firmFacet.isEmpty() ? null : firmFacet;
        }

        private static EdmJsonObject hardwareToJson(final EdmDeviceHardware hardware) {
            EdmJsonObject hardFacet = new EdmJsonObject();
            hardFacet.put(QUALITY, hardware.quality);
            hardFacet.put(TYPE, hardware.type);
            hardFacet.put(VERSION, hardware.version);
            return hardFacet.isEmpty() ? null : hardFacet;
        }

        /**
         * Combines the plain electrical attributes, the two data-point links and a nested load
         * object built by electricalLoadToJson. Because the load object is always put, whether
         * elecFacet counts as empty when only load is null depends on EdmJsonObject.
         */
        private static EdmJsonObject electricalToJson(final EdmDeviceElectrical electrical, final boolean withLinks) {
            EdmJsonObject elecFacet = new EdmJsonObject().includeLinkFacet(withLinks);

            elecFacet.putWithMetadata(TYPE, electrical.type, "electrical.type");
            elecFacet.putWithMetadata(IS_INCOMER, electrical.isIncomer, "electrical." + IS_INCOMER);
            elecFacet.putWithMetadata(RATED_CURRENT, electrical.ratedCurrent, "electrical." + RATED_CURRENT);
            elecFacet.putWithMetadata(RATED_VOLTAGE, electrical.ratedVoltage, "electrical." + RATED_VOLTAGE);
            elecFacet.putWithMetadata(TRIP_CURVE_TYPE, electrical.tripCurveType,
                    "electrical." + TRIP_CURVE_TYPE);
            elecFacet.put(QUALITY, electrical.quality);

            // Only the ids are written here; the hasUpstreamDataPointId and
            // hasDownstreamDataPointId flags set during parsing are not used in the output.
            elecFacet.addLinkId(HAS_DOWNSTREAM, electrical.downstreamDataPointId);
            elecFacet.addLinkId(HAS_UPSTREAM, electrical.upstreamDataPointId);

            elecFacet.put(LOAD, electricalLoadToJson(electrical, withLinks));

            return elecFacet.isEmpty() ? null : elecFacet;
        }

        /**
         * Builds the "load" object from the flat load fields on EdmDeviceElectrical, the reverse
         * of the nested [load, *] paths read in CREATE, using the same metadata keys.
         */
        private static EdmJsonObject electricalLoadToJson(final EdmDeviceElectrical electrical, final boolean withLinks) {
            EdmJsonObject loadFacet = new EdmJsonObject().includeLinkFacet(withLinks);

            loadFacet.putWithMetadata(NAME, electrical.loadName, "electrical.load." + NAME);
            loadFacet.putWithMetadata(ZONE, electrical.loadZone, "electrical.load." + ZONE);
            loadFacet.putWithMetadata(WORK, electrical.loadWorksWhenPowerGreaterThan,
                    "electrical.load.operatingThreshold");

            return loadFacet.isEmpty() ? null : loadFacet;
        }

        /**
         * The sensor facet needs a non-null sensor. A device built by CREATE has sensorFacet set
         * to null, so it would throw here unless the facet is set elsewhere first.
         */
        private static EdmJsonObject sensorToJson(final EdmDeviceSensor sensor, final boolean withLinks) {
            EdmJsonObject sensFacet = new EdmJsonObject().includeLinkFacet(withLinks);
            sensFacet.put(QUALITY, sensor.quality);
            // Data point ids are emitted as a link list under hasDataPoints, which is governed by
            // withLinks.
            sensFacet.addLinkIdList(HAS_DATA_POINTS, sensor.dataPointsIds);
            return sensFacet.isEmpty() ? null : sensFacet;
        }

        private static EdmJsonObject panelToJson(final EdmDevicePanel panel, final boolean withLinks) {
            EdmJsonObject panelFacet = new EdmJsonObject().includeLinkFacet(withLinks);
            panelFacet.putWithMetadata(NAME, panel.name, "panel." + NAME);
            return panelFacet.isEmpty() ? null : panelFacet;
        }
    }

    // ---------------- DELETE ----------------
    public static class DELETE {

        private DELETE() {
        }

        /**
         * Deletion is forced only when the "force" parameter is present and Boolean.valueOf
         * accepts it as true, ignoring case. Absent, "1" or "yes" all give false.
         */
        public static boolean forceDelete(final MultiMap requestParams) {
            String forceString = requestParams.get("force");
            if (forceString != null) {
                return Boolean.valueOf(forceString);
            }
            return false;
        }
    }

}
