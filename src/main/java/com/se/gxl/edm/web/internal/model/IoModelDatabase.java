/*
 * Keeps an in-memory catalogue of two device models, built once when the class is first loaded and
 * then served by id. The static initializer gives each model its identification, one digital-IO
 * communication node and one electrical sensor data point. The two models are alike except for
 * their id and their digital-IO mode, STATUS versus PULSE. No code here adds or removes models
 * after initialization, so lookups only read the map.
 */
package com.se.gxl.edm.web.internal.model;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.cae.web.CaeWebServerConfigurator;
import com.se.gxl.edm.web.internal.model.models.Model;
import com.se.gxl.edm.web.internal.model.models.communication.ModelCommunicationNode;
import com.se.gxl.edm.web.internal.model.models.sensor.ModelDataPointId;
import com.se.gxl.edm.web.internal.model.models.sensor.ModelSensorDatapoint;

import java.util.HashMap;
import java.util.Map;

public class IoModelDatabase {

    private static final Logger LOG = LoggerFactory.getLogger(CaeWebServerConfigurator.class);

    /**
     * Model ids, also used as the map keys that getModelById looks up.
     */
    public static final String IO_STATUS_DEVICE = "io_status.device";
    public static final String IO_PULSE_METER_DEVICE = "io_pulse_meter.device";

    private IoModelDatabase() {
    }

    /**
     * Written only inside the static initializer and only read afterwards, so this plain HashMap
     * takes no writes once class initialization has finished.
     */
    private static final Map<String, Model> models = new HashMap<>();
    /**
     * Used for both the port type and the network type of every communication node, so the two
     * always match.
     */
    public static final String DIGITAL_IO = "DIGITAL_IO";

    static {
        // Both models are fully built before either is stored, and the two puts come last. If any
        // step before them throws, the exception is logged, class loading still completes and
        // neither model is stored, so every lookup then returns null.
        try {
            final Model ioStatusModel = new Model(IO_STATUS_DEVICE);
            final Model ioPulseMeterModel = new Model(IO_PULSE_METER_DEVICE);

            // Serialized as "_timeToLive" in the model's JSON.
            ioStatusModel.timeToLive = 5;
            ioStatusModel.identification.brand = "Acme Devices";
            ioStatusModel.identification.commercialReference = "LV43v09";
            ioStatusModel.identification.range = "compact NSX";
            ioStatusModel.identification.model = "6.3.e";
            ioStatusModel.identification.family = "circuit-breaker";

            // A single master node on a digital-IO network. Its digitalIO block holds the mode,
            // the pulse weight, the meanings of the true and false states and the unit names. The
            // STATUS mode is the only field that differs from the pulse meter's node.
            final ModelCommunicationNode ioStatusDeviceCommunicationDigitalIONode =
                new ModelCommunicationNode();
            ioStatusDeviceCommunicationDigitalIONode.port.type = DIGITAL_IO;
            ioStatusDeviceCommunicationDigitalIONode.port.isMaster = true;
            ioStatusDeviceCommunicationDigitalIONode.port.partOfNetwork.network.type = DIGITAL_IO;
            ioStatusDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.mode = "STATUS";
            ioStatusDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.pulseWeight = 10;
            ioStatusDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.meaningWhenTrue = "Door opened";
            ioStatusDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.meaningWhenFalse = "Door closed";
            ioStatusDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.pdmShortNameId = "Whr";
            ioStatusDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.customUnit = "Barrels";
            ioStatusDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.customDerivedUnit =
                "Barrels per hour";
            ioStatusModel.communication.nodes.add(ioStatusDeviceCommunicationDigitalIONode);

            // One electrical data point with two measurement ids, one alarm id and one event id;
            // the pulse meter model repeats the same four ids.
            final ModelSensorDatapoint ioStatusModelSensorElectricalDatapoint =
                new ModelSensorDatapoint();
            ioStatusModelSensorElectricalDatapoint.type = "ELECTRICAL";
            ioStatusModelSensorElectricalDatapoint.measurementsIds.add(new ModelDataPointId("Whr"));
            ioStatusModelSensorElectricalDatapoint.measurementsIds.add(new ModelDataPointId("W"));
            ioStatusModelSensorElectricalDatapoint.alarmsIds.add(new ModelDataPointId("CALH1_HeatAlmLow"));
            ioStatusModelSensorElectricalDatapoint.eventsIds.add(
                new ModelDataPointId("GSAL1_Conn_FailLock"));
            ioStatusModel.sensor.dataPoints.add(ioStatusModelSensorElectricalDatapoint);

            // Same time to live and identification as the status model; only the id and the
            // digital-IO mode set below tell the two models apart.
            ioPulseMeterModel.timeToLive = 5;
            ioPulseMeterModel.identification.brand = "Acme Devices";
            ioPulseMeterModel.identification.commercialReference = "LV43v09";
            ioPulseMeterModel.identification.range = "compact NSX";
            ioPulseMeterModel.identification.model = "6.3.e";
            ioPulseMeterModel.identification.family = "circuit-breaker";

            final ModelCommunicationNode ioPulseMeterDeviceCommunicationDigitalIONode =
                new ModelCommunicationNode();
            ioPulseMeterDeviceCommunicationDigitalIONode.port.type = DIGITAL_IO;
            ioPulseMeterDeviceCommunicationDigitalIONode.port.isMaster = true;
            ioPulseMeterDeviceCommunicationDigitalIONode.port.partOfNetwork.network.type = DIGITAL_IO;
            // PULSE is the one value that differs from the status device's node.
            ioPulseMeterDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.mode = "PULSE";
            ioPulseMeterDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.pulseWeight = 10;
            ioPulseMeterDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.meaningWhenTrue = "Door opened";
            ioPulseMeterDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.meaningWhenFalse = "Door closed";
            ioPulseMeterDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.pdmShortNameId = "Whr";
            ioPulseMeterDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.customUnit = "Barrels";
            ioPulseMeterDeviceCommunicationDigitalIONode.port.partOfNetwork.network.digitalIO.customDerivedUnit =
                "Barrels per hour";
            ioPulseMeterModel.communication.nodes.add(ioPulseMeterDeviceCommunicationDigitalIONode);

            final ModelSensorDatapoint ioPulseMeterSensorElectricalDatapoint =
                new ModelSensorDatapoint();
            ioPulseMeterSensorElectricalDatapoint.type = "ELECTRICAL";
            ioPulseMeterSensorElectricalDatapoint.measurementsIds.add(new ModelDataPointId("Whr"));
            ioPulseMeterSensorElectricalDatapoint.measurementsIds.add(new ModelDataPointId("W"));
            ioPulseMeterSensorElectricalDatapoint.alarmsIds.add(new ModelDataPointId("CALH1_HeatAlmLow"));
            ioPulseMeterSensorElectricalDatapoint.eventsIds.add(
                new ModelDataPointId("GSAL1_Conn_FailLock"));
            ioPulseMeterModel.sensor.dataPoints.add(ioPulseMeterSensorElectricalDatapoint);

            models.put(IO_STATUS_DEVICE, ioStatusModel);
            models.put(IO_PULSE_METER_DEVICE, ioPulseMeterModel);
        } catch (Exception e) {
            LOG.error("An error has occurred while initializing IoModelDatabase: ", e);
        }
    }

    /**
     * Returns the shared Model instance itself, so a caller that changes its fields changes what
     * every later lookup returns. An unknown id, or null, gives null rather than an error.
     */
    public static Model getModelById(String modelId) {
        return models.get(modelId);
    }
}
