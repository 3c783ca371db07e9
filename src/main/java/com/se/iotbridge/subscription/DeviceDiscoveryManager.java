package com.se.iotbridge.subscription;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.AbstractMap.SimpleEntry;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * The DeviceDiscoveryManager handles the device discovery information
 */
public class DeviceDiscoveryManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(DeviceDiscoveryManager.class);

  /**
   * Ten minutes. When it expires, the protocol bridges are asked again before the discovery is
   * allowed to end.
   */
  private static final long DISCOVERY_TIMEOUT = 600000L;

  private final Vertx vertx;
  private final DeviceNotifier deviceNotifier;
  private final ForumObjectReader forumObjectReader;

  /**
   * While true, added devices are queued instead of being handled straight away.
   */
  private boolean discoveryInProgress;

  /**
   * FIFO of deviceId and type pairs. A deviceId is queued at most once, and the first type given
   * for it is kept.
   */
  private final LinkedList<SimpleEntry<String, String>> deviceToAdd = new LinkedList<>();
  private long timerID = -1;

  /**
   * Instantiates a new Device discovery manager.
   *
   * @param vertx the vertx
   * @param deviceNotifier the device notifier
   * @param forumObjectReader the forum object reader
   */
  public DeviceDiscoveryManager(Vertx vertx, DeviceNotifier deviceNotifier,
      ForumObjectReader forumObjectReader) {
    this.vertx = vertx;
    this.deviceNotifier = deviceNotifier;
    this.forumObjectReader = forumObjectReader;
  }

  /**
   * Add device.
   *
   * @param deviceId the device id
   * @param type the type as "reload","add" can be used
   * @return status of the operation
   */
  public boolean addDevice(String deviceId, final String type) {

    // With no discovery running, the device is handed over at once and true is always returned.
    if (!discoveryInProgress) {
      deviceNotifier.handleAddDevice(deviceId, type);
       return true;
    }

    // A duplicate request is refused, and the type of the already queued entry stays.
    if (deviceToAdd.stream().anyMatch(pair -> Objects.equals(pair.getKey(), deviceId))) {
      LOGGER.warn("Device {0} already waiting in adding queue", deviceId);
      return false;
    }

    LOGGER.debug("Device {0} add to the waiting queue", deviceId);
    SimpleEntry<String, String> pair = new SimpleEntry<>(deviceId, type);
    return deviceToAdd.offer(pair);

  }

  /**
   * Start discovery.
   */
  public void startDiscovery() {
    if (discoveryInProgress) {
      LOGGER.warn("Discovery already in progress. Restart a new one");
      vertx.cancelTimer(timerID);
    } else {
      LOGGER.debug("Device discovery started");
      discoveryInProgress = true;
    }
    // rearm timer
    timerID = vertx.setTimer(DISCOVERY_TIMEOUT, timout -> {
      LOGGER.warn("Discovery timeout. Check if discovery still in progress");
      isDiscoveryStillInProgress().onSuccess(success -> {
        if (Boolean.TRUE.equals(success)) {
          startDiscovery();
        } else {
          endDiscovery();
        }
      }).onFailure(failure -> {
        LOGGER.error("Fail to check if discovery still in progress: {0}.", failure.getMessage(), failure);
        endDiscovery();
      });
    });
  }

  /**
   * End discovery.
   */
  public void endDiscovery() {
    // Also safe from the timer callback: cancelling a timer that already fired has no effect.
    vertx.cancelTimer(timerID);
    discoveryInProgress = false;
    LOGGER.debug("Device discovery ended");
    processDevices();
  }

  /**
   * To process the waiting devices from the queue for discovery process
   */
  void processDevices() {
    if (discoveryInProgress || deviceToAdd.isEmpty()) {
      return;
    }
    SimpleEntry<String, String> device = deviceToAdd.poll();
    if (device == null) {
      return;
    }
    deviceNotifier.handleAddDevice(device.getKey(), device.getValue());
    LOGGER.debug("Device {0} processed. Remaining {1} devices.", device.getKey(), deviceToAdd.size());
    // process other device
    processDevices();
  }

  /**
   * Checking if discovery is still in progress on one of the protocol bridge.
   *
   * @return true if discovery still in progress
   */
  protected Future<Boolean> isDiscoveryStillInProgress() {
    Set<String> discoveryStatusForumIds = new HashSet<>();
    Collections.addAll(discoveryStatusForumIds,
        IoTModelIds.MODBUS_SERIAL_MASTER_DISCOVERY_INFORMATION.getId(),
        IoTModelIds.MODBUS_TCP_CLIENT_MANUAL_DISCOVERY_INFORMATION.getId(),
        IoTModelIds.ZIG_BEE_PERMIT_JOIN_INFORMATION.getId());
    return forumObjectReader.readObjects(discoveryStatusForumIds)
        .map(responseWithObjects -> responseWithObjects.stream()
            .map(ResponseWithObjects::getValue)
            .filter(response -> !ForumStatusEnum.isErrorCode(response.getStatus()))
            .map(ResponseWithObject::getValue)
            .map(ForumServiceUtility::findFirstJsonObjectFromJsonObject)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .map(ForumServiceUtility::getElementsFromForumObject)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .map(element -> {
              String discoveryStatusValue = "";
              // Both key spellings are accepted; "discovery_status" is checked first.
              if (element.getJsonObject("discovery_status") != null) {
                discoveryStatusValue = element.getJsonObject("discovery_status").getString("value");
              } else if (element.getJsonObject("disco_status") != null) {
                discoveryStatusValue = element.getJsonObject("disco_status").getString("value");
              } else {
                LOGGER.debug("Not discovery status found in forum response element");
              }
              return discoveryStatusValue;
            })
            .anyMatch(DeviceDiscoveryManager::isDiscoveryInProgress));
  }

  /**
   * Validate if the discovery is in the progress state or not
   *
   * @param discoveryStatus the discovery status
   * @return true if the discovery is in progress else false
   */
  static boolean isDiscoveryInProgress(String discoveryStatus) {
    // Exact, case-sensitive match. A null value gives false.
    return "InProgress".equals(discoveryStatus);
  }
}
