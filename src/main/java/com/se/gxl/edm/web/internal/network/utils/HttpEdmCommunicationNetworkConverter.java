/*
 * Turns Forum communication network models into JSON responses, and turns a JSON update request
 * back into a model, with one nested holder class per operation. GET_ALL lists each network as an
 * id and a type. GET_ONE builds either a single network with its zigbee, modbus serial and digital
 * IO facets, or the list of devices linked to a network. UPDATE_ONE reads those same facets back.
 * Field values go out through putWithMetadata and come back through
 * EdmMetadataService.preprocessValue, and both directions use the same metadata key strings. All
 * members are static, and the classes keep no state beyond the shared logger.
 */
package com.se.gxl.edm.web.internal.network.utils;

import static java.lang.String.format;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.core.EdmJsonObject;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDeviceInformation;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDevices;
import com.se.gxl.edm.web.internal.metadata.EdmMetadataService;
import com.se.gxl.edm.web.internal.network.models.CommunicationNetwork;
import com.se.gxl.edm.web.internal.network.models.IoNetworkSettings;
import com.se.gxl.edm.web.internal.network.models.ModbusSerialNetworkSettings;
import com.se.gxl.edm.web.internal.network.models.ZigbeeNetworkSettings;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Converts JSON to communication network models of the Forum, and vice-versa, for http EDM apis.
 */
public class HttpEdmCommunicationNetworkConverter {
    /**
     * Shared by every nested class. It only writes debug traces of converted results, and each
     * trace is guarded so the output is not formatted when debug is off.
     */
    private final static Logger LOG = LoggerFactory.getLogger(HttpEdmCommunicationNetworkConverter.class);

    private HttpEdmCommunicationNetworkConverter() {

    }

    /**
     * JSON key of the zigbee antenna setting. UPDATE_ONE reads it through this constant, while
     * buildZigbeeFacet writes the same string as a literal, so a rename has to touch both.
     */
    public final static String EDM_ANTENNA = "antenna";

    /**
     * Holds the conversion for the response that lists all networks; the private constructor only
     * stops instantiation.
     */
    public static class GET_ALL {

        private GET_ALL() {

        }

        /**
         * Each network becomes an object with its id as a string and its type, in the list's
         * order. The result carries a fixed time-to-live, and an empty list gives an empty
         * networkIds array. For example, two networks in give two entries out.
         */
        public static JsonObject networksToJson(List<CommunicationNetwork> communicationNetworks) {
            EdmJsonObject output = new EdmJsonObject();
            output.put("_timeToLive", EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_NONE);

            List<JsonObject> objects = communicationNetworks.stream()
                    .map(network -> (new JsonObject()).put("_id", network.id.toString()).put("type", network.type))
                    .collect(Collectors.toList());

            output.put("networkIds", objects);

            return output;
        }
    }

    /**
     * Holds the conversions for one network: its settings response and the list of devices linked
     * to it.
     */
    public static class GET_ONE {
        private GET_ONE() {

        }

        /**
         * The time-to-live comes from the linked-devices result itself, unlike the list response,
         * which uses a constant.
         */
        public static JsonObject devicesOnNetworkToJson(LinkedDevices linkedDevices) {
            EdmJsonObject output = new EdmJsonObject();
            output.put("_timeToLive", linkedDevices.timeToLive);
            output.put("devices", buildDevices(linkedDevices.devices));
            if (LOG.isDebugEnabled()) {
                LOG.debug(format("Convert linked devices to json return %s.", output));
            }
            return output;
        }

        /**
         * Null entries are dropped before mapping, so three devices with one null give two
         * objects, each with id, commercial reference and address. An empty list gives an empty
         * array.
         */
        private static List<JsonObject> buildDevices(List<LinkedDeviceInformation> devices) {
            return devices.stream().filter(Objects::nonNull).map(device -> (new EdmJsonObject()).put("_id", device.id)
                    .put("commercialReference", device.commercialReference)
                    .put("address", device.address)).collect(Collectors.toList());
        }

        /**
         * Builds the single-network response.
         */
        public static JsonObject communicationNetworkToJson(CommunicationNetwork network) {
            // The top level carries the id and the two time-to-live values. Every other field is
            // nested under the network key built by buildNetworkFacet.
            EdmJsonObject output = new EdmJsonObject();
            output.put("_id", network.id.toString());
            output.put("_timeToLive", network.timeToLive);
            output.put("_linksTimeToLive", network.linksTimeToLive);
            output.put("network", buildNetworkFacet(network));
            if (LOG.isDebugEnabled()) {
                LOG.debug(format("Http communication network converter 'communicationNetworkToJson' return %s.", output));
            }
            return output;
        }

        private static JsonObject buildNetworkFacet(CommunicationNetwork network) {
            EdmJsonObject output = new EdmJsonObject();
            output.put("type", network.type);
            // The third argument is the metadata key. UPDATE_ONE passes the same key to
            // preprocessValue when it reads this field back.
            output.putWithMetadata("isEnabled", network.isEnabled, "network.isEnabled");
            output.put("healthState", network.healthState);
            output.put("maxNumberOfDevices", network.maxNumberOfDevices);
            output.put("quality", network.quality);
            output.addLinkIdList("hasScanners", network.scannersIdsList);
            // Each facet builder returns null when its settings object is absent. For example, a
            // network with only modbus settings gets a modbus object here and null for zigbee and
            // digitalIO.
            output.put("zigbee", buildZigbeeFacet(network));
            output.put("modbusSerialLine", buildModbusFacet(network));
            output.put("digitalIO", buildDigitalIoFacet(network));
            return output;
        }

        private static JsonObject buildZigbeeFacet(CommunicationNetwork network) {
            EdmJsonObject output = new EdmJsonObject();
            if (network.zigbee != null) {
                output.putWithMetadata("channelMode", network.zigbee.channelMode, "zigbee.channelMode");
                output.putWithMetadata("channel", network.zigbee.channel, "zigbee.channel");
                output.putWithMetadata("transmissionPower", network.zigbee.transmissionPower, "zigbee.transmissionPower");
                // The duty cycle and antenna fields use differently styled metadata keys than the
                // channel fields. UPDATE_ONE uses the identical strings, so both sides must change
                // together.
                output.putWithMetadata("dutyCycleEnergy", network.zigbee.energyDutyCycle, "ZigBeeNetwork.EnergyDutyCycle");
                output.putWithMetadata("dutyCycleAmbient", network.zigbee.ambientDutyCycle, "ZigBeeNetwork.AmbientDutyCycle");
                output.putWithMetadata("dutyCycleControl", network.zigbee.controlDutyCycle, "ZigBeeNetwork.ControlDutyCycle");
                output.putWithMetadata("antenna", network.zigbee.antenna, "ZigBeeCoordinatorDevice.AntennaSelection");
                // These two values are written without a metadata key, unlike the fields above.
                output.put("isNetworkOptimizationOnGoing", network.zigbee.isNetworkOptimizationOnGoing);
                output.put("networkPanId", network.zigbee.panId);
            }
            // Null stands for an absent facet. An output left empty because zigbee is null is
            // returned as null instead of as an empty object.
            return output.isEmpty() ? null : output;
        }

        private static JsonObject buildModbusFacet(CommunicationNetwork network) {
            EdmJsonObject output = new EdmJsonObject();
            if (network.modbusSerial != null) {
                output.putWithMetadata("baudRate", network.modbusSerial.baudRate, "modbus.baudRate");
                output.putWithMetadata("parity", network.modbusSerial.parity, "modbus.parity");
                output.putWithMetadata("numberOfStopBits", network.modbusSerial.numberOfStopBits, "modbus.nbStopBits");
                output.putWithMetadata("frameDelay", network.modbusSerial.frameDelay, "modbus.frameDelay");
                output.putWithMetadata("silentInterval", network.modbusSerial.silentInterval, "modbus.silentInterval");
            }
            return output.isEmpty() ? null : output;
        }

        private static JsonObject buildDigitalIoFacet(CommunicationNetwork network) {
            EdmJsonObject output = new EdmJsonObject();
            if (network.io != null) {
                // Mode is the only field in this facet written without a metadata key.
                output.put("mode", network.io.mode);
                output.putWithMetadata("pulseWeight", network.io.pulseWeight, "digitalIO.pulseWeight");
                output.putWithMetadata("meaningWhenTrue", network.io.meaningWhenTrue, "digitalIO.meaningWhenTrue");
                output.putWithMetadata("meaningWhenFalse", network.io.meaningWhenFalse, "digitalIO.meaningWhenFalse");
                output.putWithMetadata("pdmShortNameId", network.io.pdmShortNameId, "digitalIO.pdmShortName");
                output.putWithMetadata("customUnit", network.io.customUnit, "digitalIO.customUnit");
                output.putWithMetadata("customDerivedUnit", network.io.customDerivedUnit, "digitalIO.customDerivedUnit");
            }
            return output.isEmpty() ? null : output;
        }
    }

    /**
     * Holds the conversion of an update request body back into a model.
     */
    public static class UPDATE_ONE {
        private UPDATE_ONE() {

        }

        /**
         * Builds a model for the given id from the request JSON. Each field is looked up by its
         * path under network, passed with its metadata key to preprocessValue, then cast to the
         * model's field type. If the processed value has another type, the cast throws
         * ClassCastException.
         */
        public static CommunicationNetwork fromJson(ForumId id, JsonObject json) {
            CommunicationNetwork output = new CommunicationNetwork(id);
            EdmJsonObject edmJson = new EdmJsonObject(json);
            // isEnabled is read on every call, whichever facets the body contains.
            output.isEnabled = (Boolean)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "isEnabled"), "network.isEnabled");
            // A settings object is only created when its facet is present in the body. Inside a
            // present facet, each missing key is still passed to preprocessValue, so the result
            // depends on how that method treats an absent value.
            if (edmJson.getDeepObject("network", "zigbee") != null) {
                output.zigbee = new ZigbeeNetworkSettings();
                output.zigbee.channelMode =
                        (String)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "zigbee", "channelMode"), "zigbee.channelMode");
                output.zigbee.channel = (Integer)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "zigbee", "channel"), "zigbee.channel");
                output.zigbee.transmissionPower =
                        (String)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "zigbee", "transmissionPower"), "zigbee.transmissionPower");
                output.zigbee.energyDutyCycle =
                        (Integer)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "zigbee", "dutyCycleEnergy"), "ZigBeeNetwork.EnergyDutyCycle");
                output.zigbee.ambientDutyCycle =
                        (Integer)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "zigbee", "dutyCycleAmbient"), "ZigBeeNetwork.AmbientDutyCycle");
                output.zigbee.controlDutyCycle =
                        (Integer)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "zigbee", "dutyCycleControl"), "ZigBeeNetwork.ControlDutyCycle");
                // The antenna path uses EDM_ANTENNA, which matches the literal key written by
                // buildZigbeeFacet.
                output.zigbee.antenna =
                        (String)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "zigbee", EDM_ANTENNA), "ZigBeeCoordinatorDevice.AntennaSelection");
            }
            if (edmJson.getDeepObject("network", "modbusSerialLine") != null) {
                output.modbusSerial = new ModbusSerialNetworkSettings();
                output.modbusSerial.baudRate = (Integer)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "modbusSerialLine", "baudRate"), "modbus.baudRate");
                output.modbusSerial.parity = (String)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "modbusSerialLine", "parity"), "modbus.parity");
                output.modbusSerial.numberOfStopBits =
                        (Integer)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "modbusSerialLine", "numberOfStopBits"), "modbus.nbStopBits");
                output.modbusSerial.frameDelay =
                        (Integer)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "modbusSerialLine", "frameDelay"), "modbus.frameDelay");
                output.modbusSerial.silentInterval =
                        (Integer)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "modbusSerialLine", "silentInterval"), "modbus.silentInterval");
            }
            if (edmJson.getDeepObject("network", "digitalIO") != null) {
                output.io = new IoNetworkSettings();
                // pulseWeight is the only field cast to Float; the other numeric fields here are
                // cast to Integer.
                output.io.pulseWeight = (Float)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "digitalIO", "pulseWeight"), "digitalIO.pulseWeight");
                output.io.meaningWhenTrue =
                        (String)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "digitalIO", "meaningWhenTrue"), "digitalIO.meaningWhenTrue");
                output.io.meaningWhenFalse =
                        (String)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "digitalIO", "meaningWhenFalse"), "digitalIO.meaningWhenFalse");
                output.io.pdmShortNameId =
                        (String)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "digitalIO", "pdmShortNameId"), "digitalIO.pdmShortName");
                output.io.customUnit = (String)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "digitalIO", "customUnit"), "digitalIO.customUnit");
                output.io.customDerivedUnit =
                        (String)EdmMetadataService.preprocessValue(edmJson.getDeepObject("network", "digitalIO", "customDerivedUnit"), "digitalIO.customDerivedUnit");
            }
            // Logs the finished model, only when debug is on, after all facets are filled.
            if (LOG.isDebugEnabled()) {
                LOG.debug(format("Http communication network converter 'fromJSon' return %s.", output));
            }
            return output;
        }
    }
}
