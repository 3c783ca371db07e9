/*
 * Serves the device model for the local device, addressed either by the device-component model id
 * or by the alias "you", with most data read through a bridge forum service. Each facet builder
 * starts its reads at once, and most reads turn a failure into null or an empty string, so
 * CompositeFuture.join still succeeds and the facet is built with that field missing. The
 * communication facet first asks the inherited securityService whether wireless networks are
 * disabled, then collects node ids from the device's functions: Modbus, Zigbee, IO-block pins and
 * virtualized nodes. Name, label and panel updates run side by side and are joined, while updating
 * "you" or deleting the device fails with 405.
 */
package com.se.gxl.edm.web.internal.device.subservices;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.device.models.devices.BackupFacet;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDevice;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceCommunication;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceElectrical;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceFirmware;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceHardware;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceIdentification;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDevicePanel;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceSensor;
import com.se.gxl.edm.web.internal.devicecommands.DeviceCommandsEdmService;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.backup.restore.BackupRestoreForumService;
import com.se.gxl.forum.service.device.BridgeForumService;
import com.se.gxl.forum.service.device.models.DeviceComponent;
import com.se.gxl.forum.service.ioblocks.IoBlocksForumService;
import com.se.gxl.forum.service.modbus.ModbusForumService;
import com.se.gxl.forum.service.modbus.serial.ModbusSerialService;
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

/**
 * Bridge service implementing all services to get information about local device called "you".
 */
public class BridgeDeviceService extends AbstractDeviceEdmService {

    private static final Logger LOG = LoggerFactory.getLogger(BridgeDeviceService.class);
    /**
     * Lowest major hardware version reported as "Production Sample"; any major version below it
     * maps to "Engineering Prototype".
     */
    private static final int HARDWARE_COMPARISON_VERSION = 1;
    /**
     * Facet names returned by getSupportedFacets; the list is wrapped so callers cannot change it.
     */
    private static final List<String> supportedFacets = Collections.unmodifiableList(Arrays.asList(
            "COMMUNICATION",
            "IDENTIFICATION",
            "FIRMWARE",
            "HARDWARE",
            "PANEL"
    ));
    /**
     * Alias accepted by canHandle and the one id rejected by doUpdateDevice.
     */
    private static final String DEVICE_YOU = "you";

    /**
     * The four forum-backed services are built in the constructor over the same forumRepository
     * that is passed to the superclass.
     */
    private final BackupRestoreForumService backupRestoreForumService;
    private final BridgeForumService bridgeForumService;
    private final IoBlocksForumService ioBlockForumService;
    private final ModbusSerialService modbusSerialService;

    public BridgeDeviceService(DeviceCommandsEdmService deviceCommandsEdmService, ForumService forumRepository) {
        super(IoTModelIds.DEVICE_COMPONENT.getId(), deviceCommandsEdmService, forumRepository);
        bridgeForumService = new BridgeForumService(forumRepository);
        ioBlockForumService = IoBlocksForumService.create(forumRepository);
        modbusSerialService = new ModbusSerialService(forumRepository);
        backupRestoreForumService = new BackupRestoreForumService(forumRepository);
    }

    @Override
    public boolean canHandle(ForumId deviceId) {
        // Compares string forms, so a ForumId equal to either the model id or "you" is accepted.
        return IoTModelIds.DEVICE_COMPONENT.getId().equals(deviceId.toString())
                || DEVICE_YOU.equals(deviceId.toString());
    }

    @Override
    public List<String> getSupportedFacets() {
        return supportedFacets;
    }

    @Override
    protected Future<DeviceComponent> getDeviceComponent(ForumId deviceId, EdmOptions options) {
        return bridgeForumService.getDeviceComponent(options);
    }

    @Override
    protected Future<String> buildName(ForumId deviceId, EdmOptions options) {
        return bridgeForumService.getName(options);
    }

    @Override
    protected Future<String> buildLabel(ForumId deviceId, EdmOptions options) {
        return bridgeForumService.getLabel(options);
    }

    @Override
    protected Future<String> buildHealthState(EdmOptions options) {
        // Completes with a null health state; buildCommunicationFacet reads its own health state
        // from the bridge service instead.
        return Future.succeededFuture();
    }

    @Override
    protected Future<EdmDeviceCommunication> buildCommunicationFacet(DeviceComponent deviceComponent, EdmOptions options) {

        // Each read below is recovered to a null result, so the join further down cannot fail and
        // every null simply leaves that builder field empty.
        Future<Integer> identifyTimerF = bridgeForumService.getIdentifyTimer(options).otherwise(error -> null);

        Future<String> pdmIdentifierF = bridgeForumService.getPdmIdentifier(options).otherwise(error -> null);
        Future<String> vendorUrlF = bridgeForumService.getVendorUrl(options).otherwise(error -> null);
        // The upstream networking, settings group and time-management ids are fixed values,
        // wrapped as succeeded futures only so they fit the same join.
        Future<ForumId> hasUpstreamNetworkingIdF = Future.succeededFuture(new ForumId("networking.applied"));
        Future<ForumId> hasUpstreamNetworkingSettingGroupIdF = Future.succeededFuture(new ForumId("networking.settings"));
        Future<ForumId> dateTimeF = Future.succeededFuture(new ForumId("time_management_function"));

        Future<String> healthStateF = bridgeForumService.getHealthState(options).map(EdmToForumHelper::getEdmDataHealthState).otherwise(error -> null);
        // The wireless-disabled flag must be known before node collection, because Zigbee
        // functions are dropped when it is true; a failure in either step yields a null node list.
        Future<List<ForumId>> communicationNodesF = securityService.isWirelessNetworksDisabled(options)
                .compose(isSecureWirelessDisabled -> buildCommNodes(deviceComponent, isSecureWirelessDisabled, options))
                .otherwise(error -> null);

        // Join waits until all eight futures finish; since none can fail here, the map always runs
        // and reads each result directly.
        return CompositeFuture.join(Arrays.asList(pdmIdentifierF, vendorUrlF, healthStateF, identifyTimerF,
                communicationNodesF, hasUpstreamNetworkingIdF, hasUpstreamNetworkingSettingGroupIdF, dateTimeF))
                .map(compositeFuture -> new EdmDeviceCommunication.Builder()
                        .withPdmIdentifier(getPdmIdentifier(pdmIdentifierF.result()))
                        .withVendorUrl(vendorUrlF.result())
                        .withIsRoot(true)
                        .withIsOn(true)
                        .withHealthState(healthStateF.result())
                        .withIdentifyTimer(identifyTimerF.result())
                        .withQuality("GOOD")
                        .withNodesIds(communicationNodesF.result())
                        .withDateTime(dateTimeF.result())
                        .withHasUpstreamNetworkingId(hasUpstreamNetworkingIdF.result())
                        .withHasUpstreamNetworkingSettingGroupId(hasUpstreamNetworkingSettingGroupIdF.result())
                        .build());
    }

    @Override
    protected Future<List<ForumId>> buildCommNodes(DeviceComponent deviceComponent, Boolean isSecureWirelessDisabled, EdmOptions options) {
        // The virtualized node list may be null; the final stream skips null lists.
        Future<List<ForumId>> virtualCommunicationNodesF = Future.succeededFuture(deviceComponent.virtualize);
        // Both defaults are succeeded futures with null results, so they are harmless in the join
        // when no IO-block or Modbus function is found.
        Future<List<ForumId>> ioCommunicationNodesF = Future.succeededFuture();
        Future<Boolean> modbusCommunicationNodesF = Future.succeededFuture();
        List<ForumId> communicationNodes = new ArrayList<>();

        if (deviceComponent.hasFunctions != null) {
            // Each function id is checked against the Modbus, Zigbee and IO-block tests
            // independently.
            for (ForumId functionId : deviceComponent.hasFunctions) {
                // Modbus : keep it if not modbus slave
                if (IOTBPropertiesReader.isDownstreamModbusAvailable() && ModbusForumService.isModbusFunctionId(functionId)) {
                    // Returns either a new future for the master-function read or the future it
                    // was given, so the variable always holds a future the join can wait on.
                    modbusCommunicationNodesF = getModbusCommunicationNodes(options, functionId, modbusCommunicationNodesF, communicationNodes);
                }
                // Zigbee : keep it unless wireless networks are disabled

                if (!isSecureWirelessDisabled && ZigbeeForumService.isZigbeeFunctionId(functionId)) {
                    communicationNodes.add(functionId);
                }
                if (IoBlocksForumService.isIOBlockFunction(functionId)) {
                    // An IO-block function contributes its pin ids rather than its own id; a
                    // failed read here is not recovered, so it fails the join and the whole node
                    // list.
                    ioCommunicationNodesF = ioBlockForumService.getIoBlockFunction(functionId, options).map(ioBlockFunction -> ioBlockFunction.hasPin);
                }
            }
        }

        Future<List<ForumId>> communicationNodesF = Future.succeededFuture(communicationNodes);
        // ioCommunicationNodesF is reassigned in the loop and so cannot be used in the lambda;
        // this final copy can.
        Future<List<ForumId>> finalIoCommunicationNodesF = ioCommunicationNodesF;
        // Result concatenates the direct node list, the virtualized nodes and the IO-block pins,
        // skipping nulls; for example Zigbee id z, virtualize [v1] and pins [p1, p2] give z, v1,
        // p1, p2, followed by nothing else. Modbus ids are added to the direct list
        // asynchronously, and the join includes the Modbus future so the list is read after that
        // addition.
        return CompositeFuture.join(communicationNodesF, virtualCommunicationNodesF, ioCommunicationNodesF, modbusCommunicationNodesF)
                .map(compositeFuture -> Stream.of(communicationNodesF.result(), virtualCommunicationNodesF.result(), finalIoCommunicationNodesF.result())
                        .filter(Objects::nonNull)
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList()));
    }

    /**
     * Slave function ids are skipped and the incoming future is returned unchanged. For any other
     * Modbus id, the id is added to communicationNodes only if the serial master function read
     * succeeds; a failed read is recovered to a succeeded null, so it never fails the join.
     */
    private Future<Boolean> getModbusCommunicationNodes(EdmOptions options, ForumId functionId, Future<Boolean> modbusCommunicationNodesF, List<ForumId> communicationNodes) {
        if (!IoTModelShortIds.MODBUS_SERIAL_SLAVE_FUNCTION.getShortId().equals(functionId.getShortId())) {
            modbusCommunicationNodesF = modbusSerialService.readModbusSerialMasterFunction(options).map(modbusSerialFunction -> communicationNodes.add(functionId)).recover(rec -> Future.succeededFuture());
        }
        return modbusCommunicationNodesF;
    }


    @Override
    protected Future<EdmDeviceIdentification> buildIdentificationFacet(ForumId deviceId, EdmOptions options) {

        // Each identification field is read separately and recovered to null on failure, so a
        // missing field does not stop the facet being built.
        Future<String> brandF = bridgeForumService.getBrand(options).otherwise(error -> null);
        Future<String> commercialReferenceF = bridgeForumService.getCommercialReference(options).otherwise(error -> null);
        Future<String> serialNumberF = bridgeForumService.getSerialNumber(options).otherwise(error -> null);
        Future<String> rangeF = bridgeForumService.getRange(options).otherwise(error -> null);
        Future<String> modelF = bridgeForumService.getModel(options).otherwise(error -> null);
        Future<String> familyF = bridgeForumService.getFamily(options).otherwise(error -> null);

        // Facet is always marked read-only with quality "GOOD", whatever the individual reads
        // returned.
        return CompositeFuture.join(brandF, commercialReferenceF, serialNumberF, rangeF, modelF, familyF)
                .map(compositeFuture -> new EdmDeviceIdentification.Builder()
                        .withIsReadOnly(true)
                        .withBrand(brandF.result())
                        .withCommercialReference(commercialReferenceF.result())
                        .withSerialNumber(serialNumberF.result())
                        .withRange(rangeF.result())
                        .withModel(modelF.result())
                        .withFamily(familyF.result())
                        .withQuality("GOOD")
                        .build());
    }

    @Override
    protected Future<EdmDeviceSensor> buildSensorFacet(List<ForumId> deviceFunctions) {
        // Returns an empty sensor facet; the function list is not consulted.
        return Future.succeededFuture(new EdmDeviceSensor());
    }

    @Override
    protected Future<EdmDeviceFirmware> buildFirmwareFacet(ForumId deviceId, EdmOptions options) {
        // Only the firmware module's revision is read; the update protocol "IP" and quality "GOOD"
        // are fixed and wrapped as futures to share the join.
        Future<String> fwRevisionF = bridgeForumService.getFirmwareModule(options).map(fwModule -> fwModule.revision).otherwise(error -> null);
        Future<String> updateProtocolF = Future.succeededFuture("IP");
        Future<String> firmwareQualityF = Future.succeededFuture("GOOD");

        return CompositeFuture.join(fwRevisionF, updateProtocolF, firmwareQualityF)
                .map(compositeFuture -> composeFirmwareFacet(deviceId, fwRevisionF.result(), updateProtocolF.result(), firmwareQualityF.result()));
    }

    @Override
    protected Future<EdmDeviceHardware> buildHardwareFacet(ForumId deviceId, EdmOptions options) {
        Future<String> hardwareVersionF = bridgeForumService.getHardwareVersion(options).otherwise(error -> null);
        // A second read of the hardware version is mapped to a type label; each read is recovered
        // to null on its own.
        Future<String> hardwareTypeF = bridgeForumService.getHardwareVersion(options).map(this::getHardwareTypeFromVersion).otherwise(error -> null);
        Future<String> hardwareQualityF = Future.succeededFuture("GOOD");

        return CompositeFuture.join(hardwareVersionF, hardwareTypeF, hardwareQualityF)
                .map(compositeFuture -> new EdmDeviceHardware(hardwareVersionF.result(),
                        hardwareQualityF.result(),
                        hardwareTypeF.result()));
    }

    /**
     * Parses the major number before the first dot: "2.1" gives 2, which is at least 1, so
     * "Production Sample"; "0.9" gives "Engineering Prototype". A null, empty or non-numeric
     * version throws inside the try, is logged and also yields "Engineering Prototype".
     */
    private String getHardwareTypeFromVersion(String hardwareVersion) {
        String hardwareType;
        try {
            String[] hardwareVersions = hardwareVersion.split("\\.");
            int hVersion = Integer.parseInt(hardwareVersions[0]);
            if (hVersion >= HARDWARE_COMPARISON_VERSION) {
                hardwareType = "Production Sample";
            } else {
                hardwareType = "Engineering Prototype";
            }
        } catch (Exception ex) {
            LOG.error(String.format("Get hardware type from hardware version occurs an error : %s",
                    ex.getMessage()));
            hardwareType = "Engineering Prototype";
        }
        return hardwareType;
    }


    @Override
    protected Future<BackupFacet> buildBackupFacet(List<ForumId> deviceFunctions, final EdmOptions options) {

        Future<String> backupCreatedAtF;
        Future<String> backupRestoredAtF;

        // Backup dates are read only when the device exposes a backup-restore function.
        if (deviceFunctions != null && deviceFunctions.stream().anyMatch(BackupRestoreForumService::isBackupRestoreFunction)) {

            // Creation time comes from snapshot ids, then the snapshot archive; an absent date, or
            // a failure at either step, becomes "".
            backupCreatedAtF = backupRestoreForumService.readSnapshotIdFromBackupRestoreFunction(options)
                    .compose(snapshotIds -> backupRestoreForumService.readSnapshotArchive(snapshotIds, options))
                    .map(snapshotArchive -> snapshotArchive.getCreationDatetime()
                            .map(element -> element.value)
                            .orElse(""))
                    .otherwise("");

            // Last successful restore time, with "" when it is absent or the read fails.
            backupRestoredAtF = backupRestoreForumService.readRestoreInformation(options)
                    .map(restoreInformation -> restoreInformation.getLastSuccessfulRestore()
                            .map(element -> element.value)
                            .orElse(""))
                    .otherwise("");
        } else {
            // Without a backup-restore function both results are null, which marks the facet as
            // absent below.
            backupCreatedAtF = Future.succeededFuture();
            backupRestoredAtF = Future.succeededFuture();
        }

        return CompositeFuture.join(backupCreatedAtF, backupRestoredAtF)
                .map(compositeFuture -> backupCreatedAtF.result() == null && backupRestoredAtF.result() == null ?
                        null :
                        new BackupFacet(backupCreatedAtF.result(), backupRestoredAtF.result()));

    }


    @Override
    protected Future<EdmDeviceElectrical> buildElectricalFacet(DeviceComponent deviceComponent, EdmOptions options) {
        // Returns an empty electrical facet regardless of the device component.
        return Future.succeededFuture(new EdmDeviceElectrical());
    }

    @Override
    protected Future<EdmDevicePanel> buildPanelFacet(EdmOptions options) {
        // A null panel gives a facet with a null name and quality "GOOD"; a failed panel read is
        // not recovered and fails this facet.
        return bridgeForumService
                .getPanel(options)
                .map(panel -> panel != null ? panel.name : null)
                .map(name -> new EdmDevicePanel(name, "GOOD"));
    }

    @Override
    protected Future<Void> assertDeviceExist(ForumId deviceId, EdmOptions options) {
        // The device counts as existing when the device-component read succeeds; its value is
        // discarded and a read failure is passed on.
        return bridgeForumService.getDeviceComponent(options).map(result -> null);
    }


    @Override
    public Future<Void> doUpdateDevice(EdmDevice newDevice, EdmOptions options) {

        // device >you< cannot be updated => 405 (method not allowed)
        Promise<Void> outputPromise = Promise.promise();

        // canHandle accepts both the model id and "you", but only "you" is refused here; the model
        // id falls through to the field updates.
        if (DEVICE_YOU.equals(newDevice.id.toString())) {
            outputPromise.fail(new EdmException(HttpResponseStatus.METHOD_NOT_ALLOWED.code(), "'you' cannot be updated"));
        } else {
            // Raw Future list because CompositeFuture.join takes a list of untyped futures.
            List<Future> futures = new ArrayList<>();
            // Null fields are left unchanged; only non-null name, label and panel name produce an
            // update call.
            if (newDevice.name != null) {
                futures.add(bridgeForumService.updateName(newDevice.name, options));
            }
            if (newDevice.label != null) {
                futures.add(bridgeForumService.updateLabel(newDevice.label, options));
            }
            // The panel name is updated only when the incoming device carries a panel facet.
            if (newDevice.panelFacet != null && newDevice.panelFacet.name != null) {
                futures.add(bridgeForumService.updatePanelName(newDevice.panelFacet.name, options));
            }

            // Update failures are logged; once every update has finished, the returned future
            // fails if any update failed. With no fields to update the list is empty
            // and it completes at once.
            CompositeFuture.join(futures).onComplete(ignore -> {
                // Each failed update is logged separately, since the joined result reports only
                // one failure cause.
                for (Future visitorF : futures) {
                    if (visitorF.cause() != null) {
                        LOG.error("updateDevice - " + visitorF.cause());
                    }
                }
                // The joined result fails if any update failed, and its cause is passed on to the
                // caller.
                if (ignore.failed()) {
                    outputPromise.fail(ignore.cause());
                } else {
                    outputPromise.complete();
                }
            });
        }
        return outputPromise.future();
    }

    @Override
    public Future<Void> deleteDevice(ForumId deviceId, Boolean isForceDelete, EdmOptions options) {
        // >you< cannot be deleted => 405 (method not allowed)
        return Future.failedFuture(new EdmException(HttpResponseStatus.METHOD_NOT_ALLOWED.code(), "Cannot delete local device"));
    }

}
