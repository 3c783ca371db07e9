/*
 * Converts between the networking model objects and the JSON exchanged over HTTP, split into three
 * nested holders: GetAll for collection results (Wi-Fi scan results and connection id lists),
 * GetOne for single resources (networks, proxy, IP, Wi-Fi, Ethernet, ETP connection and apply
 * status), and Update for parsing request bodies back into models. On the read side, most builders
 * check whether the networking id's string is "networking.applied". If it is, they put plain
 * values. Otherwise they call putWithMetadata or addMetadataId with a dotted id string such as
 * "networking.ip.netmask". Most nested facet builders turn an empty facet into null. The Update
 * side passes every incoming value through EdmMetadataService.preprocessValue with a matching
 * dotted id before casting it. No mutable state is shared, and each call builds its own output
 * objects.
 */
package com.se.gxl.edm.web.internal.networking.utils;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.web.internal.core.EdmJsonObject;
import com.se.gxl.edm.web.internal.metadata.EdmMetadataService;
import com.se.gxl.edm.web.internal.networking.models.apply.ApplyErrorSettings;
import com.se.gxl.edm.web.internal.networking.models.apply.ApplySettings;
import com.se.gxl.edm.web.internal.networking.models.ethernet.EthernetSettings;
import com.se.gxl.edm.web.internal.networking.models.etp.EtpConnectionSettings;
import com.se.gxl.edm.web.internal.networking.models.ip.EdmDns;
import com.se.gxl.edm.web.internal.networking.models.ip.IpSettings;
import com.se.gxl.edm.web.internal.networking.models.ip.PortSettings;
import com.se.gxl.edm.web.internal.networking.models.networks.NetworksSettings;
import com.se.gxl.edm.web.internal.networking.models.proxy.EdmHttpSettings;
import com.se.gxl.edm.web.internal.networking.models.proxy.ProxySettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.AccessPointSettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.InfrastructureSettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.WifiScannerSettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.WifiSettings;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.MultiMap;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Static-only holder; the private constructor below and the three nested classes' private
 * constructors mean no instance is ever created.
 */
public class HttpEdmNetworkingConverter {
    private static final Logger LOG = LoggerFactory.getLogger(HttpEdmNetworkingConverter.class);

    /**
     * Fallback text given to Objects.toString in the Wi-Fi facet builders, so a null SSID,
     * authentication mode, key or connection status is written as this constant instead of as
     * null.
     */
    private static final String EMPTY_STRING = "";


    /**
     * JSON keys shared by the read-side builders; _timeToLive and _linksTimeToLive are copied from
     * each model's own values, except in connectionIdsToJson and connectionEdmToJson, which write
     * a fixed 5.
     */
    private static final String ID = "_id";
    private static final String TIME_TO_LIVE = "_timeToLive";
    private static final String LINKS_TIME_TO_LIVE = "_linksTimeToLive";

    // Wifi scanner
    private static final String CREATED_AT = "createdAt";
    private static final String IS_RUNNING = "isRunning";
    private static final String COMPLETION = "completion";
    private static final String DISCOVERY_TIMEOUT = "discoveryTimeout";
    private static final String FOUND_NETWORKS = "foundNetworks";
    private static final String CONNECTIONS = "connections";
    private static final String REMAINING_TIME = "remainingTime";
    private static final String ERROR = "error";
    private static final String ERROR_MESSAGE = "message";
    private static final String ERROR_CODE = "code";
    /**
     * SimpleDateFormat pattern used for createdAt in scannerResultToJson and applySettingsToJson;
     * the XXX part writes the zone offset with a colon, or Z for UTC, after the milliseconds.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    // ProxySettings
    private static final String EDM_HTTP = "http";
    private static final String EDM_HTTPS = "https";
    private static final String EDM_IS_ENABLED = "isEnabled";
    private static final String EDM_ADDRESS = "address";
    private static final String EDM_PORT = "port";
    private static final String EDM_NON_PROXY_HOSTS = "nonProxyHosts";
    private static final String EDM_IS_AUTHENTICATION_ENABLED = "isAuthenticationEnabled";
    private static final String EDM_USER_LOGIN = "userLogin";
    private static final String EDM_USER_PASSWORD = "userPassword";

    // EthernetSettings
    private static final String EDM_PORT1 = "port1";
    private static final String EDM_PORT2 = "port2";
    private static final String EDM_IS_UP = "isUp";

    // IpSettings
    private static final String EDM_DNS = "dns";
    private static final String EDM_PRIMARY_DNS = "primaryDns";
    private static final String EDM_SECONDARY_DNS = "secondaryDns";
    private static final String EDM_DNS_ASSIGNMENT_MODE = "dnsAssignmentMode";
    /**
     * The JSON keys ethernetPort1 and ethernetPort2 map to the model fields ethernetPort0 and
     * ethernetPort1 in both directions (see ipEdmToJson and jsonToIpEdm), so renaming either side
     * must keep this shift.
     */
    private static final String EDM_ETHERNET_PORT1 = "ethernetPort1";
    private static final String EDM_ETHERNET_PORT2 = "ethernetPort2";
    private static final String EDM_ETHERNET_PORT_SWITCHED = "ethernetSwitched";
    private static final String EDM_WIFI_PORT = "wifi";
    private static final String EDM_IPV4 = "ipv4";
    private static final String EDM_IPV6 = "ipv6";
    private static final String EDM_IP_ADDRESS = "ipAddress";
    private static final String EDM_IP_NETMASK = "netmask";
    private static final String EDM_IP_GATEWAY = "gateway";
    private static final String EDM_MAC_ADDRESS = "macAddress";
    private static final String EDM_IP_ASSIGNMENT_MODE = "assignmentMode";
    private static final String EDM_IP_LINK_LOCAL_ADDRESS = "ipv6LinkLocalAddress";
    private static final String EDM_DEFAULT_GATEWAY = "defaultGateway";

    // WifiSettings
    private static final String EDM_ACCESS_POINT = "accessPoint";
    private static final String EDM_INFRASTRUCTURE = "infrastructure";
    private static final String EDM_SSID = "ssid";
    private static final String EDM_AUTHENTICATION_MODE = "authenticationMode";
    private static final String EDM_AUTHENTICATION_KEY = "authenticationKey";
    private static final String EDM_CONNECTION_STATUS = "connectionStatus";
    private static final String EDM_ACTIVATION_DURATION = "activationDuration";
    private static final String EDM_ACTIVATION_END_DATE = "activationEndDate";
    private static final String EDM_CHANNEL = "channel";
    private static final String EDM_CHANNEL_MODE = "channelMode";

    // Network Settings
    private static final String HAS_IP = "hasIp";
    private static final String HAS_ETHERNET = "hasEthernet";
    private static final String HAS_PROXY = "hasProxy";
    private static final String HAS_WIFI = "hasWifi";
    private static final String HAS_ETP = "hasEtp";

    private static final String EDM_COUNTRY_CODE = "countryCode";
    private static final String EDM_ANTENNA = "antenna";

    private HttpEdmNetworkingConverter () {
        // Nothing to do
    }

    /**
     * Builders for collection-style responses: one for a Wi-Fi scanner result, one for the list of
     * connection ids.
     */
    public static class GetAll {
        private GetAll () {
            // Nothing to do
        }

        /**
         * Serialises one scan result; _id is the networking id's string form and createdAt goes
         * through DATE_FORMAT, so createdAt must be set before calling.
         */
        public static EdmJsonObject scannerResultToJson (WifiScannerSettings wifiScannerSettings) {
            EdmJsonObject output = new EdmJsonObject();
            output.put(ID, wifiScannerSettings.networkingId.toString());
            output.put(TIME_TO_LIVE, wifiScannerSettings.timeToLive);
            // A new SimpleDateFormat is made on every call, so no formatter instance is shared
            // between concurrent requests.
            output.put(CREATED_AT, new SimpleDateFormat(DATE_FORMAT).format(wifiScannerSettings.createdAt));
            output.put(IS_RUNNING, wifiScannerSettings.isRunning);
            output.put(COMPLETION, wifiScannerSettings.completion);
            output.put(DISCOVERY_TIMEOUT, wifiScannerSettings.discoveryTimeout);
            output.put(FOUND_NETWORKS, wifiScannerSettings.discoveredNetworks);
            return output;
        }

        /**
         * Wraps the connection ids in an object with a fixed _timeToLive of 5 and a connections
         * array built by getConnectionsIds.
         */
        public static EdmJsonObject connectionIdsToJson(List<ForumId> connectionIds) {
            EdmJsonObject output = new EdmJsonObject();
            output.put(TIME_TO_LIVE, 5);
            output.put(CONNECTIONS, getConnectionsIds(connectionIds));
            return output;
        }

        /**
         * Returns an empty array for a null or empty list; otherwise each id becomes its own
         * object, e.g. two ids give [{"_id": first}, {"_id": second}] in list order.
         */
        private static JsonArray getConnectionsIds (List<ForumId> connectionIds) {
            JsonArray array = new JsonArray();
            if (connectionIds != null && !connectionIds.isEmpty()) {
                // The ForumId object itself is put under _id here, whereas scannerResultToJson
                // puts networkingId.toString().
                connectionIds.forEach(id -> array.add(new EdmJsonObject().put(ID, id)));
            }
            return array;
        }
    }

    /**
     * Builders for single-resource responses; each public method takes the already loaded model
     * plus, for settings resources, the networking id that selects the plain or metadata-carrying
     * output.
     */
    public static class GetOne {
        private GetOne () {
            // Nothing to do
        }

        /**
         * Decides whether link facets are wanted: a missing "links" parameter means true, "true"
         * in any letter case means true, and any other value (for example "yes" or "1") means
         * false.
         */
        public static boolean readWithLinksFromHttp (MultiMap requestParams) {
            String parameterValue = requestParams.get("links");
            return parameterValue == null || Boolean.parseBoolean(parameterValue);
        }

        /**
         * Flat copy of the capability flags; no facets, metadata or links are involved.
         */
        public static EdmJsonObject networksEdmToJson (NetworksSettings networks) {
            EdmJsonObject output = new EdmJsonObject();
            output.put(ID, networks.networkId.toString());
            output.put(TIME_TO_LIVE, networks.timeToLive);
            output.put(HAS_IP, networks.hasIp);
            output.put(HAS_ETHERNET, networks.hasEthernet);
            output.put(HAS_PROXY, networks.hasProxy);
            output.put(HAS_WIFI, networks.hasWifi);
            output.put(HAS_ETP, networks.hasEtp);

            return output;
        }

        /**
         * Builds the proxy resource from its http and https sub-settings; either facet can end up
         * null if its builder produces nothing.
         */
        public static EdmJsonObject proxySettingsToJson (ForumId networkingId, ProxySettings proxySettings, boolean withLinks) {
            // includeLinkFacet is given the caller's withLinks flag, typically from
            // readWithLinksFromHttp.
            EdmJsonObject output = new EdmJsonObject().includeLinkFacet(withLinks);
            output.put(TIME_TO_LIVE, proxySettings.timeToLive);
            output.put(LINKS_TIME_TO_LIVE, proxySettings.linksTimeToLive);

            // http proxy
            output.put(EDM_HTTP, buildHttpFacet(networkingId, proxySettings.http));
            // https proxy
            output.put(EDM_HTTPS, buildHttpsFacet(networkingId, proxySettings.https));

            return output;
        }

        /**
         * For the "networking.applied" id all seven proxy fields are put plainly; for any other id
         * each value is put with a metadata id made of "networking.proxy.http." plus the key, e.g.
         * address gives "networking.proxy.http.address".
         */
        private static EdmJsonObject buildHttpFacet (ForumId networkingId, EdmHttpSettings edmHttpSettings) {
            EdmJsonObject output = new EdmJsonObject();
            if ("networking.applied".equals(networkingId.toString())) {
                output.put(EDM_IS_ENABLED, edmHttpSettings.isEnabled);
                output.put(EDM_ADDRESS, edmHttpSettings.address);
                output.put(EDM_PORT, edmHttpSettings.port);
                output.put(EDM_NON_PROXY_HOSTS, edmHttpSettings.nonProxyHosts);
                output.put(EDM_IS_AUTHENTICATION_ENABLED, edmHttpSettings.isAuthenticationEnabled);
                output.put(EDM_USER_LOGIN, edmHttpSettings.userLogin);
                output.put(EDM_USER_PASSWORD, edmHttpSettings.userPassword);
            }else {
                output.putWithMetadata(EDM_IS_ENABLED, edmHttpSettings.isEnabled, "networking.proxy.http." + EDM_IS_ENABLED);
                output.putWithMetadata(EDM_ADDRESS, edmHttpSettings.address, "networking.proxy.http." + EDM_ADDRESS);
                output.putWithMetadata(EDM_PORT, edmHttpSettings.port, "networking.proxy.http." + EDM_PORT);
                output.putWithMetadata(EDM_NON_PROXY_HOSTS, edmHttpSettings.nonProxyHosts, "networking.proxy.http." + EDM_NON_PROXY_HOSTS);
                output.putWithMetadata(EDM_IS_AUTHENTICATION_ENABLED, edmHttpSettings.isAuthenticationEnabled, "networking.proxy.http." + EDM_IS_AUTHENTICATION_ENABLED);
                output.putWithMetadata(EDM_USER_LOGIN, edmHttpSettings.userLogin, "networking.proxy.http." + EDM_USER_LOGIN);
                output.putWithMetadata(EDM_USER_PASSWORD, edmHttpSettings.userPassword, "networking.proxy.http." + EDM_USER_PASSWORD);
            }
            //return empty facet as null facet
            return output.isEmpty() ? null : output;
        }

        /**
         * Same field set and branching as buildHttpFacet, but the metadata ids use the
         * "networking.proxy.https." prefix, e.g. port gives "networking.proxy.https.port".
         */
        private static EdmJsonObject buildHttpsFacet (ForumId networkingId, EdmHttpSettings edmHttpSettings) {
            EdmJsonObject output = new EdmJsonObject();
            if ("networking.applied".equals(networkingId.toString())) {
                output.put(EDM_IS_ENABLED, edmHttpSettings.isEnabled);
                output.put(EDM_ADDRESS, edmHttpSettings.address);
                output.put(EDM_PORT, edmHttpSettings.port);
                output.put(EDM_NON_PROXY_HOSTS, edmHttpSettings.nonProxyHosts);
                output.put(EDM_IS_AUTHENTICATION_ENABLED, edmHttpSettings.isAuthenticationEnabled);
                output.put(EDM_USER_LOGIN, edmHttpSettings.userLogin);
                output.put(EDM_USER_PASSWORD, edmHttpSettings.userPassword);
            }else {
                output.putWithMetadata(EDM_IS_ENABLED, edmHttpSettings.isEnabled, "networking.proxy.https." + EDM_IS_ENABLED);
                output.putWithMetadata(EDM_ADDRESS, edmHttpSettings.address, "networking.proxy.https." + EDM_ADDRESS);
                output.putWithMetadata(EDM_PORT, edmHttpSettings.port, "networking.proxy.https." + EDM_PORT);
                output.putWithMetadata(EDM_NON_PROXY_HOSTS, edmHttpSettings.nonProxyHosts, "networking.proxy.https." + EDM_NON_PROXY_HOSTS);
                output.putWithMetadata(EDM_IS_AUTHENTICATION_ENABLED, edmHttpSettings.isAuthenticationEnabled, "networking.proxy.https." + EDM_IS_AUTHENTICATION_ENABLED);
                output.putWithMetadata(EDM_USER_LOGIN, edmHttpSettings.userLogin, "networking.proxy.https." + EDM_USER_LOGIN);
                output.putWithMetadata(EDM_USER_PASSWORD, edmHttpSettings.userPassword, "networking.proxy.https." + EDM_USER_PASSWORD);
            }
            //return empty facet as null facet
            return output.isEmpty() ? null : output;
        }

        /**
         * Builds the IP resource: default gateway, a DNS facet and one facet per interface. ip.dns
         * must be non-null because getDns reads its fields directly, while any of the four port
         * settings may be null and then yields a null facet.
         */
        public static EdmJsonObject ipEdmToJson (ForumId networkingId, IpSettings ip, boolean withLinks) {
            EdmJsonObject output = new EdmJsonObject().includeLinkFacet(withLinks);
            output.put(TIME_TO_LIVE, ip.timeToLive);
            output.put(LINKS_TIME_TO_LIVE, ip.linksTimeToLive);
            if ("networking.applied".equals(networkingId.toString())) {
                output.put(EDM_DEFAULT_GATEWAY, ip.defaultGateway);
            }else {
                // The gateway value carries the same metadata id as an IPv4 address,
                // "networking.ip.address".
                output.putWithMetadata(EDM_DEFAULT_GATEWAY, ip.defaultGateway, "networking.ip." + EDM_ADDRESS);
            }
            // DNS
            output.put(EDM_DNS, getDns(networkingId, ip.dns));
            // Output order is switched port, port 1 (model ethernetPort0), port 2 (model
            // ethernetPort1), then Wi-Fi.
            output.put(EDM_ETHERNET_PORT_SWITCHED, getPortSettings(networkingId, ip.ethernetPortSwitched));
            output.put(EDM_ETHERNET_PORT1, getPortSettings(networkingId, ip.ethernetPort0));
            output.put(EDM_ETHERNET_PORT2, getPortSettings(networkingId, ip.ethernetPort1));
            output.put(EDM_WIFI_PORT, getPortSettings(networkingId, ip.wifi));
            return output;
        }

        /**
         * Builds the Wi-Fi resource: top-level flags and strings, then an access-point facet and
         * an infrastructure facet, each of which may be null.
         */
        public static EdmJsonObject wifiEdmToJson (ForumId networkingId, WifiSettings wifi, boolean withLinks) {
            EdmJsonObject output = new EdmJsonObject().includeLinkFacet(withLinks);
            output.put(TIME_TO_LIVE, wifi.timeToLive);
            output.put(LINKS_TIME_TO_LIVE, wifi.linksTimeToLive);

            if ("networking.applied".equals(networkingId.toString())) {
                // A null isEnabled is reported as false rather than omitted, in both branches.
                output.put(EDM_IS_ENABLED, wifi.isEnabled != null && wifi.isEnabled);
                output.put("mode", wifi.mode);
                output.put(EDM_COUNTRY_CODE, wifi.countryCode);
                output.put(EDM_ANTENNA, wifi.antenna);
            } else {
                output.putWithMetadata(EDM_IS_ENABLED, wifi.isEnabled != null && wifi.isEnabled, "networking.isEnabled");
                // With no mode set, only the metadata id is registered under "mode", so the
                // metadata is still reported without a value.
                if (wifi.mode != null) {
                    output.putWithMetadata("mode", wifi.mode, "networking.wifi.mode");
                } else {
                    output.addMetadataId("mode", "networking.wifi.mode");
                }
                output.putWithMetadata(EDM_COUNTRY_CODE, wifi.countryCode, "networking.wifi.countryCodeSetting");
                output.putWithMetadata(EDM_ANTENNA, wifi.antenna, "networking.wifi.antenna");
            }
            output.put(EDM_ACCESS_POINT, buildWifiAccessPointFacet(networkingId, wifi));
            output.put(EDM_INFRASTRUCTURE, buildWifiInfrastructureFacet(networkingId, wifi));
            return output;
        }

        /**
         * When infrastructure settings exist, channel and macAddress are always put plainly, and
         * the four string fields use EMPTY_STRING for null, with metadata ids only outside the
         * applied id. When they are absent, the non-applied id still registers the four metadata
         * ids, while the applied id only logs at debug level and puts nothing.
         */
        private static EdmJsonObject buildWifiInfrastructureFacet (ForumId networkingId, WifiSettings wifi) {
            EdmJsonObject output = new EdmJsonObject();
            if (wifi.infrastructure != null) {
                output.put(EDM_CHANNEL, wifi.infrastructure.channel);
                output.put(EDM_MAC_ADDRESS, wifi.infrastructure.macAddress);
                if ("networking.applied".equals(networkingId.toString())) {
                    output.put(EDM_SSID, Objects.toString(wifi.infrastructure.ssid, EMPTY_STRING));
                    output.put(EDM_AUTHENTICATION_MODE, Objects.toString(wifi.infrastructure.authenticationMode, EMPTY_STRING));
                    output.put(EDM_AUTHENTICATION_KEY, Objects.toString(wifi.infrastructure.authenticationKey, EMPTY_STRING));
                    output.put(EDM_CONNECTION_STATUS, Objects.toString(wifi.infrastructure.connectionStatus, EMPTY_STRING));
                }else {
                    output.putWithMetadata(EDM_SSID, Objects.toString(wifi.infrastructure.ssid, EMPTY_STRING), "networking.wifi.ssid");
                    output.putWithMetadata(EDM_AUTHENTICATION_MODE, Objects.toString(wifi.infrastructure.authenticationMode, EMPTY_STRING), "networking.wifi.authenticationMode");
                    output.putWithMetadata(EDM_AUTHENTICATION_KEY, Objects.toString(wifi.infrastructure.authenticationKey, EMPTY_STRING), "networking.wifi.authenticationKey");
                    output.putWithMetadata(EDM_CONNECTION_STATUS, Objects.toString(wifi.infrastructure.connectionStatus, EMPTY_STRING), "networking.wifi.connectionStatus");
                }
            } else {
                // add wifi.infrastructure, but empty !!
                if (!"networking.applied".equals(networkingId.toString())) {
                    output.addMetadataId(EDM_SSID, "networking.wifi.ssid");
                    output.addMetadataId(EDM_AUTHENTICATION_MODE, "networking.wifi.authenticationMode");
                    output.addMetadataId(EDM_AUTHENTICATION_KEY, "networking.wifi.authenticationKey");
                    output.addMetadataId(EDM_CONNECTION_STATUS, "networking.wifi.connectionStatus");
                } else {
                    LOG.debug("No infrastructure settings found for Wi-Fi.");
                }
            }
            //return empty facet as null facet
            return output.isEmpty() ? null : output;
        }

        /**
         * When access-point settings exist, ssid and macAddress are put plainly and as given (no
         * empty-string fallback), and the mode and key get EMPTY_STRING for null. When they are
         * absent, the non-applied id registers five metadata ids and the applied id only logs.
         */
        private static EdmJsonObject buildWifiAccessPointFacet (ForumId networkingId, WifiSettings wifi) {
            EdmJsonObject output = new EdmJsonObject();
            if (wifi.accessPointSettings != null) {
                output.put(EDM_SSID, wifi.accessPointSettings.ssid);
                output.put(EDM_MAC_ADDRESS, wifi.accessPointSettings.macAddress);
                if ("networking.applied".equals(networkingId.toString())) {
                    output.put(EDM_AUTHENTICATION_MODE, Objects.toString(wifi.accessPointSettings.authenticationMode, EMPTY_STRING));
                    output.put(EDM_AUTHENTICATION_KEY, Objects.toString(wifi.accessPointSettings.authenticationKey, EMPTY_STRING));
                }else {
                    output.putWithMetadata(EDM_AUTHENTICATION_MODE, Objects.toString(wifi.accessPointSettings.authenticationMode, EMPTY_STRING), "networking.wifi.authenticationMode");
                    output.putWithMetadata(EDM_AUTHENTICATION_KEY, Objects.toString(wifi.accessPointSettings.authenticationKey, EMPTY_STRING), "networking.wifi.authenticationKey");
                }
            } else {
                // This branch also registers activationDuration, channel and channelMode ids,
                // which are not written when access-point settings are present.
                if (!"networking.applied".equals(networkingId.toString())) {
                    output.addMetadataId(EDM_AUTHENTICATION_MODE, "networking.wifi.authenticationMode");
                    output.addMetadataId(EDM_AUTHENTICATION_KEY, "networking.wifi.authenticationKey");
                    output.addMetadataId(EDM_ACTIVATION_DURATION, "networking.wifi.activationDuration");
                    output.addMetadataId(EDM_CHANNEL, "networking.wifi.channel");
                    output.addMetadataId(EDM_CHANNEL_MODE, "networking.wifi.channelMode");
                } else {
                    LOG.debug("No access-point settings found for Wi-Fi.");
                }
            }
            //return empty facet as null facet
            return output.isEmpty() ? null : output;
        }

        /**
         * Mode handling has three cases. The applied id puts it plainly. The "networking.settings"
         * id puts it with the "networking.ethernet.mode" metadata id, but only when both ports are
         * non-null. Every other combination puts it plainly. For example, "networking.settings"
         * with port 2 missing takes the last branch.
         */
        public static EdmJsonObject ethernetEdmToJson (ForumId networkingId, EthernetSettings ethernetSettings, boolean withLinks) {
            EdmJsonObject output = new EdmJsonObject().includeLinkFacet(withLinks);
            output.put(TIME_TO_LIVE, ethernetSettings.getTimeToLive());
            output.put(LINKS_TIME_TO_LIVE, ethernetSettings.getLinksTimeToLive());
            if ("networking.applied".equals(networkingId.toString())) {
                output.put("mode", ethernetSettings.getMode());
            } else if ("networking.settings".equals(networkingId.toString()) && (ethernetSettings.getPort1() != null && ethernetSettings.getPort2() != null)) {
                output.putWithMetadata("mode", ethernetSettings.getMode(), "networking.ethernet.mode");
            } else {
                output.put("mode", ethernetSettings.getMode());
            }
          
            // Each port becomes a small link-status facet, or null when that port is missing.
            output.put(EDM_PORT1, getPortLinkStatus(ethernetSettings.getPort1()));
            output.put(EDM_PORT2, getPortLinkStatus(ethernetSettings.getPort2()));
            return output;
        }

        /**
         * Copies the up flag and MAC address of one Ethernet port; a null port yields null.
         */
        private static EdmJsonObject getPortLinkStatus(EthernetSettings.Port port) {
            EdmJsonObject output = new EdmJsonObject();
            if (port != null) {
                output.put(EDM_IS_UP, port.getUp());
                output.put(EDM_MAC_ADDRESS, port.getMacAddress());
            }
            //return empty facet as null facet
            return output.isEmpty() ? null : output;
        }

        /**
         * Builds the DNS facet. Outside the applied id, both DNS servers share the metadata id
         * "networking.ip.dns.address", and the assignment mode uses
         * "networking.ip.assignmentMode".
         */
        private static EdmJsonObject getDns (ForumId networkingId, EdmDns dns) {
            EdmJsonObject output = new EdmJsonObject();
            if ("networking.applied".equals(networkingId.toString())) {
                output.put(EDM_PRIMARY_DNS, dns.primaryDns);
                output.put(EDM_SECONDARY_DNS, dns.secondaryDns);
                output.put(EDM_DNS_ASSIGNMENT_MODE, dns.assignmentMode);
            }else {
                output.putWithMetadata(EDM_PRIMARY_DNS, dns.primaryDns, "networking.ip.dns." + EDM_ADDRESS);
                output.putWithMetadata(EDM_SECONDARY_DNS, dns.secondaryDns, "networking.ip.dns." + EDM_ADDRESS);
                output.putWithMetadata(EDM_DNS_ASSIGNMENT_MODE, dns.assignmentMode, "networking.ip." + EDM_IP_ASSIGNMENT_MODE);
            }
            //return empty facet as null facet
            return output.isEmpty() ? null : output;
        }

        /**
         * A null port yields null; otherwise the facet holds the MAC address plus nested ipv4 and
         * ipv6 facets built from the same PortSettings.
         */
        private static EdmJsonObject getPortSettings (ForumId networkingId, PortSettings port) {
            EdmJsonObject output = new EdmJsonObject();
            if (port != null) {
                output.put(EDM_MAC_ADDRESS, port.getMacAddress());
                output.put(EDM_IPV4, getIPV4Settings(networkingId, port));
                output.put(EDM_IPV6, getIPV6Settings(networkingId, port));
            }
            //return empty facet as null facet
            return output.isEmpty() ? null : output;
        }

        /**
         * Address, netmask and assignment mode follow the applied/metadata split; for example the
         * netmask id is "networking.ip.netmask".
         */
        private static EdmJsonObject getIPV4Settings (ForumId networkingId, PortSettings port) {
            EdmJsonObject output = new EdmJsonObject();
            if ("networking.applied".equals(networkingId.toString())) {
                output.put(EDM_IP_ADDRESS, port.getIpv4Address());
                output.put(EDM_IP_NETMASK, port.getIpv4Netmask());
                output.put(EDM_IP_ASSIGNMENT_MODE, port.getIpv4AssignmentMode());
            }else {
                output.putWithMetadata(EDM_IP_ADDRESS, port.getIpv4Address(), "networking.ip." + EDM_ADDRESS);
                output.putWithMetadata(EDM_IP_NETMASK, port.getIpv4Netmask(), "networking.ip." + EDM_IP_NETMASK);
                output.putWithMetadata(EDM_IP_ASSIGNMENT_MODE, port.getIpv4AssignmentMode(), "networking.ip." + EDM_IP_ASSIGNMENT_MODE);
            }
            // The gateway is put after the branch, so it never carries a metadata id, whichever
            // networking id is given.
            output.put(EDM_IP_GATEWAY, port.getIpv4Gateway());
            //return empty facet as null facet
            return output.isEmpty() ? null : output;
        }

        /**
         * Only the IPv6 enabled flag can carry a metadata id ("networking.ip.ipv6.isEnabled"); the
         * link-local address is always put plainly.
         */
        private static EdmJsonObject getIPV6Settings (ForumId networkingId, PortSettings port) {
            EdmJsonObject output = new EdmJsonObject();
            if ("networking.applied".equals(networkingId.toString())) {
                output.put(EDM_IS_ENABLED, port.getIpv6IsEnabled());
            }else {
                output.putWithMetadata(EDM_IS_ENABLED, port.getIpv6IsEnabled(), "networking.ip.ipv6." + EDM_IS_ENABLED);
            }
            output.put(EDM_IP_LINK_LOCAL_ADDRESS, port.getIpv6LinkLocalAddress());
            //return empty facet as null facet
            return output.isEmpty() ? null : output;
        }

        /**
         * Serialises an ETP connection with a fixed _timeToLive of 5. Unlike applySettingsToJson,
         * createdAt is put as stored rather than formatted, and the error object is always
         * present, even when both its fields are null.
         */
        public static EdmJsonObject connectionEdmToJson (EtpConnectionSettings connection) {
            EdmJsonObject output = new EdmJsonObject();

            output.put(ID, connection.id);
            output.put(TIME_TO_LIVE, 5);
            output.put(CREATED_AT, connection.createdAt);
            output.put(IS_RUNNING, connection.isRunning);
            output.put(COMPLETION, connection.completion);
            output.put(REMAINING_TIME, connection.remainingTime);
            output.put(ERROR, new EdmJsonObject()
                .put(ERROR_CODE, connection.errorCode)
                .put(ERROR_MESSAGE, connection.errorMessage));

            return output;
        }

        /**
         * Serialises the apply status; settings.error must be non-null because buildErrorFacet
         * reads its fields directly.
         */
        public static EdmJsonObject applySettingsToJson (ApplySettings settings) {
            EdmJsonObject output = new EdmJsonObject();
            output.put(ID, settings.id);
            output.put(TIME_TO_LIVE, settings.timeToLive);
            // Formatted with a new SimpleDateFormat per call, as in scannerResultToJson.
            output.put(CREATED_AT, new SimpleDateFormat(DATE_FORMAT).format(settings.createdAt));
            output.put(COMPLETION, settings.completion);
            output.put(IS_RUNNING, settings.isRunning);
            output.put(REMAINING_TIME, settings.remainingTime);
            output.put(ERROR, buildErrorFacet(settings.error));
            return output;
        }

        /**
         * Puts the error code and message; the empty check turns a facet with nothing in it into
         * null.
         */
        private static EdmJsonObject buildErrorFacet (ApplyErrorSettings settings) {
            EdmJsonObject output = new EdmJsonObject();
            output.put(ERROR_CODE, settings.code);
            output.put(ERROR_MESSAGE, settings.message);
            return output.isEmpty() ? null : output;
        }
    }

    /**
     * Parsers from request JSON into models; each read value goes through
     * EdmMetadataService.preprocessValue with a metadata id and is then cast to the field's type.
     */
    public static class Update {
        private Update () {
            // Nothing to do
        }

        /**
         * Maps the upper-case request values to the model's mode strings: "SEPARATED" gives
         * "Separated" and "SWITCHED" gives "Switched". Any other text, including lower case like
         * "separated", and a missing key both give null. The value is cast to String before the
         * switch.
         */
        public static String jsonToMode (JsonObject body) {
            if (body.containsKey("mode")) {
                switch ((String) body.getValue("mode")) {
                    case "SEPARATED":
                        return "Separated";
                    case "SWITCHED":
                        return "Switched";
                    default:
                        return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Sets the id from the caller and replaces http or https only when the body contains that
         * key; a missing key leaves the field as ProxySettings itself initialises it.
         */
        public static ProxySettings jsonToProxyEdm (ForumId networkingId, JsonObject body) {
            ProxySettings proxy = new ProxySettings();
            proxy.id = networkingId;

            if (body.containsKey(EDM_HTTP)) {
                proxy.http = jsonToHttpEdm(body.getJsonObject(EDM_HTTP));
            }
            if (body.containsKey(EDM_HTTPS)) {
                proxy.https = jsonToHttpEdm(body.getJsonObject(EDM_HTTPS));
            }
            // The message is only formatted when debug logging is on, so proxy.toString() runs
            // only in that case.
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Convert Json to Proxy return %s.", LOG.obfuscatePassword(proxy.toString())));
            }
            return proxy;
        }

        /**
         * Top-level fields are read with getValue, so a missing key passes null into
         * preprocessValue. The access-point and infrastructure objects are created only when their
         * keys are present, and only SSID and authentication mode and key are read into them, not
         * channel or MAC address.
         */
        public static WifiSettings jsonToWifiEdm (JsonObject body) {
            WifiSettings wifiSettings = new WifiSettings();
            wifiSettings.isEnabled = (Boolean) EdmMetadataService.preprocessValue(body.getValue(EDM_IS_ENABLED),"networking.isEnabled");
            wifiSettings.mode = (String) EdmMetadataService.preprocessValue(body.getValue("mode"),"networking.wifi.mode");
            wifiSettings.countryCode = (String) EdmMetadataService.preprocessValue(body.getValue(EDM_COUNTRY_CODE),"networking.wifi.countryCodeSetting");
            wifiSettings.antenna = (String) EdmMetadataService.preprocessValue(body.getValue(EDM_ANTENNA),"networking.wifi.antenna");

            if (body.containsKey(EDM_ACCESS_POINT)) {
                JsonObject accessPointObject = body.getJsonObject(EDM_ACCESS_POINT);
                wifiSettings.accessPointSettings = new AccessPointSettings();
                wifiSettings.accessPointSettings.authenticationKey = (String) EdmMetadataService.preprocessValue(accessPointObject.getValue(EDM_AUTHENTICATION_KEY), "networking.wifi.authenticationKey");
                wifiSettings.accessPointSettings.authenticationMode = (String) EdmMetadataService.preprocessValue(accessPointObject.getValue(EDM_AUTHENTICATION_MODE), "networking.wifi.authenticationMode");
                wifiSettings.accessPointSettings.ssid = (String) EdmMetadataService.preprocessValue(accessPointObject.getValue(EDM_SSID), "networking.wifi.ssid");
            }
            if (body.containsKey(EDM_INFRASTRUCTURE)) {
                JsonObject infrastructureObject = body.getJsonObject(EDM_INFRASTRUCTURE);
                wifiSettings.infrastructure = new InfrastructureSettings();
                wifiSettings.infrastructure.ssid = (String) EdmMetadataService.preprocessValue(infrastructureObject.getValue(EDM_SSID), "networking.wifi.ssid");
                wifiSettings.infrastructure.authenticationMode = (String) EdmMetadataService.preprocessValue(infrastructureObject.getValue(EDM_AUTHENTICATION_MODE), "networking.wifi.authenticationMode");
                wifiSettings.infrastructure.authenticationKey = (String) EdmMetadataService.preprocessValue(infrastructureObject.getValue(EDM_AUTHENTICATION_KEY), "networking.wifi.authenticationKey");
            }
            return wifiSettings;
        }

        /**
         * Each part is parsed only when its key is present and holds a non-null object; parts not
         * sent stay unset on the new IpSettings. The JSON port keys follow the same shift as the
         * read side: ethernetPort1 goes to ethernetPort0 and ethernetPort2 to ethernetPort1.
         */
        public static IpSettings jsonToIpEdm (JsonObject body) {
            IpSettings ip = new IpSettings();
            if (body.containsKey(EDM_DEFAULT_GATEWAY)) {
                // The gateway is preprocessed with the generic address id "networking.ip.address",
                // matching the id used when it is written in ipEdmToJson.
                ip.defaultGateway = (String) EdmMetadataService.preprocessValue(body.getValue(EDM_DEFAULT_GATEWAY),"networking.ip." +EDM_ADDRESS);
            }
            if (body.containsKey(EDM_DNS) && body.getJsonObject(EDM_DNS) != null) {
                ip.dns = jsonToDnsEdm(body.getJsonObject(EDM_DNS));
            }
            if (body.containsKey(EDM_ETHERNET_PORT1) && body.getJsonObject(EDM_ETHERNET_PORT1) != null) {
                ip.ethernetPort0 = jsonToPortEdm(body.getJsonObject(EDM_ETHERNET_PORT1));
            }

            if (body.containsKey(EDM_ETHERNET_PORT2) && body.getJsonObject(EDM_ETHERNET_PORT2) != null) {
                ip.ethernetPort1 = jsonToPortEdm(body.getJsonObject(EDM_ETHERNET_PORT2));
            }

            if (body.containsKey(EDM_ETHERNET_PORT_SWITCHED) && body.getJsonObject(EDM_ETHERNET_PORT_SWITCHED) != null) {
                ip.ethernetPortSwitched = jsonToPortEdm(body.getJsonObject(EDM_ETHERNET_PORT_SWITCHED));
            }

            if (body.containsKey(EDM_WIFI_PORT) && body.getJsonObject(EDM_WIFI_PORT) != null) {
                ip.wifi = jsonToPortEdm(body.getJsonObject(EDM_WIFI_PORT));
            }
            if(LOG.isDebugEnabled()) {
                LOG.debug(String.format("Http converter build %s.",ip));
            }

            return ip;
        }

        /**
         * All three DNS fields are read without a presence check, so absent keys reach
         * preprocessValue as null; the two servers share the "networking.ip.address" id.
         */
        private static EdmDns jsonToDnsEdm (JsonObject dnsFacet) {
            EdmDns dns = new EdmDns();
            dns.primaryDns = (String) EdmMetadataService.preprocessValue(dnsFacet.getValue(EDM_PRIMARY_DNS),"networking.ip."+EDM_ADDRESS);
            dns.secondaryDns = (String) EdmMetadataService.preprocessValue(dnsFacet.getValue(EDM_SECONDARY_DNS),"networking.ip."+EDM_ADDRESS);
            dns.assignmentMode = (String) EdmMetadataService.preprocessValue(dnsFacet.getValue(EDM_DNS_ASSIGNMENT_MODE),"networking.ip."+EDM_IP_ASSIGNMENT_MODE);
            return dns;
        }

        /**
         * Fills a PortSettings only from the ipv4 and ipv6 sub-objects that are present and
         * non-null. The MAC address is not read, and a port with neither sub-object comes back
         * with no fields set.
         */
        private static PortSettings jsonToPortEdm (JsonObject portFacet) {
            PortSettings port = new PortSettings();
            if (portFacet.containsKey(EDM_IPV4) && portFacet.getJsonObject(EDM_IPV4) != null) {
                // The sub-object is wrapped in an EdmJsonObject before its values are read.
                EdmJsonObject ipv4Facet = new EdmJsonObject(portFacet.getJsonObject(EDM_IPV4));
                port.setIpv4Address((String) EdmMetadataService.preprocessValue(ipv4Facet.getValue(EDM_IP_ADDRESS),"networking.ip."+EDM_ADDRESS));
                port.setIpv4Netmask((String) EdmMetadataService.preprocessValue(ipv4Facet.getValue(EDM_IP_NETMASK),"networking.ip."+EDM_IP_NETMASK));
                port.setIpv4Gateway((String) EdmMetadataService.preprocessValue(ipv4Facet.getValue(EDM_IP_GATEWAY),"networking.ip."+EDM_ADDRESS));
                port.setIpv4AssignmentMode((String) EdmMetadataService.preprocessValue(ipv4Facet.getValue(EDM_IP_ASSIGNMENT_MODE),"networking.ip."+EDM_IP_ASSIGNMENT_MODE));
            }
            if (portFacet.containsKey(EDM_IPV6) && portFacet.getJsonObject(EDM_IPV6) != null) {
                EdmJsonObject ipv6Facet = new EdmJsonObject(portFacet.getJsonObject(EDM_IPV6));
                port.setIpv6IsEnabled((Boolean) EdmMetadataService.preprocessValue(ipv6Facet.getValue(EDM_IS_ENABLED),"networking.ip.ipv6." +EDM_IS_ENABLED));
                // The link-local address is preprocessed with the generic "networking.ip.address"
                // id rather than an IPv6-specific one.
                port.setIpv6LinkLocalAddress((String) EdmMetadataService.preprocessValue(ipv6Facet.getValue(EDM_IP_LINK_LOCAL_ADDRESS),"networking.ip."+EDM_ADDRESS));
            }
          
            LOG.debug("jsonToPortEdm built {0}", port);
          
            return port;
        }

        /**
         * Used for both the http and https facets of a proxy body; every metadata id in this
         * method uses the "networking.proxy.http." prefix, so both protocols are preprocessed
         * against the same ids.
         */
        private static EdmHttpSettings jsonToHttpEdm (JsonObject httpJson) {
            EdmHttpSettings edmHttpSettings = new EdmHttpSettings();
            edmHttpSettings.isEnabled = (Boolean) EdmMetadataService.preprocessValue(httpJson.getValue(EDM_IS_ENABLED),"networking.proxy.http." +EDM_IS_ENABLED);
            edmHttpSettings.address = (String) EdmMetadataService.preprocessValue(httpJson.getValue(EDM_ADDRESS),"networking.proxy.http." +EDM_ADDRESS);
            // The port is cast to Integer, so the preprocessed value must be an Integer or null
            // for this line to succeed.
            edmHttpSettings.port = (Integer) EdmMetadataService.preprocessValue(httpJson.getValue(EDM_PORT),"networking.proxy.http." +EDM_PORT);
            // A failure while reading nonProxyHosts is caught and logged with its message, leaving
            // that field unset, while the authentication fields below are still parsed.
            try {
                /* Can throw an exception if there is a null pointer */
                if (httpJson.containsKey(EDM_NON_PROXY_HOSTS) && httpJson.getJsonArray(EDM_NON_PROXY_HOSTS) != null) {
                    // Each host entry is preprocessed and cast to String on its own, and
                    // Collectors.toList keeps the order of the request array.
                    edmHttpSettings.nonProxyHosts = httpJson
                        .getJsonArray(EDM_NON_PROXY_HOSTS)
                        .stream()
                        .map(host -> (String) EdmMetadataService.preprocessValue(host,"networking.proxy.http." +EDM_NON_PROXY_HOSTS))
                        .collect(Collectors.toList());
                }
            } catch (Exception ex ) {
                LOG.error(String.format("[jsonToHttpEdm] An error occurs when we try to read non_proxy_hosts parameter : %s",ex.getMessage()));
            }
            edmHttpSettings.isAuthenticationEnabled = (Boolean)EdmMetadataService.preprocessValue(httpJson.getValue(EDM_IS_AUTHENTICATION_ENABLED),"networking.proxy.http." +EDM_IS_AUTHENTICATION_ENABLED);
            edmHttpSettings.userLogin = (String) EdmMetadataService.preprocessValue(httpJson.getValue(EDM_USER_LOGIN),"networking.proxy.http."+EDM_USER_LOGIN);
            edmHttpSettings.userPassword = (String) EdmMetadataService.preprocessValue(httpJson.getValue(EDM_USER_PASSWORD),"networking.proxy.http." +EDM_USER_PASSWORD);
          
            return edmHttpSettings;
        }
    }
}
