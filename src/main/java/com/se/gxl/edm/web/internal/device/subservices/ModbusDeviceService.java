/*
 * Serves Modbus devices (short id "mb") by filling in the hooks of AbstractDeviceEdmService, with
 * names, labels and components read through the shared deviceForumService. Communication nodes are
 * the device's selected functions, plus a settings node for TCP server and serial slave functions,
 * followed by its virtualize list. Deletion first checks for a Modbus TCP server function under
 * the device, then picks either the TCP client service or the serial service to remove it. Backup,
 * electrical and panel facets come back null or empty, while firmware and hardware are left to the
 * base class.
 */
package com.se.gxl.edm.web.internal.device.subservices;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.device.models.devices.BackupFacet;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceElectrical;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceIdentification;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDevicePanel;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceSensor;
import com.se.gxl.edm.web.internal.devicecommands.DeviceCommandsEdmService;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.device.models.DeviceComponent;
import com.se.gxl.forum.service.modbus.ModbusForumService;
import com.se.gxl.forum.service.modbus.serial.ModbusSerialService;
import com.se.gxl.forum.service.modbus.tcp.service.ModbusTcpClientService;
import com.se.gxl.forum.service.modbus.tcp.service.ModbusTcpServerService;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.zigbee.ZigbeeForumService;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ModbusDeviceService extends AbstractDeviceEdmService {
    /**
     * Unlike the IO block service, this list includes FIRMWARE and HARDWARE. This class does not
     * override their builders, so the base class versions apply.
     */
    private static final List<String> supportedFacets = Collections.unmodifiableList(Arrays.asList(
            "COMMUNICATION",
            "IDENTIFICATION",
            "FIRMWARE",
            "HARDWARE",
            "SENSOR"
    ));
    private static final String MODBUS_SHORT_ID = "mb";
    /**
     * Handles deletion when no Modbus TCP server function is found under the device.
     */
    private final ModbusSerialService modbusForumService;
    /**
     * Used only to check whether the device has a TCP server function.
     */
    private final ModbusTcpServerService modbusTcpServerService;
    /**
     * Deletes devices that do have a TCP server function.
     */
    private final ModbusTcpClientService modbusTcpClientService;

    public ModbusDeviceService(DeviceCommandsEdmService deviceCommandsEdmService, ForumService forumRepository) {
        super(MODBUS_SHORT_ID, deviceCommandsEdmService, forumRepository);
        modbusForumService = new ModbusSerialService(forumRepository);
        modbusTcpServerService = new ModbusTcpServerService(forumRepository);
        modbusTcpClientService = new ModbusTcpClientService(forumRepository);
    }

    @Override
    public List<String> getSupportedFacets() {
        return supportedFacets;
    }

    @Override
    protected Future<DeviceComponent> getDeviceComponent(ForumId deviceId, final EdmOptions options) {
        return deviceForumService.getDeviceComponent(deviceId, options);
    }

    @Override
    protected Future<String> buildName(ForumId deviceId, final EdmOptions options) {
        return deviceForumService.getName(deviceId, options);
    }

    @Override
    protected Future<String> buildLabel(ForumId deviceId, final EdmOptions options) {
        return deviceForumService.getLabel(deviceId, options);
    }

    @Override
    protected Future<String> buildHealthState(final EdmOptions options) {
        return Future.succeededFuture();
    }

    @Override
    protected Future<List<ForumId>> buildCommNodes(DeviceComponent deviceComponent,
                                                   Boolean isSecureWirelessDisabled, final EdmOptions options) {
        // Built synchronously, then wrapped in an already completed future so it can be merged
        // like the virtualize list.
        List<ForumId> communicationNodes = new ArrayList<>();
        if (deviceComponent.hasFunctions != null) {
            for (ForumId functionId : deviceComponent.hasFunctions) {
                // Because && binds tighter than ||, the measurement point and diagnostic
                // exclusions apply only to the Modbus branch. A Zigbee function id is kept
                // whenever secure wireless is not disabled, whatever its short id.
                if (!IoTModelShortIds.MEASUREMENT_POINT_FUNCTION.getShortId().equals(functionId.getShortId()) &&
                        !IoTModelShortIds.DIAGNOSTIC_FUNCTION.getShortId().equals(functionId.getShortId()) &&
                        ModbusForumService.isModbusFunctionId(functionId) ||
                        (!isSecureWirelessDisabled &&
                                ZigbeeForumService.isZigbeeFunctionId(functionId))) {
                    computeCommunicationNodes(functionId, communicationNodes);
                }
            }
        }

        // Both futures are already complete, so the join finishes at once. Function nodes come
        // first, and a null virtualize list is dropped by the null filter.
        Future<List<ForumId>> communicationNodesF = Future.succeededFuture(communicationNodes);
        Future<List<ForumId>> virtualCommunicationNodesF = Future.succeededFuture(deviceComponent.virtualize);

        // Merge every list of communication nodes in one response list
        return CompositeFuture.join(communicationNodesF, virtualCommunicationNodesF)
                .map(compositeFuture ->
                        Stream.of(
                                communicationNodesF.result(),
                                virtualCommunicationNodesF.result()
                        )
                                .filter(Objects::nonNull)
                                .flatMap(Collection::stream)
                                .collect(Collectors.toList()));
    }

    /**
     * Appends the function itself and, for a TCP server or serial slave function, a sibling id
     * carrying the matching settings short id. For example, a TCP server function adds two nodes,
     * the function and then its device settings; any other kept function adds one.
     */
    private static void computeCommunicationNodes(ForumId functionId, List<ForumId> communicationNodes) {
        communicationNodes.add(functionId);
        if (IoTModelShortIds.MODBUS_TCP_SERVER_FUNCTION.getShortId().equals(functionId.getShortId())) {
            communicationNodes.add(functionId.cloneWithNewShortId(IoTModelShortIds.MODBUS_TCP_SERVER_DEVICE_SETTINGS.getShortId()));
        }
        if (IoTModelShortIds.MODBUS_SERIAL_SLAVE_FUNCTION.getShortId().equals(functionId.getShortId())) {
            communicationNodes.add(functionId.cloneWithNewShortId(IoTModelShortIds.MODBUS_SERIAL_SLAVE_SETTINGS.getShortId()));
        }
    }

    @Override
    protected Future<EdmDeviceIdentification> buildIdentificationFacet(ForumId deviceId, final EdmOptions options) {
        // Passes true as the base builder's flag, as the Zigbee service does.
        return buildIdentificationFacet(deviceId, true, options);
    }

    @Override
    protected Future<EdmDeviceSensor> buildSensorFacet(List<ForumId> deviceFunctions) {
        // Passes "GOOD" as the second argument to the base sensor builder.
        return super.buildSensorFacet(deviceFunctions, "GOOD");
    }

    @Override
    protected Future<BackupFacet> buildBackupFacet(List<ForumId> deviceFunctions, final EdmOptions options) {
        // The backup facet is a null result; the electrical and panel facets below are empty
        // objects.
        return Future.succeededFuture();
    }

    @Override
    protected Future<EdmDeviceElectrical> buildElectricalFacet(DeviceComponent deviceComponent, final EdmOptions options) {
        return Future.succeededFuture(new EdmDeviceElectrical());
    }

    @Override
    protected Future<EdmDevicePanel> buildPanelFacet(final EdmOptions options) {
        return Future.succeededFuture(new EdmDevicePanel());
    }

    @Override
    protected Future<Void> assertDeviceExist(ForumId deviceId, final EdmOptions options) {
        return deviceForumService.getDeviceComponent(deviceId, options).map(result -> null); // we just want it to fail-fast if the component can't be found
    }

    @Override
    public Future<Void> deleteDevice(final ForumId deviceId, final Boolean isForceDelete, final EdmOptions options) {
        // Probes for a TCP server function at the device id with its short id replaced.
        // Boolean.TRUE.equals treats a null answer as false, so only an explicit true routes to
        // the TCP client service, and anything else goes to the serial service. A failed probe
        // skips both deletes, and every failure is converted by EdmException.fromForumException.
        Future<Boolean> result = modbusTcpServerService.isModbusTcpServerFunctionExists(
                deviceId.cloneWithNewShortId(IoTModelShortIds.MODBUS_TCP_SERVER_FUNCTION.getShortId()), options);
        return result
                .compose(isTcpFunctionExits -> Boolean.TRUE.equals(isTcpFunctionExits) ?
                        modbusTcpClientService.deleteDevice(deviceId, options) :
                        modbusForumService.deleteModbusDevice(deviceId, options))
                .recover(error -> Future.failedFuture(EdmException.fromForumException(error)));
    }
}
