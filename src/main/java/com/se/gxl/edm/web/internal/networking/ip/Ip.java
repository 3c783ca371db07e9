/*
 * Base for the IP settings builders. The constructor derives Ethernet, IP, Wi-Fi and security
 * services from one ForumService for subclasses to share. buildIpSettings(EdmOptions) reads the
 * Ethernet mode and hands off to the abstract builder that matches it. Subclasses supply the
 * single-port or separated builder, the switched builder and the update operation.
 */
package com.se.gxl.edm.web.internal.networking.ip;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.ip.IpSettings;
import com.se.gxl.edm.web.internal.security.SecurityService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.networking.EthernetForumService;
import com.se.gxl.forum.service.networking.IpForumService;
import com.se.gxl.forum.service.networking.WifiForumService;

import io.vertx.core.Future;

public abstract class Ip {

  private static final Logger LOGGER = LoggerFactory.getLogger(IpAppliedService.class);

  protected final EthernetForumService ethernetService;
  protected final IpForumService ipService;
  protected final WifiForumService wifiForumService;
  protected final SecurityService securityService;

  protected Ip(final ForumService forumService) {
    this.ethernetService = EthernetForumService.create(forumService);
    this.ipService = IpForumService.create(forumService);
    this.wifiForumService = WifiForumService.create(forumService);
    this.securityService = SecurityService.create(forumService);
  }

  /**
   * Mode dispatch: "Switched" goes to buildSwitchedIpSettings and "Separated" to
   * buildIpSettings(false, ...). Any other value, including null, is logged and treated as a
   * single port via buildIpSettings(true, ...). A failed mode read fails the result without
   * calling any builder.
   */
  Future<IpSettings> buildIpSettings(final EdmOptions edmOptions) {
    return ethernetService.readMode(edmOptions)
                          .compose(mode -> {
                            final Future<IpSettings> ipSettingsFuture;
                            if ("Switched".equals(mode)) {
                              ipSettingsFuture = buildSwitchedIpSettings(edmOptions);
                            } else if ("Separated".equals(mode)) {
                              ipSettingsFuture = buildIpSettings(false, edmOptions);
                            } else {
                              LOGGER.warn("Ethernet mode status is not set, considering as single port.");
                              ipSettingsFuture = buildIpSettings(true, edmOptions);
                            }
                            return ipSettingsFuture;
                          });
  }

  /**
   * singlePort true means only port 0 exists, as chosen above for an unknown mode.
   */
  abstract Future<IpSettings> buildIpSettings(final boolean singlePort, final EdmOptions edmOptions);

  abstract Future<IpSettings> buildSwitchedIpSettings(final EdmOptions edmOptions);

  abstract Future<Void> updateSettings(IpSettings ipSettings, EdmOptions edmOptions);

}
