/*
 * Serves I/O block devices (short id "iod") by filling in the hooks of AbstractDeviceEdmService.
 * Names, labels and components are read through the shared deviceForumService. Lookups, creation
 * and deletion specific to IO blocks go through an IoBlocksForumService built over the same forum
 * repository. Communication nodes are merged from three sources: the device's Modbus or Zigbee
 * functions, its virtualize list and the pins of its IO block function. Updates run the base
 * update alongside one forum write per non-null identification field and report a single combined
 * outcome.
 */
package com.se.gxl.edm.web.internal.device.subservices;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.device.models.devices.BackupFacet;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDevice;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceElectrical;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceFirmware;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceHardware;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceIdentification;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDevicePanel;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceSensor;
import com.se.gxl.edm.web.internal.devicecommands.DeviceCommandsEdmService;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.device.models.DeviceComponent;
import com.se.gxl.forum.service.ioblocks.IoBlocksForumService;
import com.se.gxl.forum.service.modbus.ModbusForumService;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.zigbee.ZigbeeForumService;

import io.netty.handler.codec.http.HttpResponseStatus;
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

public class IoDeviceService extends AbstractDeviceEdmService {
    private static final Logger LOG = LoggerFactory.getLogger(IoDeviceService.class);
    /**
     * Facet names returned by getSupportedFacets. The list is unmodifiable, so a caller that tries
     * to change it gets UnsupportedOperationException.
     */
    private static final List<String> supportedFacets = Collections.unmodifiableList(Arrays.asList(
            "COMMUNICATION",
            "IDENTIFICATION",
            "SENSOR"
    ));
    private static final String IO_BLOCK_SHORT_ID = "iod";
    /**
     * Built once in the constructor from the same forum repository as the base class. It is used
     * for the IO block function lookup, device creation and deletion.
     */
    private final IoBlocksForumService ioBlockForumService;

    public IoDeviceService(DeviceCommandsEdmService deviceCommandsEdmService, ForumService forumRepository) {
        super(IO_BLOCK_SHORT_ID, deviceCommandsEdmService, forumRepository);
        ioBlockForumService = IoBlocksForumService.create(forumRepository);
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

    /**
     * No health state is supplied: the future succeeds with a null value.
     */
    @Override
    protected Future<String> buildHealthState(final EdmOptions options) {
        return Future.succeededFuture();
    }

    @Override
    protected Future<List<ForumId>> buildCommNodes(DeviceComponent deviceComponent,
                                                   Boolean isSecureWirelessDisabled, final EdmOptions options) {

        // The component's virtualize list is used as is; if it is null, the null filter in the
        // merge below drops it.
        Future<List<ForumId>> virtualCommunicationNodesF = Future.succeededFuture(deviceComponent.virtualize);
        // The IO block function sits at the device id with its short id replaced by the IO block
        // function short id, and its hasPin list becomes the third group of nodes. This is the
        // only source here that is not already complete, so a failed lookup makes the join, and
        // the whole result, fail.
        Future<List<ForumId>> ioCommunicationNodesF =
                ioBlockForumService.getIoBlockFunction(
                        deviceComponent.id.cloneWithNewShortId(IoTModelShortIds.IO_BLOCK_FUNCTION.getShortId()), options)
                        .map(ioBlockFunction -> ioBlockFunction.hasPin);

        // Nodes come out in this order: filtered functions, then virtualize entries, then pins.
        // Duplicates across groups are kept.
        Future<List<ForumId>> communicationNodesF;
        // Modbus function ids are always kept, while Zigbee function ids are kept only when secure
        // wireless is not disabled. With no functions, this group is an empty list rather than
        // null.
        if (deviceComponent.hasFunctions != null) {
            communicationNodesF = Future.succeededFuture(deviceComponent.hasFunctions.stream()
                    .filter(functionId ->
                            ModbusForumService.isModbusFunctionId(functionId) ||
                                    (!isSecureWirelessDisabled &&
                                            ZigbeeForumService.isZigbeeFunctionId(functionId)))
                    .collect(Collectors.toList()));
        } else {
            communicationNodesF = Future.succeededFuture(Collections.emptyList());
        }

        // Merge every list of communication nodes in one response list
        return CompositeFuture.join(communicationNodesF,
                virtualCommunicationNodesF, ioCommunicationNodesF)
                .map(compositeFuture ->
                        Stream.of(
                                communicationNodesF.result(),
                                virtualCommunicationNodesF.result(),
                                ioCommunicationNodesF.result()
                        )
                                .filter(Objects::nonNull)
                                .flatMap(Collection::stream)
                                .collect(Collectors.toList()));
    }

    @Override
    protected Future<EdmDeviceIdentification> buildIdentificationFacet(ForumId deviceId, final EdmOptions options) {
        // Passes false as the base builder's flag, where the Modbus and Zigbee services pass true.
        return buildIdentificationFacet(deviceId, false, options);
    }

    @Override
    protected Future<EdmDeviceSensor> buildSensorFacet(List<ForumId> deviceFunctions) {
        // Passes null as the second argument to the base sensor builder, where the Modbus and
        // Zigbee services pass "GOOD".
        return super.buildSensorFacet(deviceFunctions, null);
    }

    @Override
    protected Future<EdmDeviceFirmware> buildFirmwareFacet(ForumId deviceId, final EdmOptions options) {
        // Firmware, hardware, electrical and panel facets come back as newly constructed empty
        // objects, and the backup facet as a null result.
        return Future.succeededFuture(new EdmDeviceFirmware());
    }

    @Override
    protected Future<EdmDeviceHardware> buildHardwareFacet(ForumId deviceId, final EdmOptions options) {
        return Future.succeededFuture(new EdmDeviceHardware());
    }

    @Override
    protected Future<BackupFacet> buildBackupFacet(List<ForumId> deviceFunctions, final EdmOptions options) {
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

    /**
     * Maps the public device model name to the pin mode that the IO block service creates; for
     * example, "io_pulse_meter.device" gives "Pulse". Any other value, including null because
     * equals is called on the literal, fails with a 404 EdmException naming the model, and nothing
     * is created.
     */
    public Future<ForumId> createDevice(String deviceModel, final EdmOptions options) {
        String pinMode;

        if ("io_status.device".equals(deviceModel)) {
            pinMode = "Status";
        } else if ("io_pulse_meter.device".equals(deviceModel)) {
            pinMode = "Pulse";
        } else {
            return Future.failedFuture(new EdmException(
                    HttpResponseStatus.NOT_FOUND.code(), "Unknown deviceModel: " + deviceModel));
        }

        return ioBlockForumService.createIoDevice(pinMode, options);
    }

    @Override
    protected Future<Void> assertDeviceExist(ForumId deviceId, final EdmOptions options) {
        // Completes with null when the component lookup succeeds and fails with the lookup's
        // error, so it serves as an existence check.
        return deviceForumService.getDeviceComponent(deviceId, options).map(result -> null);
    }

    @Override
    public Future<Void> doUpdateDevice(EdmDevice newDevice, final EdmOptions options) {
        // The base update is started first, then one write for each non-null identification field;
        // null fields are left untouched. Every call is made as it is added, so all writes are
        // issued before any is awaited, with no order among them. For example, a device with only
        // brand and model set joins three futures.
        final Promise<Void> outputPromise = Promise.promise();

        final List<Future> futures = new ArrayList<>();
        futures.add(super.doUpdateDevice(newDevice, options));
        if (newDevice.identificationFacet.brand != null) {
            futures.add(deviceForumService.updateBrand(newDevice.id, newDevice.identificationFacet.brand, options));
        }
        if (newDevice.identificationFacet.commercialReference != null) {
            futures.add(deviceForumService.updateCommercialReference(
                    newDevice.id, newDevice.identificationFacet.commercialReference, options));
        }
        if (newDevice.identificationFacet.serialNumber != null) {
            futures.add(deviceForumService.updateSerialNumber(newDevice.id, newDevice.identificationFacet.serialNumber, options));
        }
        if (newDevice.identificationFacet.range != null) {
            futures.add(deviceForumService.updateRange(newDevice.id, newDevice.identificationFacet.range, options));
        }
        if (newDevice.identificationFacet.model != null) {
            futures.add(deviceForumService.updateModel(newDevice.id, newDevice.identificationFacet.model, options));
        }
        if (newDevice.identificationFacet.family != null) {
            futures.add(deviceForumService.updateFamily(newDevice.id, newDevice.identificationFacet.family, options));
        }
        // join waits for every future even if some fail. Failures are logged, and the
        // returned future fails if any update failed, so callers see a partial update error.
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
        // Forum errors are converted with EdmException.fromForumException so callers get the EDM
        // error type, while a successful delete passes straight through.
        return ioBlockForumService.deleteIoDevice(deviceId, options)
                .recover(error -> Future.failedFuture(EdmException.fromForumException(error)));
    }
}
