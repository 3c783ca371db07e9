/*
 * Reads and writes the device's Wi-Fi configuration through forum services and hands scanning off
 * to WifiScannerService. buildWifiSettings first reads the global Wi-Fi activation mode. Only when
 * it is "Enabled" does it read the infrastructure, access point, country code and antenna values
 * concurrently, join them, and convert them into one WifiSettings. updateSettings instead runs its
 * writes in a fixed sequential chain: Wi-Fi activation, infrastructure activation, mode-specific
 * settings, country code, then antenna. Each step starts only after the previous one succeeds. All
 * three services are built from the same ForumService passed to create.
 */
package com.se.gxl.edm.web.internal.networking.wifi;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.wifi.AccessPointSettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.InfrastructureSettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.WifiScannerSettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.WifiSettings;
import com.se.gxl.edm.web.internal.networking.utils.NetworkingConverter;
import com.se.gxl.edm.web.internal.scanners.subservices.WifiScannerService;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.networking.IpForumService;
import com.se.gxl.forum.service.networking.WifiForumService;
import com.se.gxl.forum.service.networking.models.ip.InterfaceInformation;
import com.se.gxl.forum.service.networking.models.wifi.access.AccessPointInformation;
import com.se.gxl.forum.service.networking.models.wifi.infrastructure.Infrastructure;
import com.se.gxl.forum.service.networking.models.wifi.infrastructure.InfrastructureElements;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.Objects;
import java.util.Optional;

public class WifiSettingsService implements Wifi {

    /**
     * Used only to log failures of the joined read in manageSettings.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WifiSettingsService.class);

    private final WifiForumService wifiForumService;
    private final IpForumService ipForumService;
    private final WifiScannerService wifiScannerService;

    /**
     * Private, so outside this class instances come only from create.
     */
    private WifiSettingsService(ForumService forumService) {
        this.wifiForumService = WifiForumService.create(forumService);
        this.ipForumService = IpForumService.create(forumService);
        this.wifiScannerService = WifiScannerService.create(forumService);
    }

    public static WifiSettingsService create(ForumService forumService) {
        return new WifiSettingsService(forumService);
    }

    @Override
    public Future<WifiSettings> buildWifiSettings(ForumId networkingId, EdmOptions options) {

        // compose runs manageSettings only after the activation-mode read succeeds; a failed read
        // is returned to the caller unchanged.
        return wifiForumService.readWifiActivationMode(options)
                .compose(activationMode -> manageSettings(activationMode, options));
    }

    /**
     * The "Enabled" check is an exact, case-sensitive match. A null value or any other string
     * returns an empty WifiSettings without issuing further reads.
     */
    private Future<WifiSettings> manageSettings(ForumElement<String> activationMode, EdmOptions options) {
        // If WIFI is disabled, return empty settings
        if (!"Enabled".equals(activationMode.value)) {
            return Future.succeededFuture(new WifiSettings());
        }

        // The infrastructure activation mode is read twice, and both reads are in flight at once.
        // This one decides whether infrastructure details are fetched; the read on the next line
        // passes the raw mode to the converter.
        Future<InfrastructureSettings> infrastructureSettingsFuture = wifiForumService.readInfrastructureActivationMode(options)
                .compose(status -> getInfrastructureSettings(status, options));
        Future<ForumElement<String>> infrastructureActivationModeFuture = wifiForumService.readInfrastructureActivationMode(options);
        Future<AccessPointSettings> accessPointSettingsFuture = getWifiAccessPointSettings(options);
        Future<ForumElement<String>> accessPointActivationModeFuture = wifiForumService
                .readAccessPointPushButtonActivationMode(options);
        Future<ForumElement<String>> countryCodeFuture = wifiForumService.readWifiCountryCodeSetting(options);
        Future<ForumElement<String>> wifiAntennaFuture = wifiForumService.readWifiAntennaSetting(options);

        // join waits for all six futures to finish and fails if any failed, so map runs only when
        // every read succeeded. The infrastructure and access point results can still be null when
        // those parts are not enabled. onFailure only logs; the failure still reaches the caller.
        return CompositeFuture
                .join(infrastructureSettingsFuture, infrastructureActivationModeFuture, accessPointSettingsFuture,
                        accessPointActivationModeFuture, countryCodeFuture, wifiAntennaFuture)
                .map(response -> NetworkingConverter.settingsToWifiSettings(infrastructureSettingsFuture.result(),
                        infrastructureActivationModeFuture.result(), accessPointSettingsFuture.result(),
                        accessPointActivationModeFuture.result(), countryCodeFuture.result(), wifiAntennaFuture.result())
                ).onFailure(fail -> LOGGER.error("Build infrastructure settings for Wi-Fi failed {0}", fail.getMessage()));
    }

    /**
     * When the infrastructure is not "Enabled", the future succeeds with null rather than an empty
     * object, and the converter receives that null.
     */
    private Future<InfrastructureSettings> getInfrastructureSettings(ForumElement<String> status, EdmOptions options) {
        if (!"Enabled".equals(status.value)) {
            return Future.succeededFuture();
        }

        Future<Infrastructure> infrastructureInformationFuture = wifiForumService.readInfrastructureSettings(options);
        Future<ForumElement<String>> infrastructureConnectionStatusF = wifiForumService.readInfrastructureConnectionStatus(options);
        // The MAC address comes from the IP interface information for
        // IoTModelIds.IP_INTERFACE_INTERFACE_INF_WLAN0, keeping only its MAC field.
        Future<String> macAddressFuture = ipForumService.readInterfaceInformation(IoTModelIds.IP_INTERFACE_INTERFACE_INF_WLAN0.getId(), options)
                .map(InterfaceInformation::getMacAddress);

        return CompositeFuture
                .join(infrastructureInformationFuture, infrastructureConnectionStatusF, macAddressFuture)
                .map(response -> getInfrastructureSettings(infrastructureInformationFuture.result(),
                        infrastructureConnectionStatusF.result(), macAddressFuture.result()));
    }

    /**
     * Each of ssid, authenticationMode and authenticationKey is left null if the infrastructure,
     * its elements or that element is missing. The connection status element is read without such
     * a check, so it must be non-null.
     */
    protected static InfrastructureSettings getInfrastructureSettings(Infrastructure infrastructure,
                                                                      ForumElement<String> infrastructureConnectionStatusF,
                                                                      String macAddress) {
        InfrastructureSettings settings = new InfrastructureSettings();

        if (infrastructure != null && infrastructure.elements != null) {
            InfrastructureElements infrastructureElements = infrastructure.elements;
            settings.ssid = Optional.ofNullable(infrastructureElements.ssid)
                    .map(ssid -> ssid.value)
                    .orElse(null);
            // The authentication mode is mapped through getEdmNetworkingMode rather than copied
            // raw, unlike ssid and key.
            settings.authenticationMode = Optional.ofNullable(infrastructureElements.authenticationMode)
                    .map(authenticationMode -> NetworkingConverter
                            .getEdmNetworkingMode(infrastructureElements.authenticationMode.value))
                    .orElse(null);
            settings.authenticationKey = Optional.ofNullable(infrastructureElements.authenticationKey)
                    .map(authenticationKey -> authenticationKey.value)
                    .orElse(null);
        }

        // Set even when no infrastructure data was read, so a result can carry a status and MAC
        // with every other field null.
        settings.connectionStatus = NetworkingConverter.getEdmNetworkingMode(infrastructureConnectionStatusF.value);
        settings.macAddress = macAddress;

        return settings;
    }

    /**
     * The access point branch is gated on the push-button activation mode, which manageSettings
     * also reads separately.
     */
    private Future<AccessPointSettings> getWifiAccessPointSettings(EdmOptions options) {
        return wifiForumService.readAccessPointPushButtonActivationMode(options)
                .compose(status -> getAccessPointSettings(status, options));
    }

    /**
     * A non-"Enabled" status succeeds with null. Otherwise settings and information are read
     * concurrently: ssid and key come from the settings, and the authentication mode comes from
     * the information. The nested elements are dereferenced without null checks, so any missing
     * element makes the map throw.
     */
    private Future<AccessPointSettings> getAccessPointSettings(ForumElement<String> status, EdmOptions options) {
        Future<AccessPointSettings> settingsFuture;
        if (!"Enabled".equals(status.value)) {
            settingsFuture = Future.succeededFuture();
        } else {
            // Fully qualified to tell the forum model apart from the imported web
            // AccessPointSettings of the same simple name.
            Future<com.se.gxl.forum.service.networking.models.wifi.access.AccessPointSettings> accessPointSettingsFuture = wifiForumService
                    .readAccessPointSettings(options);
            Future<AccessPointInformation> accessPointInformationFuture = wifiForumService.readAccessPointInformation(options);
            // The access point MAC address is not read
            Future<String> macAddressFuture = Future.succeededFuture();
            settingsFuture = CompositeFuture.join(accessPointSettingsFuture, accessPointInformationFuture, macAddressFuture)
                    .map(response -> {
                        com.se.gxl.forum.service.networking.models.wifi.access.AccessPointSettings settings =
                                accessPointSettingsFuture.result();
                        AccessPointInformation informations = accessPointInformationFuture.result();

                        AccessPointSettings accessPoint = new AccessPointSettings();
                        accessPoint.ssid = settings.elements.ssid.value;
                        accessPoint.authenticationMode =
                                NetworkingConverter.getEdmNetworkingMode(informations.elements.authenticationMode.value);
                        accessPoint.authenticationKey = settings.elements.authenticationKey.value;
                        // Always null, because macAddressFuture was completed with no value.
                        accessPoint.macAddress = macAddressFuture.result();

                        return accessPoint;
                    });
        }
        return settingsFuture;
    }

    @Override
    public Future<Void> updateSettings(WifiSettings wifiEdm, EdmOptions options) {

        // Only an explicit false takes this path; it writes the activation mode off and skips
        // every other field. A null isEnabled goes through the full update chain.
        if (Boolean.FALSE.equals(wifiEdm.isEnabled)) {
            return disabledWifi(options);
        }

        Promise<Void> promise = Promise.promise();
        // The order matters: Wi-Fi is switched on before the infrastructure activation and mode
        // settings are written. Country code and antenna are written on every run, even when the
        // request leaves them null. The first failing step skips the rest, and earlier writes are
        // not rolled back.
        wifiForumService.readWifiActivationMode(options)
                .compose(activationMode -> updateWifiActivationMode(wifiEdm, activationMode, options))
                .compose(enabled -> updateActivationMode(wifiEdm, options))
                .compose(updated -> updateWifiSettings(wifiEdm, options))
                .compose(updated -> wifiForumService.writeWifiCountryCodeSetting(wifiEdm.countryCode, options))
                .compose(updated -> wifiForumService.writeWifiAntennaSetting(
                        NetworkingConverter.convertEdmAntennaToForum(wifiEdm.antenna), options))
                .onSuccess(promise::complete)
                .onFailure(promise::fail);
        return promise.future();
    }

    /**
     * If the current mode value is null, nothing is written, even when the request sets isEnabled.
     * Because updateSettings already returned on false, isEnabled here is null or true.
     */
    private Future<Void> updateWifiActivationMode(WifiSettings wifiEdm, ForumElement<String> activationMode, EdmOptions options) {

        if (Objects.isNull(activationMode.value)) {
            return Future.succeededFuture();
        }

        Promise<Void> promise = Promise.promise();

        // Never null, since equals returns a primitive that is boxed.
        Boolean isEnabled = "Enabled".equals(activationMode.value);

        // Example: current "Disabled" with a request isEnabled of null falls to the next branch
        // and writes true. Current "Enabled" with null writes nothing. Any non-null request value
        // is written as given.
        if (Objects.nonNull(wifiEdm.isEnabled)) {
            wifiForumService.writeWifiActivationMode(wifiEdm.isEnabled, options)
                    .onSuccess(promise::complete)
                    .onFailure(promise::fail);
        } else if (Boolean.FALSE.equals(isEnabled)) { // WIFI is disabled, needs to be enabled before configure it
            wifiForumService.writeWifiActivationMode(true, options)
                    .onSuccess(promise::complete)
                    .onFailure(promise::fail);
        } else {
            promise.complete();
        }

        return promise.future();
    }

    /**
     * Only the infrastructure switch is written. DUAL and INFRASTRUCTURE turn it on and
     * ACCESS_POINT turns it off. A null mode or any other string, including different casing,
     * writes nothing.
     */
    private Future<Void> updateActivationMode(WifiSettings wifiEdm, EdmOptions options) {

        if (Objects.isNull(wifiEdm.mode)) {
            return Future.succeededFuture();
        }

        Future<Void> activationModeF;
        switch (wifiEdm.mode) {
            case "DUAL":
            case "INFRASTRUCTURE":
                activationModeF = wifiForumService.writeInfrastructureActivationMode(true, options);
                break;
            case "ACCESS_POINT":
                activationModeF = wifiForumService.writeInfrastructureActivationMode(false, options);
                break;
            default:
                activationModeF = Future.succeededFuture();
                break;
        }
        return activationModeF;
    }

    /**
     * Dispatches on the same mode strings as updateActivationMode. An unrecognised or null mode
     * succeeds without writing settings.
     */
    private Future<Void> updateWifiSettings(WifiSettings wifiSettings, EdmOptions options) {
        if (Objects.isNull(wifiSettings.mode)) {
            return Future.succeededFuture();
        }

        Future<Void> wifiSettingsF;
        switch (wifiSettings.mode) {
            case "DUAL":
                wifiSettingsF = updateWiFiSettingsDualMode(wifiSettings, options);
                break;
            case "INFRASTRUCTURE":
                Infrastructure infrastructure = NetworkingConverter.infrastructureSettingsToInfrastructure(wifiSettings.infrastructure);
                // Objects.requireNonNull throws NullPointerException if the converter returns
                // null, instead of sending null to the write.
                wifiSettingsF = wifiForumService.writeInfrastructureSettings(Objects.requireNonNull(infrastructure), options);
                break;
            case "ACCESS_POINT":
                wifiSettingsF = updateWiFiSettingsAndInformation(wifiSettings, options);
                break;
            default:
                wifiSettingsF = Future.succeededFuture();
                break;
        }

        return wifiSettingsF;
    }

    /**
     * Writes the infrastructure and access point parts concurrently. Each part is skipped, counted
     * as succeeded, when the request omits it.
     */
    private Future<Void> updateWiFiSettingsDualMode(WifiSettings wifiSettings, EdmOptions options) {
        Promise<Void> promise = Promise.promise();
        Future<Void> updateInfraSettingsFuture;
        if (Objects.nonNull(wifiSettings.infrastructure)) {
            Infrastructure infrastructure = NetworkingConverter.infrastructureSettingsToInfrastructure(wifiSettings.infrastructure);
            updateInfraSettingsFuture = wifiForumService.writeInfrastructureSettings(Objects.requireNonNull(infrastructure), options);
        } else {
            updateInfraSettingsFuture = Future.succeededFuture();
        }

        Future<Void> updateAccessSettingsFuture;
        if (Objects.nonNull(wifiSettings.accessPointSettings)) {
            com.se.gxl.forum.service.networking.models.wifi.access.AccessPointSettings accessPointSettings =
                    NetworkingConverter.accessPointSettingsToAccessPointSettings(wifiSettings.accessPointSettings);
            updateAccessSettingsFuture = wifiForumService.writeAccessPointSettings(Objects.requireNonNull(accessPointSettings), options);
        } else {
            updateAccessSettingsFuture = Future.succeededFuture();
        }

        // join waits for both writes to settle before reporting a failure, so the returned future
        // never fails while the other write is still running. The joined result is discarded and
        // the promise completes empty.
        CompositeFuture.join(updateInfraSettingsFuture, updateAccessSettingsFuture)
                .onSuccess(response -> promise.complete())
                .onFailure(promise::fail);

        return promise.future();
    }

    /**
     * Used for ACCESS_POINT mode; it writes only the access point settings. An absent access point
     * part succeeds without any write.
     */
    private Future<Void> updateWiFiSettingsAndInformation(WifiSettings wifiSettings, EdmOptions options) {
        Future<Void> updateAccessSettingsFuture;

        if (Objects.nonNull(wifiSettings.accessPointSettings)) {
            com.se.gxl.forum.service.networking.models.wifi.access.AccessPointSettings accessPoint =
                    NetworkingConverter.accessPointSettingsToAccessPointSettings(wifiSettings.accessPointSettings);
            updateAccessSettingsFuture = wifiForumService.writeAccessPointSettings(Objects.requireNonNull(accessPoint), options);
        } else {
            updateAccessSettingsFuture = Future.succeededFuture();
        }
        return updateAccessSettingsFuture;
    }

    /**
     * Writes the activation mode off and relays that write's outcome through its own promise.
     */
    private Future<Void> disabledWifi(EdmOptions options) {
        Promise<Void> promise = Promise.promise();
        wifiForumService.writeWifiActivationMode(false, options)
                .onSuccess(promise::complete)
                .onFailure(promise::fail);
        return promise.future();
    }

    /**
     * Delegates to the scanner service; the future carries the id of the created scanner.
     */
    @Override
    public Future<ForumId> startScanner(EdmOptions options) {
        return wifiScannerService.createWifiScanner(options);
    }

    /**
     * Delegates to the scanner service, which returns the networks discovered so far as
     * WifiScannerSettings.
     */
    @Override
    public Future<WifiScannerSettings> buildWifiScannerSettings(EdmOptions options) {
        return wifiScannerService.getDiscoveredNetworks(options);
    }

}
