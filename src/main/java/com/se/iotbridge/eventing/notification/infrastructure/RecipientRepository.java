/*
 * Declares asynchronous create, read, update and delete operations on notification recipients
 * keyed by string id, each completing through a Vert.x future.
 */
package com.se.iotbridge.eventing.notification.infrastructure;

import com.se.iotbridge.eventing.notification.domain.NotificationRecipient;

import io.vertx.core.Future;

import java.util.List;

public interface RecipientRepository {
  Future<String> add(NotificationRecipient recipient);

  Future<Void> remove(String id);

  Future<Void> update(NotificationRecipient recipient);

  Future<NotificationRecipient> get(String id);

  Future<List<NotificationRecipient>> getAll();
}
