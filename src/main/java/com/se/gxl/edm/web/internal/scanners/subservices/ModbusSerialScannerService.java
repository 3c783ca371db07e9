/*
 * Starts and reports discovery of slave devices on a Modbus serial master through the wrapped
 * ModbusSerialService. A scan first has its whitelist checked by checkInputSetValidity, which must
 * hold integer addresses within the service's min/max range. discoveryProcess then refuses a scan
 * already in progress, enables the client activation mode if it is "Disabled", and starts
 * discovery with the whitelist converted to integers. getScannerById and getScannedIds read the
 * same discovery information to report the running state, the stored whitelist and the discovered
 * slaves with their slave ids.
 */
package com.se.gxl.edm.web.internal.scanners.subservices;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDeviceInformation;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDevices;
import com.se.gxl.edm.web.internal.scanners.models.NetworkScanner;
import com.se.gxl.edm.web.internal.scanners.utils.ScannerEnum;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.modbus.serial.ModbusSerialService;
import com.se.gxl.forum.service.modbus.serial.models.ModbusSerialMasterDiscoveryInformation;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Uses the protectedWhiteSet that the base class's createScanner stores after validation, so
 * getScannerById reports the whitelist of the last accepted scan.
 */
public class ModbusSerialScannerService extends ScannerService<ModbusSerialService> {

    private static final Logger LOG = LoggerFactory.getLogger(ModbusSerialScannerService.class);

    public ModbusSerialScannerService(ForumService consumerHelper) {
        super(new ModbusSerialService(consumerHelper));
    }

    @Override
    public boolean canHandleScannerId(ForumId scannerId) {
        // Exact match against the single scanner id of the wrapped service, so only one serial
        // scanner is routed here.
        return forumService.getScannerId().equals(scannerId);
    }

    @Override
    public boolean canHandleNetworkId(ForumId networkId) {
        return forumService.getNetworkId().equals(networkId);
    }

    @Override
    protected Future<ForumId> discoveryProcess(NetworkScanner scanner, EdmOptions options) {

        // Both reads are started before joining, so they run concurrently rather than one after
        // the other.
        Future<ModbusSerialMasterDiscoveryInformation> discoveryInformationFuture = forumService.readModbusSerialMasterDiscoveryInformation(options);
        Future<ForumElement<String>> activationModeFuture = forumService.getModbusSerialMasterActivationMode(options);

        // join waits for both futures; if either read failed, the chain fails with that error and
        // none of the checks below run.
        return CompositeFuture.join(discoveryInformationFuture, activationModeFuture)
                .compose(future -> discoveryInformationFuture.result() != null ?
                        isDiscoveryInProgress(discoveryInformationFuture.result().discoveryStatus) :
                        Future.failedFuture("Discovery information missing."))
                .compose(future -> activationModeFuture.result() != null ?
                        isClientModeActivated(activationModeFuture.result().value, options) :
                        Future.failedFuture("Activation mode missing."))
                .map(future -> Optional.ofNullable(scanner.getWhitelist()).orElseGet(Collections::emptySet).stream()
                        .map(this::convertStringIdToDecimal)
                        .collect(Collectors.toSet()))
                .compose(future -> forumService.startDiscovery(future, options));
    }

    @Override
    protected Future<Void> checkInputSetValidity(Set<String> input) {

        // Unlike an empty set, which passes the loop untouched, a missing whitelist is rejected
        // with 400.
        if (input == null) {
            return Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code(), "Scanner modbus serial : whitelist is mandatory."));
        }

        for (String whiteId : input) {
            try {
                int value = Integer.parseInt(whiteId);
                // Each entry must parse as an int inside [getMinAddress, getMaxAddress] inclusive;
                // the first entry out of range fails the whole set with a bare 400 and no message.
                if (value < forumService.getMinAddress() || value > forumService.getMaxAddress()) {
                    LOG.error("Scanner modbus :  value {0} is not between {1}~{2}.", value, forumService.getMinAddress(), forumService.getMaxAddress());
                    return Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code()));
                }
            } catch (NumberFormatException ex) {
                // A non-numeric entry also empties the whitelist stored from an earlier scan, so
                // getScannerById then reports an empty whitelist; an out-of-range value above
                // leaves it intact.
                if (protectedWhiteSet != null) {
                    protectedWhiteSet.clear();
                }
                return Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code(), "Scanner modbus : white list contains invalid values."));
            }
        }
        return Future.succeededFuture();
    }

    private Future<Void> isDiscoveryInProgress(String discoveryStatus) {

        // A scan already running yields 409 CONFLICT, so a second createScanner never restarts
        // discovery mid-run.
        return "InProgress".equals(discoveryStatus) ?
                Future.failedFuture(new EdmException(HttpResponseStatus.CONFLICT.code(), "Scanner modbus serial : Already in progress.")) :
                Future.succeededFuture();
    }

    private Future<Void> isClientModeActivated(String mode, EdmOptions options) {

        // Only the exact value "Disabled" triggers the write; any other value, including null, is
        // treated as already active.
        return "Disabled".equals(mode) ?
                forumService.writeModbusClientActivationMode("Enabled", options) :
                Future.succeededFuture();
    }

    /**
     * Any parse failure maps to 0, e.g. "12" gives 12 but "abc" gives 0, so several bad ids would
     * merge into one 0 in the collected set.
     */
    private int convertStringIdToDecimal(String id) {

        int decimalId;

        try {
            decimalId = Integer.parseInt(id);
        } catch (Exception ex) {
            decimalId = 0;
        }
        LOG.debug("Scanner modbus : convert string {0} to integer ({1}).", id, decimalId);

        return decimalId;
    }

    @Override
    public Future<NetworkScanner> getScannerById(EdmOptions options) {

        return forumService.readModbusSerialMasterDiscoveryInformation(options)
                .map(information -> {
                    String discoveryStatus = information.discoveryStatus;
                    // Same "InProgress" test as discoveryProcess, so a scan reported as running
                    // here is one that createScanner would refuse.
                    boolean isRunning = "InProgress".equals(discoveryStatus);
                    // Boolean.TRUE.equals on the boxed primitive picks TIME_TO_LIVE_1 while
                    // running and TIME_TO_LIVE_0 once finished.
                    int timeToLive = Boolean.TRUE.equals(isRunning) ? ScannerEnum.TIME_TO_LIVE_1.value : ScannerEnum.TIME_TO_LIVE_0.value;
                    Set<String> whiteList = protectedWhiteSet != null ? protectedWhiteSet : new HashSet<>();

                    return new NetworkScanner.Builder()
                            .networkId(forumService.getNetworkId())
                            .scannerId(forumService.getScannerId())
                            .whitelist(whiteList)
                            .blacklist(new HashSet<>())
                            .isRunning(isRunning)
                            .timeToLive(timeToLive)
                            .build();
                })
                .recover(error -> Future.failedFuture(EdmException.fromForumException(error)));
    }

    @Override
    public Future<LinkedDevices> getScannedIds(EdmOptions options) {

        return forumService.readModbusSerialMasterDiscoveryInformation(options)
                .compose(modbusSerialMasterDiscoveryInformation -> getLinkedDevices(modbusSerialMasterDiscoveryInformation, options))
                .recover(error -> Future.failedFuture(EdmException.fromForumException(error)));
    }

    private Future<LinkedDevices> getLinkedDevices(ModbusSerialMasterDiscoveryInformation information, EdmOptions options) {

        // One settings read per discovered identifier, all started at once; the list keeps the
        // identifiers' order.
        List<Future> futures = information.discoveredDeviceIdentifiers.stream()
                .map(id -> getLinkedDevicesInformation(id, options))
                .collect(Collectors.toList());

        // join fails if any single slave read fails, so no partial device list is returned; on
        // success results are cast back because the list is a raw Future type.
        return CompositeFuture.join(futures)
                .map(composite -> {
                    int timeToLive = "InProgress".equals(information.discoveryStatus) ?
                            ScannerEnum.TIME_TO_LIVE_1.value :
                            ScannerEnum.TIME_TO_LIVE_0.value;

                    List<LinkedDeviceInformation> devices = futures.stream()
                            .map(device -> (LinkedDeviceInformation) device.result()).collect(Collectors.toList());

                    return new LinkedDevices(timeToLive, devices);
                });
    }

    private Future<LinkedDeviceInformation> getLinkedDevicesInformation(ForumId deviceId, EdmOptions options) {

        // Pairs the discovered device id with its slave id rendered as a string.
        return forumService.readModbusSerialSlaveSettings(deviceId, options)
                .map(modbusSerialSlaveSettings -> new LinkedDeviceInformation(deviceId, modbusSerialSlaveSettings.slaveId.toString()));
    }
}
