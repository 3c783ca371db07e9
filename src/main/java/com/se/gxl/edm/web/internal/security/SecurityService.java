/*
 * Decides asynchronously whether wireless networks count as disabled. When the
 * secure-wireless-disabled feature is reported available, the answer comes from the forum's
 * wireless protocol state and is true only if that state's value equals "Disabled". Otherwise the
 * answer is the negation of the wireless-networks-available flag. Instances are built through
 * create, which wraps the given ForumService in a SecurityForumService.
 */
package com.se.gxl.edm.web.internal.security;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.security.SecurityForumService;

import io.vertx.core.Future;

public final class SecurityService {
  public static final String SECURE_WIRELESS_DISABLED = "Secure wireless is disabled";
  private final SecurityForumService securityForumService;

  private SecurityService(ForumService consumerHelper) {
    this.securityForumService = SecurityForumService.create(consumerHelper);
  }

  public static SecurityService create(ForumService consumerHelper) {
    return new SecurityService(consumerHelper);
  }

  public Future<Boolean> isWirelessNetworksDisabled(EdmOptions options) {
    // Boolean.TRUE.equals sends a null feature flag to the availability branch; a null protocol
    // state or a null availability flag both give false.
    return Boolean.TRUE.equals(IOTBPropertiesReader.isSecureWirelessDisabledFeatureAvailable()) ?
      this.securityForumService
        .readWirelessProtocolState(options)
        .map(wirelessProtocolState -> wirelessProtocolState.getWirelessProtocolsState() != null &&
          wirelessProtocolState.getWirelessProtocolsState().value.equals("Disabled"))
      : IOTBPropertiesReader
        .isWirelessNetworksAvailable()
        .map(wirelessNetworksAvailable -> wirelessNetworksAvailable != null && !wirelessNetworksAvailable);
  }
}
