/*
 * Adds, removes and reconnects devices through TopologyManager, then publishes a
 * DeviceChangeNotification on local-only event bus addresses for add, reload and delete.
 * handleAddDevice keeps currentAddRequests so a device already being added, or already in the
 * topology, gets an info refresh instead of a second add. Notifications go out only from the
 * success callbacks of the topology futures, and nothing is published when vertx is null.
 */
package com.se.iotbridge.subscription;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDevice;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.subscription.DeviceChangeNotifier.DeviceChangeNotification;
import com.se.iotbridge.topology.TopologyManager;

import io.vertx.core.Vertx;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.eventbus.MessageProducer;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * The DeviceNotifier triggers the device event notification using the vertx event bus
 */
public class DeviceNotifier {

  private static final Logger LOGGER = LoggerFactory.getLogger(DeviceNotifier.class);

  private final Vertx vertx;
  private final TopologyManager topologyManager;

  /**
   * Ids whose addDevice future has not completed yet; entries are removed on success and on
   * failure, so a failed add can be retried.
   */
  Set<String> currentAddRequests = new HashSet<>();

  public DeviceNotifier(Vertx vertx, TopologyManager topologyManager) {
    this.vertx = vertx;
    this.topologyManager = topologyManager;
  }

  public void handleAddDevice(String deviceId, final String type) {

    // E.g. a second call for "d1" arriving before the first add completes goes to updateDeviceInfo
    // instead, and its outcome is only logged.
    if (currentAddRequests.contains(deviceId) || topologyManager.isDevicePresent(deviceId)) {
      LOGGER.warn("Device {0} already present in topology. Try to refresh if missing data", deviceId);
      topologyManager.updateDeviceInfo(deviceId)
          .onSuccess(success -> LOGGER.debug("Successfully update device info for {0}", deviceId))
          .onFailure(failure -> LOGGER.error("Fail to update device info for {0}", deviceId));
      return;
    }

    // Marked before the asynchronous call so calls made while the future is pending hit the guard
    // above.
    currentAddRequests.add(deviceId);

    topologyManager.addDevice(deviceId)
        .onSuccess(res -> {
          currentAddRequests.remove(deviceId);
          Optional<ESXEDMLegacyTopologyCcApiDevice> device = topologyManager.getDeviceById(deviceId);
          //Getting the measurement element form the topology Data value and notify the device add event to the corresponding listener
          boolean hasMeasurement = device.flatMap(ESXEDMLegacyTopologyCcApiDevice::getDataPoints)
              .flatMap(points -> points.get(0).getMeasurements()).map(e -> !e.isEmpty()).orElse(true);
          // False only when the first data point's measurements are present and empty; a missing
          // device, data points or measurements yields true through orElse, so only a device with
          // an empty measurement list is skipped without any notification.
          if (hasMeasurement) {
            DeviceChangeNotification notification = new DeviceChangeNotification(Optional.of(deviceId),
                device.get().getIdentification() != null ? device.get().getIdentification().getModel() : Optional.empty());
            // Any type other than exactly "reload", including null, is published as an add.
            if (Objects.equals(type, "reload")) {
              notifyDeviceReload(notification);
            } else {
              notifyDeviceAdd(notification);
            }
          }
        }).onFailure(failure -> currentAddRequests.remove(deviceId));
  }

  /**
   * To remove a device from topology and notify when a device is removed
   *
   * @param deviceId the device id
   */
  public void handleRemoveDevice(String deviceId) {
    // Publishes a delete only when the removal yields a device; a failure or an empty result
    // publishes nothing.
    topologyManager.removeDevice(deviceId)
        .onSuccess(deviceRemoved -> deviceRemoved.ifPresent(device -> notifyDeviceDelete(
            new DeviceChangeNotification(device.getLocalId(), device.getIdentification() != null ? device.getIdentification().getModel() : Optional.empty()))));
  }

  /**
   * Handle connection device event.
   *
   * @param deviceId the device id
   */
  public void handleConnectionDeviceEvent(String deviceId) {
    // With no device list at all, the event is logged and dropped, even for an unknown device.
    if (!topologyManager.getCurrentTopology().getDevices().isPresent()) {
      LOGGER.warn("Empty device list in topology");
      return;
    }
    if (!topologyManager.isDevicePresent(deviceId)) {
      LOGGER.info("Device not present in topology. Adding {0}", deviceId);
      // A device added here is announced on the reload address, not add, and this path does not
      // record it in currentAddRequests.
      topologyManager.addDevice(deviceId)
          .onSuccess(res -> res.ifPresent(device -> notifyDeviceReload(
              new DeviceChangeNotification(device.getLocalId(), device.getIdentification() != null ? device.getIdentification().getModel()
                  : Optional.empty()))));
    }
  }

  /**
   * To trigger the device add event notification on add new device
   *
   * @param notification the notification
   */
  void notifyDeviceAdd(DeviceChangeNotification notification) {
    // Local-only publish reaches every consumer of the address within this Vert.x instance.
    if (vertx != null) {
      MessageProducer<DeviceChangeNotification> producer = vertx.eventBus().publisher("DeviceNotifyAdd");
      producer.deliveryOptions(new DeliveryOptions().setLocalOnly(true));
      producer.write(notification);
    }
  }

  /**
   * To notify on device reload
   *
   * @param notification the notification
   */
  void notifyDeviceReload(DeviceChangeNotification notification) {
    if (vertx != null) {
      MessageProducer<DeviceChangeNotification> producer = vertx.eventBus().publisher("DeviceNotifyReload");
      producer.deliveryOptions(new DeliveryOptions().setLocalOnly(true));
      producer.write(notification);
    }
  }

  /**
   * To notify on device removal
   *
   * @param notification the notification
   */
  private void notifyDeviceDelete(DeviceChangeNotification notification) {
    if (vertx != null) {
      MessageProducer<DeviceChangeNotification> producer = vertx.eventBus().publisher("DeviceNotifyDelete");
      producer.deliveryOptions(new DeliveryOptions().setLocalOnly(true));
      producer.write(notification);
    }
  }

}
