/*
 * Reads and writes IP networking nodes through the inherited repository: default gateway
 * information, DNS information and settings, interface information, IPv4 settings, IPv4 gateway
 * settings and the IPv6 activation mode. Each read fetches one node, copies selected element
 * values or attributes into a model object and passes failures to tryToRecover; the reads keyed by
 * a caller-supplied id also pass an empty model. Each write either answers a null input with an
 * immediate success, or builds a JSON body, sends it and discards the result as Void. Node ids are
 * fixed names for the default gateway and DNS calls, and caller-supplied for the rest.
 */
package com.se.gxl.forum.service.networking;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.networking.models.ip.Dns;
import com.se.gxl.forum.service.networking.models.ip.GatewaySettings;
import com.se.gxl.forum.service.networking.models.ip.InterfaceInformation;
import com.se.gxl.forum.service.networking.models.ip.InterfaceSettings;
import com.se.gxl.forum.service.networking.models.ip.IpV4Settings;
import com.se.gxl.forum.service.networking.models.ip.IpV6ActivationMode;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class IpForumService extends GenericForumService {
  private static final Logger LOG = LoggerFactory.getLogger(IpForumService.class);

  public IpForumService(ForumService forumRepository) {
    super(forumRepository);
  }

  public static IpForumService create(ForumService forumRepository) {
    return new IpForumService(forumRepository);
  }

  /**
   * Returns only the node's value attribute as a string. A value of another type makes the cast
   * throw and fails the future before recovery.
   */
  public Future<String> readDefaultGatewayInformation(ForumOptions options) {
    LOG.debug("Read ip default gateway information.");
    return forumRepository.readObject(new ReadRequest("iot.networking.ip.interface.DefaultGatewayInf", null, Relation.NONE_RELATION, options))
      .map(readResponse -> (String) readResponse.getAttribute("value"))
      .recover(throwable -> tryToRecover(throwable, "iot.networking.ip.interface.DefaultGatewayInf"));
  }

  /**
   * Reads the DNS information node, whose assignment mode sits under dns_assignment_mode, whereas
   * readDnsSettings reads the same Dns fields from assignment_mode on the DnsSet node.
   */
  public Future<Dns> readDnsInformation(ForumOptions options) {
    LOG.debug("Read dns information.");
    return forumRepository.readObject(new ReadRequest("iot.networking.ip.interface.DnsInf", null, Relation.NONE_RELATION, options))
      .map(response -> {
        Dns dnsInformation = new Dns();
        dnsInformation.assignmentMode = (String) response.getElementValue("dns_assignment_mode");
        dnsInformation.primaryDns = (String) response.getElementValue("primary_dns");
        dnsInformation.secondaryDns = (String) response.getElementValue("secondary_dns");
        return dnsInformation;
      })
      .recover(throwable -> tryToRecover(throwable, "iot.networking.ip.interface.DnsInf"));
  }

  /**
   * Uses the same Dns model as readDnsInformation, but reads the settings node that
   * writeDnsSettings also targets, so a written value can be read back here.
   */
  public Future<Dns> readDnsSettings(ForumOptions options) {
    LOG.debug("Read dns settings.");
    return forumRepository.readObject(new ReadRequest("iot.networking.ip.interface.DnsSet", null, Relation.NONE_RELATION, options))
      .map(response -> {
        Dns dns = new Dns();
        dns.assignmentMode = (String) response.getElementValue("assignment_mode");
        dns.primaryDns = (String) response.getElementValue("primary_dns");
        dns.secondaryDns = (String) response.getElementValue("secondary_dns");
        return dns;
      })
      .recover(throwable -> tryToRecover(throwable, "iot.networking.ip.interface.DnsSet"));
  }

  /**
   * Copies seven string elements through the model's setters, passing ipv6_activation_mode_status
   * to setIpv6IsEnabled as a string with no conversion here. Recovery is labelled with the
   * Ethernet mode node name rather than interfaceId, and receives an empty InterfaceInformation.
   */
  public Future<InterfaceInformation> readInterfaceInformation(String interfaceId, ForumOptions options) {
    LOG.debug("Read ip interface. (id : {0})", interfaceId);
    return forumRepository.readObject(new ReadRequest(interfaceId, null, Relation.NONE_RELATION, options))
      .map(response -> {
        InterfaceInformation information = new InterfaceInformation();
        information.setIpv4Address((String) response.getElementValue("ipv4_address"));
        information.setIpv4Netmask((String) response.getElementValue("netmask"));
        information.setIpv4Gateway((String) response.getElementValue("gateway"));
        information.setIpv4AssignmentMode((String) response.getElementValue("ipv4_address_assignment_mode"));
        information.setIpv6IsEnabled((String) response.getElementValue("ipv6_activation_mode_status"));
        information.setIpv6LinkLocalAddress((String) response.getElementValue("ipv6_link_local_address"));
        information.setMacAddress((String) response.getElementValue("mac_address"));
        return information;
      })
      .recover(throwable -> tryToRecover(throwable, "iot.networking.ethernet.EthernetMode", new InterfaceInformation()));
  }

  /**
   * Recovery is labelled with the caller's id and receives an empty IpV4Settings.
   */
  public Future<IpV4Settings> readIpv4Settings(String ipv4SettingsId, ForumOptions options) {
    LOG.debug("Read IpV4 settings. (id: {0})", ipv4SettingsId);
    return forumRepository.readObject(new ReadRequest(ipv4SettingsId, null, Relation.NONE_RELATION, options))
      .map(response -> {
        IpV4Settings ipV4Settings = new IpV4Settings();
        ipV4Settings.address = (String) response.getElementValue("ip_address");
        ipV4Settings.netmask = (String) response.getElementValue("netmask");
        ipV4Settings.assignmentMode = (String) response.getElementValue("assignment_mode");
        return ipV4Settings;
      })
      .recover(throwable -> tryToRecover(throwable, ipv4SettingsId, new IpV4Settings()));
  }

  public Future<IpV6ActivationMode> readIpv6ActivationMode(String ipv6ActivationModeId, ForumOptions options) {
    LOG.debug("Read Ipv6 activation mode.");
    return forumRepository.readObject(new ReadRequest(ipv6ActivationModeId, null, Relation.NONE_RELATION, options))
      .map(response -> {
        IpV6ActivationMode ipV6ActivationMode = new IpV6ActivationMode();
        // Unlike the other reads, this one copies the node id and plain attributes rather than
        // element values.
        ipV6ActivationMode.id = response.getId();
        JsonArray array = (JsonArray) response.getAttribute("enum");
        // A missing enum attribute becomes an empty list, so valuesEnum is never null after a
        // successful read.
        List<String> enumeration = Optional.ofNullable(array).map(JsonArray::getList).orElseGet(Collections::emptyList);
        ipV6ActivationMode.valuesEnum = enumeration;
        // Because locked is a Boolean object, a missing attribute leaves it null rather than
        // false.
        ipV6ActivationMode.locked = (Boolean) response.getAttribute("locked");
        ipV6ActivationMode.mode = (String) response.getAttribute("mode");
        ipV6ActivationMode.name = (String) response.getAttribute("name");
        ipV6ActivationMode.value = (String) response.getAttribute("value");
        return ipV6ActivationMode;
      })
      .recover(throwable -> tryToRecover(throwable, ipv6ActivationModeId, new IpV6ActivationMode()));
  }

  /**
   * Maps the node's ip_address and assignment_mode elements; the netmask read by readIpv4Settings
   * is not part of this model.
   */
  public Future<GatewaySettings> readIpv4GatewaySettings(String gatewayId, ForumOptions options) {
    LOG.debug("Read Ipv4 gateway settings. (id: {0})", gatewayId);
    return forumRepository.readObject(new ReadRequest(gatewayId, null, Relation.NONE_RELATION, options))
      .map(response -> {
        GatewaySettings gatewaySettings = new GatewaySettings();
        gatewaySettings.address = (String) response.getElementValue("ip_address");
        gatewaySettings.assignmentMode = (String) response.getElementValue("assignment_mode");
        return gatewaySettings;
      })
      .recover(throwable -> tryToRecover(throwable, gatewayId, new GatewaySettings()));
  }

  public Future<Void> writeDnsSettings(Dns dns, ForumOptions options) {
    // A null Dns skips the write and returns success.
    if (dns == null) {
      LOG.warn("Dns settings are null - Aborting update of dns settings.");
      return Future.succeededFuture();
    }

    LOG.debug("Write {0} on dns settings.", dns);
    // The body has the shape elements, then field name, then value. The parameters object is
    // nested before it is filled, so each field added below ends up inside elements through the
    // shared reference.
    JsonObject elements = new JsonObject();
    JsonObject parameters = new JsonObject();
    elements.put("elements", parameters);

    // Only non-null fields are sent: for example, a Dns with only primaryDns set sends an elements
    // object holding a single primary_dns entry. With every field null, an empty elements object
    // is still written.
    if (dns.primaryDns != null) {
      parameters.put("primary_dns", new JsonObject().put("value", dns.primaryDns));
    }
    if (dns.secondaryDns != null) {
      parameters.put("secondary_dns", new JsonObject().put("value", dns.secondaryDns));
    }
    if (dns.assignmentMode != null) {
      parameters.put("assignment_mode", new JsonObject().put("value", dns.assignmentMode));
    }
    return forumRepository.writeObject(new WriteRequest("iot.networking.ip.interface.DnsSet", elements, options))
      .<Void>compose(updated -> Future.succeededFuture())
      .recover(throwable -> tryToRecover(throwable, "iot.networking.ip.interface.DnsSet"));
  }

  public Future<Void> writeIpv4Settings(String ipv4SetId, InterfaceSettings interfaceSettings, ForumOptions options) {
    // A null settings object skips the write and reports success.
    if (interfaceSettings == null) {
      LOG.warn("Interface settings are null - Aborting update of ipv4 settings for {0} node.", ipv4SetId);
      return Future.succeededFuture();
    }

    // Only the address is logged here, not the whole settings object.
    LOG.debug("Write {0} on Ipv4 settings. (id: {1})", interfaceSettings.ipv4Address, ipv4SetId);
    JsonObject elements = new JsonObject();
    JsonObject parameters = new JsonObject();
    elements.put("elements", parameters);

    // Field names differ between the model and the node: ipv4Address goes to ip_address,
    // ipv4Netmask to netmask, and ipv4AssignmentMode to assignment_mode. Null fields are left out.
    if (interfaceSettings.ipv4Address != null) {
      parameters.put("ip_address", new JsonObject().put("value", interfaceSettings.ipv4Address));
    }
    if (interfaceSettings.ipv4Netmask != null) {
      parameters.put("netmask", new JsonObject().put("value", interfaceSettings.ipv4Netmask));
    }
    if (interfaceSettings.ipv4AssignmentMode != null) {
      parameters.put("assignment_mode", new JsonObject().put("value", interfaceSettings.ipv4AssignmentMode));
    }
    return forumRepository.writeObject(new WriteRequest(ipv4SetId, elements, options))
      .<Void>compose(updated -> Future.succeededFuture())
      .recover(throwable -> tryToRecover(throwable, ipv4SetId));
  }

  public Future<Void> writeIpv6ActivationMode(String ipv6ActivationModeId, String value, ForumOptions options) {
    // A null value skips the write and reports success. Otherwise the value is sent as a single
    // value attribute with no elements wrapper.
    if (value == null) {
      LOG.warn("Write value is null - Aborting update of ipv6 activation mode settings for {0}.", ipv6ActivationModeId);
      return Future.succeededFuture();
    }

    LOG.debug("Write {0} on ipv6 activation mode. (id: {1})", value, ipv6ActivationModeId);
    return forumRepository.writeObject(new WriteRequest(ipv6ActivationModeId, new JsonObject().put("value", value), options))
      .<Void>compose(updated -> Future.succeededFuture())
      .recover(throwable -> tryToRecover(throwable, ipv6ActivationModeId));
  }

  /**
   * Takes the same InterfaceSettings as writeIpv4Settings, but sends only ipv4Gateway, as
   * ip_address, and ipv4AssignmentMode.
   */
  public Future<Void> writeIpv4GatewaySettings(String gatewayId, InterfaceSettings interfaceSettings, ForumOptions options) {
    if (interfaceSettings == null) {
      LOG.warn("Interface settings are null - Aborting update of ipv4 gateway settings for {0}.", gatewayId);
      return Future.succeededFuture();
    }

    LOG.debug("Write {0} on ipv4 gateway settings. (id: {1})", interfaceSettings, gatewayId);
    JsonObject elements = new JsonObject();
    JsonObject parameters = new JsonObject();
    elements.put("elements", parameters);

    if (interfaceSettings.ipv4Gateway != null) {
      parameters.put("ip_address", new JsonObject().put("value", interfaceSettings.ipv4Gateway));
    }
    // ipv4AssignmentMode is also sent by writeIpv4Settings, so a caller writing both nodes with
    // one InterfaceSettings sends the same mode to each.
    if (interfaceSettings.ipv4AssignmentMode != null) {
      parameters.put("assignment_mode", new JsonObject().put("value", interfaceSettings.ipv4AssignmentMode));
    }
    // With neither field set, an empty elements object is still sent.
    return forumRepository.writeObject(new WriteRequest(gatewayId, elements, options))
      .<Void>compose(updated -> Future.succeededFuture())
      .recover(throwable -> tryToRecover(throwable, gatewayId));
  }
}
