/*
 * Declares asynchronous operations to fetch unpublished events, fetch raw init events and convert
 * them, and record publication progress by date or for everything, all returning Vert.x futures
 * except the last.
 */
package com.se.iotbridge.eventing.notification.infrastructure;

import com.se.iotbridge.eventing.notification.domain.Event;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.time.OffsetDateTime;
import java.util.List;

public interface EventRepository {
  Future<List<Event>> getAllUnpublishedEvents();
  Future<JsonObject> getInitEvents();
  Future<List<Event>> getEventsFromLastEventsQuery(JsonObject entries, OffsetDateTime dateLastEventQuery);
  Future<Void> tagPublished(List<Event> eventsPublished, OffsetDateTime date);
  void tagAllEventsAsPublished();
}
