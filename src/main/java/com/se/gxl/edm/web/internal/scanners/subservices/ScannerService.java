/*
 * Base for the protocol scanners: holds the protocol service and the whitelist and options of the
 * last accepted scan, shared between creating, reporting and restarting a scan. createScanner runs
 * the subclass's checkInputSetValidity, stores the whitelist and options only on success, and then
 * calls the subclass's discoveryProcess. updateScannerById either restarts through createScanner
 * with the stored whitelist or stops discovery. Rejected devices are read from the service and
 * mapped to EDM models, translating the protocol's rejection reason to an enum name.
 */
package com.se.gxl.edm.web.internal.scanners.subservices;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDevices;
import com.se.gxl.edm.web.internal.scanners.models.EdmRejectedDevice;
import com.se.gxl.edm.web.internal.scanners.models.EdmRejectedDevices;
import com.se.gxl.edm.web.internal.scanners.models.NetworkScanner;
import com.se.gxl.edm.web.internal.scanners.models.NetworkScannerOptions;
import com.se.gxl.forum.service.modbus.tcp.service.RejectedDevices;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.scanner.model.RejectedDevice;

import io.vertx.core.Future;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class ScannerService<T extends RejectedDevices> {

    /**
     * Written by createScanner after validation, emptied by subclasses on invalid input, and read
     * by getScannerById and restartDiscoveryProcess.
     */
    protected Set<String> protectedWhiteSet = null;
    protected Set<String> protectedBlackSet = null;
    protected Set<NetworkScannerOptions> protectedOptions = null;
    protected boolean isRunning;

    /**
     * Package-private so subclasses in this package call their typed protocol service directly.
     */
    T forumService;

    protected ScannerService(T forumService) {
        this.forumService = forumService;
    }

    public abstract boolean canHandleScannerId(ForumId scannerId);

    public abstract boolean canHandleNetworkId(ForumId networkId);

    public Future<ForumId> createScanner(NetworkScanner scanner, EdmOptions options) {

        // Validation runs first, so an invalid whitelist never replaces the stored one.
        return checkInputSetValidity(scanner.getWhitelist())
                .compose(connection -> {
                    // Stored before discovery runs, so it stays stored even if discoveryProcess
                    // later fails, e.g. with 409 for a scan already in progress.
                    protectedWhiteSet = scanner.getWhitelist();
                    protectedOptions = scanner.getOptions();
                    return discoveryProcess(scanner, options);
                });
    }

    protected abstract Future<ForumId> discoveryProcess(NetworkScanner scanner, EdmOptions options);

    protected abstract Future<Void> checkInputSetValidity(Set<String> input);

    public abstract Future<NetworkScanner> getScannerById(EdmOptions options);

    public abstract Future<LinkedDevices> getScannedIds(EdmOptions options);

    public final Future<EdmRejectedDevices> getRejectsDevices(EdmOptions options) {

        // The abstract service type is bounded by RejectedDevices, which lets this final method
        // read rejections for every protocol in the same way.
        return forumService.getRejectedDevices(options)
                .map(ScannerService::getEdmRejectedDevices);
    }

    private static EdmRejectedDevices getEdmRejectedDevices(List<RejectedDevice> rejectedDeviceList) {

        EdmRejectedDevices rejectedDevices;

        // A null list from the service yields an empty EdmRejectedDevices rather than a failure.
        if (rejectedDeviceList != null) {
            rejectedDevices = new EdmRejectedDevices(rejectedDeviceList.stream()
                    .map(device ->
                            new EdmRejectedDevice.Builder()
                                    .error(RejectionReason.getEdmValue(device.getRejectionReason()))
                                    .reason(device.getRejectionReason())
                                    .address(device.getDeviceAddress())
                                    .build()
                    )
                    .collect(Collectors.toList()));

        } else {
            rejectedDevices = new EdmRejectedDevices();
        }

        return rejectedDevices;
    }

    public Future<Void> updateScannerById(NetworkScanner scanner, EdmOptions options) {

        // A true isRunning restarts with the stored whitelist; false or null stops discovery.
        return Boolean.TRUE.equals(scanner.isRunning()) ?
                restartDiscoveryProcess(options) :
                forumService.stopDiscovery(options);
    }

    protected Future<Void> restartDiscoveryProcess(EdmOptions options) {

        // Goes through createScanner, so the stored whitelist is validated again; if no scan was
        // ever created, it is null and both subclasses fail with 400.
        return createScanner(
                new NetworkScanner.Builder().networkId(forumService.getNetworkId()).autoConfiguration(true).whitelist(protectedWhiteSet).build(), options)
                .compose(forumId -> Future.succeededFuture());
    }

    private enum RejectionReason {

        MAXIMUM_DEVICES_REACHED("MaximumDevicesReached"),
        MAXIMUM_PRO_DEVICES_REACHED("MaximumProDevicesReached"),
        PRESENT_IN_BLACKLIST("PresentInBlackList"),
        NOT_IN_WHITELIST("NotInWhiteList"),
        UNKNOWN_DEVICE("UnknownDevice"),
        REJECTED_BY_USER("RejectedByUser");

        private final String forumValue;

        RejectionReason(String forumValue) {
            this.forumValue = forumValue;
        }

        private static final Map<String, RejectionReason> BY_FORUM_VALUE = new HashMap<>();

        static {
            for (RejectionReason message : values()) {
                BY_FORUM_VALUE.put(message.forumValue, message);
            }
        }

        private static String getEdmValue(String forumValue) {
            RejectionReason message = BY_FORUM_VALUE.get(forumValue);
            // Returns the constant's name for a known value, e.g. "NotInWhiteList" gives
            // "NOT_IN_WHITELIST"; null, blank or unknown values give null.
            return forumValue != null && !forumValue.trim().isEmpty() && message != null ? message.name() : null;
        }
    }
}
