/*
 * Builds a ZmqForumRepository that sends to the given event bus topic, with diagnostics created
 * and tracked under an identifier made from the class name; updatesGlobals is passed straight to
 * that tracking.
 */
package com.se.gxl.forum.service.consumer.helper.eventbus.impl;

import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerIdentifier;

import io.vertx.core.Vertx;

public class ZMQClientFactory {
  private ZMQClientFactory() {
  }

  public static ZmqForumRepository createZMQObject(Vertx vertx, String className, String zmqClientVertxTopic, boolean updatesGlobals) {
    final ConsumerIdentifier consumerIdentifier = new ConsumerIdentifier(className);
    return new ZmqForumRepository(vertx, zmqClientVertxTopic, ConsumerDiagnostics.buildAndTrack(consumerIdentifier, updatesGlobals));
  }
}
