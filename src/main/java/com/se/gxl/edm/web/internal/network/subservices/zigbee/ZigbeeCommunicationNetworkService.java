/*
 * Serves the single Zigbee network to the EDM layer: it reads and writes coordinator state through
 * a ZigbeeForumService and returns EDM network and device models. Every operation is an
 * asynchronous Vert.x chain, usually bridged to a Promise whose future the caller gets. Reads
 * build a CommunicationNetwork from the activation mode and, only when it is enabled, from network
 * information, three duty cycles, the coordinator identification and an optional antenna
 * selection, all fetched in parallel. Updates run in a fixed order: enable activation if disabled,
 * open the network if not open, then either disable activation or write channel, duty cycles,
 * antenna and transmission power. Linked device details come from mapping a device's function
 * short ids to an identification read and formatting its address as hex.
 */
package com.se.gxl.edm.web.internal.network.subservices.zigbee;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDeviceInformation;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDevices;
import com.se.gxl.edm.web.internal.network.models.CommunicationNetwork;
import com.se.gxl.edm.web.internal.network.models.ZigbeeNetworkSettings;
import com.se.gxl.edm.web.internal.network.subservices.NetworkService;
import com.se.gxl.edm.web.internal.security.SecurityService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.zigbee.ZigbeeForumService;
import com.se.gxl.forum.service.zigbee.models.ZigbeeCoordinatorActivationMode;
import com.se.gxl.forum.service.zigbee.models.ZigbeeCoordinatorAntennaSelection;
import com.se.gxl.forum.service.zigbee.models.ZigbeeCoordinatorFunction;
import com.se.gxl.forum.service.zigbee.models.ZigbeeDeviceNetworkDutyCycle;
import com.se.gxl.forum.service.zigbee.models.ZigbeeNetworkInformation;
import com.se.gxl.forum.service.zigbee.models.identification.ZigbeeCoordinatorIdentification;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ZigbeeCommunicationNetworkService extends NetworkService {
  private static final Logger LOGGER = LoggerFactory.getLogger(ZigbeeCommunicationNetworkService.class);

  /**
   * Both collaborators are built from the same ForumService in the constructor; securityService is
   * used only by getNetworkIds.
   */
  private final SecurityService securityService;
  private final ZigbeeForumService zigbeeForumService;

  public ZigbeeCommunicationNetworkService(ForumService consumerHelper) {
    this.securityService = SecurityService.create(consumerHelper);
    this.zigbeeForumService = new ZigbeeForumService(consumerHelper);
  }

  @Override
  public boolean canHandleNetworkId(ForumId networkId) {
    // Only one id is recognised: the one the Zigbee forum service reports, compared with equals.
    return zigbeeForumService.getNetworkId().equals(networkId);
  }


  @Override
  public String getNetworkType() {
    return "ZIGBEE";
  }

  @Override
  public Future<LinkedDevices> getNetworkDevices(ForumId networkId, EdmOptions options) {
    Promise<LinkedDevices> promise = Promise.promise();
    // Takes the coordinator's isLinkedTo list, converts it with getDevices and resolves the linked
    // devices; a failure at any step is wrapped by EdmException.fromForumException before it
    // reaches the caller.
    zigbeeForumService.getCoordinatorFunction(options)
      .map(function -> function.isLinkedTo)
      .map(this::getDevices)
      .compose(deviceIds -> getLinkedDevices(deviceIds, options))
      .onSuccess(promise::complete)
      .onFailure(error -> promise.fail(EdmException.fromForumException(error)));
    return promise.future();
  }

  @Override
  public Future<LinkedDeviceInformation> getLinkedDeviceInformation(ForumId deviceId, EdmOptions options) {
    Promise<LinkedDeviceInformation> promise = Promise.promise();

    // Reads the device's component out-relations, reduces them to one identification short id and
    // then fetches the address; failures are handed to failGetLinkedDeviceInformation with this
    // promise.
    zigbeeForumService.getDeviceComponentOutRelation(deviceId, options)
      .map(this::findZigbeeInformationShortId)
      .compose(shortId -> getInformationAddress(deviceId, shortId, options))
      .onSuccess(promise::complete)
      .onFailure(error -> failGetLinkedDeviceInformation(promise, error));

    return promise.future();
  }

  /**
   * Maps every function id and joins the results with no separator, so unrecognised functions add
   * nothing: ["41c","999"] gives "42e". Two recognised functions such as "41c" and "424" give
   * "42e44a", and an empty list gives ""; neither matches a case in getInformationAddress, so both
   * end in NOT_FOUND.
   */
  private String findZigbeeInformationShortId(List<ForumId> functions) {
    return functions
      .stream()
      .map(this::getInformationShortId)
      .map(String::valueOf)
      .collect(Collectors.joining());
  }

  // Maps a device function short id to the short id of its identification function
  private String getInformationShortId(ForumId functionId) {
    switch (functionId.getShortId()) {
      case "41c":
        return "42e";
      case "424":
        return "44a";
      case "416":
        return "42a";
      default:
        // The empty string lets unrecognised functions drop out of the joined result.
        return "";
    }
  }

  /**
   * Picks the identification read by short id. Each branch formats one address field as hex with
   * buildHexString and a function-type label, and falls back to "" when no hex string is produced;
   * any other id fails at once with HTTP 404.
   */
  private Future<LinkedDeviceInformation> getInformationAddress(ForumId deviceId, String informationShortId, EdmOptions options) {
    Promise<LinkedDeviceInformation> promise = Promise.promise();

    switch (informationShortId) {
      case "42e":
        // Green Power devices are addressed by sourceId, while the Pro and advanced Green Power
        // branches use ieeeAddress.
        zigbeeForumService.getZigBeeGreenPowerDeviceIdentification(deviceId, options)
          .map(zigbeeGreenPowerIdentification -> new LinkedDeviceInformation(
            deviceId,
            zigbeeForumService
              .buildHexString(
                zigbeeGreenPowerIdentification.sourceId,
                "ZigBee.GreenPowerDevice.Function").orElse("")))
          .onSuccess(promise::complete)
          .onFailure(promise::fail);
        break;
      case "44a":
        zigbeeForumService.getZigbeeProIdentification(deviceId, options)
          .map(zigbeeProIdentification -> new LinkedDeviceInformation(
            deviceId,
            zigbeeForumService
              .buildHexString(
                zigbeeProIdentification.ieeeAddress,
                "ZigBee.ProDevice.Function").orElse("")))
          .onSuccess(promise::complete)
          .onFailure(promise::fail);
        break;
      case "42a":
        zigbeeForumService.getZigbeeAdvancedGreenPowerIdentification(deviceId, options)
          .map(zigbeeAdvancedGreenPowerIdentification -> new LinkedDeviceInformation(
            deviceId,
            zigbeeForumService
              .buildHexString(
                zigbeeAdvancedGreenPowerIdentification.ieeeAddress,
                "ZigBee.AdvancedGreenPowerDevice.Function").orElse("")))
          .onSuccess(promise::complete)
          .onFailure(promise::fail);
        break;
      default:
        promise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(), String.format("No short id found for device %s.", deviceId)));
        break;
    }

    return promise.future();
  }

  @Override
  public Future<Void> updateNetwork(CommunicationNetwork network, EdmOptions options) {
    Promise<Void> promise = Promise.promise();

    // Both reads start at once, before either result is needed.
    Future<ZigbeeCoordinatorActivationMode> activationModeFuture = zigbeeForumService.getZigbeeCoordinatorActivationMode(options);
    Future<ZigbeeNetworkInformation> informationFuture = zigbeeForumService.getZigbeeNetworkInformation(options);


    // join waits for both reads and fails if either fails, which skips every later step. The steps
    // then run strictly in sequence, so even a request to disable the network first enables
    // activation and opens the network before manageZigbeeSettings disables activation again.
    CompositeFuture.join(activationModeFuture, informationFuture)
      .compose(joined -> manageZigbeeActivationMode(activationModeFuture.result(), options))
      .compose(enabled -> manageZigbeeConnection(informationFuture.result(), options))
      .compose(opened -> manageZigbeeSettings(network, options))
      .onSuccess(promise::complete)
      .onFailure(promise::fail);

    return promise.future();
  }

  private Future<Void> manageZigbeeActivationMode(ZigbeeCoordinatorActivationMode activationMode, EdmOptions options) {
    Promise<Void> promise = Promise.promise();

    // Only the exact value "Disabled" triggers enabling; any other value, including null, leaves
    // activation as it is.
    if ("Disabled".equals(activationMode.value)) {
      zigbeeForumService.enabledActivationMode(options)
        .onSuccess(promise::complete)
        .onFailure(promise::fail);
    } else {
      promise.complete();
    }
    return promise.future();
  }

  private Future<Void> manageZigbeeConnection(ZigbeeNetworkInformation information, EdmOptions options) {
    Promise<Void> promise = Promise.promise();

    // Any status other than exactly "Open", including null, causes openNetwork to be called.
    if (!"Open".equals(information.elements.networkStatus)) {
      zigbeeForumService.openNetwork(null, null, options)
        .onSuccess(promise::complete)
        .onFailure(promise::fail);
    } else {
      promise.complete();
    }
    return promise.future();
  }

  private Future<Void> manageZigbeeSettings(CommunicationNetwork network, EdmOptions options) {
    Promise<Void> promise = Promise.promise();

    // Only an explicit FALSE disables activation; null or TRUE writes the settings in
    // network.zigbee instead.
    if (Boolean.FALSE.equals(network.isEnabled)) {
      zigbeeForumService.disabledActivationMode(options)
        .onSuccess(promise::complete)
        .onFailure(promise::fail);
    } else {
      updateZigbeeSettings(network, options)
        .onSuccess(promise::complete)
        .onFailure(promise::fail);
    }
    return promise.future();
  }

  @Override
  public Future<CommunicationNetwork> getNetworkById(ForumId networkId, EdmOptions options) {
    Promise<CommunicationNetwork> promise = Promise.promise();

    // The activation mode is read first because it decides whether the full settings read happens
    // at all.
    zigbeeForumService.getZigbeeCoordinatorActivationMode(options)
      .compose(activationMode -> getZigbeeNetworkSettings(activationMode, options))
      .onSuccess(promise::complete)
      .onFailure(promise::fail);

    return promise.future();
  }

  private Future<CommunicationNetwork> getZigbeeNetworkSettings(ZigbeeCoordinatorActivationMode activationMode, EdmOptions options) {
    Promise<CommunicationNetwork> promise = Promise.promise();

    // These base fields are set whatever the activation state; isEnabled is true only for the
    // exact value "Enabled".
    CommunicationNetwork communicationNetwork = new CommunicationNetwork(zigbeeForumService.getNetworkId());
    communicationNetwork.timeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_HIGH;
    communicationNetwork.linksTimeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_HIGH;
    communicationNetwork.type = getNetworkType();
    communicationNetwork.healthState = "NOMINAL";
    communicationNetwork.scannersIdsList = new ArrayList<>();
    communicationNetwork.scannersIdsList.add(zigbeeForumService.getScannerId());
    communicationNetwork.isEnabled = "Enabled".equals(activationMode.value);

    if (Boolean.TRUE.equals(communicationNetwork.isEnabled)) {
      // The six reads below start together; join completes after all of them finish and fails if
      // any fails, so the map body runs only when every result is available.
      List<Future> futures = new ArrayList<>();

      Future<ZigbeeNetworkInformation> networkInformationFuture = zigbeeForumService.getZigbeeNetworkInformation(options);
      futures.add(networkInformationFuture);
      // Energy, ambient and control duty cycles use these three ids; updateDutyCycle writes to the
      // same ids with the same pairing.
      Future<ZigbeeDeviceNetworkDutyCycle> readEnergyDutyCycleFuture = zigbeeForumService.readDutyCycle("zigbee:61c", options);
      futures.add(readEnergyDutyCycleFuture);
      Future<ZigbeeDeviceNetworkDutyCycle> readAmbientDutyCycleFuture = zigbeeForumService.readDutyCycle("zigbee:61a", options);
      futures.add(readAmbientDutyCycleFuture);
      Future<ZigbeeDeviceNetworkDutyCycle> readControlDutyCycleFuture = zigbeeForumService.readDutyCycle("zigbee:61b", options);
      futures.add(readControlDutyCycleFuture);
      Future<ZigbeeCoordinatorIdentification> readIdentificationFuture = zigbeeForumService.getZigbeeCoordinatorIdentification(options);
      futures.add(readIdentificationFuture);
      Future<ZigbeeCoordinatorAntennaSelection> readAntennaSelectionFuture = readAntennaSelection(options);
      futures.add(readAntennaSelectionFuture);

      CompositeFuture.join(futures)
        .map(joined -> {
          ZigbeeNetworkInformation information = networkInformationFuture.result();
          communicationNetwork.zigbee = new ZigbeeNetworkSettings();
          communicationNetwork.zigbee.channelMode = information.elements.channelMode;
          communicationNetwork.zigbee.channel = information.elements.channel;
          // The helper converts the forum transmission power to the EDM form, and
          // updateZigbeeSettings applies the reverse conversion when writing.
          communicationNetwork.zigbee.transmissionPower = EdmToForumHelper.getEdmZigbeeTransmissionPower(information.elements.transPower);
          communicationNetwork.zigbee.isNetworkOptimizationOnGoing = "InProgress".equals(information.elements.optimizationStatus);
          communicationNetwork.zigbee.energyDutyCycle = readEnergyDutyCycleFuture.result().value;
          communicationNetwork.zigbee.ambientDutyCycle = readAmbientDutyCycleFuture.result().value;
          communicationNetwork.zigbee.controlDutyCycle = readControlDutyCycleFuture.result().value;
          // panId is stored as text using String.valueOf.
          communicationNetwork.zigbee.panId = String.valueOf(readIdentificationFuture.result().panId);
          // The antenna read succeeds with null when the coordinator exposes no settings, which
          // leaves antenna unset; an unknown label also ends as null through getEdmValue.
          if (readAntennaSelectionFuture.result() != null) {
            communicationNetwork.zigbee.antenna = ZigBeeAntenna.getEdmValue(readAntennaSelectionFuture.result().value);
          }
          return communicationNetwork;
        })
        .onSuccess(promise::complete)
        .onFailure(promise::fail);
    } else {
      promise.complete(communicationNetwork);
    }
    return promise.future();
  }

  /**
   * Antenna selection depends on the coordinator function read first, so this read makes two forum
   * calls in sequence.
   */
  private Future<ZigbeeCoordinatorAntennaSelection> readAntennaSelection(EdmOptions options) {
    return zigbeeForumService.getCoordinatorFunction(options)
      .compose(function -> buildAntennaSelection(options, function));
  }

  private Future<ZigbeeCoordinatorAntennaSelection> buildAntennaSelection(EdmOptions options, ZigbeeCoordinatorFunction function) {
    // A null hasSettings does not fail the read. It returns a succeeded future with no value, so
    // the parallel join in getZigbeeNetworkSettings still succeeds and leaves antenna unset.
    if (function.hasSettings != null) {
      return zigbeeForumService.readAntennaSelection(options);
    }
    LOGGER.debug("Zigbee antenna is not supported on this gateway.");
    return Future.succeededFuture();
  }

  @Override
  public Future<List<CommunicationNetwork>> getNetworkIds(EdmOptions options) {
    // Returns an empty list when wireless networks are disabled, and otherwise one network with
    // the Zigbee id and type "ZIGBEE"; a failed security check fails the returned future.
    return securityService.isWirelessNetworksDisabled(options)
      .map(disabled -> Boolean.TRUE.equals(disabled) ?
        Collections.emptyList() :
        Collections.singletonList(
          new CommunicationNetwork(zigbeeForumService.getNetworkId(), getNetworkType())));
  }

  private Future<Void> updateZigbeeSettings(CommunicationNetwork network, EdmOptions options) {
    // Without Zigbee settings nothing is written and the update succeeds.
    if (network.zigbee == null) {
      return Future.succeededFuture();
    }

    Promise<Void> promise = Promise.promise();

    // getForumValue throws for a non-blank antenna that is not a constant name, and that exception
    // ends this method before any write starts. The antenna is written first and the transmission
    // power only after it succeeds. onComplete only logs a failure; the returned future still
    // fails, so the join below fails as well.
    Future<Void> writeAntennaAndTxPowerF = zigbeeForumService.writeAntennaSelection(ZigBeeAntenna.getForumValue(network.zigbee.antenna), options)
      .compose(updated -> zigbeeForumService.writeTransmissionPower(EdmToForumHelper.getForumZigbeeTransmissionPower(network.zigbee.transmissionPower), options))
      .onComplete(x -> {
        if (x.failed()) {
          LOGGER.warn("Cannot write antenna/transmission power", x.cause());
        }
      });

    Future<Void> writeChannelF = updateNetworkChannel(network.zigbee.channelMode, network.zigbee.channel, options);

    Future<Void> writeDutyCycleF = updateDutyCycle(network.zigbee, options);

    // The channel, duty cycle and antenna/power writes run concurrently; join waits for all three
    // and fails if any one fails, and already completed writes are not undone.
    CompositeFuture.join(writeChannelF, writeDutyCycleF, writeAntennaAndTxPowerF)
      .onSuccess(updated -> promise.complete())
      .onFailure(promise::fail);

    return promise.future();
  }

  /**
   * Writes the three duty cycles in parallel to the same ids used when reading, passing each value
   * through unchanged; the result fails if any write fails.
   */
  private Future<Void> updateDutyCycle(ZigbeeNetworkSettings zigbee, EdmOptions options) {
    Promise<Void> promise = Promise.promise();

    Future<Void> writeEnergyDutyCycleFuture = zigbeeForumService.writeDutyCycle("zigbee:61c", zigbee.energyDutyCycle, options);
    Future<Void> writeAmbientDutyCycleFuture = zigbeeForumService.writeDutyCycle("zigbee:61a", zigbee.ambientDutyCycle, options);
    Future<Void> writeControlDutyCycleFuture = zigbeeForumService.writeDutyCycle("zigbee:61b", zigbee.controlDutyCycle, options);

    CompositeFuture.join(writeEnergyDutyCycleFuture, writeAmbientDutyCycleFuture, writeControlDutyCycleFuture)
      .onSuccess(joined -> promise.complete())
      .onFailure(promise::fail);

    return promise.future();
  }

  private Future<Void> updateNetworkChannel(String channelMode, Integer channel, EdmOptions options) {
    // Only non-null fields are added, so channel 15 with no mode sends {"channel":15}. With both
    // fields null, an empty object is still written.
    JsonObject parameters = new JsonObject();
    if (channelMode != null) {
      parameters.put("channel_mode", channelMode);
    }
    if (channel != null) {
      parameters.put("channel", channel);
    }
    return zigbeeForumService.writeChannelSet(parameters, options);
  }
}
