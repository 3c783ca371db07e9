/*
 * Entry point for the WiFi networking operations (read settings, update settings, start a scanner,
 * read scanner results). Each public method first asks SecurityService whether wireless networks
 * are disabled and fails if they are. Otherwise it dispatches on the networking id to the settings
 * or the applied sub-service. Ids are matched by their string form against "networking.settings"
 * and "networking.applied". Any other id fails with a 404 built from NOT_HANDLED. The check and
 * the dispatch are chained with compose, so no sub-service is called when the check fails or
 * reports disabled.
 */
package com.se.gxl.edm.web.internal.networking.wifi;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.wifi.WifiScannerSettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.WifiSettings;
import com.se.gxl.edm.web.internal.security.SecurityService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;

/**
 * EDM network wifi main implementation.
 *
 * It manages 2 networking: settings and applied.
 */
public class WifiEdmService {
  /**
   * The %s is filled with the requested networking id in all four dispatchers when an id is not
   * recognised.
   */
  private static final String NOT_HANDLED = "NetworkingId (%s) is not handled (only networking.settings or " +
    "networking.applied)";
  private final WifiAppliedService wifiAppliedService;
  private final WifiSettingsService wifiSettingsService;
  private final SecurityService securityService;

  private WifiEdmService(ForumService forumService) {
    this.wifiAppliedService = WifiAppliedService.create(forumService);
    this.wifiSettingsService = WifiSettingsService.create(forumService);
    this.securityService = SecurityService.create(forumService);
  }

  /**
   * EDM WiFi service constructor.
   *
   * @param consumerHelper ForumService
   * @return WifiEdmService
   */
  public static WifiEdmService create(ForumService consumerHelper) {
    return new WifiEdmService(consumerHelper);
  }

  /**
   * EDM GET networking WiFi entry point.
   *
   * @param networkingId Networking Id (networking.settings or networking.applied)
   * @param options EdmOptions
   * @return WifiSettings
   */
  public Future<WifiSettings> getNetworkingWifi(ForumId networkingId, EdmOptions options) {
    // Only a TRUE result blocks the read, with a 404. A false or null result continues to
    // dispatch, while a failed security read fails the whole call.
    return this.securityService.isWirelessNetworksDisabled(options)
      .compose(isSecureWirelessDisabled -> {
        if (Boolean.TRUE.equals(isSecureWirelessDisabled)) {
          return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(),"Secure wireless is disabled"));
        }
        // The null value only signals that the check passed; the next step ignores it.
        return Future.succeededFuture();
      })
      .compose(enabled -> buildWifiSettings(networkingId, options));
  }

  private Future<WifiSettings> buildWifiSettings(ForumId networkingId, EdmOptions options) {
    Future<WifiSettings> wifiSettingsFuture;
    // For example, an id whose string is "networking.applied" goes to the applied sub-service,
    // which itself returns empty settings when WiFi is not enabled.
    switch (networkingId.toString()) {
      case "networking.settings":
        wifiSettingsFuture = this.wifiSettingsService.buildWifiSettings(networkingId, options);
        break;
      case "networking.applied":
        wifiSettingsFuture = this.wifiAppliedService.buildWifiSettings(networkingId, options);
        break;
      default:
        // An unknown id is reported as a failed future rather than thrown, so callers see every
        // error the same way.
        EdmException networkNotHandled = new EdmException(
          HttpResponseStatus.NOT_FOUND.code(),
          String.format(NOT_HANDLED, networkingId)
        );
        wifiSettingsFuture = Future.failedFuture(networkNotHandled);
    }

    return wifiSettingsFuture;
  }

  /**
   * EDM PUT networking WiFi Settings entry point.
   *
   * @param wifiSettings WifiSettings (networkingId = networking.settings)
   * @param options EdmOptions
   * @return nothing
   */
  public Future<Void> updateNetworkingWifi(WifiSettings wifiSettings, EdmOptions options) {
    // Uses the same wireless-disabled check and 404 status as the read path, applied before any
    // update is dispatched.
    return this.securityService.isWirelessNetworksDisabled(options)
      .compose(isSecureWirelessDisabled -> {
        if (Boolean.TRUE.equals(isSecureWirelessDisabled)) {
          return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(),"Secure wireless is disabled"));
        }
        return Future.succeededFuture();
      })
      .compose(enabled -> updateNetworkingWifiSettings(wifiSettings, options));
  }

  private Future<Void> updateNetworkingWifiSettings(WifiSettings wifiSettings, EdmOptions options) {
    Future<Void> wifiSettingsFuture;
    // Dispatch uses the id carried inside the submitted settings, not a separate parameter. The
    // applied sub-service always rejects updates, so an applied id also ends in a 404, but with a
    // different message from an unknown id.
    switch (wifiSettings.id.toString()) {
      case "networking.settings":
        wifiSettingsFuture = this.wifiSettingsService.updateSettings(wifiSettings, options);
        break;
      case "networking.applied":
        wifiSettingsFuture = this.wifiAppliedService.updateSettings(wifiSettings, options);
        break;
      default:
        EdmException networkNotHandled = new EdmException(
          HttpResponseStatus.NOT_FOUND.code(),
          String.format(NOT_HANDLED, wifiSettings.id)
        );
        // An unrecognised id fails here without any sub-service being called.
        wifiSettingsFuture = Future.failedFuture(networkNotHandled);
    }

    return wifiSettingsFuture;
  }

  /**
   * EDM POST networking WiFi Scanner entry point.
   *
   * @param networkingId Networking Id (networking.settings or networking.applied)
   * @param options EdmOptions
   * @return WifiScannerId
   */
  public Future<ForumId> postScanner(ForumId networkingId, EdmOptions options) {
    return this.securityService.isWirelessNetworksDisabled(options)
      .compose(isSecureWirelessDisabled -> {
        if (Boolean.TRUE.equals(isSecureWirelessDisabled)) {
          // Unlike the other three entry points, starting a scanner while wireless is disabled
          // fails with 403 Forbidden, not 404.
          return Future.failedFuture(new EdmException(HttpResponseStatus.FORBIDDEN.code(),"Secure wireless is disabled"));
        }
        return Future.succeededFuture();
      })
      .compose(enabled -> startScanner(networkingId, options));
  }

  private Future<ForumId> startScanner(ForumId networkingId, EdmOptions options) {
    Future<ForumId> startScannerF;
    // The settings and applied sub-services each start their own scanner. The applied one
    // delegates directly to the scanner service, and the result is the scanner id.
    switch (networkingId.toString()) {
      case "networking.settings":
        startScannerF = this.wifiSettingsService.startScanner(options);
        break;
      case "networking.applied":
        startScannerF = this.wifiAppliedService.startScanner(options);
        break;
      default:
        EdmException networkNotHandled = new EdmException(
          HttpResponseStatus.NOT_FOUND.code(),
          String.format(NOT_HANDLED, networkingId)
        );
        // An unrecognised id still returns 404 here, even though the disabled case in this flow
        // uses 403.
        startScannerF = Future.failedFuture(networkNotHandled);
    }

    return startScannerF;
  }

  /**
   * EDM GET networking WiFi Scanner entry point.
   *
   * @param networkingId Networking Id (networking.settings or networking.applied)
   * @param options EdmOptions
   * @return WifiScannerSettings
   */
  public Future<WifiScannerSettings> getScanner(ForumId networkingId, EdmOptions options) {
    // Same guard as the other reads: TRUE gives a 404, while false or null goes on to the scanner
    // lookup.
    return this.securityService.isWirelessNetworksDisabled(options)
      .compose(isSecureWirelessDisabled -> {
        if (Boolean.TRUE.equals(isSecureWirelessDisabled)) {
          return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(),"Secure wireless is disabled"));
        }
        return Future.succeededFuture();
      })
      .compose(enabled -> buildWifiScannerSettings(networkingId, options));
  }

  private Future<WifiScannerSettings> buildWifiScannerSettings(ForumId networkingId, EdmOptions options) {
    Future<WifiScannerSettings> wifiScannerSettingsF;
    // Reading scanner results takes only the options; the networking id serves solely to pick the
    // sub-service.
    switch (networkingId.toString()) {
      case "networking.settings":
        wifiScannerSettingsF = this.wifiSettingsService.buildWifiScannerSettings(options);
        break;
      case "networking.applied":
        wifiScannerSettingsF = this.wifiAppliedService.buildWifiScannerSettings(options);
        break;
      default:
        EdmException networkNotHandled = new EdmException(
          HttpResponseStatus.NOT_FOUND.code(),
          String.format(NOT_HANDLED, networkingId)
        );
        // The failure carries the NOT_HANDLED message with the unrecognised id substituted.
        wifiScannerSettingsF = Future.failedFuture(networkNotHandled);
    }

    return wifiScannerSettingsF;
  }
}
