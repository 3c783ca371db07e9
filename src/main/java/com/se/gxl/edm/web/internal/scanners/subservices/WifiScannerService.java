/*
 * Puts the Wi-Fi radio into scanning use and reports the networks it has found, using
 * WifiForumService for device reads and writes and ApplySettingsEdmService to apply the networking
 * settings. createWifiScanner reads the activation mode status, enables it when it is "Disabled",
 * applies "networking.settings", then records a creation time and returns the scanner id.
 * getDiscoveredNetworks reads the same status and only fetches and converts the found-network list
 * when it is "Enabled". The creation time is a static field, so every instance shares it.
 */
package com.se.gxl.edm.web.internal.scanners.subservices;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.networking.apply.ApplySettingsEdmService;
import com.se.gxl.edm.web.internal.networking.models.wifi.DiscoveredNetworkSettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.WifiScannerSettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.WifiSettings;
import com.se.gxl.edm.web.internal.networking.utils.NetworkingConverter;
import com.se.gxl.edm.web.internal.networking.wifi.Wifi;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.networking.WifiForumService;

import io.vertx.core.Future;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WifiScannerService implements Wifi {

    private static final Logger LOG = LoggerFactory.getLogger(WifiScannerService.class);

    /**
     * Static, so any instance's successful createWifiScanner overwrites it; it stays null until
     * then, and getCreatedAt supplies the current time instead.
     */
    private static Date scannerCreatedAt;

    private final WifiForumService wifiForumService;
    private final ApplySettingsEdmService applySettingsService;

    /**
     * Private, so instances come only from create; both helper services are built from the same
     * ForumService.
     */
    private WifiScannerService(ForumService consumerHelper) {
        this.wifiForumService = WifiForumService.create(consumerHelper);
        this.applySettingsService = ApplySettingsEdmService.create(consumerHelper);
    }

    public static WifiScannerService create(ForumService consumerHelper) {
        return new WifiScannerService(consumerHelper);
    }
    private static void setScannerCreatedAt() {
        WifiScannerService.scannerCreatedAt = new Date();
    }

    @Override
    public Future<WifiSettings> buildWifiSettings(ForumId networkingId, EdmOptions options) {
        return null;
    }

    @Override
    public Future<Void> updateSettings(WifiSettings wifiSettings, EdmOptions options) {
        return null;
    }

    /**
     * The timestamp and id come only after the status read and the settings update both succeed;
     * any failure propagates and leaves the previous timestamp untouched.
     */
    public Future<ForumId> createWifiScanner(EdmOptions options) {
        return wifiForumService.readWifiActivationModeStatus(options)
            .compose(activationModeStatus -> updateSettings(activationModeStatus, options))
            .map(applied -> {
                WifiScannerService.setScannerCreatedAt();
                return WifiForumService.getScannerId();
            });
    }

    /**
     * Only an exact, case-sensitive "Disabled" value causes the write of activation mode true
     * before applying settings; any other value, null included, goes straight to applying. Both
     * paths drop the apply result and complete with Void.
     */
    private Future<Void> updateSettings(ForumElement<String> wifiActivationModeStatus, EdmOptions options) {
        if ("Disabled".equals(wifiActivationModeStatus.value)) {
            return wifiForumService.writeWifiActivationMode(true, options)
                .compose(updated -> applySettingsService.postApplySettings(new ForumId("networking.settings"), options))
                .compose(applied -> Future.succeededFuture());
        }
        return applySettingsService.postApplySettings(new ForumId("networking.settings"), options)
            .compose(applied -> Future.succeededFuture());
    }


    @Override
    public Future<ForumId> startScanner(EdmOptions options) {
        return null;
    }

    @Override
    public Future<WifiScannerSettings> buildWifiScannerSettings(EdmOptions options) {
        return null;
    }

    public Future<WifiScannerSettings> getDiscoveredNetworks(EdmOptions options) {
        return wifiForumService.readWifiActivationModeStatus(options)
            .compose(joined -> manageScannerResult(joined, options));
    }

    private Future<WifiScannerSettings> manageScannerResult(ForumElement<String> wifiStatus, EdmOptions options) {
        // Any value other than exactly "Enabled" returns settings carrying only the scanner id,
        // with the other fields left as the constructor sets them.
        if ("Enabled".equals(wifiStatus.value)) {
            return getWifiScanResult(options);
        }
        return Future.succeededFuture(new WifiScannerSettings(WifiForumService.getScannerId()));
    }

    private Future<WifiScannerSettings> getWifiScanResult(EdmOptions options) {
        return getDiscoveredNetworksList(options)
            .map(discoveredNetworks -> {
                // isRunning and completion are fixed values here, not read from the device;
                // createdAt is the shared static time, or now if no scanner was created.
                WifiScannerSettings wifiScanResult = new WifiScannerSettings(WifiForumService.getScannerId());
                wifiScanResult.createdAt = getCreatedAt();
                wifiScanResult.isRunning = true;
                wifiScanResult.completion = 100;
                wifiScanResult.discoveredNetworks = discoveredNetworks;
                LOG.trace("Get wifi scan result return {0}.", wifiScanResult);
                return wifiScanResult;
            });
    }

    /**
     * Each forum network entry becomes one DiscoveredNetworkSettings in the same order, with the
     * authentication mode and signal level converted by the helpers; an empty forum list gives an
     * empty result.
     */
    private Future<List<DiscoveredNetworkSettings>> getDiscoveredNetworksList(EdmOptions options) {
        return wifiForumService.getDiscoveredNetworkList(options)
            .map(networkList -> {
                List<DiscoveredNetworkSettings> discoveredNetworks = new ArrayList<>();
                networkList.elements.networks.forEach(networks -> {
                    DiscoveredNetworkSettings discoveredNetwork = new DiscoveredNetworkSettings();
                    discoveredNetwork.ssid = networks.ssid;
                    discoveredNetwork.authenticationMode = NetworkingConverter.getEdmNetworkingMode(networks.authenticationMode);
                    discoveredNetwork.signalQuality = EdmToForumHelper.getEdmSignalQualityFromForumSignalLevel(networks.signalLevel);
                    discoveredNetworks.add(discoveredNetwork);
                });
                return discoveredNetworks;
            });
    }

    public Date getCreatedAt() {
        // With no recorded time this returns a fresh Date on each call, so the value changes
        // between calls.
        return scannerCreatedAt != null ? scannerCreatedAt : new Date();
    }
}
