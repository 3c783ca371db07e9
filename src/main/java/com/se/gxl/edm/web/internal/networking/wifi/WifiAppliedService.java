/*
 * Reads the WiFi state a device has applied from forum services and turns it into WifiSettings,
 * rejects every update, and passes scanner calls to WifiScannerService. buildWifiSettings first
 * reads the WiFi activation status. Only when that status is "Enabled" does it start four reads
 * together: infrastructure settings, infrastructure status, country code and antenna. It then
 * joins them into one result through NetworkingConverter. Infrastructure settings follow the same
 * pattern: a status read, then three joined reads for infrastructure information, connection
 * status and the wlan0 MAC address. The three forum-facing services are created once in the
 * constructor and shared by every call.
 */
package com.se.gxl.edm.web.internal.networking.wifi;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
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
import com.se.gxl.forum.service.networking.models.wifi.infrastructure.Infrastructure;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;

/**
 * Wifi Applied sub-service.
 *
 * It's an {@link WifiEdmService} intern class.
 */
public class WifiAppliedService implements Wifi {

  private final WifiForumService wifiForumService;
  private final WifiScannerService wifiScannerService;
  private final IpForumService ipForumService;

  /**
   * Private so that instances come only from create.
   */
  private WifiAppliedService(ForumService forumService) {
    this.wifiForumService = WifiForumService.create(forumService);
    this.wifiScannerService = WifiScannerService.create(forumService);
    this.ipForumService = IpForumService.create(forumService);
  }

  /**
   * Constructor.
   *
   * @param forumService Forum service
   * @return {@link WifiAppliedService}
   */
  public static WifiAppliedService create(ForumService forumService) {
    return new WifiAppliedService(forumService);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Future<WifiSettings> buildWifiSettings(ForumId networkingId, EdmOptions options) {
    // compose runs the builder only after the WiFi status read succeeds, so a failed status read
    // fails the whole result.
    return this.wifiForumService.readWifiActivationModeStatus(options)
      .compose(status -> buildWifiSettingsFromWifiStatus(status, options));
  }

  private Future<WifiSettings> buildWifiSettingsFromWifiStatus(
    ForumElement<String> wifiStatus,
    EdmOptions options) {
    // Any value other than exactly "Enabled", including a null value, returns an empty
    // WifiSettings and makes no further reads.
    if (!"Enabled".equals(wifiStatus.value)) {
      return Future.succeededFuture(
        new WifiSettings());
    }

    Future<InfrastructureSettings> infrastructureEdmFuture = buildInfrastructureSettings(options);
    Future<ForumElement<String>> infrastructureStatusFuture =
        this.wifiForumService.readInfrastructureActivationModeStatus(options);
    Future<ForumElement<String>> countryCodeInformationFuture =
        this.wifiForumService.readWifiCountryCodeInformation(options);
    Future<ForumElement<String>> wifiAntennaFuture =
        this.wifiForumService.readWifiAntennaInformation(options);

    // join waits until all four futures complete. If any one fails, the joined future fails and
    // map is skipped, so the result() calls below run only when every read succeeded.
    return CompositeFuture.join(
        infrastructureEdmFuture,
        infrastructureStatusFuture,
        countryCodeInformationFuture,
        wifiAntennaFuture)
      .map(response ->
        NetworkingConverter.settingsToWifiSettings(
          infrastructureEdmFuture.result(),
          infrastructureStatusFuture.result(),
          null,
          new ForumElement<>(),
          countryCodeInformationFuture.result(),
          wifiAntennaFuture.result()));
  }

  private Future<InfrastructureSettings> buildInfrastructureSettings(EdmOptions options) {
    return this.wifiForumService.readInfrastructureActivationModeStatus(options)
      .compose(infraStatus -> buildInfrastructureSettingsFromStatus(infraStatus, options));
  }

  private Future<InfrastructureSettings> buildInfrastructureSettingsFromStatus(
    ForumElement<String> status,
    EdmOptions options) {
    // A succeeded future with no value completes with null, so a disabled infrastructure mode
    // passes null infrastructure settings to the converter.
    if (!"Enabled".equals(status.value)) {
      return Future.succeededFuture();
    }

    Future<Infrastructure> informationFuture = this.wifiForumService.readInfrastructureInformation(options);
    Future<ForumElement<String>> connectionStatusFuture = this.wifiForumService.readInfrastructureConnectionStatus(options);
    // The MAC address comes from the IP interface information of the wlan0 interface model,
    // reduced to just its MAC string.
    Future<String> macAddressFuture = this.ipForumService.readInterfaceInformation(IoTModelIds.IP_INTERFACE_INTERFACE_INF_WLAN0.getId(), options)
      .map(InterfaceInformation::getMacAddress);

    // As above, join fails if any of the three reads fails, so the results are only combined when
    // all three are present.
    return CompositeFuture.join(informationFuture, connectionStatusFuture, macAddressFuture)
      .map(response -> getInfrastructureSettings(informationFuture.result(), connectionStatusFuture.result(), macAddressFuture.result()));
  }

  /**
   * Builds the infrastructure settings and adds the channel when known.
   */
  private static InfrastructureSettings getInfrastructureSettings(Infrastructure infrastructure, ForumElement<String>
    connectionStatus, String macAddress) {
    // The base fields come from the settings sub-service's shared builder. The channel is
    // overwritten only when the infrastructure, its elements and its channel element are all
    // non-null; otherwise it keeps whatever value that builder set.
    InfrastructureSettings settings = WifiSettingsService.getInfrastructureSettings(infrastructure, connectionStatus,
      macAddress);
    if (infrastructure != null && infrastructure.elements != null && infrastructure.elements.channel != null) {
      settings.channel = infrastructure.elements.channel.value;
    }
    return settings;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Future<Void> updateSettings(WifiSettings wifiSettings, EdmOptions options) {
    // The applied networking is read-only here: every call fails with a 404 EdmException that
    // names the submitted id.
    return Future.failedFuture(new EdmException(
        HttpResponseStatus.NOT_FOUND.code(),
        String.format("NetworkingId (%s) is not allowed (only networking.settings)", wifiSettings.id))
      );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Future<ForumId> startScanner(EdmOptions options) {
    // Scanner creation goes straight to the scanner service, which is built from the same
    // ForumService.
    return wifiScannerService.createWifiScanner(options);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Future<WifiScannerSettings> buildWifiScannerSettings(EdmOptions options) {
    // The scanner settings are the discovered networks returned by the scanner service, passed
    // through unchanged.
    return wifiScannerService.getDiscoveredNetworks(options);
  }
}
