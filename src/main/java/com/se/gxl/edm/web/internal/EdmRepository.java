/*
 * Creates one instance of each EDM service from a single shared ForumService and exposes each
 * through a getter. All services are built once, in the constructor, and kept in final fields, so
 * every getter returns the same object for the life of the repository. The constructor's order
 * matters: the device-commands and devices services reference each other, and the firmware-update
 * service needs the devices service. The order therefore resolves that cycle before anything
 * depends on it.
 */
package com.se.gxl.edm.web.internal;

import com.se.gxl.edm.web.internal.alarms.EdmAlarmService;
import com.se.gxl.edm.web.internal.datapoints.DataPointsEdmService;
import com.se.gxl.edm.web.internal.datetime.EdmDateTimeService;
import com.se.gxl.edm.web.internal.device.DevicesEdmService;
import com.se.gxl.edm.web.internal.devicecommands.DeviceCommandsEdmService;
import com.se.gxl.edm.web.internal.fwupdate.FirmwareUpdateEdmService;
import com.se.gxl.edm.web.internal.measurements.MeasurementsEdmService;
import com.se.gxl.edm.web.internal.model.ModelsService;
import com.se.gxl.edm.web.internal.network.NetworkEdmService;
import com.se.gxl.edm.web.internal.networking.NetworkingEdmService;
import com.se.gxl.edm.web.internal.node.EdmNodes;
import com.se.gxl.edm.web.internal.node.NodeHandler;
import com.se.gxl.edm.web.internal.positions.PositionsService;
import com.se.gxl.edm.web.internal.scanners.ScannersEdmService;
import com.se.gxl.edm.web.internal.topology.EdmTopologyService;
import com.se.gxl.edm.web.internal.usages.UsagesEdmService;
import com.se.gxl.forum.service.ForumService;

import io.vertx.core.Vertx;

/**
 * Groups the EDM services so callers can obtain any of them from one object rather than building
 * each from the forum service themselves.
 */
public class EdmRepository {


    private final DevicesEdmService deviceEdmService;
    private final DeviceCommandsEdmService deviceCommandsService;
    private final FirmwareUpdateEdmService firmwareService;
    private final NetworkEdmService networkService;
    private final ScannersEdmService scannerService;
    private final NodeHandler nodeHandler;
    private final MeasurementsEdmService measurementService;
    private final NetworkingEdmService networkingService;
    private final UsagesEdmService usagesEdmService;
    private final PositionsService positionsService;
    private final ModelsService modelsService;
    private final EdmDateTimeService dateTimeService;
    private final DataPointsEdmService dataPointsEdmService;
    private final EdmAlarmService alarmService;
    private final EdmTopologyService topologyService;


    /**
     * Every service receives the same ForumService helper. The order of the first four statements
     * is required; the remaining services have no dependencies on each other here.
     */
    public EdmRepository(final Vertx vertx, final ForumService helper) {
        // The commands service is created first because the devices service constructor on the
        // next line takes it as an argument.
        deviceCommandsService = DeviceCommandsEdmService.create(helper);
        deviceEdmService = new DevicesEdmService(helper, deviceCommandsService);
        // Back-links the devices service into the commands service, which could not receive it at
        // creation because it did not exist yet; this closes the two-way dependency.
        deviceCommandsService.setDeviceService(deviceEdmService);
        firmwareService = FirmwareUpdateEdmService.create(helper, deviceEdmService);
        scannerService = new ScannersEdmService(helper);
        networkService = NetworkEdmService.create(helper);
        // The node handler comes from EdmNodes instead of a factory on its own type.
        nodeHandler = EdmNodes.getNodeHandler(helper);
        measurementService = MeasurementsEdmService.create(helper);
        networkingService = NetworkingEdmService.create(helper);
        dateTimeService = EdmDateTimeService.create(helper);
        usagesEdmService = UsagesEdmService.getUsagesEdmService(helper);
        positionsService = PositionsService.create(helper);
        modelsService = ModelsService.create(helper);
        dataPointsEdmService = DataPointsEdmService.create(helper);
        alarmService = EdmAlarmService.create(helper);
        topologyService = EdmTopologyService.create(helper);
    }

    /**
     * Each getter returns the instance built in the constructor, never a new one.
     */
    public DevicesEdmService getDevicesService() {
        return deviceEdmService;
    }

    public DeviceCommandsEdmService getDeviceCommandsService() {
        return deviceCommandsService;
    }

    public FirmwareUpdateEdmService getFirmwareUpdateService() {
        return firmwareService;
    }

    public NetworkEdmService getNetworkService() {
        return networkService;
    }

    public ScannersEdmService getScannerService() {
        return scannerService;
    }

    public NodeHandler getNodeHandler() {
        return nodeHandler;
    }

    public MeasurementsEdmService getMeasurementService() {
        return measurementService;
    }

    public NetworkingEdmService getNetworkingService() {
        return networkingService;
    }

    public DataPointsEdmService getDataPointsEdmService() {
        return dataPointsEdmService;
    }

    public EdmDateTimeService getDateTimeService() {
        return this.dateTimeService;
    }

    public UsagesEdmService getUsagesEdmService() {
        return usagesEdmService;
    }

    /**
     * Returns the PositionsService instance, despite the method's name.
     */
    public PositionsService getPositionsRepository() {
        return positionsService;
    }

    public ModelsService getModelsService() {
        return modelsService;
    }

    public EdmAlarmService getAlarmService() {
        return alarmService;
    }

    public EdmTopologyService getTopologyService() {
        return topologyService;
    }
}
