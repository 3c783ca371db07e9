/*
 * Holds one outgoing message with its properties, delivery timeout and retry budget, plus a
 * promise that settles once delivery is confirmed, cancelled or retries run out. The transport
 * registers its timer ids with addRetry and reports each expiry through triggerTimeout, which
 * counts retries and fails the promise past maxRetries. complete and cancel cancel every
 * registered timer before settling the promise, so no later timeout acts on a finished message.
 */
package com.se.iotbridge.transport;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Message to be sent by a MessageTransport
 */
public class Message {

   private static final Logger LOGGER = LoggerFactory.getLogger(Message.class);

   public static final String PROPERTY_KEY_MESSAGE_TYPE = "message-type";
   public static final String PROPERTY_KEY_CONTENT_TYPE = "content-type";

   /**
    * Used when the timeout given is zero or negative.
    */
   private static final int DEFAULT_MESSAGE_TIMEOUT_MILLISECONDS = 3000;

   private final String id;
   private final Map<String, String> properties;
   private final String payload;
   private final String filename;
   private final int timeout;
   private final int maxRetries;
   /**
    * Ids of the Vert.x timers still pending for this message; cancelled and cleared when it
    * completes or is cancelled.
    */
   private final Set<Long> timerIds;
   /**
    * Number of timeouts already absorbed as retries, from 0 up to maxRetries.
    */
   private int retry;
   /**
    * Settled at most once: succeeded by complete, failed by cancel or by exhausted retries.
    */
   private final Promise<Void> receivedPromise;


   public Message(String id, MessageType messageType, String payload, String filename, int timeout, int maxRetries) {
      // Ids made only of whitespace are rejected as well.
      if (id == null || id.trim().isEmpty()) {
         throw new IllegalArgumentException("Message id cannot be null nor empty");
      }
      this.id = id;
      this.payload = payload;
      this.filename = filename;

      // A null type is recorded as "unknown" instead of failing.
      String type = MessageType.UNKNOWN.value;
      if (messageType != null) {
         type = messageType.getValue();
      }
      this.properties = new HashMap<>();
      // The content type is always JSON; the message type comes from the argument.
      properties.put(Message.PROPERTY_KEY_CONTENT_TYPE, Message.ContentType.JSON.value);
      properties.put(Message.PROPERTY_KEY_MESSAGE_TYPE, type);

      // For example, a timeout of 0 becomes 3000 ms, and 500 stays 500.
      if (timeout <= 0) {
         this.timeout = DEFAULT_MESSAGE_TIMEOUT_MILLISECONDS;
      } else {
         this.timeout = timeout;
      }

      // Any negative value, such as -1 or -5, means no retries, so the first timeout fails the
      // message.
      if (maxRetries <= -1) {
         this.maxRetries = 0; // no retries
      } else {
         this.maxRetries = maxRetries;
      }

      // Sized for one timer per attempt, that is maxRetries plus one.
      this.timerIds = new HashSet<>(this.maxRetries + 1);
      this.receivedPromise = Promise.promise();
   }

   public String getId() {
      return id;
   }

   /**
    * A read-only view, so callers cannot alter the message's properties.
    */
   public Map<String, String> getProperties() {
      return Collections.unmodifiableMap(this.properties);
   }

   public String getPayload() {
      return payload;
   }

   public String getFilename() {
      return filename;
   }

   public int getMaxRetries() {
      return maxRetries;
   }

   public int getRetry() {
      return retry;
   }

   public int getTimeout() {
      return timeout;
   }

   public Future<Void> getConfirmationFuture() {
      return receivedPromise.future();
   }

   /**
    * Does not schedule anything itself: the caller starts the next attempt and registers its
    * timer. With maxRetries 2, the first two timeouts raise retry to 1 and 2, and the third fails
    * the promise.
    */
   public void triggerTimeout(Long timerId) {
      boolean removed = timerIds.remove(timerId);
      LOGGER.debug("Timeout triggered with id ''{0}'' for message with id ''{1}'' removed: {2}", timerId, getId(), removed);
      if (!receivedPromise.future().isComplete()) {
         if (retry < maxRetries) {
            retry++;
            LOGGER.debug("Timeout while waiting confirmation for message with id ''{0}'' (retry {1}/{2})", id, retry, maxRetries);
         } else {
            receivedPromise.fail(String.format("Max number of retries exceeded for message with id ''%s'' (retry %s/%s). Message not delivered", id, retry, maxRetries));
         }
      } else {
         LOGGER.debug("Message with id ''{0}'' already completed.  (retry {1}/{2}, succeeded: {3})",
                 id, retry, maxRetries, receivedPromise.future().succeeded());
      }
   }

   public boolean sendCompleted() {
      return receivedPromise.future().isComplete();
   }

   /**
    * Returns true only when this call settled the promise successfully; false if it was already
    * settled.
    */
   public boolean complete(Vertx vertx) {
      removeAndCancelTimers(vertx);
      boolean complete = false;
      if (receivedPromise.future().isComplete()) {
         LOGGER.debug("Trying to complete message with id ''{0}'', but already completed. (retry {1}/{2}, succeeded: {3})",
                 this.id, retry, maxRetries, receivedPromise.future().succeeded());
      } else {
         complete = this.receivedPromise.tryComplete();
         LOGGER.debug("Message with id ''{0}'', completed  ({1}) on retry {2}/{3}, succeeded: {4}",
                 this.id, complete, retry, maxRetries, receivedPromise.future().succeeded());
      }

      return complete;
   }

   /**
    * Returns true only when this call failed the promise; a message already confirmed stays
    * succeeded.
    */
   public boolean cancel(Vertx vertx) {
      removeAndCancelTimers(vertx);
      boolean complete = false;
      if (receivedPromise.future().isComplete()) {
         LOGGER.debug("Trying to cancel message with id ''{0}'', but already completed.", this.id);
      } else {
         complete = this.receivedPromise.tryFail(String.format("Cancel message with id ''%s''", this.id));
         LOGGER.debug("Message with id ''{0}'', completed, failed: {1}", this.id, this.receivedPromise.future().failed());
      }

      return complete;
   }

   /**
    * Ids are kept in a set, so re-adding an id is only logged.
    */
   public void addRetry(long timerId) {
      boolean success = timerIds.add(timerId);
      if (!success) {
         LOGGER.debug("Cannot add retry timer with id ''{0}'' for message with id ''{1}''", timerId, this.id);
      }
   }

   public boolean removeRetry(long timerId) {
      return timerIds.remove(timerId);
   }

   private void removeAndCancelTimers(Vertx vertx) {
      // Cancels every registered timer through Vert.x before clearing the set.
      timerIds.forEach(vertx::cancelTimer);
      timerIds.clear();
   }

   public enum MessageType {
      TOPO("topo"),
      DATA("data"),
      EMAIL("email_notification"),
      EVENT("event"),
      CONF_REQUEST_STATUS("command-status"),
      UNKNOWN("unknown");

      private final String value;

      MessageType(String value) {
         this.value = value;
      }

      public String getValue() {
         return value;
      }

      /**
       * Matches the wire value exactly, case-sensitive, and gives empty when nothing matches.
       */
      public static Optional<MessageType> get(String type) {
         return Arrays.stream(MessageType.values())
            .filter(env -> env.value.equals(type))
            .findFirst();
      }
   }

   /**
    * Values written under PROPERTY_KEY_CONTENT_TYPE.
    */
   public enum ContentType {
      JSON("json"), UNKNOWN("unknown");

      private final String value;

      ContentType(String value) {
         this.value = value;
      }

      public String getValue() {
         return value;
      }
   }

}
