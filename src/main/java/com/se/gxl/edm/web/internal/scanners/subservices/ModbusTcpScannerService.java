/*
 * Starts and reports manual discovery of Modbus TCP devices through a ModbusTcpClientService, and
 * reads device addresses through a separate ModbusTcpServerService. Whitelist entries are parsed
 * asynchronously by ModbusTcpUtils into ModbusTcpAddress values, both when validating in
 * checkInputSetValidity and again when starting discovery in discoveryProcess. discoveryProcess
 * refuses a scan already in progress, enables the client activation mode if it is "Disabled", and
 * starts discovery with the parsed address set. getScannedIds reads each discovered device's
 * server settings to report a formatted TCP address per device.
 */
package com.se.gxl.edm.web.internal.scanners.subservices;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDeviceInformation;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDevices;
import com.se.gxl.edm.web.internal.node.subservices.modbus.tcp.ModbusTcpUtils;
import com.se.gxl.edm.web.internal.scanners.models.NetworkScanner;
import com.se.gxl.edm.web.internal.scanners.utils.ScannerEnum;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.modbus.tcp.models.client.ModbusTcpAddress;
import com.se.gxl.forum.service.modbus.tcp.models.client.ModbusTcpClientManualDiscoveryInformation;
import com.se.gxl.forum.service.modbus.tcp.service.ModbusTcpClientService;
import com.se.gxl.forum.service.modbus.tcp.service.ModbusTcpServerService;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ModbusTcpScannerService extends ScannerService<ModbusTcpClientService> {

    /**
     * Needed only by getLinkedDeviceInformation; it is built from the same ForumService as the
     * client service, so both talk through one consumer.
     */
    private final ModbusTcpServerService modbusTcpServerService;

    public ModbusTcpScannerService(ForumService consumerHelper) {
        super(new ModbusTcpClientService(consumerHelper));
        this.modbusTcpServerService = new ModbusTcpServerService(consumerHelper);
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

        // Both reads start before the join, so they run concurrently.
        Future<ModbusTcpClientManualDiscoveryInformation> discoveryInformationFuture = forumService.readModbusTcpClientManualDiscoveryInformation(options);
        Future<ForumElement<String>> activationModeFuture = forumService.readModbusTcpClientActivationMode(options);

        // join waits for both reads; a failure in either fails the chain before the in-progress
        // and activation checks.
        return CompositeFuture.join(discoveryInformationFuture, activationModeFuture)
                .compose(completed -> isDiscoveryInProgress(discoveryInformationFuture.result().getDiscoveryStatus()))
                .compose(notRunning -> activationModeFuture.result() != null ?
                        activationModeProcess(activationModeFuture.result().value, options) :
                        Future.failedFuture("Activation mode missing."))
                .compose(activated -> getModbusTcpAddressFromWhiteList(scanner.getWhitelist()))
                .compose(whiteSetAddress -> forumService.startDiscovery(whiteSetAddress, options));
    }

    @Override
    protected Future<Void> checkInputSetValidity(Set<String> input) {

        Promise<Void> promise = Promise.promise();

        // Unlike the serial scanner, an empty whitelist is rejected here as well as a null one.
        if (input == null || input.isEmpty()) {
            promise.fail(new EdmException(HttpResponseStatus.BAD_REQUEST.code(), "Scanner modbus tcp : whitelist is mandatory."));
            return promise.future();
        }

        // Every entry is parsed concurrently; join completes the promise only after all parses
        // finish, failing with a parse error if any entry fails.
        CompositeFuture.join(input.stream().map(ModbusTcpUtils::parseModbusTcpAddress).collect(Collectors.toList()))
                .onSuccess(future -> promise.complete())
                .onFailure(throwable -> {
                    // A failed parse empties the whitelist stored from an earlier scan, so
                    // getScannerById then reports an empty whitelist.
                    if (protectedWhiteSet != null)
                        protectedWhiteSet.clear();
                    promise.fail(throwable);
                });
        return promise.future();
    }

    private Future<Void> isDiscoveryInProgress(String discoveryStatus) {

        // Returns 409 CONFLICT while a manual discovery runs, so createScanner cannot start a
        // second one.
        return "InProgress".equals(discoveryStatus) ?
                Future.failedFuture(new EdmException(HttpResponseStatus.CONFLICT.code(), "Scanner modbus tcp : Already in progress.")) :
                Future.succeededFuture();
    }

    private Future<Void> activationModeProcess(String mode, EdmOptions options) {

        // Only the exact value "Disabled" triggers enabling; other values pass through unchanged.
        return "Disabled".equals(mode) ?
                forumService.enabledClientActivationMode(options) :
                Future.succeededFuture();
    }

    private Future<Set<ModbusTcpAddress>> getModbusTcpAddressFromWhiteList(Set<String> whiteList) {

        // A null whitelist becomes empty, so join over no futures yields an empty address set.
        List<Future> collect = Optional.ofNullable(whiteList)
                .orElseGet(Collections::emptySet).stream()
                .map(ModbusTcpUtils::parseModbusTcpAddress)
                .distinct()
                .collect(Collectors.toList());

        // Collects into a Set, so entries that parse to equal addresses are sent once; any failed
        // parse fails the whole result.
        return CompositeFuture.join(collect)
                .map(event -> collect.stream()
                        .map(modbusTcpAddress -> (ModbusTcpAddress) modbusTcpAddress.result())
                        .collect(Collectors.toSet()));
    }

    @Override
    public Future<NetworkScanner> getScannerById(EdmOptions options) {

        return forumService.readModbusTcpClientManualDiscoveryInformation(options)
                .map(information -> {
                    String discoveryStatus = information.getDiscoveryStatus();
                    boolean isRunning = "InProgress".equals(discoveryStatus);
                    // Picks TIME_TO_LIVE_1 while the manual discovery is "InProgress" and
                    // TIME_TO_LIVE_0 otherwise.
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

        return forumService.readModbusTcpClientManualDiscoveryInformation(options)
                .compose(modbusTcpClientManualDiscoveryInformation ->
                        getLinkedDevice(modbusTcpClientManualDiscoveryInformation, options))
                .recover(error -> Future.failedFuture(EdmException.fromForumException(error)));
    }

    private Future<LinkedDevices> getLinkedDevice(ModbusTcpClientManualDiscoveryInformation information,
                                                  EdmOptions options) {

        // One server-settings read per discovered identifier, started together and kept in
        // discovery order.
        List<Future> futures = information
                .getDiscoveredDeviceIdentifiers().stream()
                .map(id -> getLinkedDeviceInformation(id, options))
                .collect(Collectors.toList());

        // join fails as a whole if any device read fails; on success each raw future result is
        // cast back to LinkedDeviceInformation.
        return CompositeFuture.join(futures)
                .map(event -> {
                    int timeToLive = "InProgress".equals(information.getDiscoveryStatus()) ?
                            ScannerEnum.TIME_TO_LIVE_1.value :
                            ScannerEnum.TIME_TO_LIVE_0.value;

                    List<LinkedDeviceInformation> devices = futures.stream()
                            .map(device -> (LinkedDeviceInformation) device.result()).collect(Collectors.toList());

                    return new LinkedDevices(timeToLive, devices);
                });
    }

    private Future<LinkedDeviceInformation> getLinkedDeviceInformation(ForumId deviceId, EdmOptions options) {
        // The server settings are read from an id derived from the device id by replacing its
        // short id, not from the device id itself.
        ForumId tcpServerDeviceSettingsId = deviceId.cloneWithNewShortId("587");
        return modbusTcpServerService.readModbusTcpServerSettings(tcpServerDeviceSettingsId, options)
                .map(settings -> new LinkedDeviceInformation(deviceId, ModbusTcpUtils.formatTcpAddress(settings)));

    }
}
