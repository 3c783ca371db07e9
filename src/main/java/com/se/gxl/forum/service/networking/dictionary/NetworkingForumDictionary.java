/*
 * Holds shared string constants for the networking service: lower-case key names for fields such
 * as addresses, port, DNS servers, proxy exceptions, Wi-Fi SSID, channel and credentials, and
 * capitalised text values those fields can take, such as on or off states, Wi-Fi authentication
 * modes, connection states, assignment modes and internal or external placement. The class keeps
 * no state and is only a place to reach these strings by name.
 */
package com.se.gxl.forum.service.networking.dictionary;

public class NetworkingForumDictionary {
    /**
     * The private constructor blocks instances, so the constants are used only through the class
     * name.
     */
    private NetworkingForumDictionary() {
    }

    /**
     * The value constants are capitalised words, unlike the lower-case snake_case key names, so no
     * value constant has the same text as a key constant.
     */
    public static final String FORUM_ENABLED = "Enabled";
    public static final String FORUM_DISABLED = "Disabled";

    public static final String FORUM_UP = "Up";
    public static final String FORUM_ADDRESS = "address";
    public static final String FORUM_PORT = "port";
    /**
     * FORUM_IP_NETMASK and FORUM_NETMASK further down both hold "netmask", so either name finds
     * the same key, and editing one without the other makes them point at different keys.
     */
    public static final String FORUM_IP_NETMASK = "netmask";
    public static final String FORUM_IP_GATEWAY = "gateway";
    public static final String FORUM_NON_PROXY_HOSTS = "non_proxy_hosts";
    public static final String FORUM_USER_LOG = "user_login";
    public static final String FORUM_USER_PWD = "user_pwd";
    public static final String FORUM_IPV4_ADDRESS = "ipv4_address";
    public static final String FORUM_IPV4_ADDRESS_ASSIGNMENT_MODE = "ipv4_address_assignment_mode";
    public static final String FORUM_IPV6_ACTIVATION_MODE_STATUS = "ipv6_activation_mode_status";
    public static final String FORUM_IPV6_LINK_LOCAL_ADDRESS = "ipv6_link_local_address";
    public static final String FORUM_MAC_ADDRESS = "mac_address";

    public static final String FORUM_IP_ADDRESS = "ip_address";
    public static final String FORUM_ASSIGNMENT_MODE = "assignment_mode";
    public static final String FORUM_NETMASK = "netmask";
    public static final String FORUM_PRIMARY_DNS = "primary_dns";
    public static final String FORUM_SECONDARY_DNS = "secondary_dns";
    public static final String FORUM_ASSIGNMENT_DNS = "dns_assignment_mode";

    public static final String FORUM_WIFI_SSID = "ssid";
    public static final String FORUM_WIFI_SIGNAL_LEVEL = "signal_level";
    public static final String FORUM_WIFI_ACTIVATION_DURATION = "activation_duration";
    public static final String FORUM_NETWORKING_AUTHENTICATION_MODE = "authentication_mode";
    public static final String FORUM_WIFI_AUTHENTICATION_KEY = "authentication_key";
    public static final String FORUM_WIFI_ACTIVATION_END_DATE = "activation_end_date";
    public static final String FORUM_WIFI_CHANNEL = "channel";
    public static final String FORUM_WIFI_CHANNEL_MODE = "channel_mode";
    public static final String FORUM_WIFI_NUMBER_WIRELESS_CLIENT = "number_wireless_client";

    /**
     * Authentication mode values are matched as exact strings, so their capitalisation, as in
     * Wpa2Psk, has to be kept as written.
     */
    public static final String FORUM_WEP = "Wep";
    public static final String FORUM_PLAIN = "Plain";
    public static final String FORUM_WPA3_PSK = "Wpa3Psk";
    public static final String FORUM_WPA2_PSK = "Wpa2Psk";
    public static final String FORUM_WPA_PSK = "WpaPsk";

    /**
     * Connection state texts, one constant per state, kept separate from the Enabled and Disabled
     * values above.
     */
    public static final String FORUM_NOT_CONNECTED = "NotConnected";
    public static final String FORUM_JOINING = "Joining";
    public static final String FORUM_CONNECTED = "Connected";
    public static final String FORUM_REMOVING = "Removing";

    public static final String FORUM_SWITCHED = "Switched";
    public static final String FORUM_SEPARATED = "Separated";

    public static final String FORUM_MANUAL = "Manual";
    public static final String FORUM_AUTO = "Auto";

    public static final String FORUM_INTERNAL = "Internal";
    public static final String FORUM_EXTERNAL = "External";
}
