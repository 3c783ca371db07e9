package com.se.gxl.edm.web.internal.networking.wifi;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.wifi.WifiScannerSettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.WifiSettings;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;

/**
 * Wifi.
 */
public interface Wifi {

  /**
   * Build WiFi settings networking.
   *
   * @param networkingId networking Id (networking.settings or networking.applied)
   * @param options consumer and device
   * @return {@link WifiSettings}
   */
  Future<WifiSettings> buildWifiSettings(ForumId networkingId, EdmOptions options);

  /**
   * Update settings
   * @param wifiSettings {@link WifiSettings}
   * @param options consumer and device
   * @return nothing
   */
  Future<Void> updateSettings(WifiSettings wifiSettings, EdmOptions options);

  /**
   * Start WiFi scanner.
   *
   * @param options consumer and device
   * @return wifi scanner ID
   */
  Future<ForumId> startScanner(EdmOptions options);

  /**
   * Build WiFi scanner settings networking.
   *
   * @param options consumer and device
   * @return {@link WifiScannerSettings}
   */
  Future<WifiScannerSettings> buildWifiScannerSettings(EdmOptions options);
}
