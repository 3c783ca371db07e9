/*
 * Creates one instance of each networking sub-service from a single ForumService and hands them
 * out through getters. The constructor builds all seven at once, so each getter returns the same
 * instance on every call, and the class holds no other state.
 */
package com.se.gxl.edm.web.internal.networking;

import com.se.gxl.edm.web.internal.networking.apply.ApplySettingsEdmService;
import com.se.gxl.edm.web.internal.networking.ethernet.EthernetEdmService;
import com.se.gxl.edm.web.internal.networking.etp.EtpEdmService;
import com.se.gxl.edm.web.internal.networking.ip.IpService;
import com.se.gxl.edm.web.internal.networking.networks.NetworksEdmService;
import com.se.gxl.edm.web.internal.networking.proxy.ProxyEdmService;
import com.se.gxl.edm.web.internal.networking.wifi.WifiEdmService;
import com.se.gxl.forum.service.ForumService;

/**
 * Networking Edm Service.
 *
 * Offer the possibility to use proxy & ethernet HTTP edm services.
 */
public class NetworkingEdmService {
    public static final String NETWORKING_APPLIED_ID = "networking.applied";
    public static final String NETWORKING_SETTINGS_ID = "networking.settings";

    private final ProxyEdmService proxyEdmService;
    private final EthernetEdmService ethernetEdmService;
    private final IpService ipService;
    private final WifiEdmService wifiEdmService;
    private final ApplySettingsEdmService applySettingsEdmService;
    private final NetworksEdmService networksEdmService;
    private final EtpEdmService etpEdmService;


    /**
     * Private, so instances come only from create. Every sub-service is built from the same
     * ForumService passed in here.
     */
    private NetworkingEdmService(final ForumService consumerHelper) {
        proxyEdmService = ProxyEdmService.create(consumerHelper);
        wifiEdmService = WifiEdmService.create(consumerHelper);
        applySettingsEdmService = ApplySettingsEdmService.create(consumerHelper);
        networksEdmService = NetworksEdmService.create(consumerHelper);
        etpEdmService = EtpEdmService.create(consumerHelper);
        ethernetEdmService = EthernetEdmService.create(consumerHelper);
        ipService = IpService.create(consumerHelper);
    }

    /**
     * Each call builds a fresh set of sub-services, so callers that need shared instances should
     * keep and reuse one NetworkingEdmService.
     */
    public static NetworkingEdmService create(final ForumService consumerHelper) {
        return new NetworkingEdmService(consumerHelper);
    }

    /**
     * Each getter returns the field set once in the constructor, so repeated calls give the same
     * object.
     */
    public IpService getIpService() {
        return ipService;
    }

    public EthernetEdmService getEthernetEdmService() {
        return ethernetEdmService;
    }

    public ProxyEdmService getProxyEdmService() {
        return proxyEdmService;
    }

    public WifiEdmService getWifiEdmService() {
        return wifiEdmService;
    }

    /**
     * Named getEtpService rather than following the getXxxEdmService pattern of the other getters;
     * it returns the EtpEdmService.
     */
    public EtpEdmService getEtpService() {
        return etpEdmService;
    }

    public ApplySettingsEdmService getApplySettingsService() {
        return applySettingsEdmService;
    }

    public NetworksEdmService getNetworksEdmService() {
        return networksEdmService;
    }
}
