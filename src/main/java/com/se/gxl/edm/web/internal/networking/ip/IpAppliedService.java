/*
 * Builds the applied IP view of the device and refuses to change it. Each builder starts the
 * needed forum reads together, combines them with CompositeFuture.join and maps the results into
 * an IpSettings with converted port, Wi-Fi and DNS entries. For each interface, the
 * InterfaceInformation read from the forum is used as is unless it has null fields. In that case a
 * replacement is assembled from the interface's IPv4, IPv6 activation and gateway settings. DNS
 * comes from the DNS settings when their assignment mode is "Static", otherwise from the DNS
 * information read.
 */
package com.se.gxl.edm.web.internal.networking.ip;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.ip.IpSettings;
import com.se.gxl.edm.web.internal.networking.utils.NetworkingConverter;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.networking.models.ip.Dns;
import com.se.gxl.forum.service.networking.models.ip.GatewaySettings;
import com.se.gxl.forum.service.networking.models.ip.InterfaceInformation;
import com.se.gxl.forum.service.networking.models.ip.IpV4Settings;
import com.se.gxl.forum.service.networking.models.ip.IpV6ActivationMode;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;

public class IpAppliedService extends Ip {

  private IpAppliedService(final ForumService forumService) {
    super(forumService);
  }

  public static IpAppliedService create(final ForumService forumService) {
    return new IpAppliedService(forumService);
  }

  /**
   * Builds the separated or single-port view. With singlePort true, port 1 is not read and
   * resolves to null, and the wireless-disabled check is skipped as false, so wlan0 is always
   * read. Otherwise port 1 is read, and wlan0 is read only when wireless networks are not
   * disabled.
   */
  @Override
  protected Future<IpSettings> buildIpSettings(final boolean singlePort, final EdmOptions edmOptions) {
    // All reads below are started before any is awaited, so they run concurrently.
    final Future<String> defaultGatewayFuture = ipService.readDefaultGatewayInformation(edmOptions);
    final Future<Dns> dnsInfFuture = ipService.readDnsInformation(edmOptions);
    final Future<Dns> dnsSetFuture = ipService.readDnsSettings(edmOptions);
    final Future<InterfaceInformation> ethernetPort0Future = buildEthernetPort0Information(edmOptions);
    final Future<InterfaceInformation> ethernetPort1Future = singlePort ?
                                                                 Future.succeededFuture() :
                                                                 buildEthernetPort1Information(edmOptions);
    final Future<Boolean> secureWirelessDisabled = singlePort ?
                                                           Future.succeededFuture(false) :
                                                           securityService.isWirelessNetworksDisabled(edmOptions);
    // wlan0 waits for the security check: a TRUE result yields a null interface, and any other
    // result (false or null) reads wlan0.
    final Future<InterfaceInformation> wlan0Future = secureWirelessDisabled.compose(disabled -> Boolean.TRUE.equals(disabled) ?
                                                                                                        Future.succeededFuture() :
                                                                                                        buildWlan0Information(edmOptions));
    // join waits for all of these futures and fails if any of them fails. dnsSetFuture is in
    // this list, so its result() is complete when the mapping runs; the null
    // check below handles a null result.
    return CompositeFuture.join(defaultGatewayFuture, dnsInfFuture, dnsSetFuture, ethernetPort0Future,
            ethernetPort1Future, wlan0Future)
                          .map(ignoreof -> {
                            final IpSettings ipSettings = new IpSettings();
                            // The mode is "SEPARATED" for the single-port layout too; the two
                            // differ only in which interfaces are filled.
                            ipSettings.mode = "SEPARATED";

                            // A missing default gateway becomes an empty string rather than null.
                            ipSettings.defaultGateway = (defaultGatewayFuture.result() != null) ?
                                                                defaultGatewayFuture.result() :
                                                                "";
                            ipSettings.ethernetPort0 = NetworkingConverter
                                                               .interfaceInfrastructureToPortSettings(
                                                               ethernetPort0Future.result());
                            ipSettings.ethernetPort1 = NetworkingConverter
                                                               .interfaceInfrastructureToPortSettings(
                                                               ethernetPort1Future.result());
                            ipSettings.wifi = NetworkingConverter
                                                      .interfaceInfrastructureToPortSettings(wlan0Future.result());
                            // For example, settings with assignmentMode "DHCP" are replaced by the
                            // DNS information read, while "Static" settings are reported as
                            // configured.
                            Dns dns = dnsSetFuture.result();
                            // The read Settings must not be null, but we never know.
                            if (dns == null || !"Static".equals(dns.assignmentMode)) {
                              dns = dnsInfFuture.result();
                            }
                            ipSettings.dns = NetworkingConverter.dnsInfrastructureToDns(dns);
                            return ipSettings;
                          });
  }

  /**
   * Port 0: the interface information read is used when complete. If any field is null, it is
   * rebuilt from the ETH0 settings ids, and the rebuilt result carries no MAC address.
   */
  private Future<InterfaceInformation> buildEthernetPort0Information(final EdmOptions edmOptions) {
    return ipService.readInterfaceInformation(IoTModelIds.IP_INTERFACE_INTERFACE_INF_ETH0.getId(), edmOptions)
                    .compose(inf -> inf.haveNullFields() ?
                                            buildInterfaceSettings(IoTModelIds.IP_INTERFACE_IP_V4SET_ETH0.getId(),
                                                    IoTModelIds.IP_INTERFACE_IP_V6ACTIVATION_MODE_ETH0.getId(),
                                                    IoTModelIds.IP_INTERFACE_GATEWAY_SET_ETH0.getId(), null,
                                                    edmOptions) :
                                            Future.succeededFuture(inf));
  }

  /**
   * Same as port 0 but with the ETH1 ids; the MAC address is likewise dropped when rebuilding.
   */
  private Future<InterfaceInformation> buildEthernetPort1Information(final EdmOptions edmOptions) {
    return ipService.readInterfaceInformation(IoTModelIds.IP_INTERFACE_INTERFACE_INF_ETH1.getId(), edmOptions)
                    .compose(inf -> inf.haveNullFields() ?
                                            buildInterfaceSettings(IoTModelIds.IP_INTERFACE_IP_V4SET_ETH1.getId(),
                                                    IoTModelIds.IP_INTERFACE_IP_V6ACTIVATION_MODE_ETH1.getId(),
                                                    IoTModelIds.IP_INTERFACE_GATEWAY_SET_ETH1.getId(), null,
                                                    edmOptions) :
                                            Future.succeededFuture(inf));
  }

  /**
   * Switched port: unlike the separated ports, the MAC address from the incomplete read is passed
   * to the rebuild, so it survives when only other fields are null.
   */
  private Future<InterfaceInformation> buildEthernetSwitchedInformation(final EdmOptions edmOptions) {
    return ipService.readInterfaceInformation(IoTModelIds.IP_INTERFACE_INTERFACE_INF_SWITCHED_ETH0.getId(),
            edmOptions)
                    .compose(inf -> inf.haveNullFields() ?
                                            buildInterfaceSettings(IoTModelIds.IP_INTERFACE_IP_V4SET_SWITCHED_ETH0.getId(),
                                                    IoTModelIds.IP_INTERFACE_IP_V6ACTIVATION_MODE_SWITCHED_ETH0.getId(),
                                                    IoTModelIds.IP_INTERFACE_GATEWAY_SET_SWITCHED_ETH0.getId(),
                                                    inf.getMacAddress(),
                                                    edmOptions) :
                                            Future.succeededFuture(inf));

  }

  /**
   * wlan0 falls back through buildWlan0InterfaceSettings, which first checks whether Wi-Fi is
   * enabled.
   */
  private Future<InterfaceInformation> buildWlan0Information(final EdmOptions edmOptions) {
    return ipService.readInterfaceInformation(IoTModelIds.IP_INTERFACE_INTERFACE_INF_WLAN0.getId(), edmOptions)
                    .compose(inf -> inf.haveNullFields() ?
                                            buildWlan0InterfaceSettings(edmOptions) :
                                            Future.succeededFuture(inf));
  }

  /**
   * Only an activation status of exactly "Enabled" builds settings from the WLAN0 ids. Any other
   * value, including null, yields an empty InterfaceInformation rather than null.
   */
  private Future<InterfaceInformation> buildWlan0InterfaceSettings(final EdmOptions edmOptions) {
    return wifiForumService.readWifiActivationModeStatus(edmOptions)
                           .map(e -> "Enabled".equals(e.value))
                           .compose(isEnabled -> Boolean.TRUE.equals(isEnabled) ?
                                                         buildInterfaceSettings(IoTModelIds.IP_INTERFACE_IP_V4SET_WLAN0.getId(),
                                                                 IoTModelIds.IP_INTERFACE_IP_V6ACTIVATION_MODE_WLAN0.getId(),
                                                                 IoTModelIds.IP_INTERFACE_GATEWAY_SET_WLAN0.getId(),
                                                                 null,
                                                                 edmOptions) :
                                                         Future.succeededFuture(new InterfaceInformation()));
  }

  /**
   * Assembles an InterfaceInformation from three concurrent reads for the given forum ids: IPv4
   * settings, IPv6 activation mode and IPv4 gateway settings. It fails if any read fails.
   */
  private Future<InterfaceInformation> buildInterfaceSettings(final String ipv4SetId,
                                                              final String ipv6ActivationModeId,
                                                              final String gatewayId,
                                                              final String macAddress,
                                                              final EdmOptions edmOptions) {
    final Future<IpV4Settings> ipv4SettingsFuture = ipService.readIpv4Settings(ipv4SetId, edmOptions);
    final Future<IpV6ActivationMode> ipv6ActivationModeFuture = ipService.readIpv6ActivationMode(ipv6ActivationModeId,
            edmOptions);
    final Future<GatewaySettings> ipv4GatewaySettingsFuture = ipService.readIpv4GatewaySettings(gatewayId,
            edmOptions);
    // Each result() inside the mapping is read only after join succeeded, so all three reads are
    // complete.
    return CompositeFuture.join(ipv4SettingsFuture, ipv6ActivationModeFuture, ipv4GatewaySettingsFuture)
                          .map(ignoreof -> {
                            final InterfaceInformation information = new InterfaceInformation();
                            information.setIpv4Address(ipv4SettingsFuture.result().address);
                            information.setIpv4Netmask(ipv4SettingsFuture.result().netmask);
                            // The gateway address comes from its own settings object, not from the
                            // IPv4 settings.
                            information.setIpv4Gateway(ipv4GatewaySettingsFuture.result().address);
                            information.setIpv4AssignmentMode(ipv4SettingsFuture.result().assignmentMode);
                            // The IPv6 enabled flag takes the raw activation mode value.
                            information.setIpv6IsEnabled(ipv6ActivationModeFuture.result().value);
                            // An empty link local address is set whenever the IPv6 activation mode is known
                            information.setIpv6LinkLocalAddress((ipv6ActivationModeFuture.result().value != null) ?
                                                                        "" :
                                                                        null);
                            // An empty and a null MAC are both stored as null, so "" becomes null.
                            information.setMacAddress((macAddress == null || macAddress.isEmpty()) ?
                                                              null :
                                                              macAddress);
                            return information;
                          });
  }

  /**
   * Builds the switched view: one switched Ethernet port plus wlan0, with the same default-gateway
   * handling as the separated view. The wireless-disabled check always runs here, and a TRUE
   * result leaves wlan0 unread and null.
   */
  @Override
  protected Future<IpSettings> buildSwitchedIpSettings(final EdmOptions edmOptions) {
    final Future<String> defaultGatewayFuture = ipService.readDefaultGatewayInformation(edmOptions);
    final Future<Dns> dnsInformationFuture = ipService.readDnsInformation(edmOptions);
    final Future<Dns> dnsSettingsFuture = ipService.readDnsSettings(edmOptions);
    final Future<InterfaceInformation> ethernetSwitchedFuture = buildEthernetSwitchedInformation(edmOptions);
    // wlan0 starts only after the security check resolves, while the other reads start
    // immediately.
    final Future<InterfaceInformation> wlan0Future = securityService.isWirelessNetworksDisabled(edmOptions)
                                                                   .compose(disabled -> Boolean.TRUE.equals(disabled) ?
                                                                                                Future.succeededFuture() :
                                                                                                buildWlan0Information(edmOptions));

    return CompositeFuture.join(defaultGatewayFuture,
            dnsInformationFuture,
            dnsSettingsFuture,
            ethernetSwitchedFuture,
            wlan0Future)
                          .map(m -> {
                            final IpSettings ipSettings = new IpSettings();
                            // Mode is always "SWITCHED" here, and the separated port fields are
                            // left unset.
                            ipSettings.mode = "SWITCHED";

                            ipSettings.defaultGateway = (defaultGatewayFuture.result() != null) ?
                                                                defaultGatewayFuture.result() :
                                                                "";

                            ipSettings.ethernetPortSwitched = NetworkingConverter
                                                                      .interfaceInfrastructureToPortSettings(
                                                                      ethernetSwitchedFuture.result());
                            ipSettings.wifi = NetworkingConverter
                                                      .interfaceInfrastructureToPortSettings(wlan0Future.result());
                            // Settings whose assignmentMode is "Static" are used; any other mode,
                            // including null, falls back to the DNS information read.
                            final Dns dns = (dnsSettingsFuture.result().assignmentMode != null &&
                                                     "Static"
                                                             .equals(dnsSettingsFuture.result().assignmentMode)) ?
                                                    dnsSettingsFuture.result() :
                                                    dnsInformationFuture.result();

                            ipSettings.dns = NetworkingConverter.dnsInfrastructureToDns(dns);
                            return ipSettings;
                          });
  }

  /**
   * Applied settings are read-only here: any input, even null, yields a failed future with 404,
   * and nothing is written.
   */
  @Override
  public Future<Void> updateSettings(final IpSettings ipSettings, final EdmOptions edmOptions) {
    return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(),
            "PUT on applied settings is not available."));
  }

}
