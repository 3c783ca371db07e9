/*
 * Routes IP settings requests by networking id. "networking.applied" goes to IpAppliedService and
 * "networking.settings" to IpSettingsService, both built from the same ForumService when the
 * facade is created. Any other id fails with 404.
 */
package com.se.gxl.edm.web.internal.networking.ip;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.ip.IpSettings;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;

public class IpService {

  private final IpAppliedService ipAppliedService;
  private final IpSettingsService ipSettingsService;

  private IpService(final ForumService forumService) {
    this.ipAppliedService = IpAppliedService.create(forumService);
    this.ipSettingsService = IpSettingsService.create(forumService);
  }

  public static IpService create(final ForumService forumService) {
    return new IpService(forumService);
  }

  /**
   * Reads go through the base-class buildIpSettings, so the Ethernet mode decides which builder
   * runs; for example, mode "Switched" on "networking.applied" yields the SWITCHED view.
   */
  public Future<IpSettings> getIpSettings(final ForumId networkingId,
                                          final EdmOptions options) {
    switch (networkingId.toString()) {
      case "networking.applied":
        return ipAppliedService.buildIpSettings(options);
      case "networking.settings":
        return ipSettingsService.buildIpSettings(options);
      default:
        return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(),
                String.format("NetworkingId (%s) is not handled (only networking.settings)", networkingId)));
    }
  }

  /**
   * Updates on "networking.applied" are passed on and always fail with 404 from
   * IpAppliedService.updateSettings.
   */
  public Future<Void> updateNetworkingIP(final ForumId networkingId,
                                         final IpSettings ipSettings,
                                         final EdmOptions options) {
    switch (networkingId.toString()) {
      case "networking.settings":
        return ipSettingsService.updateSettings(ipSettings, options);
      case "networking.applied":
        return ipAppliedService.updateSettings(ipSettings, options);
      default:
        return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(),
                String.format("NetworkingId (%s) is not handled (only networking.settings)", networkingId)));
    }
  }
}
