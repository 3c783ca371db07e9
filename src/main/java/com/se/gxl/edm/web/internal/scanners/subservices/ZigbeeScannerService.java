/*
 * Runs Zigbee device discovery as a ScannerService over ZigbeeForumService, and pairs it with
 * local Modbus server discovery through ModbusVirtualService. discoveryProcess reads permit-join,
 * network and coordinator activation data concurrently, then in order refuses a discovery already
 * in progress, enables activation if disabled, opens the network if not open, and starts Modbus
 * discovery with a whitelist of addresses. getScannerById builds the scanner state from three
 * device reads plus the white, black and option sets inherited from the base class. getScannedIds
 * resolves each discovered device to an address string through its function relations.
 * updateScannerById either restarts discovery through the base class or stops the Modbus
 * discovery.
 */
package com.se.gxl.edm.web.internal.scanners.subservices;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDeviceInformation;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDevices;
import com.se.gxl.edm.web.internal.scanners.models.NetworkScanner;
import com.se.gxl.edm.web.internal.scanners.models.NetworkScannerOptions;
import com.se.gxl.edm.web.internal.scanners.utils.ScannerEnum;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.modbus.virtual.ModbusVirtualService;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.zigbee.ZigbeeForumService;
import com.se.gxl.forum.service.zigbee.models.ZigbeeCoordinatorActivationMode;
import com.se.gxl.forum.service.zigbee.models.ZigbeeNetworkInformation;
import com.se.gxl.forum.service.zigbee.models.ZigbeePermitJoinInformation;
import com.se.gxl.forum.service.zigbee.models.ZigbeePermitJoinTimeout;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ZigbeeScannerService extends ScannerService<ZigbeeForumService> {

    private static final Logger LOG = LoggerFactory.getLogger(ZigbeeScannerService.class);

    private final ModbusVirtualService modbusVirtualService;
    /**
     * Exclusive upper bound for the hex value parsed in isValidRFID.
     */
    private static final BigInteger RFID_MAXIMAL_VALUE = new BigInteger("18446744073709551615");

    public ZigbeeScannerService(ForumService consumerHelper) {
        super(new ZigbeeForumService(consumerHelper));
        modbusVirtualService = new ModbusVirtualService(consumerHelper);
    }

    @Override
    public boolean canHandleScannerId(ForumId scannerId) {
        return forumService.getScannerId().equals(scannerId);
    }

    @Override
    public boolean canHandleNetworkId(ForumId networkId) {
        return forumService.getNetworkId().equals(networkId);
    }

    @Override
    protected Future<ForumId> discoveryProcess(NetworkScanner scanner, EdmOptions options) {
        final Future<ZigbeePermitJoinInformation> permitJoinInformationFuture = forumService.getPermitJoinInformation(options);
        final Future<ZigbeeNetworkInformation> networkInformationFuture = forumService.getZigbeeNetworkInformation(options);
        final Future<ZigbeeCoordinatorActivationMode> activationModeFuture = forumService.getZigbeeCoordinatorActivationMode(options);

        // join waits for all three reads and fails if any failed, so the later result() calls only
        // run once all three succeeded. The conflict check comes first so nothing on the device is
        // changed while a discovery is already running.
        return CompositeFuture.join(permitJoinInformationFuture, networkInformationFuture, activationModeFuture)
            .compose(completed -> scannerProcess(permitJoinInformationFuture.result()))
            .compose(activated -> activationModeProcess(activationModeFuture.result(), options))
            .compose(notRunning -> networkProcess(networkInformationFuture.result(), options))
            .map(updated -> getWhiteListModbusVirtualAddressFromNetworkScanner(scanner))
            .compose(whiteList -> modbusVirtualService.startLocalModbusServerDiscovery(forumService.getScannerId(), whiteList, options));
    }

    @Override
    protected Future<Void> checkInputSetValidity(Set<String> input) {
        // Check for only input list which is defined by the ScannerService.
        if (input != null && input.stream().anyMatch(deviceId -> !isValidRFID(deviceId))) {
            LOG.error("Scanner zigbee : input list content is not a valid rfid format.");
            return Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code()));
        }
        return Future.succeededFuture();
    }

    private static boolean isValidRFID(String rfid) {
        try {
            // The "0x" prefix is case-sensitive and the remainder is parsed as base 16, e.g.
            // "0xff" gives 255, below the bound, so true; "0x" alone leaves an empty string, which
            // throws NumberFormatException and yields false. The prefix check uses the trimmed
            // text but the parse does not, so " 0x1" parses "x1" and returns false.
            return rfid != null && rfid.trim().startsWith("0x") && RFID_MAXIMAL_VALUE.compareTo(new BigInteger(rfid.substring(2), 16)) > 0;
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Checks the zigbee scanner.
     * @param information Scanner status.
     * @return Future.
     */
    private Future<ZigbeeCoordinatorActivationMode> scannerProcess(ZigbeePermitJoinInformation information) {
        Promise<ZigbeeCoordinatorActivationMode> promise = Promise.promise();
        // Fails with 409 when a discovery is already in progress; otherwise completes with a null
        // value, which the next step ignores.
        if ("InProgress".equals(information.discoStatus)) {
            promise.fail(new EdmException(HttpResponseStatus.CONFLICT.code(), "Scanner zigbee : Already in progress."));
        } else {
            promise.complete();
        }
        return promise.future();
    }

    /**
     * Check if the network is opened or force opening.
     * @param information    Previous zigbee network information.
     * @param options      EdmOptions.
     * @return Future.
     */
    private Future<Void> networkProcess(ZigbeeNetworkInformation information, EdmOptions options) {
        Promise<Void> promise = Promise.promise();
        // A missing network read fails with 400 before the open check.
        if (information == null) {
            return Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code()));
        }
        if ("Open".equals(information.elements.networkStatus)) {
            promise.complete();
        } else {
            // Any status other than exactly "Open" triggers an open request, and the returned
            // future follows that request's outcome.
            forumService.openNetwork(null, null, options).onSuccess(activated -> promise.complete()).onFailure(promise::fail);
        }
        return promise.future();
    }

    /**
     * Checks the activation mode.
     * @param mode    Previous activation mode.
     * @param options EdmOptions.
     * @return Future.
     */
    private Future<Void> activationModeProcess(ZigbeeCoordinatorActivationMode mode, EdmOptions options) {
        Promise<Void> promise = Promise.promise();
        // Only an exact "Disabled" triggers enabling; any other value completes at once.
        if ("Disabled".equals(mode.value)) {
            forumService.enabledActivationMode(options).onSuccess(enabled -> promise.complete()).onFailure(promise::fail);
        } else {
            promise.complete();
        }
        return promise.future();
    }

    private Map<String, Optional<Integer>> getWhiteListModbusVirtualAddressFromNetworkScanner(NetworkScanner scanner) {

        // Every whitelist address starts with an empty Optional, and options only replace
        // addresses already in the whitelist. Example: whitelist {A, B} and options {A→5, C→7}
        // give {A→Optional[5], B→empty}; C is dropped. Two options with the same address make
        // Collectors.toMap throw IllegalStateException.
        Map<String, Optional<Integer>> whitelist = Optional.ofNullable(scanner.getWhitelist()).orElseGet(Collections::emptySet).stream().collect(Collectors.toMap(x -> x, y -> Optional.empty()));
        Map<String, Optional<Integer>> mapMerged = new HashMap<>(whitelist);

        Map<String, Optional<Integer>> options = Optional.ofNullable(scanner.getOptions()).orElseGet(Collections::emptySet).stream()
            .collect(Collectors.toMap(NetworkScannerOptions::getAddress, y -> Optional.ofNullable(y.getModbusVirtualAddress())));
        options.forEach((key, value) -> mapMerged.computeIfPresent(key, (v1, v2) -> value));

        return mapMerged;
    }

    @Override
    public Future<NetworkScanner> getScannerById(EdmOptions options) {
        Promise<NetworkScanner> promise = Promise.promise();
        final Future<ZigbeeNetworkInformation> networkInformationFuture = forumService.getZigbeeNetworkInformation(options);
        final Future<ZigbeePermitJoinInformation> permitJoinInformationFuture = forumService.getPermitJoinInformation(options);
        final Future<ZigbeePermitJoinTimeout> permitJoinTimeoutFuture = forumService.getPermitJoinTimeout(options);

        // Any of the three reads failing fails the result; isRunning and timeToLive both follow
        // whether discoStatus is "InProgress", and autoConfiguration follows whether channelMode
        // is "Auto".
        CompositeFuture.join(networkInformationFuture, permitJoinTimeoutFuture, permitJoinInformationFuture)
            .map(joined -> {
                boolean isRunning = "InProgress".equals(permitJoinInformationFuture.result().discoStatus);
                boolean autoConfiguration = "Auto".equals(networkInformationFuture.result().elements.channelMode);
                int timeToLive = Boolean.TRUE.equals(isRunning) ? ScannerEnum.TIME_TO_LIVE_1.value : ScannerEnum.TIME_TO_LIVE_0.value;

                // Null inherited sets are replaced by empty ones so the built scanner never
                // carries null lists.
                Set<String> whiteList = (protectedWhiteSet != null) ? protectedWhiteSet : new HashSet<>();
                Set<String> blackList = (protectedBlackSet != null) ? protectedBlackSet : new HashSet<>();
                Set<NetworkScannerOptions> scannerOptions = (protectedOptions != null) ? protectedOptions : new HashSet<>();

                return new NetworkScanner.Builder().networkId(forumService.getNetworkId()).scannerId(forumService.getScannerId())
                    .whitelist(whiteList).blacklist(blackList).options(scannerOptions).isRunning(isRunning).timeToLive(timeToLive)
                    .discoveryTimeout(permitJoinTimeoutFuture.result().value).autoConfiguration(autoConfiguration).build();
            })
            .onSuccess(promise::complete).onFailure(promise::fail);

        return promise.future();
    }

    @Override
    public Future<LinkedDevices> getScannedIds(EdmOptions options) {
        Promise<LinkedDevices> promise = Promise.promise();
        
        forumService.getPermitJoinInformation(options)
            .compose(information -> getLinkedDevices(information, options))
            .onSuccess(promise::complete).onFailure(promise::fail);
        
        return promise.future();
    }

    private Future<LinkedDevices> getLinkedDevices(ZigbeePermitJoinInformation information, EdmOptions options) {
        Promise<LinkedDevices> promise = Promise.promise();

        // One lookup per discovered id; an empty id list makes the join succeed at once with no
        // devices.
        List<Future> futures = information.discoveredDeviceIdentifiers.stream()
            .map(id -> getLinkedDeviceInformation(id, options))
            .collect(Collectors.toList());

        // Any single device lookup failing fails the whole result; on success, devices keep the
        // order of discoveredDeviceIdentifiers because they are read back from the same futures
        // list.
        CompositeFuture.join(futures).map(joined -> {
            int timeToLive = "InProgress".equals(information.discoStatus) ? ScannerEnum.TIME_TO_LIVE_1.value : ScannerEnum.TIME_TO_LIVE_0.value;
            List<LinkedDeviceInformation> devices = futures.stream().map(device -> (LinkedDeviceInformation) device.result()).collect(Collectors.toList());
            return new LinkedDevices(timeToLive, devices);
        }).onSuccess(promise::complete).onFailure(promise::fail);

        return promise.future();
    }

    private Future<LinkedDeviceInformation> getLinkedDeviceInformation(ForumId deviceId, EdmOptions options) {
        Promise<LinkedDeviceInformation> promise = Promise.promise();

        // Chain: device function relations, then the matching identification short id, then the
        // address read for that identification type.
        forumService.getDeviceComponentOutRelation(deviceId, options)
            .map(this::findZigbeeInformationShortId)
            .compose(shortId -> getInformationAddress(deviceId, shortId, options))
            .onSuccess(promise::complete).onFailure(promise::fail);

        return promise.future();
    }

    private String findZigbeeInformationShortId(List<ForumId> functions) {
        // Unrecognized functions add "", so one recognized function yields exactly its
        // identification id; two recognized functions concatenate into a string no branch of
        // getInformationAddress matches, giving 404.
        return functions.stream().map(this::getInformationShortId).map(String::valueOf).collect(Collectors.joining());
    }

    private String getInformationShortId(ForumId functionId) {
        String res = "";
        if (IoTModelShortIds.ZIG_BEE_GREEN_POWER_DEVICE_FUNCTION.getShortId().equals(functionId.getShortId())) {
            res = IoTModelShortIds.ZIG_BEE_GREEN_POWER_DEVICE_IDENTIFICATION.getShortId();
        } else if (IoTModelShortIds.ZIG_BEE_PRO_DEVICE_FUNCTION.getShortId().equals(functionId.getShortId())) {
            res = IoTModelShortIds.ZIG_BEE_PRO_DEVICE_IDENTIFICATION.getShortId();
        } else if (IoTModelShortIds.ZIG_BEE_ADVANCED_GREEN_POWER_DEVICE_FUNCTION.getShortId().equals(functionId.getShortId())) {
            res = IoTModelShortIds.ZIG_BEE_ADVANCED_GREEN_POWER_DEVICE_IDENTIFICATION.getShortId();
        } else {
            LOG.debug("No short id found for function {0}.", functionId);
        }
        return res;
    }

    private Future<LinkedDeviceInformation> getInformationAddress(ForumId deviceId, String informationShortId, EdmOptions options) {
        Future<LinkedDeviceInformation> res;
        // Each branch reads the matching identification and formats its source id or IEEE address
        // as hex, using "" when buildHexString returns empty; any other short id, including "",
        // fails with 404.
        if (IoTModelShortIds.ZIG_BEE_GREEN_POWER_DEVICE_IDENTIFICATION.getShortId().equals(informationShortId)) {
            res = forumService.getZigBeeGreenPowerDeviceIdentification(deviceId, options)
                .map(zigbeeGreenPowerIdentification -> new LinkedDeviceInformation(deviceId, forumService.buildHexString(zigbeeGreenPowerIdentification.sourceId, "ZigBee.GreenPowerDevice.Function").orElse("")));
        } else if (IoTModelShortIds.ZIG_BEE_PRO_DEVICE_IDENTIFICATION.getShortId().equals(informationShortId)) {
            res = forumService.getZigbeeProIdentification(deviceId, options)
                .map(zigbeeProIdentification -> new LinkedDeviceInformation(deviceId, forumService.buildHexString(zigbeeProIdentification.ieeeAddress, "ZigBee.ProDevice.Function").orElse("")));
        } else if (IoTModelShortIds.ZIG_BEE_ADVANCED_GREEN_POWER_DEVICE_IDENTIFICATION.getShortId().equals(informationShortId)) {
            res = forumService.getZigbeeAdvancedGreenPowerIdentification(deviceId, options)
                .map(zigbeeAdvancedGreenPowerIdentification -> new LinkedDeviceInformation(deviceId, forumService.buildHexString(zigbeeAdvancedGreenPowerIdentification.ieeeAddress, "ZigBee.AdvancedGreenPowerDevice.Function").orElse("")));
        } else {
            res = Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), String.format("No short id found for device %s.", deviceId)));
        }
        return res;
    }

    @Override
    public Future<Void> updateScannerById(NetworkScanner scanner, EdmOptions options) {
        // A null or false isRunning stops Modbus discovery instead of restarting.
        return Boolean.TRUE.equals(scanner.isRunning()) ? restartDiscoveryProcess(options) : modbusVirtualService.stopLocalModbusServerDiscovery(options);
    }

    @Override
    protected Future<Void> restartDiscoveryProcess(EdmOptions options) {
        Promise<Void> promise = Promise.promise();
        // Use to create NetworkScanner object for createScanner method.
        NetworkScanner scanner = new NetworkScanner.Builder().networkId(forumService.getNetworkId())
            .whitelist(protectedWhiteSet).blacklist(protectedBlackSet).options(protectedOptions).build();
        createScanner(scanner, options).onSuccess(success -> promise.complete()).onFailure(promise::fail);
        return promise.future();
    }
}
