/*
 * Reads and writes the IP configuration of the Ethernet and Wi-Fi interfaces as asynchronous
 * Vert.x futures, using the ipService, securityService, ethernetService and wifiForumService
 * fields. A read starts the DNS read and one read group per interface concurrently, joins them,
 * and builds an IpSettings labelled SEPARATED or SWITCHED. A write first learns the ethernet mode
 * and whether Wi-Fi is active. It then copies the shared default gateway onto the ports present
 * and writes DNS and each port's settings in parallel. Ports whose settings are null are skipped.
 */
package com.se.gxl.edm.web.internal.networking.ip;

import static com.se.gxl.edm.web.internal.networking.utils.NetworkingConverter.portSettingsToInterfaceSettings;
import static com.se.gxl.forum.api.naming.conventions.IoTModelIds.*;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.ip.IpSettings;
import com.se.gxl.edm.web.internal.networking.models.ip.PortSettings;
import com.se.gxl.edm.web.internal.networking.utils.NetworkingConverter;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.networking.models.ip.Dns;
import com.se.gxl.forum.service.networking.models.ip.GatewaySettings;
import com.se.gxl.forum.service.networking.models.ip.InterfaceInformation;
import com.se.gxl.forum.service.networking.models.ip.InterfaceSettings;
import com.se.gxl.forum.service.networking.models.ip.IpV4Settings;
import com.se.gxl.forum.service.networking.models.ip.IpV6ActivationMode;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;

public class IpSettingsService extends Ip {

	private static final Logger LOG = LoggerFactory.getLogger(IpSettingsService.class);

	/**
	 * Private, so instances are only obtained through create.
	 */
	private IpSettingsService(ForumService forumService) {
		super(forumService);
	}

	public static IpSettingsService create(ForumService forumService) {
		return new IpSettingsService(forumService);
	}

	@Override
	protected Future<IpSettings> buildIpSettings(boolean singlePort, EdmOptions options) {
		// The DNS read starts at once and runs alongside the port reads; nothing here waits on it
		// until the join.
		Future<Dns> dnsSettingsFuture = ipService.readDnsSettings(options);

		Future<PortSettings> ethernetPort0Future = buildPortSettings(IP_INTERFACE_INTERFACE_INF_ETH0.getId(),
				IP_INTERFACE_IP_V4SET_ETH0.getId(), IP_INTERFACE_IP_V6ACTIVATION_MODE_ETH0.getId(),
				IP_INTERFACE_GATEWAY_SET_ETH0.getId(), options);
		// On a single-port device the eth1 future succeeds with a null result, so buildSettings
		// receives a null ethernetPort1.
		Future<PortSettings> ethernetPort1Future = singlePort ? Future.succeededFuture()
				: buildPortSettings(IP_INTERFACE_INTERFACE_INF_ETH1.getId(), IP_INTERFACE_IP_V4SET_ETH1.getId(),
						IP_INTERFACE_IP_V6ACTIVATION_MODE_ETH1.getId(), IP_INTERFACE_GATEWAY_SET_ETH1.getId(),
						options);
		// Single-port devices skip the security check and count wireless as enabled (false means
		// not disabled), so wlan0 is always read for them.
		Future<Boolean> secureWirelessDisabled = singlePort ? Future.succeededFuture(false)
				: securityService.isWirelessNetworksDisabled(options);

		// The WLAN read only starts after the security check resolves; when wireless is disabled
		// the future succeeds with null and the wifi field stays null.
		Future<PortSettings> wlan0Future = secureWirelessDisabled.compose(disabled -> Boolean.TRUE.equals(disabled)
				? Future.succeededFuture()
				: buildPortSettings(IP_INTERFACE_INTERFACE_INF_WLAN0.getId(), IP_INTERFACE_IP_V4SET_WLAN0.getId(),
						IP_INTERFACE_IP_V6ACTIVATION_MODE_WLAN0.getId(), IP_INTERFACE_GATEWAY_SET_WLAN0.getId(),
						options));
		// join waits for every future to finish and fails if any one fails, so one unreadable
		// interface fails the whole read. The default gateway is taken from eth0's IPv4 gateway,
		// or null when eth0 has no result.
		return CompositeFuture.join(dnsSettingsFuture, ethernetPort0Future, ethernetPort1Future, wlan0Future)
				.map(joined -> ethernetPort0Future.result() != null ? ethernetPort0Future.result().getIpv4Gateway()
						: null)
				.map(defaultGateway -> buildSettings("SEPARATED", defaultGateway, ethernetPort0Future.result(),
						ethernetPort1Future.result(), null, wlan0Future.result(), dnsSettingsFuture.result()));
	}

	@Override
	protected Future<IpSettings> buildSwitchedIpSettings(EdmOptions options) {
		// Switched layout: one switched Ethernet port plus wlan0, with the wireless check always
		// performed and no ethernetPort0 or ethernetPort1.
		Future<Dns> dnsSettingsFuture = ipService.readDnsSettings(options);

		Future<PortSettings> ethernetSwitchedFuture = buildPortSettings(IP_INTERFACE_INTERFACE_INF_SWITCHED_ETH0.getId(),
				IP_INTERFACE_IP_V4SET_SWITCHED_ETH0.getId(),
				IP_INTERFACE_IP_V6ACTIVATION_MODE_SWITCHED_ETH0.getId(),
				IP_INTERFACE_GATEWAY_SET_SWITCHED_ETH0.getId(), options);
		Future<PortSettings> wlan0Future = securityService.isWirelessNetworksDisabled(options)
				.compose(disabled -> Boolean.TRUE.equals(disabled) ? Future.succeededFuture()
						: buildPortSettings(IP_INTERFACE_INTERFACE_INF_WLAN0.getId(),
								IP_INTERFACE_IP_V4SET_WLAN0.getId(), IP_INTERFACE_IP_V6ACTIVATION_MODE_WLAN0.getId(),
								IP_INTERFACE_GATEWAY_SET_WLAN0.getId(), options));
		// The default gateway comes from the switched port, which fills the ethernetPortSwitched
		// slot; both separated port slots are passed as null.
		return CompositeFuture.join(dnsSettingsFuture, ethernetSwitchedFuture, wlan0Future)
				.map(joined -> ethernetSwitchedFuture.result() != null
						? ethernetSwitchedFuture.result().getIpv4Gateway()
						: null)
				.map(defaultGateway -> buildSettings("SWITCHED", defaultGateway, null, null,
						ethernetSwitchedFuture.result(), wlan0Future.result(), dnsSettingsFuture.result()));
	}

	/**
	 * Plain assembly of the joined results; only DNS passes through a conversion, from the forum
	 * model to the web model.
	 */
	private IpSettings buildSettings(String mode, String defaultGateway, PortSettings eth0, PortSettings eth1,
			PortSettings ethSw, PortSettings wlan0, Dns dns) {
		IpSettings ipSettings = new IpSettings();
		ipSettings.mode = mode;
		ipSettings.defaultGateway = defaultGateway;
		ipSettings.ethernetPort0 = eth0;
		ipSettings.ethernetPort1 = eth1;
		ipSettings.ethernetPortSwitched = ethSw;
		ipSettings.wifi = wlan0;
		ipSettings.dns = NetworkingConverter.dnsInfrastructureToDns(dns);
		return ipSettings;
	}

	// Reads the MAC address, IPv4, IPv6 activation mode and gateway settings of one interface
	private Future<PortSettings> buildPortSettings(String interfaceInformationId, String ipv4SetId,
			String ipv6ActivationModeId, String gatewayId, EdmOptions options) {
		// The four reads for one interface are started concurrently, and only the MAC address is
		// kept from the interface information.
		Future<String> macAddressFuture = ipService.readInterfaceInformation(interfaceInformationId, options)
				.map(InterfaceInformation::getMacAddress);
		Future<IpV4Settings> ipv4SettingsFuture = ipService.readIpv4Settings(ipv4SetId, options);
		Future<IpV6ActivationMode> ipv6ActivationModeFuture = ipService.readIpv6ActivationMode(ipv6ActivationModeId,
				options);

		Future<GatewaySettings> ipv4GatewaySettingsFuture = ipService.readIpv4GatewaySettings(gatewayId, options);

		// The converter combines the four results once all have completed; a failure in any read
		// fails this port's future.
		return CompositeFuture.join(macAddressFuture, ipv4SettingsFuture, ipv6ActivationModeFuture,
				ipv4GatewaySettingsFuture)
				.map(joined -> NetworkingConverter.portSettingsFromSettings(macAddressFuture.result(),
						ipv4SettingsFuture.result(), ipv6ActivationModeFuture.result(),
						ipv4GatewaySettingsFuture.result()));
	}

	@Override
	public Future<Void> updateSettings(IpSettings ipSettings, EdmOptions options) {
		// Mode and Wi-Fi state are read in parallel because the choice of write path depends on
		// both.
		Future<String> ethernetModeF = ethernetService.readMode(options);
		// Wi-Fi counts as enabled only if security policy does not disable wireless networks and
		// the activation mode status value is exactly "Enabled". When wireless is disabled, the
		// activation mode is not read at all.
		Future<Boolean> activationModeStatusF = securityService.isWirelessNetworksDisabled(options)
				.compose(disabled -> {
			if (disabled) {
				return Future.succeededFuture(false);
			}
			return wifiForumService.readWifiActivationModeStatus(options).map(status -> "Enabled".equals(status.value));
		});

		// compose dispatches the write only after both reads have succeeded; either failure fails
		// the update before anything is written.
		return CompositeFuture.join(ethernetModeF, activationModeStatusF)
				.compose(result -> updateSettingsDependingEthernetMode(ipSettings, options, ethernetModeF.result(),
						activationModeStatusF.result()));
	}

	/**
	 * "Switched" selects the switched write path. Any other value, including null, falls through
	 * to the separated path.
	 */
	private Future<Void> updateSettingsDependingEthernetMode(IpSettings ipSettings, EdmOptions options,
			String ethernetMode, boolean isWiFiEnabled) {
		Future<Void> voidFuture;
		// Update ETH and WLAN depending EthernetMode state
		if ("Switched".equals(ethernetMode)) {
			// if Wi-Fi activation mode is Disabled, do not update Wi-Fi settings
			voidFuture = updateSwitchedSettings(ipSettings, isWiFiEnabled, options);
		} else {
			if (!"Separated".equals(ethernetMode)) {
				LOG.warn("Ethernet mode status is not set, considering as single port.");
			}
			voidFuture = updateSeparatedSettings(ipSettings, isWiFiEnabled, options);
		}
		return voidFuture;
	}

	/**
	 * Mutates the caller's port objects by overwriting each present port's IPv4 gateway with
	 * defaultGateway. When defaultGateway is null, each port keeps its own gateway. The Wi-Fi
	 * gateway is only overwritten when Wi-Fi is enabled.
	 */
	private Future<Void> updateSeparatedSettings(IpSettings ipSettings, boolean wifiIsEnabled, EdmOptions options) {
		// default gateway can have only one value for separated
		if (ipSettings.defaultGateway != null) {
			if (ipSettings.ethernetPort0 != null) {
				ipSettings.ethernetPort0.setIpv4Gateway(ipSettings.defaultGateway);
			}
			if (ipSettings.ethernetPort1 != null) {
				ipSettings.ethernetPort1.setIpv4Gateway(ipSettings.defaultGateway);
			}
			if (wifiIsEnabled && ipSettings.wifi != null) {
				ipSettings.wifi.setIpv4Gateway(ipSettings.defaultGateway);
			}
		}
		// DNS is written on every call, whatever the Wi-Fi state and whichever ports are present.
		Future<Void> updateDnsSettingsFuture = ipService.writeDnsSettings(NetworkingConverter.edmDnsToForumDns(ipSettings.dns), options);

		// If the conversion yields null, updateInterfaceSettings skips the write and succeeds, so
		// absent ports do not fail the update.
		Future<Void> updateEthernet0SettingsFuture = updateInterfaceSettings(portSettingsToInterfaceSettings(ipSettings.ethernetPort0),
				IP_INTERFACE_IP_V4SET_ETH0.getId(), IP_INTERFACE_GATEWAY_SET_ETH0.getId(),
				IP_INTERFACE_IP_V6ACTIVATION_MODE_ETH0.getId(), options);
		Future<Void> updateEthernet1SettingsFuture = updateInterfaceSettings(portSettingsToInterfaceSettings(ipSettings.ethernetPort1),
				IP_INTERFACE_IP_V4SET_ETH1.getId(), IP_INTERFACE_GATEWAY_SET_ETH1.getId(),
				IP_INTERFACE_IP_V6ACTIVATION_MODE_ETH1.getId(), options);
		Future<Void> updateWlan0SettingsFuture;
		// Wi-Fi settings in the request are ignored entirely when Wi-Fi is not enabled.
		if (wifiIsEnabled) {
			updateWlan0SettingsFuture = updateInterfaceSettings(portSettingsToInterfaceSettings(ipSettings.wifi),
					IP_INTERFACE_IP_V4SET_WLAN0.getId(), IP_INTERFACE_GATEWAY_SET_WLAN0.getId(),
					IP_INTERFACE_IP_V6ACTIVATION_MODE_WLAN0.getId(), options);
		} else {
			updateWlan0SettingsFuture = Future.succeededFuture();
		}

		// All writes are attempted; the join fails if any one fails, and the results are discarded
		// into a Void future.
		return CompositeFuture
				.join(updateDnsSettingsFuture, updateEthernet0SettingsFuture, updateEthernet1SettingsFuture,
						updateWlan0SettingsFuture)
				.compose(updated -> Future.succeededFuture());
	}

	/**
	 * Same steps as the separated path, but with only the switched port and wlan0 as targets.
	 */
	private Future<Void> updateSwitchedSettings(IpSettings ipSettings, boolean wifiIsEnabled, EdmOptions options) {
		// default gateway can have only one value for switched
		if (ipSettings.defaultGateway != null) {
			if (ipSettings.ethernetPortSwitched != null) {
				ipSettings.ethernetPortSwitched.setIpv4Gateway(ipSettings.defaultGateway);
			}
			if (wifiIsEnabled && ipSettings.wifi != null) {
				ipSettings.wifi.setIpv4Gateway(ipSettings.defaultGateway);
			}
		}
		Future<Void> updateDnsSettingsFuture = ipService.writeDnsSettings(NetworkingConverter.edmDnsToForumDns(ipSettings.dns), options);

		Future<Void> updateEthernetSwitchedFuture = updateInterfaceSettings(portSettingsToInterfaceSettings(ipSettings.ethernetPortSwitched),
				IP_INTERFACE_IP_V4SET_SWITCHED_ETH0.getId(), IP_INTERFACE_GATEWAY_SET_SWITCHED_ETH0.getId(),
				IP_INTERFACE_IP_V6ACTIVATION_MODE_SWITCHED_ETH0.getId(), options);
		Future<Void> updateWlan0SettingsFuture;
		if (wifiIsEnabled) {
			updateWlan0SettingsFuture = updateInterfaceSettings(portSettingsToInterfaceSettings(ipSettings.wifi),
					IP_INTERFACE_IP_V4SET_WLAN0.getId(), IP_INTERFACE_GATEWAY_SET_WLAN0.getId(),
					IP_INTERFACE_IP_V6ACTIVATION_MODE_WLAN0.getId(), options);
		} else {
			updateWlan0SettingsFuture = Future.succeededFuture();
		}

		// As in the separated path, every write is attempted, and one failed write fails the
		// returned future.
		return CompositeFuture
				.join(updateDnsSettingsFuture, updateEthernetSwitchedFuture, updateWlan0SettingsFuture)
				.compose(updated -> Future.succeededFuture());
	}

	/**
	 * Writes the IPv4 settings, the IPv4 gateway and the IPv6 activation mode of one interface in
	 * parallel, each under its own ID.
	 */
	private Future<Void> updateInterfaceSettings(InterfaceSettings interfaceSettings, String ipv4SettingsId,
			String ipv4GatewayId, String ipv6ActivationModeId, EdmOptions options) {
		Future<Void> voidFuture;
		// Null settings succeed without any write, which lets callers pass absent ports straight
		// through.
		if (interfaceSettings == null) {
			LOG.warn("Aborting update of {0} interface : Settings are null.");
			voidFuture = Future.succeededFuture();
		} else {
			Future<Void> updateIpv4SettingsFuture = ipService.writeIpv4Settings(ipv4SettingsId, interfaceSettings, options);
			// The gateway write receives the whole InterfaceSettings rather than just a gateway
			// value.
			Future<Void> updateIpv4GatewaySettingsFuture = ipService.writeIpv4GatewaySettings(
					ipv4GatewayId, interfaceSettings, options);
			// Only the ipv6IsEnabled flag is written for IPv6; no other IPv6 settings are written
			// here.
			Future<Void> updateIpv6ActivationModeFuture = ipService.writeIpv6ActivationMode(ipv6ActivationModeId,
					interfaceSettings.ipv6IsEnabled, options);
			voidFuture = CompositeFuture
					.join(updateIpv4SettingsFuture, updateIpv4GatewaySettingsFuture, updateIpv6ActivationModeFuture)
					.compose(updated -> Future.succeededFuture());
		}
		return voidFuture;
	}

}
