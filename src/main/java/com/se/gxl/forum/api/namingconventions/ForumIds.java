/*
 * Holds the string ids of functions, settings, information items and services, grouped by area:
 * bridge component, cloud connectivity, networking (Ethernet, IP, proxy, Wi-Fi), time management,
 * Zigbee, Modbus, topology, IO block, security, diagnostics, firmware and backup-restore, and the
 * local Modbus TCP server. Two id styles appear: dotted paths starting with "iot." and short ids
 * made of an area prefix, a colon and a code, such as "zigbee:" or "modbus:". The class has no
 * methods and no state beyond these constants, so nothing has to be called in any order. It cannot
 * be instantiated, and because it is marked deprecated, javac reports a deprecation warning
 * wherever code outside it refers to the class.
 */
package com.se.gxl.forum.api.namingconventions;

/**
 * This class list all IotForum Ids
 * 
 *
 */
@Deprecated
public class ForumIds {

	/**
	 * The only constructor is private, so no code outside this class can create an instance. Every
	 * field is a static final String set from a literal, which makes it a compile-time constant:
	 * javac copies the value into each class that uses it. Changing a value here therefore has no
	 * effect on those classes until they are recompiled too.
	 */
	private ForumIds() {
		// Prevent instantiation
	}

	// Forum bridge Component
	public static final String BRIDGE_COMPONENT_ID = "bridge_component";
	

	/**
	 * The label id uses the "iot.electrical.topology." namespace, even though it sits with the
	 * bridge component ids.
	 */
	public static final String BRIDGE_COMPONENT_LABEL_ID = "iot.electrical.topology.Label";
	
	/**
	 * Each physical identification id is the prefix "iot.phys_ident." followed by the item name.
	 * For example, the product code gives "iot.phys_ident.ProductCode". Any new item of this kind
	 * should keep that prefix.
	 */
	public static final String BRIDGE_COMPONENT_PHYS_IDENT_PRODUCT_CODE_ID = "iot.phys_ident.ProductCode";
	public static final String BRIDGE_COMPONENT_PHYS_IDENT_PRODUCT_FAMILY_ID = "iot.phys_ident.ProductFamily";
	public static final String BRIDGE_COMPONENT_PHYS_IDENT_PRODUCT_MODEL_ID = "iot.phys_ident.ProductModel";
	public static final String BRIDGE_COMPONENT_PHYS_IDENT_PRODUCT_RANGE_ID = "iot.phys_ident.ProductRange";
	public static final String BRIDGE_COMPONENT_PHYS_IDENT_PRODUCT_ID_ID = "iot.phys_ident.ProductId";
	public static final String BRIDGE_COMPONENT_PHYS_IDENT_VENDOR_NAME_ID = "iot.phys_ident.VendorName";
	public static final String BRIDGE_COMPONENT_PHYS_IDENT_VENDOR_URL_ID = "iot.phys_ident.VendorUrl";
	public static final String BRIDGE_COMPONENT_PHYS_IDENT_SERIAL_NUMBER_ID = "iot.phys_ident.SerialNumber";
	public static final String BRIDGE_COMPONENT_PHYS_IDENT_HARDWARE_REVISION_ID = "iot.phys_ident.HardwareRevision";
	public static final String BRIDGE_COMPONENT_PHYS_IDENT_USER_APPLICATION_NAME_ID = "iot.phys_ident.UserApplicationName";

	// ******************
	// CLOUD section
	// ******************

	public static final String FORUM_CLOUD_CONNECTIVITY_FUNCTION_ID = "cloud_connectivity_function";
	/**
	 * The activation mode and information ids share the "iot.cloud_connectivity." prefix, while
	 * the function id above them is a bare word with no dots.
	 */
	public static final String FORUM_CLOUD_CONNECTIVITY_ACTIVATION_MODE_ID = "iot.cloud_connectivity.ActivationMode";
	public static final String FORUM_CLOUD_CONNECTIVITY_INFORMATION_ID = "iot.cloud_connectivity.Information";

	// ******************
	// IoT Networking section
	// ******************

	// Networking common
	
	public static final String FORUM_NETWORKING_APPLY_SERVICE_ID = "iot.networking.ConfigurationManagementService";

	/**
	 * Each networking area has a function id ending in ".Function", for example
	 * "iot.networking.ethernet.Function", alongside the ids of its settings and status items.
	 */
	public static final String FORUM_NETWORKING_ETHERNET_FUNCTION_ID = "iot.networking.ethernet.Function";

	/**
	 * This link status id has no number. A second link status id, ending in "LinkStatus2", is
	 * declared with the Ethernet mode ids further down.
	 */
	public static final String FORUM_NETWORKING_ETHERNET_LINK_STATUS_ID = "iot.networking.ethernet.LinkStatus";

	public static final String FORUM_NETWORKING_IP_INTERFACE_FUNCTION_ID = "iot.networking.ip.interface.Function";
	
	/**
	 * Per-interface IP ids are told apart by a trailing number on the item name. Port 0 uses 3
	 * (for example, its IPv4 settings id is "iot.networking.ip.interface.IpV4Set3"), port 1 uses
	 * 4, Wi-Fi uses 2, and a set with no number is declared last. The settings, gateway, IPv6
	 * activation mode and info ids of one interface must all use the same number.
	 */
	public static final String FORUM_NETWORKING_IP_INTERFACE_PORT0_IPV4_SETTINGS_ID = "iot.networking.ip.interface.IpV4Set3";
	public static final String FORUM_NETWORKING_IP_INTERFACE_PORT0_GATEWAY_ID = "iot.networking.ip.interface.GatewaySet3";
	public static final String FORUM_NETWORKING_IP_INTERFACE_PORT0_IPV6_ACTIVATION_MODE_ID = "iot.networking.ip.interface.IpV6ActivationMode3";
	public static final String FORUM_NETWORKING_IP_INTERFACE_PORT0_INFO_ID = "iot.networking.ip.interface.InterfaceInf3";

	/**
	 * The DNS settings, DNS info and default gateway info ids carry no interface number, unlike
	 * the per-interface ids above.
	 */
	public static final String FORUM_NETWORKING_IP_DNS_SETTINGS_ID = "iot.networking.ip.interface.DnsSet";
	public static final String FORUM_NETWORKING_IP_DNS_INFO_ID = "iot.networking.ip.interface.DnsInf";
	public static final String FORUM_NETWORKING_IP_DEFAULT_GATEWAY_INFO_ID = "iot.networking.ip.interface.DefaultGatewayInf";

	/**
	 * HTTP and HTTPS each have their own settings id and their own activation mode id under
	 * "iot.networking.proxy.", next to the single proxy function id.
	 */
	public static final String FORUM_NETWORKING_PROXY_FUNCTION_ID = "iot.networking.proxy.Function";
	public static final String FORUM_NETWORKING_PROXY_HTTP_ACTIVATION_MODE_ID = "iot.networking.proxy.HttpActivationMode";
	public static final String FORUM_NETWORKING_PROXY_HTTP_SETTINGS_ID = "iot.networking.proxy.HttpSet";
	public static final String FORUM_NETWORKING_PROXY_HTTPS_SETTINGS_ID = "iot.networking.proxy.HttpsSet";
	public static final String FORUM_NETWORKING_PROXY_HTTPS_ACTIVATION_MODE_ID = "iot.networking.proxy.HttpsActivationMode";

	/**
	 * NTP ids sit one level deeper, under "iot.time_management.ntp.". The date-time ids that
	 * follow are directly under "iot.time_management.".
	 */
	public static final String FORUM_TIME_MANAGEMENT_NTP_SETTINGS_ID = "iot.time_management.ntp.NtpSet";
	public static final String FORUM_TIME_MANAGEMENT_NTP_INFORMATION_ID = "iot.time_management.ntp.NtpInf";
	public static final String FORUM_TIME_MANAGEMENT_NTP_SERVER_INFORMATION_ID = "iot.time_management.ntp.NtpServerInf";

	/**
	 * The date-time group uses the same three-way split as NTP: a settings id ("Set"), an
	 * information id ("Inf") and a synchronisation mode id.
	 */
	public static final String FORUM_TIME_MANAGEMENT_DATETIME_SETTINGS_ID = "iot.time_management.DateTimeSet";
	public static final String FORUM_TIME_MANAGEMENT_DATETIME_SYNCHRO_MODE_ID = "iot.time_management.DateTimeSynchroMode";
	public static final String FORUM_TIME_MANAGEMENT_DATETIME_INFORMATION_ID = "iot.time_management.DateTimeInf";

	// Forum bridge Component

	public static final String BRIDGE_COMPONENT_LOCATE_REMAINING_DURATION_ID = "iot.locate.RemainingDuration";
	/**
	 * Start and stop are two separate service ids. The remaining duration above is an item id, not
	 * a service.
	 */
	public static final String BRIDGE_COMPONENT_LOCATE_SERVICE_START_ID = "iot.locate.StartService";
	public static final String BRIDGE_COMPONENT_LOCATE_SERVICE_STOP_ID = "iot.locate.StopService";
	/**
	 * The reboot service id uses its own "iot.reboot." namespace, although it is listed with the
	 * bridge component ids.
	 */
	public static final String BRIDGE_COMPONENT_REBOOT_SERVICE_ID = "iot.reboot.RebootService";
	
	//WiFi
	//Common
	public static final String FORUM_NETWORKING_WIFI_FUNCTION_ID = "iot.networking.wifi.Function";
	/**
	 * Wi-Fi ids come in pairs: a settable item (activation mode, country code setting) and a
	 * matching read-side item (activation mode status, country code information).
	 */
	public static final String FORUM_NETWORKING_WIFI_ACTIVATION_MODE_ID = "iot.networking.wifi.ActivationMode";
	public static final String FORUM_NETWORKING_WIFI_COUNTRY_CODE_SETTING_ID = "iot.networking.wifi.CountryCodeSetting";
	/**
	 * The status id is the activation mode id with "Status" appended. The infrastructure and
	 * access point groups below follow the same rule.
	 */
	public static final String FORUM_NETWORKING_WIFI_ACTIVATION_MODE_STATUS_ID = "iot.networking.wifi.ActivationModeStatus";
	public static final String FORUM_NETWORKING_WIFI_COUNTRY_CODE_INFORMATION_ID = "iot.networking.wifi.CountryCodeInformation";
	
	//Client
	public static final String FORUM_NETWORKING_WIFI_INFRASTRUCTURE_SETTINGS_ID = "iot.networking.wifi.infrastructure.Settings";
	/**
	 * Client-side Wi-Fi ids sit under "iot.networking.wifi.infrastructure.". Alongside settings
	 * and activation mode, this group has a scan service, connection status and discovered network
	 * list ids.
	 */
	public static final String FORUM_NETWORKING_WIFI_INFRASTRUCTURE_ACTIVATION_MODE_ID = "iot.networking.wifi.infrastructure.ActivationMode";
	public static final String FORUM_NETWORKING_WIFI_INFRASTRUCTURE_SCAN_SERVICE_ID = "iot.networking.wifi.infrastructure.ScanService";
	public static final String FORUM_NETWORKING_WIFI_INFRASTRUCTURE_INFORMATION_ID = "iot.networking.wifi.infrastructure.Information";
	public static final String FORUM_NETWORKING_WIFI_INFRASTRUCTURE_ACTIVATION_MODE_STATUS_ID = "iot.networking.wifi.infrastructure.ActivationModeStatus";
	public static final String FORUM_NETWORKING_WIFI_INFRASTRUCTURE_CONNECTION_STATUS_ID = "iot.networking.wifi.infrastructure.ConnectionStatus";
	public static final String FORUM_NETWORKING_WIFI_INFRASTRUCTURE_DISCOVERED_NETWORK_LIST_ID = "iot.networking.wifi.infrastructure.DiscoveredNetworkList";
	
	//Access point
	public static final String FORUM_NETWORKING_WIFI_ACCESS_POINT_ACTIVATION_MODE_ID = "iot.networking.wifi.access_point.ActivationMode";
	/**
	 * Access point ids mirror the top-level Wi-Fi pattern under
	 * "iot.networking.wifi.access_point.": activation mode, settings, information and activation
	 * mode status.
	 */
	public static final String FORUM_NETWORKING_WIFI_ACCESS_POINT_SETTINGS_ID = "iot.networking.wifi.access_point.Settings";
	public static final String FORUM_NETWORKING_WIFI_ACCESS_POINT_INFORMATION_ID = "iot.networking.wifi.access_point.Information";
	public static final String FORUM_NETWORKING_WIFI_ACCESS_POINT_ACTIVATION_MODE_STATUS_ID = "iot.networking.wifi.access_point.ActivationModeStatus";
	
	//IP for WiFi
	public static final String FORUM_NETWORKING_IP_INTERFACE_WIFI_IPV4_SETTINGS_ID = "iot.networking.ip.interface.IpV4Set2";
	public static final String FORUM_NETWORKING_IP_INTERFACE_WIFI_GATEWAY_ID = "iot.networking.ip.interface.GatewaySet2";
	public static final String FORUM_NETWORKING_IP_INTERFACE_WIFI_IPV6_ACTIVATION_MODE_ID = "iot.networking.ip.interface.IpV6ActivationMode2";
	public static final String FORUM_NETWORKING_IP_INTERFACE_WIFI_INFO_ID = "iot.networking.ip.interface.InterfaceInf2";
	/**
	 * The antenna setting and information ids are in the "iot.networking.wifi." namespace,
	 * although they are listed under the IP for Wi-Fi heading.
	 */
	public static final String FORUM_NETWORKING_WIFI_ANTENNA_SETTING_ID = "iot.networking.wifi.AntennaSetting";
	public static final String FORUM_NETWORKING_WIFI_ANTENNA_INFORMATION_ID = "iot.networking.wifi.AntennaInformation";
	
	//Ethernet modification
	public static final String FORUM_NETWORKING_ETHERNET_MODE_ID = "iot.networking.ethernet.EthernetMode";
	/**
	 * The Ethernet mode status id is the mode id with "Status" appended, matching the Wi-Fi
	 * activation mode pairs.
	 */
	public static final String FORUM_NETWORKING_ETHERNET_MODE_STATUS_ID = "iot.networking.ethernet.EthernetModeStatus";
	/**
	 * "LinkStatus2" is a separate id from the plain "LinkStatus" declared earlier. The port 1
	 * interface ids that follow use the trailing number 4.
	 */
	public static final String FORUM_NETWORKING_ETHERNET_LINK_STATUS2_ID = "iot.networking.ethernet.LinkStatus2";
	public static final String FORUM_NETWORKING_IP_INTERFACE_PORT1_IPV4_SETTINGS_ID = "iot.networking.ip.interface.IpV4Set4";
	public static final String FORUM_NETWORKING_IP_INTERFACE_PORT1_GATEWAY_ID = "iot.networking.ip.interface.GatewaySet4";
	public static final String FORUM_NETWORKING_IP_INTERFACE_PORT1_IPV6_ACTIVATION_MODE_ID = "iot.networking.ip.interface.IpV6ActivationMode4";
	public static final String FORUM_NETWORKING_IP_INTERFACE_PORT1_INFO_ID = "iot.networking.ip.interface.InterfaceInf4";
	/**
	 * This set of IPv4 settings, gateway and IPv6 activation mode ids has no trailing number, so
	 * it is distinct from the ids numbered 2, 3 and 4.
	 */
	public static final String FORUM_NETWORKING_IP_INTERFACE_IPV4_SETTINGS_ID = "iot.networking.ip.interface.IpV4Set";
	public static final String FORUM_NETWORKING_IP_INTERFACE_IPV4_SETTINGS_GATEWAY_ID = "iot.networking.ip.interface.GatewaySet";
	public static final String FORUM_NETWORKING_IP_INTERFACE_IPV6_SETTINGS_ACTIVATION_MODE_ID = "iot.networking.ip.interface.IpV6ActivationMode";

	/**
	 * The interface info id without a number pairs with the unnumbered settings ids just above.
	 */
	public static final String FORUM_NETWORKING_IP_INTERFACE_INFO_ID = "iot.networking.ip.interface.InterfaceInf";

	// ******************
	// Zigbee section
	// ******************

	public static final String FORUM_ZIGBEE_ANTENNA_SELECTION = "zigbee:5db";
	/**
	 * Zigbee ids are the prefix "zigbee:" plus a short code, not dotted paths. They must be copied
	 * exactly, because nothing in the code derives these codes.
	 */
	public static final String FORUM_ZIGBEE_NETWORK_TOP_FUNCTION = "zigbee:419";
	public static final String FORUM_ZIGBEE_ACTIVATION_MODE = "zigbee:42b";
	public static final String FORUM_ZIGBEE_NETWORK_COORDINATOR = "zigbee:42c";
	public static final String FORUM_ZIGBEE_NODE_DEVICE_NETWORK_INFO = "zigbee:41a";
	public static final String FORUM_ZIGBEE_NETWORK_SERVICE_OPEN = "zigbee:43c";
	public static final String FORUM_ZIGBEE_NETWORK_SERVICE_REMOVE_DEVICE = "zigbee:43f";

	/**
	 * The power and channel service ids use the same "zigbee:" form as the network open and remove
	 * device services above.
	 */
	public static final String FORUM_ZIGBEE_NETWORK_SERVICE_POWER = "zigbee:442";
	public static final String FORUM_ZIGBEE_NETWORK_SERVICE_CHANNEL = "zigbee:432";
	public static final String FORUM_ZIGBEE_DUTY_CYCLE_AMBIENT = "zigbee:61a";
	public static final String FORUM_ZIGBEE_DUTY_CYCLE_CONTROL = "zigbee:61b";
	public static final String FORUM_ZIGBEE_DUTY_CYCLE_ENERGY = "zigbee:61c";

	/**
	 * The condition monitoring duty cycle id follows the ambient, control and energy duty cycle
	 * ids.
	 */
	public static final String FORUM_ZIGBEE_DUTY_CYCLE_COND_MONITORING = "zigbee:861";
	public static final String FORUM_ZIGBEE_NETWORK_INFORMATION = "zigbee:438";

	/**
	 * The scanner function, network timeout, scanner information and start discovery ids are the
	 * last Zigbee group.
	 */
	public static final String FORUM_ZIGBEE_SCANNER_FUNCTION = "zigbee:446";
	public static final String FORUM_ZIGBEE_NETWORK_TIMEOUT = "zigbee:449";
	public static final String FORUM_ZIGBEE_SCANNER_INFORMATION = "zigbee:447";
	public static final String FORUM_ZIGBEE_NETWORK_SERVICE_START_DISCO = "zigbee:445";

	// ******************
	// Modbus section
	// ******************

	public static final String FORUM_MODBUS_BRIDGE_SLAVE_ID = "modbus:346";
	/**
	 * Modbus ids are the prefix "modbus:" plus a code. TCP client ids and serial ids are mixed in
	 * one list and are told apart only by their names.
	 */
	public static final String FORUM_MODBUS_MASTER_FUNCTION_ID = "modbus:31f";
	public static final String FORUM_MODBUS_TCP_CLIENT_FUNCTION_ID = "modbus:33e";
	public static final String FORUM_MODBUS_NETWORK_SETTINGS_ID = "modbus:323";
	public static final String FORUM_MODBUS_ACTIVATION_ID = "modbus:318";
	public static final String FORUM_MODBUS_TCP_CLIENT_ACTIVATION_MODE_ID = "modbus:463";
	public static final String FORUM_MODBUS_TCP_CLIENT_SETTINGS_ID = "modbus:341";
	public static final String FORUM_MODBUS_TCP_CLIENT_MANUAL_DISCOVERY_INFORMATION_ID = "modbus:5b3";
	public static final String FORUM_MODBUS_TCP_REMOVE_DEVICE_SERVICE = "modbus:588";
	public static final String FORUM_MODBUS_TCP_CLIENT_START_MANUAL_DISCOVERY_SERVICE_ID = "modbus:5b1";
	public static final String FORUM_MODBUS_TCP_CLIENT_STOP_MANUAL_DISCOVERY_SERVICE_ID = "modbus:5b5";
	/**
	 * TCP and serial each have their own rejected device id: this one for the TCP client, the
	 * other near the end of the list for serial.
	 */
	public static final String FORUM_MODBUS_TCP_CLIENT_REJECTED_DEVICE_ID = "modbus:788";
	public static final String FORUM_MODBUS_DISCO_INFO = "modbus:31b";
	public static final String FORUM_MODBUS_START_DISCO_ID = "modbus:325";
	public static final String FORUM_MODBUS_STOP_DISCO_ID = "modbus:326";
	/**
	 * Serial device removal has its own service id, separate from the TCP remove device service
	 * above.
	 */
	public static final String FORUM_MODBUS_REMOVE_DEVICE_SERVICE = "modbus:30d";
	public static final String FORUM_MODBUS_SERIAL_REJECTED_DEVICE_ID = "modbus:783";

	// Modbus Serial Line 2
	public static final String FORUM_MODBUS_MASTER_FUNCTION_SERIAL_LINE_2_ID = "modbus:31f_SerialLine2";
	public static final String FORUM_MODBUS_NETWORK_SETTINGS_SERIAL_LINE_2_ID = "modbus:323_SerialLine2";
	public static final String FORUM_MODBUS_ACTIVATION_SERIAL_LINE_2_ID = "modbus:318_SerialLine2";

	// ******************
	// Topological panel section
	// ******************

	public static final String FORUM_PANEL_TOPOLOGY = "topo:380";
	/**
	 * Panel ids use the "topo:" prefix, as do all electrical topology, usage and contextualisation
	 * ids below.
	 */
	public static final String FORUM_MAIN_PANEL = "topo:381";

	// Electrical topology
	public static final String BRIDGE_COMPONENT_ELECTRICAL_TOPO_CREATE_DEVICE_SERVICE_ID = "topo:512";
	/**
	 * Create, delete, bind and unbind device are four separate service ids next to one usage
	 * function id.
	 */
	public static final String BRIDGE_COMPONENT_ELECTRICAL_TOPO_DELETE_DEVICE_SERVICE_ID = "topo:513";
	public static final String BRIDGE_COMPONENT_ELECTRICAL_TOPO_BIND_DEVICE_SERVICE_ID = "topo:511";
	public static final String BRIDGE_COMPONENT_ELECTRICAL_TOPO_UNBIND_DEVICE_SERVICE_ID = "topo:514";
	public static final String BRIDGE_COMPONENT_ELECTRICAL_TOPO_USAGE_FUNCTION_ID = "topo:517";

	// consumer
	public static final String USAGES_UNBIND_MEASUREMENT_SERVICE_ID = "topo:519";
	/**
	 * Binding and unbinding a measurement use two different service ids, with the unbind id
	 * declared first.
	 */
	public static final String USAGES_BIND_MEASUREMENT_SERVICE_ID = "topo:515";

	// custom usage - consumer
	public static final String ADD_CUSTOM_USAGE_SERVICE_ID = "topo:516";
	/**
	 * Adding and removing a custom usage are two separate service ids.
	 */
	public static final String REMOVE_CUSTOM_USAGE_SERVICE_ID = "topo:518";

	// Contextualisation
	public static final String FORUM_CONTEXTUALISATION_FUNCTION_ID = "topo:53a";
	/**
	 * The contextualisation group has one function id plus create, bind, unbind and remove ids for
	 * its settings.
	 */
	public static final String FORUM_CONTEXTUALISATION_CREATE_SETTINGS_ID = "topo:533";
	public static final String FORUM_CONTEXTUALISATION_BIND_SETTINGS_SERVICE_IP = "topo:535";
	public static final String FORUM_CONTEXTUALISATION_UNBIND_SETTINGS_SERVICE_IP = "topo:53f";
	public static final String FORUM_CONTEXTUALISATION_REMOVE_SETTINGS_SERVICE_IP = "topo:53d";

	// ******************
	// IO Block section
	// ******************

	public static final String FORUM_IO_BLOCK_DELETE_DEVICE_SERVICE_ID = "io_block:2b4";
	/**
	 * The IO block add, add built-in, delete, connect pins and disconnect pins services each have
	 * their own "io_block:" id.
	 */
	public static final String FORUM_IO_BLOCK_ADD_DEVICE_SERVICE_ID = "io_block:552";
	public static final String FORUM_IO_BLOCK_ADD_BUILT_IN_DEVICE_SERVICE_ID = "io_block:2b1";
	public static final String FORUM_IOBLOCK_CONNECT_DEVICE_PINS_SERVICE_ID = "io_block:2ae";
	public static final String FORUM_IOBLOCK_DISCONNECT_DEVICE_PINS_SERVICE_ID = "io_block:2af";

	// configuration information
	public static final String FORUM_IOBLOCK_DIGITAL_INPUT_1_ID = "io_block:297_DI1";
	/**
	 * The two digital input ids share one base and differ only in the "_DI1" or "_DI2" suffix. The
	 * reset service ids on the next two lines follow the same scheme with a different base.
	 */
	public static final String FORUM_IOBLOCK_DIGITAL_INPUT_2_ID = "io_block:297_DI2";
	public static final String FORUM_IOBLOCK_RESET_SERVICE_DI1_ID = "io_block:295_DI1";
	public static final String FORUM_IOBLOCK_RESET_SERVICE_DI2_ID = "io_block:295_DI2";

	// ******************
	// SECURITY section
	// ******************
	public static final String SECURITY_LOGIN_SERVICE_ID = "security:28";
	/**
	 * Login and change password are separate services. The user login information and default user
	 * configuration ids are items, not services.
	 */
	public static final String SECURITY_CHANGE_PSW_SERVICE_ID = "security:26";
	public static final String SECURITY_USER_MANAGEMENT_USER_LOGIN_INFORMATION_ID = "security:47a";
	public static final String SECURITY_USER_MANAGEMENT_DEFAULT_USER_CONFIGURATION_ID = "security:478";
	public static final String SECURITY_ENABLE_SUPPORT_USER_SERVICE_ID = "security:556";

	// Diagnostic
	public static final String BRIDGE_COMPONENT_DIAGNOSTIC_HEALTHSTATE_ID = "health:health_state";

	// Firmware update part
	public static final String BRIDGE_COMPONENT_FIRMWARE_MODULE_ID = "fw_up:250";
	/**
	 * The update service and global information ids share the "fw_up:" prefix with the firmware
	 * module id.
	 */
	public static final String BRIDGE_COMPONENT_FIRMWAREUPDATE_UPDATE_SERVICE_ID = "fw_up:265";
	public static final String BRIDGE_COMPONENT_FIRMWAREUPDATE_GLOBALINFORMATION_ID = "fw_up:25e";
	
	//Backup-Restore
	public static final String BRIDGE_COMPONENT_BACKUPRESTORE_BACKUPINFORMATION_ID = "fw_up:7ff";
	/**
	 * Backup-restore ids also use the "fw_up:" prefix, so the prefix alone does not tell them
	 * apart from the firmware update ids.
	 */
	public static final String BRIDGE_COMPONENT_BACKUPRESTORE_CREATEBACKUP_SERVICE_ID = "fw_up:58e";
	public static final String BRIDGE_COMPONENT_BACKUPRESTORE_DELETESNAPSHOTARCHIVE_SERVICE_ID = "fw_up:610";
	public static final String BRIDGE_COMPONENT_BACKUPRESTORE_FUNCTION_ID = "fw_up:591";
	public static final String BRIDGE_COMPONENT_BACKUPRESTORE_RESTOREINFORMATION_ID = "fw_up:803";
	/**
	 * Starting a restore is a service id. Its progress or result is read through the restore
	 * information id above.
	 */
	public static final String BRIDGE_COMPONENT_BACKUPRESTORE_STARTRESTORE_SERVICE_ID = "fw_up:5a1";

	
	// ******************
	// LOCAL MODBUS TCP SERVER
	// ******************
	public static final String FORUM_MODBUS_VIRTUAL_SERVER_FUNCTION_ID = "local_modbus:354";

}
