/*
 * Reads the Ethernet configuration for the networking API. It first reads the mode from the
 * Ethernet Forum service, then, depending on that mode, each port's link status and its MAC
 * address from the IP Forum service. getSettings chains the mode read into getPortsLinksStatus,
 * which starts the port reads together, waits for all of them and hands the results to
 * buildEthernetPortSettings to form two-port settings. Writing is left to subclasses through
 * updateSettings. Both Forum clients are created once in the constructor from the same
 * ForumService and reused for every read.
 */
package com.se.gxl.edm.web.internal.networking.ethernet;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.ethernet.EthernetSettings;
import com.se.gxl.edm.web.internal.networking.utils.NetworkingConverter;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.networking.EthernetForumService;
import com.se.gxl.forum.service.networking.IpForumService;
import com.se.gxl.forum.service.networking.models.ip.InterfaceInformation;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;

/**
 * Classe permettant de communiquer avec le service Forum de r&eacute;cup&eacute;ration des param&egrave;tres du mode Ethernet.
 * <p>
 * La lecture renvoie le mode (Switched, Separated ou Unknown) ainsi que le statut et l'adresse MAC des 2 ports Ethernet
 * suivant ce mode. Le comportement de l'&eacute;criture est diff&eacute;rent suivant qu'il s'agit du mode Ethernet
 * <b>applied</b> ou <b>settings</b>.
 * <ul>
 *  <li>Pour <b>applied</b>, on agit en lecture seule.</li>
 *  <li>Pour <b>settings</b>, on agit en lecture/&eacute;criture. Seul le mode est modifiable.</li>
 * </ul>
 */
public abstract class Ethernet {
    /**
     * Protected because the settings subclass writes the mode through it.
     */
    protected final EthernetForumService ethernetForumService;
    private final IpForumService ipForumService;

    protected Ethernet(ForumService consumerHelper) {
        this.ethernetForumService = EthernetForumService.create(consumerHelper);
        this.ipForumService = IpForumService.create(consumerHelper);
    }

    /**
     * The port reads depend on the mode, so they start only after readMode succeeds; if that read
     * fails, the returned future fails and no port is read.
     */
    public Future<EthernetSettings> getSettings(EdmOptions options) {
        return this.ethernetForumService.readMode(options)
                .compose(mode -> getPortsLinksStatus(mode, this.ethernetForumService, this.ipForumService, options));
    }

    private Future<EthernetSettings> getPortsLinksStatus(String mode, EthernetForumService ethernetService,
                                                         IpForumService ipForumService, EdmOptions options) {
        // Port 0's link status is read in every mode.
        final Future<String> firstPortLinkStatusFuture = ethernetService.readPortLinkStatus(IoTModelIds.ETHERNET_LINK_STATUS_PORT0.getId(), options);
        final Future<String> firstPortMacAddressFuture;
        final Future<String> secondPortMacAddressFuture;
        final Future<String> secondPortLinkStatusFuture;

        if ("Switched".equals(mode)) {
            // In Switched mode both ports report the MAC of the switched eth0 interface. The same
            // future is reused for port 1 and passed twice to join, so the interface is read only
            // once.
            firstPortMacAddressFuture = ipForumService.readInterfaceInformation(IoTModelIds.IP_INTERFACE_INTERFACE_INF_SWITCHED_ETH0.getId(), options)
                .map(InterfaceInformation::getMacAddress);
            secondPortMacAddressFuture = firstPortMacAddressFuture;
            secondPortLinkStatusFuture = ethernetService.readPortLinkStatus(IoTModelIds.ETHERNET_LINK_STATUS_PORT1.getId(), options);
        } else if ("Separated".equals(mode)) {
            // In Separated mode each port gets the MAC of its own interface, eth0 or eth1.
            firstPortMacAddressFuture = ipForumService.readInterfaceInformation(IoTModelIds.IP_INTERFACE_INTERFACE_INF_ETH0
                .getId(), options).map(InterfaceInformation::getMacAddress);
            secondPortMacAddressFuture = ipForumService.readInterfaceInformation(IoTModelIds.IP_INTERFACE_INTERFACE_INF_ETH1
                .getId(), options).map(InterfaceInformation::getMacAddress);
            secondPortLinkStatusFuture = ethernetService.readPortLinkStatus(IoTModelIds.ETHERNET_LINK_STATUS_PORT1.getId(), options);
        } else {
            // Any other mode, such as Unknown or a null mode, reads only port 0. Port 1's futures
            // succeed with null, so port 1 ends up with a null status and a null MAC.
            firstPortMacAddressFuture = ipForumService.readInterfaceInformation(IoTModelIds.IP_INTERFACE_INTERFACE_INF_ETH0
                .getId(), options).map(InterfaceInformation::getMacAddress);
            secondPortMacAddressFuture = Future.succeededFuture();
            secondPortLinkStatusFuture = Future.succeededFuture();
        }

        // join waits for all four futures to finish and fails if any of them failed. map runs only
        // when all succeeded, so each result() call here returns a value that is already there.
        return CompositeFuture.join(firstPortLinkStatusFuture, firstPortMacAddressFuture, secondPortLinkStatusFuture,
                secondPortMacAddressFuture
        ).map(joined -> buildEthernetPortSettings(mode, firstPortLinkStatusFuture.result(),
                firstPortMacAddressFuture.result(), secondPortLinkStatusFuture.result(), secondPortMacAddressFuture.result()));
    }

    private EthernetSettings buildEthernetPortSettings(String mode, String port1Status, String port1MacAddress, String port2Status,
                                                       String port2MacAddress) {
        // Three-state result: a null status stays null, "Up" gives true, and anything else, for
        // example "Down", gives false; the comparison is case-sensitive.
        final Boolean port1IsUp = port1Status != null ? "Up".equals(port1Status) : null;
        final Boolean port2IsUp = port2Status != null ? "Up".equals(port2Status) : null;

        // The Forum mode string is converted to the API form, and the ports are passed in the
        // order port 0, then port 1.
        return new EthernetSettings(
                NetworkingConverter.forumEthernetModeToEdm(mode),
                new EthernetSettings.Port(port1IsUp, port1MacAddress),
                new EthernetSettings.Port(port2IsUp, port2MacAddress)
        );
    }

    /**
     * Package-private hook: the applied subclass rejects every update with 404, while the settings
     * subclass writes the mode through the Ethernet Forum service.
     */
    abstract Future<Void> updateSettings(String mode, EdmOptions options);
}
