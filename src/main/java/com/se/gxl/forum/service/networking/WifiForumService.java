/*
 * Reads and writes Wi-Fi configuration and status objects through the inherited forumRepository,
 * naming each object by a dotted string id. Each public read sends a ReadRequest and maps the
 * ResponseWithObject into a ForumElement or a model class from the wifi models package. On failure
 * it passes the throwable, with the same id, to tryToRecover. Each write returns an already
 * succeeded future for a null input without touching the repository; otherwise it sends a
 * WriteRequest with a value or an elements map and drops the result. No state is kept besides the
 * static logger and scanner id.
 */
package com.se.gxl.forum.service.networking;

import static com.se.gxl.forum.api.naming.conventions.IoTModelIds.ACCESS_POINT_PUSH_BUTTON_ACTIVATION_MODE;
import static io.vertx.core.Future.succeededFuture;
import static java.lang.Boolean.TRUE;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.networking.models.wifi.access.AccessPointInRel;
import com.se.gxl.forum.service.networking.models.wifi.access.AccessPointInformation;
import com.se.gxl.forum.service.networking.models.wifi.access.AccessPointInformationElements;
import com.se.gxl.forum.service.networking.models.wifi.access.AccessPointSettings;
import com.se.gxl.forum.service.networking.models.wifi.access.AccessPointSettingsElements;
import com.se.gxl.forum.service.networking.models.wifi.infrastructure.DiscoveredNetworkList;
import com.se.gxl.forum.service.networking.models.wifi.infrastructure.DiscoveredNetworkListElements;
import com.se.gxl.forum.service.networking.models.wifi.infrastructure.Infrastructure;
import com.se.gxl.forum.service.networking.models.wifi.infrastructure.InfrastructureElements;
import com.se.gxl.forum.service.networking.models.wifi.infrastructure.InfrastructureInRel;
import com.se.gxl.forum.service.networking.models.wifi.infrastructure.Network;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Extends GenericForumService, which supplies forumRepository and tryToRecover. The constructor is
 * protected, so outside code gets instances through create.
 */
public class WifiForumService extends GenericForumService {
  private static final Logger LOG = LoggerFactory.getLogger(WifiForumService.class);

  /**
   * Holds the same id string that getDiscoveredNetworkList reads. It is static, so getScannerId
   * can hand it out without an instance.
   */
  private static final ForumId scannerId = new ForumId("iot.networking.wifi.infrastructure.DiscoveredNetworkList");

  /**
   * The ForumService is passed straight to the superclass; this class keeps no reference of its
   * own.
   */
  protected WifiForumService(ForumService consumerHelper) {
    super(consumerHelper);
  }

  /**
   * Only calls the protected constructor, so each call yields a new, separate instance.
   */
  public static WifiForumService create(ForumService consumerHelper) {
    return new WifiForumService(consumerHelper);
  }

  public static ForumId getScannerId() {
    return scannerId;
  }

  // Wi-Fi

  public Future<ForumElement<String>> readWifiActivationModeStatus(ForumOptions options) {
    LOG.debug("Read Wi-Fi activation mode status.");

    // Single-value reads send a null second argument and NONE_RELATION. The response's mode, name
    // and value attributes are copied into a ForumElement. A failed read, or an exception thrown
    // while mapping, reaches tryToRecover with the same id, and the caller gets whatever that
    // recovery produces. The reads down to readInfrastructureActivationMode differ only in id and
    // log text.
    return forumRepository //
      .readObject(new ReadRequest("iot.networking.wifi.ActivationModeStatus", null, Relation.NONE_RELATION, options))
      .map(this::extractStringForumElementFromResponse) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.ActivationModeStatus"));
  }

  public Future<ForumElement<String>> readWifiActivationMode(ForumOptions options) {
    LOG.debug("Read Wi-Fi activation mode.");

    return forumRepository //
      .readObject(new ReadRequest("iot.networking.wifi.ActivationMode", null, Relation.NONE_RELATION, options)) //
      .map(this::extractStringForumElementFromResponse) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.ActivationMode"));
  }

  public Future<ForumElement<String>> readWifiCountryCodeSetting(ForumOptions options) {
    LOG.debug("Read Wi-Fi country code setting.");

    return forumRepository //
      .readObject(new ReadRequest("iot.networking.wifi.CountryCodeSetting", null, Relation.NONE_RELATION, options)) //
      .map(this::extractStringForumElementFromResponse) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.CountryCodeSetting"));
  }

  public Future<ForumElement<String>> readWifiCountryCodeInformation(ForumOptions options) {
    LOG.debug("Read Wi-Fi country code information.");

    return forumRepository //
      .readObject(new ReadRequest("iot.networking.wifi.CountryCodeInformation", null, Relation.NONE_RELATION, options)) //
      .map(this::extractStringForumElementFromResponse) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.CountryCodeInformation"));
  }

  public Future<ForumElement<String>> readWifiAntennaSetting(ForumOptions options) {
    LOG.debug("Read Wi-Fi antenna setting.");

    return forumRepository //
      .readObject(new ReadRequest("iot.networking.wifi.AntennaSetting", null, Relation.NONE_RELATION, options)) //
      .map(this::extractStringForumElementFromResponse) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.AntennaSetting"));
  }

  public Future<ForumElement<String>> readWifiAntennaInformation(ForumOptions options) {
    LOG.debug("Read Wi-Fi antenna information.");

    return forumRepository //
      .readObject(new ReadRequest("iot.networking.wifi.AntennaInformation", null, Relation.NONE_RELATION, options)) //
      .map(this::extractStringForumElementFromResponse) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.AntennaInformation"));
  }

  public Future<ForumElement<String>> readInfrastructureConnectionStatus(ForumOptions options) {
    LOG.debug("Read Wi-Fi infrastructure connection status.");

    // Same single-value pattern, aimed at the infrastructure sub-tree of the Wi-Fi objects rather
    // than the top-level ones.
    return forumRepository //
        .readObject(
            new ReadRequest("iot.networking.wifi.infrastructure.ConnectionStatus", null, Relation.NONE_RELATION,
                options)) //
      .map(this::extractStringForumElementFromResponse) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.infrastructure.ConnectionStatus"));
  }

  public Future<ForumElement<String>> readInfrastructureActivationModeStatus(ForumOptions options) {
    LOG.debug("Read Wi-Fi infrastructure activation mode status.");

    return forumRepository //
        .readObject(
            new ReadRequest("iot.networking.wifi.infrastructure.ActivationModeStatus", null, Relation.NONE_RELATION,
                options)) //
      .map(this::extractStringForumElementFromResponse) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.infrastructure.ActivationModeStatus"));
  }

  public Future<ForumElement<String>> readInfrastructureActivationMode(ForumOptions options) {
    LOG.debug("Read Wi-Fi infrastructure activation mode.");

    return forumRepository //
        .readObject(
            new ReadRequest("iot.networking.wifi.infrastructure.ActivationMode", null, Relation.NONE_RELATION, options)) //
      .map(this::extractStringForumElementFromResponse) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.infrastructure.ActivationMode"));
  }

  public Future<Infrastructure> readInfrastructureInformation(ForumOptions options) {
    LOG.debug("Read infrastructure information.");

    // Asks for IN_OUT_RELATION rather than NONE_RELATION, because the mapper below reads the
    // has_information in-relation from the response.
    return forumRepository //
        .readObject(
            new ReadRequest("iot.networking.wifi.infrastructure.Information", null, Relation.IN_OUT_RELATION, options)) //
      .map(this::extractInfrastructureInformationFromResponse) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.infrastructure.Information"));
  }

  /**
   * Builds a full Infrastructure with id, in-relation and five elements. requireNonNull on the id
   * throws inside map when the response has no id. Vert.x then fails the mapped future, so the
   * failure goes through tryToRecover instead of the caller getting an Infrastructure without an
   * id.
   */
  private Infrastructure extractInfrastructureInformationFromResponse(ResponseWithObject response) {
    Infrastructure information = new Infrastructure();

    information.id = Objects.requireNonNull(response.getId());

    information.inRel = new InfrastructureInRel();
    // The in-relation object must be created before its field is set, since a new Infrastructure
    // starts with inRel unset.
    information.inRel.hasInformation = response.getInRelation("has_information");

    // Elements are read by their snake_case keys. The same keys are used again by
    // writeInfrastructureSettings, so renaming one here without the other would split reads from
    // writes.
    information.elements = new InfrastructureElements();
    information.elements.authenticationMode = response.getElement("authentication_mode");
    information.elements.authenticationKey = response.getElement("authentication_key");
    information.elements.signalLevel = response.getElement("signal_level");
    information.elements.ssid = response.getElement("ssid");
    information.elements.channel = response.getElement("channel");

    LOG.debug("Read infrastructure information return {0}.", information);
    return information;
  }

  public Future<ForumElement<String>> readAccessPointPushButtonActivationMode(ForumOptions options) {
    LOG.debug("Read Wi-Fi access-point push button activation mode.");

    // The id comes from the IoTModelIds constant rather than a literal. Request and recovery both
    // call getId, so they always name the same object.
    return forumRepository //
        .readObject(new ReadRequest(ACCESS_POINT_PUSH_BUTTON_ACTIVATION_MODE.getId(), null, Relation.NONE_RELATION, options)) //
      .map(this::extractStringForumElementFromResponse) //
      .recover(throwable -> tryToRecover(throwable, ACCESS_POINT_PUSH_BUTTON_ACTIVATION_MODE.getId()));
  }

  public Future<AccessPointInformation> readAccessPointInformation(ForumOptions options) {
    LOG.debug("Read access point information.");

    return forumRepository //
        .readObject(new ReadRequest("iot.networking.wifi.access_point.Information", null,
            Relation.IN_OUT_RELATION, options)) //
      .map(response -> {
        AccessPointInformation information = new AccessPointInformation();

        information.id = Objects.requireNonNull(response.getId());
        information.name = response.getAttribute("name");

        information.inRel = new AccessPointInRel();
        information.inRel.hasInformation = response.getInRelation("has_information");

        information.elements = new AccessPointInformationElements();
        information.elements.ssid = response.getElement("ssid");
        information.elements.authenticationMode = response.getElement("authentication_mode");
        information.elements.numberWirelessClient = response.getElement("number_wireless_client");

        return information;
      }) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.access_point.Information"));
  }

  public Future<Infrastructure> readInfrastructureSettings(ForumOptions options) {
    LOG.debug("Read infrastructure settings.");

    // Requests IN_OUT_RELATION like the information read, although
    // extractInfrastructureSettingsFromResponse uses no relation data.
    return forumRepository //
        .readObject(
            new ReadRequest("iot.networking.wifi.infrastructure.Settings", null, Relation.IN_OUT_RELATION, options)) //
      .map(this::extractInfrastructureSettingsFromResponse) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.infrastructure.Settings"));
  }

  /**
   * Fills only ssid, authentication mode and key; id, inRel and the other elements stay unset.
   * There is no requireNonNull here, so a response without an id still maps successfully.
   */
  private Infrastructure extractInfrastructureSettingsFromResponse(ResponseWithObject response) {
    Infrastructure information = new Infrastructure();
    information.elements = new InfrastructureElements();
    information.elements.ssid = response.getElement("ssid");
    information.elements.authenticationMode = response.getElement("authentication_mode");
    information.elements.authenticationKey = response.getElement("authentication_key");

    LOG.debug("Read infrastructure settings return {0}.", information);
    return information;
  }

  public Future<AccessPointSettings> readAccessPointSettings(ForumOptions options) {
    LOG.debug("Read access-point settings.");

    return forumRepository //
        .readObject(new ReadRequest("iot.networking.wifi.access_point.Settings", null, Relation.IN_OUT_RELATION,
            options)) //
      .map(this::extractAccessPointSettingsFromResponse) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.access_point.Settings"));
  }

  /**
   * Fills only ssid and authentication key. The returned object has no id, so it cannot be told
   * apart from another access point's settings by id.
   */
  private AccessPointSettings extractAccessPointSettingsFromResponse(ResponseWithObject response) {
    AccessPointSettings information = new AccessPointSettings();
    information.elements = new AccessPointSettingsElements();
    information.elements.ssid = response.getElement("ssid");
    information.elements.authenticationKey = response.getElement("authentication_key");

    LOG.debug("Read access-point settings return {0}.", information);
    return information;
  }

  public Future<Void> writeWifiActivationMode(Boolean value, ForumOptions options) {
    // A null value skips the write and logs a warning, but the returned future still succeeds.
    // Callers therefore cannot tell a skipped write from a completed one by the future alone.
    if (value == null) {
      LOG.warn("Value is null - Aborting update of Wi-Fi activation mode.");
      return Future.succeededFuture();
    }

    LOG.debug("Write {0} on Wi-Fi activation mode.", value);

    // The Boolean becomes the string Enabled or Disabled. Null was screened out above, so false
    // gives Disabled. compose swaps the repository result for a succeeded Void future, while a
    // failed write still goes to tryToRecover.
    return forumRepository //
      .writeObject(new WriteRequest("iot.networking.wifi.ActivationMode", //
        new JsonObject().put("value", TRUE.equals(value) ? "Enabled" : "Disabled"), options)) //
      .<Void>compose(updated -> succeededFuture()) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.ActivationMode"));
  }

  /**
   * The string is written as given; this method does no format or range check, so any validation
   * is left to the receiving side.
   */
  public Future<Void> writeWifiCountryCodeSetting(String value, ForumOptions options) {
    if (value == null) {
      LOG.warn("Value is null - Aborting update of Wi-Fi country code setting.");
      return Future.succeededFuture();
    }

    LOG.debug("Write {0} on country code.", value);

    return forumRepository //
      .writeObject(new WriteRequest("iot.networking.wifi.CountryCodeSetting", //
        new JsonObject().put("value", value), options)) //
      .<Void>compose(updated -> succeededFuture()) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.CountryCodeSetting"));
  }

  /**
   * Same shape as the country code write: a null guard, then a raw string sent as the value field.
   */
  public Future<Void> writeWifiAntennaSetting(String value, ForumOptions options) {
    if (value == null) {
      LOG.warn("Value is null - Aborting update of Wi-Fi antenna setting.");
      return Future.succeededFuture();
    }

    LOG.debug("Write {0} on antenna.", value);

    return forumRepository //
      .writeObject(new WriteRequest("iot.networking.wifi.AntennaSetting", //
        new JsonObject().put("value", value), options)) //
      .<Void>compose(updated -> succeededFuture()) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.AntennaSetting"));
  }

  public Future<Void> writeInfrastructureSettings(Infrastructure infrastructure, ForumOptions options) {
    // A missing elements object is treated like a missing infrastructure, since the payload is
    // built only from elements.
    if (infrastructure == null || infrastructure.elements == null) {
      LOG.warn("Infrastructure is null - Aborting update of infrastructure settings.");
      return Future.succeededFuture();
    }

    LOG.debug("Write infrastructure settings {0}.", infrastructure);

    // The body has the form {"elements": {key: {"value": v}}}. params is attached first and filled
    // by the checks below.
    JsonObject elements = new JsonObject();
    JsonObject params = new JsonObject();
    elements.put("elements", params);

    // Only non-null elements are sent. Example: ssid holding "Home", authentication mode holding
    // "WPA2" and a null key give
    // {"elements":{"authentication_mode":{"value":"WPA2"},"ssid":{"value":"Home"}}}. If all three
    // are null, {"elements":{}} is still written.
    if (infrastructure.elements.authenticationMode != null) {
      params.put("authentication_mode", //
        new JsonObject().put("value", infrastructure.elements.authenticationMode.value));
    }
    if (infrastructure.elements.authenticationKey != null) {
      params.put("authentication_key", //
        new JsonObject().put("value", infrastructure.elements.authenticationKey.value));
    }
    if (infrastructure.elements.ssid != null) {
      params.put("ssid", //
        new JsonObject().put("value", infrastructure.elements.ssid.value));
    }

    // Id, inRel, signal level and channel of the given Infrastructure are never sent, even if set;
    // only the three settings keys above are.
    return forumRepository //
        .writeObject(new WriteRequest("iot.networking.wifi.infrastructure.Settings", elements, options)) //
      .<Void>compose(updated -> succeededFuture()) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.infrastructure.Settings"));
  }

  /**
   * Same Enabled/Disabled mapping as writeWifiActivationMode, aimed at the infrastructure
   * activation object.
   */
  public Future<Void> writeInfrastructureActivationMode(Boolean isEnabled, ForumOptions options) {
    if (isEnabled == null) {
      LOG.warn("Value is null - Aborting update of infrastructure activation mode.");
      return Future.succeededFuture();
    }

    LOG.debug("Write {0} on infrastructure activation mode.", isEnabled);

    return forumRepository //
        .writeObject(new WriteRequest("iot.networking.wifi.infrastructure.ActivationMode", //
            new JsonObject().put("value", TRUE.equals(isEnabled) ? "Enabled" : "Disabled"),
            options)) //
      .<Void>compose(updated -> succeededFuture()) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.infrastructure.ActivationMode"));
  }

  /**
   * Marked deprecated, but it still performs the write. Like
   * readAccessPointPushButtonActivationMode, it takes its id from the IoTModelIds constant.
   */
  @Deprecated
  public Future<Void> writeAccessPointPushButtonActivationMode(Boolean isEnabled, ForumOptions options) {
    if (isEnabled == null) {
      LOG.warn("Value is null - Aborting update of access-point push button activation mode.");
      return Future.succeededFuture();
    }

    LOG.debug("Write {0} on access-point push button activation mode.", isEnabled);

    return forumRepository //
        .writeObject(new WriteRequest(ACCESS_POINT_PUSH_BUTTON_ACTIVATION_MODE.getId(), //
            new JsonObject().put("value", TRUE.equals(isEnabled) ? "Enabled" : "Disabled"), options)) //
      .<Void>compose(updated -> succeededFuture()) //
      .recover(throwable -> tryToRecover(throwable, ACCESS_POINT_PUSH_BUTTON_ACTIVATION_MODE.getId()));
  }

  /**
   * Access-point writes carry at most two keys, authentication_key and ssid. If both are null, an
   * empty elements map is written.
   */
  public Future<Void> writeAccessPointSettings(AccessPointSettings accessPoint, ForumOptions options) {
    if (accessPoint == null || accessPoint.elements == null) {
      LOG.warn("Access-point is null - Aborting update of access-point settings.");
      return Future.succeededFuture();
    }

    LOG.debug("Write on access-point settings {0}.", accessPoint);

    // Same nested body shape as writeInfrastructureSettings: {"elements": {key: {"value": v}}}.
    JsonObject elements = new JsonObject();
    JsonObject params = new JsonObject();
    elements.put("elements", params);

    if (accessPoint.elements.authenticationKey != null) {
      params.put("authentication_key", //
        new JsonObject().put("value", accessPoint.elements.authenticationKey.value));
    }
    if (accessPoint.elements.ssid != null) {
      params.put("ssid", //
        new JsonObject().put("value", accessPoint.elements.ssid.value));
    }

    return forumRepository //
        .writeObject(new WriteRequest("iot.networking.wifi.access_point.Settings", elements, options)) //
        .<Void>compose(updated -> succeededFuture()) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.access_point.Settings"));
  }

  public Future<DiscoveredNetworkList> getDiscoveredNetworkList(ForumOptions options) {
    LOG.debug("Read infrastructure discovered network list.");

    // Uses NONE_RELATION; the list comes from the object's elements attribute, not from relations.
    return forumRepository //
        .readObject(new ReadRequest("iot.networking.wifi.infrastructure.DiscoveredNetworkList", null,
            Relation.NONE_RELATION, options)) //
      .map(this::extractDiscoveredNetworkListFromResponse) //
      .recover(throwable -> tryToRecover(throwable, "iot.networking.wifi.infrastructure.DiscoveredNetworkList"));
  }

  /**
   * Turns the response into a DiscoveredNetworkList. As with the information read, a missing id
   * throws and sends the read to tryToRecover.
   */
  private DiscoveredNetworkList extractDiscoveredNetworkListFromResponse(ResponseWithObject response) {
    DiscoveredNetworkList networkList = new DiscoveredNetworkList();

    networkList.id = Objects.requireNonNull(response.getId());

    networkList.elements = new DiscoveredNetworkListElements();
    // The networks are read with getAttribute("elements") as a JsonArray, not through getElement.
    // A missing attribute yields an empty ArrayList rather than null, so callers can iterate
    // without a null check.
    JsonArray networks = response.getAttribute("elements");
    networkList.elements.networks = Objects.nonNull(networks) ?
        networks.stream() //
        .map(networkInformation -> {
          // Each entry must be a JsonObject; any other entry makes the cast throw, which fails the
          // whole read.
          JsonObject networkObject = (JsonObject) networkInformation;

          Network network = new Network();
          // Each of the three keys must be present and hold an object with a value field;
          // otherwise getJsonObject returns null and the chained call throws. Example:
          // {"ssid":{"value":"Lab"},"authentication_mode":{"value":"WPA2"},"signal_level":{"value":3}}
          // becomes a Network with ssid Lab, mode WPA2 and signal level 3.
          network.authenticationMode = networkObject.getJsonObject("authentication_mode").getString("value");
          network.ssid = networkObject.getJsonObject("ssid").getString("value");
          network.signalLevel = networkObject.getJsonObject("signal_level").getInteger("value");

          return network;
        }).collect(Collectors.toList()) :
        new ArrayList<>();

    LOG.debug("Read infrastructure discovered network list return {0}.", networkList);
    return networkList;
  }

  /**
   * Shared mapper for every single-value read. It copies three attributes without checking the id,
   * so a response lacking them gives a ForumElement with null fields rather than a failure.
   */
  private ForumElement<String> extractStringForumElementFromResponse(ResponseWithObject response) {
    ForumElement<String> forumElement = new ForumElement<>();
    forumElement.mode = response.getAttribute("mode");
    forumElement.name = response.getAttribute("name");
    forumElement.value = response.getAttribute("value");

    LOG.debug("Read request return {0}.", forumElement);
    return forumElement;
  }
}
