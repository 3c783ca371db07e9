/*
 * Resolves the device's certificate identifier by reading the thumbprint object over the forum
 * connection and caching "urn:dev:cer:" plus its stored value. start connects first and then tries
 * the read. A failed read is only logged and deployment still succeeds; only a failed connection
 * fails it. getCertificateThumbprint returns the cached value, and while that is null it repeats
 * the read on a dedicated thread and waits up to TIMEOUT for it.
 */
package com.se.iotbridge.topology.cloud;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.ForumVerticle;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DeviceIdLocateImpl extends ForumVerticle implements DeviceIdLocate {

   private static final Logger LOGGER = LoggerFactory.getLogger(DeviceIdLocate.class);
   public static final String IOT_PHYS_IDENT_THUMBPRINT = "iot.phys_ident.Thumbprint";
   /**
    * In milliseconds, as passed to future.get below.
    */
   public static final int TIMEOUT = 5_000;
   public static final String FAIL_TO_RETRIEVE_CERTIFICATE_THUMBPRINT = "Fail to retrieve certificate thumbprint";
   private final ForumService forumService;
   /**
    * Gives the blocking join in getCertificateThumbprint its own thread, so the caller can bound
    * its wait with future.get.
    */
   private final ExecutorService executor = Executors.newSingleThreadExecutor();
   /**
    * For example, a stored value "abc" becomes "urn:dev:cer:abc".
    */
   protected static final String CER_PREFIX = "urn:dev:cer:";

   /**
    * Stays null until a read yields a non-empty value. It can be written from start's callbacks
    * and from the executor thread.
    */
   private String thumbprint;

   public DeviceIdLocateImpl(ForumService forumService) {
      this.forumService = forumService;
   }

   @Override
   public void start(Promise<Void> startPromise) {
      Promise<Void> connectPromise = Promise.promise();
      // The read below uses forumConsumer, so it is started only after the connection succeeds.
      connectToForum(connectPromise);
      connectPromise.future()
              .onSuccess(handler -> getThumbprint()
                      .onSuccess(success -> {
                         thumbprint = success;
                         startPromise.complete();
                      })
                      .onFailure(fail -> {
                         LOGGER.error(FAIL_TO_RETRIEVE_CERTIFICATE_THUMBPRINT, fail);
                         // Start completes even without a thumbprint; the lookup is retried later
                         // from getCertificateThumbprint.
                         startPromise.complete();
                      })
              )
              .onFailure(startPromise::fail);
   }

   private Future<String> getThumbprint() {
      ReadRequest readRequest = new ReadRequest(
              IOT_PHYS_IDENT_THUMBPRINT,
              null,
              null,
              "Internal",
              RequestReference.INTERNAL_ROLES);
      // The failure is logged here and still propagated, so callers see the failed future as well.
      return forumConsumer.readObject(readRequest)
              .map(this::getThumbprintFromJson)
              .onFailure(failure -> LOGGER.error(FAIL_TO_RETRIEVE_CERTIFICATE_THUMBPRINT, failure));
   }

   /**
    * Takes the first JSON object found in the response and returns its "value" string with
    * CER_PREFIX. It returns null when there is no such object or the value is missing or empty.
    */
   protected String getThumbprintFromJson(ResponseWithObject json) {
      JsonObject migrationInformation = json.getValue();
      return ForumServiceUtility.findFirstJsonObjectFromJsonObject(migrationInformation)
              .filter(elements -> elements.getString("value") != null && !elements.getString("value").isEmpty())
              .map(elements -> elements.getString("value"))
              .map(thumbprint -> CER_PREFIX + thumbprint)
              .orElse(null);
   }

   /**
    * Blocks the caller for at most TIMEOUT ms (5 s) while the lookup runs on the
    * single-thread executor. Returns null when the thumbprint is still unknown, and retries on
    * every later call until one succeeds.
    */
   @Override
   public String getCertificateThumbprint() {
      if (thumbprint == null) {
         // A null result from the read leaves the field null, so the next call tries again.
         java.util.concurrent.Future<?> future = executor.submit(() -> getThumbprint().onSuccess(
                         success -> this.thumbprint = success)
                 .onFailure(fail -> LOGGER.error(FAIL_TO_RETRIEVE_CERTIFICATE_THUMBPRINT, fail))
                 .toCompletionStage().toCompletableFuture().join()
         );
         try {
            // Waits for the task, which ends only once the read has completed and the field is set.
            future.get(TIMEOUT, TimeUnit.MILLISECONDS);
         } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // On timeout the task keeps running and may still set the field afterwards, so a later
            // call can find it already filled.
            LOGGER.error(FAIL_TO_RETRIEVE_CERTIFICATE_THUMBPRINT, e);
         }
      }
      return thumbprint;
   }

   @Override
   protected String getForumScope() {
      return "edge_application";
   }

   @Override
   public ForumService getForumService() {
      return this.forumService;
   }
}
