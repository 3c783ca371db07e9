/*
 * Publishes cloud agent activation-state and connectivity notifications on two Vert.x event bus
 * addresses. Delivery is local-only, so consumers in other clustered nodes never receive them.
 */
package com.se.iotbridge.subscription;

import com.se.iotbridge.transport.cloud.CloudAgentConnectivityNotification;
import com.se.iotbridge.transport.cloud.CloudAgentStateNotification;

import io.vertx.core.Vertx;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.eventbus.MessageProducer;

/**
 * The cloud activation notification publishing supporting class
 */
public class CloudAgentStateNotifier {

  /**
   * When null, both notify methods do nothing.
   */
  Vertx vertx;

  public CloudAgentStateNotifier(Vertx vertx) {
    this.vertx = vertx;
  }

  public void notifyActivationStateChange(CloudAgentStateNotification notification) {
    if (vertx != null) {
      // A publisher reaches every consumer registered on the address; a new producer is built on
      // each call.
      MessageProducer<CloudAgentStateNotification> producer = vertx.eventBus().publisher("CloudAgentNotifyState");
      producer.deliveryOptions(new DeliveryOptions().setLocalOnly(true));
      producer.write(notification);
    }
  }

  public void notifyConnectivityChange(CloudAgentConnectivityNotification notification) {
    if (vertx != null) {
      MessageProducer<CloudAgentConnectivityNotification> producer = vertx.eventBus()
          .publisher("CloudAgentNotifyConnectivity");
      producer.deliveryOptions(new DeliveryOptions().setLocalOnly(true));
      producer.write(notification);
    }
  }
}
