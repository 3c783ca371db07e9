package com.se.gxl.edm.web.internal.networking.utils;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.web.internal.networking.models.ip.EdmDns;
import com.se.gxl.edm.web.internal.networking.models.ip.PortSettings;
import com.se.gxl.edm.web.internal.networking.models.proxy.EdmHttpSettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.AccessPointSettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.InfrastructureSettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.WifiSettings;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.networking.models.ip.Dns;
import com.se.gxl.forum.service.networking.models.ip.GatewaySettings;
import com.se.gxl.forum.service.networking.models.ip.InterfaceInformation;
import com.se.gxl.forum.service.networking.models.ip.InterfaceSettings;
import com.se.gxl.forum.service.networking.models.ip.IpV4Settings;
import com.se.gxl.forum.service.networking.models.ip.IpV6ActivationMode;
import com.se.gxl.forum.service.networking.models.proxy.TransferProtocol;
import com.se.gxl.forum.service.networking.models.wifi.access.AccessPointSettingsElements;
import com.se.gxl.forum.service.networking.models.wifi.infrastructure.Infrastructure;
import com.se.gxl.forum.service.networking.models.wifi.infrastructure.InfrastructureElements;

import java.util.ArrayList;

/**
 * Utility class to convert communication protocol models to EDM models and the other way around
 */
public final class NetworkingConverter {
    
    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkingConverter.class);

    private static final String ASSIGNMENT_MODE_STATIC = "STATIC";
    private static final String ASSIGNMENT_MODE_BOOTP = "BOOTP";
    private static final String ASSIGNMENT_MODE_DHCP = "DHCP";

    private static final String ETHERNET_MODE_SEPARATED = "SEPARATED";
    private static final String ETHERNET_MODE_SWITCHED = "SWITCHED";

    private static final String EMPTY_STRING = "";

    private static final String EDM_WEP = "WEP";
    private static final String EDM_PLAIN = "PLAIN";
    private static final String EDM_WPA3_PSK = "WPA3_PSK";
    private static final String EDM_WPA2_PSK = "WPA2_PSK";
    private static final String EDM_WPA_PSK = "WPA_PSK";

    private static final String EDM_NOT_CONNECTED = "NOT_CONNECTED";
    private static final String EDM_JOINING = "JOINING";
    private static final String EDM_CONNECTED = "CONNECTED";
    private static final String EDM_REMOVING = "REMOVING";

    private static final String EDM_MANUAL = "MANUAL";

    private static final String EDM_INTERNAL = "INTERNAL";
    private static final String EDM_EXTERNAL = "EXTERNAL";
    private static final String EDM_AUTOMATIC = "AUTOMATIC";

    /**
     * Constructor. Private.
     */
    private NetworkingConverter() {
    }

    /**
     * Converts an Ethernet mode from the communication protocol to its EDM representation.
     * @param forumMode Communication protocol model.
     * @return A String containing an EDM-valid Ethernet mode.
     */
    public static String forumEthernetModeToEdm (final String forumMode) {
        if (forumMode == null)
            return null;

        String mode;

        // An unknown mode gives the empty string, while null input gives null.
        switch (forumMode) {
            case "Separated":
                mode = ETHERNET_MODE_SEPARATED;
                break;
            case "Switched":
                mode = ETHERNET_MODE_SWITCHED;
                break;
            default:
                mode = EMPTY_STRING;
        }

        return mode;
    }
    
    /**
     * Converts an interface information model from the communication protocol to a port settings model in EDM.
     * @param interfaceInformation Communication protocol model.
     * @return A PortSettings instance.
     */
    public static PortSettings interfaceInfrastructureToPortSettings(final InterfaceInformation interfaceInformation) {

        if (interfaceInformation == null)
            return null;

        Boolean ipv6IsEnabled = null;
        if (interfaceInformation.getIpv6IsEnabled() != null) {
            // Any value other than "Enabled" maps to false; null stays null to keep the unknown
            // state distinct.
            ipv6IsEnabled = "Enabled".equals(interfaceInformation.getIpv6IsEnabled());
        }

        return new PortSettings(interfaceInformation.getMacAddress(),
                interfaceInformation.getIpv4Address(), interfaceInformation.getIpv4Netmask(),
                interfaceInformation.getIpv4Gateway(),
                forumAssignmentModeToEdm(interfaceInformation.getIpv4AssignmentMode()),
                ipv6IsEnabled,interfaceInformation.getIpv6LinkLocalAddress());
    }

    /**
     * Converts a DNS model from the communication protocol to a DNS model in EDM.
     * @param dns Communication protocol model.
     * @return An EdmDns instance.
     */
    public static EdmDns dnsInfrastructureToDns(final Dns dns) {

        // dns must be non-null; there is no guard, so a null argument throws NullPointerException.
        EdmDns dnsSettings = new EdmDns();

        // A blank or null mode becomes the empty string, but an unrecognised non-blank mode
        // becomes null through forumAssignmentModeToEdm, so the two cases can be told apart.
        dnsSettings.assignmentMode = (dns.assignmentMode == null || dns.assignmentMode.trim ().isEmpty ()) ? EMPTY_STRING : forumAssignmentModeToEdm (dns.assignmentMode);
        dnsSettings.primaryDns = dns.primaryDns == null? EMPTY_STRING: dns.primaryDns;
        dnsSettings.secondaryDns = dns.secondaryDns == null? EMPTY_STRING: dns.secondaryDns;

        return dnsSettings;
    }

    /**
     * Translates a set of communication protocol networking models to a PortSettings instance
     * @param macAddress String.
     * @param ipV4Settings IPv4 settings.
     * @param ipv6ActivationMode IPv6 activation mode.
     * @param gatewaySettings Gateway settings.
     * @return A PortSettings instance
     */
    public static PortSettings portSettingsFromSettings(String macAddress, IpV4Settings ipV4Settings, IpV6ActivationMode ipv6ActivationMode, GatewaySettings gatewaySettings){

        // Unlike the other converters there is no null guard: ipV4Settings, ipv6ActivationMode and
        // gatewaySettings must all be non-null or this throws NullPointerException.
        return new PortSettings(macAddress,
                ipV4Settings.address,
                ipV4Settings.netmask,
                gatewaySettings.address,
                forumAssignmentModeToEdm(ipV4Settings.assignmentMode),
                ipv6ActivationMode.value != null ? "Enabled".equals(ipv6ActivationMode.value) : null,
                // Only the IPv6 activation is known here; the link-local address is left empty when it is set.
                ipv6ActivationMode.value != null ? "" : null
                  );
    }

    /**
     * Converts a DNS model from EDM to a DNS model consumable by the communication protocol.
     * @param edmDns EDM model.
     * @return A Dns instance.
     */
    public static Dns edmDnsToForumDns(EdmDns edmDns){

        if (edmDns == null) {
            return null;
        }

        final Dns dns = new Dns();

        dns.assignmentMode = edmAssignmentModeToForum(edmDns.assignmentMode);
        dns.primaryDns = edmDns.primaryDns;
        dns.secondaryDns = edmDns.secondaryDns;

        return dns;
    }

    /**
     * Converts a port settings model in EDM into an interface settings model consumable by the communication protocol.
     * @param portSettings EDM model.
     * @return An InterfaceSettings instance.
     */
    public static InterfaceSettings portSettingsToInterfaceSettings(final PortSettings portSettings) {

        if (portSettings == null) {
            return null;
        }

        final InterfaceSettings interfaceSettings = new InterfaceSettings();

        interfaceSettings.ipv4Address = portSettings.getIpv4Address();
        interfaceSettings.ipv4Netmask = portSettings.getIpv4Netmask();
        interfaceSettings.ipv4Gateway = portSettings.getIpv4Gateway();
        interfaceSettings.ipv4AssignmentMode = edmAssignmentModeToForum(portSettings.getIpv4AssignmentMode());

        // A null flag leaves ipv6IsEnabled unset instead of writing "Disabled", keeping an unknown
        // state out of the request.
        if (portSettings.getIpv6IsEnabled() != null) {
            interfaceSettings.ipv6IsEnabled = Boolean.TRUE.equals(portSettings.getIpv6IsEnabled()) ? "Enabled" : "Disabled";
        }
        interfaceSettings.ipv6LinkLocalAddress = portSettings.getIpv6LinkLocalAddress();

        return interfaceSettings;
    }

    /**
     * Inverse of forumAssignmentModeToEdm; both map unknown values to null, so a round trip keeps
     * only the three known modes.
     */
    private static String edmAssignmentModeToForum(String edmAssignmentMode) {

        if (edmAssignmentMode == null) {
            return null;
        }

        switch (edmAssignmentMode) {
            case ASSIGNMENT_MODE_STATIC:
                return "Static";
            case ASSIGNMENT_MODE_BOOTP:
                return "Bootp";
            case ASSIGNMENT_MODE_DHCP:
                return "Dhcp";
            default:
                return null;
        }
    }

    /**
     * Matching is case-sensitive; for example "DHCP" from the protocol side is not matched and
     * gives null.
     */
    private static String forumAssignmentModeToEdm(String forumAssignmentMode) {

        if (forumAssignmentMode == null) {
            return null;
        }

        switch (forumAssignmentMode) {
            case "Static":
                return ASSIGNMENT_MODE_STATIC;
            case "Bootp":
                return ASSIGNMENT_MODE_BOOTP;
            case "Dhcp":
                return ASSIGNMENT_MODE_DHCP;
            default:
                return null;
        }
    }

    /**
     * Method used to build EdmHttpSettings
     * @param protocol Transfer protocol object
     * @param inUse Client is using the proxy
     * @return EdmHttpSettings
     */
    public static EdmHttpSettings protocolToEdmHttpSettings(TransferProtocol protocol, boolean inUse) {

        EdmHttpSettings response = new EdmHttpSettings();

        // A null protocol returns a settings object with default field values, not the explicit
        // "disabled" values written below.
        if (protocol == null) {
            return response;
        }

        // When not in use, every field is reset to a neutral value, including an empty mutable
        // list for nonProxyHosts, so callers get non-null fields rather than stale proxy data.
        if (inUse) {
            response.isEnabled = true;
            response.address = protocol.address;
            response.port = protocol.port;
            response.nonProxyHosts = protocol.nonProxyHosts;

            // Only the exact value "Enabled" turns authentication on; any other value, including
            // null, clears the credentials to empty strings.
            if ("Enabled".equals (protocol.authenticationMode)) {
                response.isAuthenticationEnabled = true;
                response.userLogin = protocol.userLogin;
                response.userPassword = protocol.userPassword;
            } else {
                response.isAuthenticationEnabled = false;
                response.userLogin = EMPTY_STRING;
                response.userPassword = EMPTY_STRING;
            }
        } else {
            response.isEnabled = false;
            response.address = EMPTY_STRING;
            response.port = 0;
            response.nonProxyHosts = new ArrayList<String>();
            response.isAuthenticationEnabled = false;
            response.userLogin = EMPTY_STRING;
            response.userPassword = EMPTY_STRING;
        }

        return response;
    }

    /**
     * Method to build a TransferProtocol object
     * @param httpSettings EdmHttpSettings object
     * @param currentAuthenticationMode Current authentication type
     * @param inUse If client is using the proxy
     * @return TransferProtocol object
     */
    public static TransferProtocol edmHttpSettingsToTransferProtocol(EdmHttpSettings httpSettings, String currentAuthenticationMode, boolean inUse) {

        TransferProtocol response = new TransferProtocol();

        if (httpSettings == null || currentAuthenticationMode == null) {
            return response;
        }

        // When the proxy is not in use, address, port and nonProxyHosts are not copied, yet the
        // authentication fields below are still filled from httpSettings.
        if (inUse) {
            response.address = httpSettings.address;
            response.port = httpSettings.port;
            response.nonProxyHosts = httpSettings.nonProxyHosts;
        }

        // Either branch of this test needs isAuthenticationEnabled to be TRUE, so
        // currentAuthenticationMode never changes the outcome here; it only matters in the null
        // check above, where a null value returns an empty protocol.
        if (Boolean.TRUE.equals(httpSettings.isAuthenticationEnabled)
                || ("Enabled".equals(currentAuthenticationMode) 
                    && Boolean.TRUE.equals(httpSettings.isAuthenticationEnabled))) {
            response.authenticationMode = "Enabled";
            response.userLogin = httpSettings.userLogin;
            response.userPassword = httpSettings.userPassword;
        } else if (Boolean.FALSE.equals(httpSettings.isAuthenticationEnabled)) {
            response.authenticationMode = "Disabled";
        } else {
            LOGGER.debug("Invalid authentication mode");
        }
        return response;
    }

    /**
     * Build Wi-Fi settings of model WifiSettings from the EDM models for Wi-Fi and access point configuration
     * along with Wi-Fi status of working modes and Wi-Fi country code and antenna type.
     * @param infrastructureSettings Infrastructure object with all Wi-Fi information
     * @param infrastructureStatus Status of infrastructure (enabled or not)
     * @param accessPointSettings Access point object with all access point information
     * @param accessPointStatus Status of access point (enabled or not)
     * @param countryCode Wi-Fi country code
     * @param antenna Antenna type
     * @return Wi-Fi settings built from the given settings
     */
    public static WifiSettings settingsToWifiSettings(InfrastructureSettings infrastructureSettings,
                                                      ForumElement<String> infrastructureStatus,
                                                      AccessPointSettings accessPointSettings,
                                                      ForumElement<String> accessPointStatus,
                                                      ForumElement<String> countryCode,
                                                      ForumElement<String> antenna) {

        WifiSettings wifiSettings = new WifiSettings();
        // isEnabled is set to true even when neither mode is enabled and the mode is left unset in
        // the final branch.
        wifiSettings.isEnabled = true;
        wifiSettings.countryCode = countryCode != null ? countryCode.value : null;
        wifiSettings.antenna = antenna != null ? convertForumAntennaToEdm(antenna.value) : null;
        // infrastructureStatus and accessPointStatus must be non-null; they are dereferenced
        // without a check, unlike countryCode and antenna.
        if ("Enabled".equals(infrastructureStatus.value)
            && "Enabled".equals(accessPointStatus.value)) {
            wifiSettings.mode = NetworkingEdmDictionary.EDM_DUAL;
            wifiSettings.infrastructure = infrastructureSettings;
            wifiSettings.accessPointSettings = accessPointSettings;
        } else if ("Enabled".equals(infrastructureStatus.value)) {
            wifiSettings.mode = NetworkingEdmDictionary.EDM_INFRASTRUCTURE_EDM;
            wifiSettings.infrastructure = infrastructureSettings;
        } else if ("Enabled".equals(accessPointStatus.value)) {
            wifiSettings.mode = NetworkingEdmDictionary.EDM_ACCESS_POINT_EDM;
            wifiSettings.accessPointSettings = accessPointSettings;
        } else {
            LOGGER.debug ("Invalid Wi-Fi settings");
        }
        return wifiSettings;
    }

    /**
     * Build communication protocol Infrastructure instance from the EDM model InfrastructureSettings
     * @param infrastructureSettings Infrastructure settings to convert
     * @return Infrastructure instance created from the settings
     */
    public static Infrastructure infrastructureSettingsToInfrastructure(InfrastructureSettings infrastructureSettings) {

        // A null input gives an Infrastructure whose elements stay unset, whereas a non-null input
        // always gets an elements object, even if every field inside is null.
        if (infrastructureSettings == null) {
            return new Infrastructure();
        }

        Infrastructure infrastructure = new Infrastructure();

        infrastructure.elements = new InfrastructureElements();

        // Each element is created only for a non-null source value, so absent fields stay null
        // rather than holding an element with a null value.
        if (infrastructureSettings.ssid != null) {
            infrastructure.elements.ssid = new ForumElement<String>();
            infrastructure.elements.ssid.value = infrastructureSettings.ssid;
        }

        if (infrastructureSettings.authenticationMode != null) {
            infrastructure.elements.authenticationMode = new ForumElement<String>();
            // An unrecognised authentication mode is sent as the empty string, not null, because
            // getForumNetworkingMode maps unknown values to "".
            infrastructure.elements.authenticationMode.value = getForumNetworkingMode(infrastructureSettings.authenticationMode);
        }

        if (infrastructureSettings.authenticationKey != null) {
            infrastructure.elements.authenticationKey = new ForumElement<String>();
            infrastructure.elements.authenticationKey.value = infrastructureSettings.authenticationKey;
        }

        return infrastructure;
    }

    /**
     * Build communication protocol AccessPointSettings instance from the EDM model AccessPointSettings
     * @param accessPointSettings Access point settings to convert
     * @return AccessPointSettings instance created from the settings
     */
    public static com.se.gxl.forum.service.networking.models.wifi.access.AccessPointSettings accessPointSettingsToAccessPointSettings(AccessPointSettings accessPointSettings) {

        // Like the infrastructure case, a null input yields a settings object with no elements,
        // while a non-null input always gets an elements object.
        if (accessPointSettings == null) {
            return new com.se.gxl.forum.service.networking.models.wifi.access.AccessPointSettings();
        }

        com.se.gxl.forum.service.networking.models.wifi.access.AccessPointSettings accessPoint =
                new com.se.gxl.forum.service.networking.models.wifi.access.AccessPointSettings();

        accessPoint.elements = new AccessPointSettingsElements();

        if (accessPointSettings.authenticationKey != null) {
            accessPoint.elements.authenticationKey = new ForumElement<String>();
            accessPoint.elements.authenticationKey.value = accessPointSettings.authenticationKey;
        }

        if (accessPointSettings.ssid != null) {
            accessPoint.elements.ssid = new ForumElement<String>();
            accessPoint.elements.ssid.value = accessPointSettings.ssid;
        }
 
        return accessPoint;
    }

    /**
     * Convert authentication mode to Forum format
     * @param input Authentication mode to convert
     * @return Converted authentication mode
     */
    public static String getForumNetworkingMode(String input) {

        String output;

        if (input != null) {
            switch (input) {
                case EDM_WEP:
                    output = "Wep";
                    break;
                case EDM_PLAIN:
                    output = "Plain";
                    break;
                case EDM_WPA3_PSK:
                    output = "Wpa3Psk";
                    break;
                case EDM_WPA2_PSK:
                    output = "Wpa2Psk";
                    break;
                case EDM_WPA_PSK:
                    output = "WpaPsk";
                    break;
                default:
                    output = EMPTY_STRING;
            }
        } else {
            output = null;
        }

        return output;
    }


    /**
     * Convert authentication mode or connection state to EDM format
     * @param input Authentication mode or connection state to convert
     * @return Converted value
     */
    public static String getEdmNetworkingMode(String input) {

        String output;

        if (input != null) {
            switch (input) {
                case "NotConnected":
                    output = EDM_NOT_CONNECTED;
                    break;
                case "Joining":
                    output = EDM_JOINING;
                    break;
                case "Connected":
                    output = EDM_CONNECTED;
                    break;
                case "Removing":
                    output = EDM_REMOVING;
                    break;
                case "Wep":
                    output = EDM_WEP;
                    break;
                case "Plain":
                    output = EDM_PLAIN;
                    break;
                case "Wpa3Psk":
                    output = EDM_WPA3_PSK;
                    break;
                case "Wpa2Psk":
                    output = EDM_WPA2_PSK;
                    break;
                case "WpaPsk":
                    output = EDM_WPA_PSK;
                    break;
                default:
                    output = EMPTY_STRING;
            }
        } else {
            output = null;
        }

        return output;
    }

    /**
     * Convert antenna to Forum format
     * @param edmAntenna Antenna to convert
     * @return Converted antenna
     */
    public static String convertEdmAntennaToForum(String edmAntenna) {

        if (edmAntenna == null) {
            return null;
        }

        String antenna;

        switch (edmAntenna) {
            case EDM_INTERNAL:
                antenna = "Internal";
                break;
            case EDM_EXTERNAL:
                antenna = "External";
                break;
            default:
                antenna = null;
        }

        return antenna;
    }

    /**
     * Convert antenna to EDM format
     * @param forumAntenna Antenna to convert
     * @return Converted antenna
     */
    public static String convertForumAntennaToEdm(String forumAntenna) {

        if (forumAntenna == null) {
            return null;
        }

        String antenna;

        switch (forumAntenna) {
            case "Internal":
                antenna = EDM_INTERNAL;
                break;
            case "External":
                antenna = EDM_EXTERNAL;
                break;
            default:
                antenna = null;
        }

        return antenna;
    }

}
