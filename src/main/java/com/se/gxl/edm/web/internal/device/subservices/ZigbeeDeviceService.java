/*
 * Serves Zigbee devices (short id "zd") by filling in the hooks of AbstractDeviceEdmService,
 * reading names, labels and components through the shared deviceForumService. Communication nodes
 * are the device's Modbus and Zigbee functions, minus measurement point and diagnostic ones,
 * followed by its virtualize list. Updates run the base update together with an optional identify
 * timer write and report one combined outcome. Deletion goes through a ZigbeeForumService that
 * also receives the force flag.
 */
package com.se.gxl.edm.web.internal.device.subservices;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.device.models.devices.BackupFacet;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDevice;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceElectrical;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceIdentification;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDevicePanel;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceSensor;
import com.se.gxl.edm.web.internal.devicecommands.DeviceCommandsEdmService;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.device.models.DeviceComponent;
import com.se.gxl.forum.service.modbus.ModbusForumService;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.zigbee.ZigbeeForumService;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ZigbeeDeviceService extends AbstractDeviceEdmService {
    private static final Logger LOG = LoggerFactory.getLogger(ZigbeeDeviceService.class);
    /**
     * These are the same facet names as the Modbus service. The FIRMWARE and HARDWARE builders are
     * not overridden here, so the base class versions apply.
     */
    private static final List<String> supportedFacets = Collections.unmodifiableList(Arrays.asList(
            "COMMUNICATION",
            "IDENTIFICATION",
            "FIRMWARE",
            "HARDWARE",
            "SENSOR"
    ));
    private static final String ZIGBEE_SHORT_ID = "zd";
    /**
     * Used only for deletion, and built from the same forum repository as the base class.
     */
    private final ZigbeeForumService zigbeeForumService;

    public ZigbeeDeviceService(DeviceCommandsEdmService deviceCommandsEdmService, ForumService forumRepository) {
        super(ZIGBEE_SHORT_ID, deviceCommandsEdmService, forumRepository);
        zigbeeForumService = new ZigbeeForumService(forumRepository);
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
        // No health state is supplied: the future succeeds with a null value.
        return Future.succeededFuture();
    }

    @Override
    protected Future<List<ForumId>> buildCommNodes(DeviceComponent deviceComponent,
                                                   Boolean isSecureWirelessDisabled, final EdmOptions options) {
        // Starts as an immutable empty list, so a component without functions contributes no
        // nodes.
        List<ForumId> communicationNodes = Collections.emptyList();
        if (deviceComponent.hasFunctions != null) {
            // The parentheses make both exclusions apply to Modbus and Zigbee ids alike. For
            // example, a Zigbee function with the diagnostic short id is dropped here, whereas the
            // Modbus service's filter can keep it.
            communicationNodes = deviceComponent.hasFunctions.stream()
                    .filter(functionId -> !IoTModelShortIds.MEASUREMENT_POINT_FUNCTION.getShortId().equals(functionId.getShortId()) &&
                            !IoTModelShortIds.DIAGNOSTIC_FUNCTION.getShortId().equals(functionId.getShortId()) &&
                            (ModbusForumService.isModbusFunctionId(functionId) ||
                                    ZigbeeForumService.isZigbeeFunctionId(functionId))
                    )
                    .collect(Collectors.toList());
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

    @Override
    protected Future<EdmDeviceIdentification> buildIdentificationFacet(ForumId deviceId, final EdmOptions options) {
        // Passes true as the base builder's flag, like the Modbus service.
        return buildIdentificationFacet(deviceId, true, options);
    }

    @Override
    protected Future<EdmDeviceSensor> buildSensorFacet(List<ForumId> deviceFunctions) {
        // Passes the same "GOOD" value to the base sensor builder as the Modbus service.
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
    public Future<Void> doUpdateDevice(EdmDevice newDevice, final EdmOptions options) {
        // The base update is started first, and the identify timer is written only when it is
        // non-null. Both calls are issued before either is awaited, so there is no ordering
        // between them.
        final Promise<Void> outputPromise = Promise.promise();

        final List<Future> futures = new ArrayList<>();
        futures.add(super.doUpdateDevice(newDevice, options));
        if (newDevice.communicationFacet.identifyTimer != null) {
            futures.add(
                    deviceForumService.updateIdentifyTimer(newDevice.id,
                            newDevice.communicationFacet.identifyTimer, options
                    )
            );
        }

        // Failures of any update are logged. Once every update has finished, the returned future
        // fails if any update failed and succeeds otherwise.
        CompositeFuture.join(futures)
                .onComplete(ignore -> {
                    // Each failed update's cause is logged on its own, not just the one the join
                    // reports.
                    for (final Future visitorF : futures) {
                        if (visitorF.cause() != null) {
                            LOG.error("updateDevice - " + visitorF.cause());
                        }
                    }
                    if (ignore.failed()) {
                        outputPromise.fail(ignore.cause());
                    } else {
                        outputPromise.complete();
                    }
                });

        return outputPromise.future();
    }

    @Override
    public Future<Void> deleteDevice(final ForumId deviceId, final Boolean isForceDelete, final EdmOptions options) {
        // Unlike the IO block and Modbus services, this one passes the force flag on to the Zigbee
        // forum service. Forum errors are converted to EdmException, while success passes through
        // unchanged.
        return zigbeeForumService.deleteZigBeeDevice(deviceId, isForceDelete, options)
                .recover(error -> Future.failedFuture(EdmException.fromForumException(error)));
    }
}
