/*
 * Stores the notification activation mode in a Redis hash, guarded by the LES feature flag. The
 * mode is written as a JSON string such as {"value":"<mode>"} under the hash field _variants and
 * read back from that same field. When the feature is unavailable, neither method touches Redis.
 */
package com.se.iotbridge.eventing.notification.infrastructure;

import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.eventing.EventActivationMode;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

public class RedisNotificationRepository implements NotificationRepository {

    /**
     * Hash key shared by the update and the read.
     */
    public static final String NOTIFICATION_ACTIVATION_MODE_FORUM_ID = "edge_application:" + IoTModelShortIds.NOTIFICATION_ACTIVATION_MODE.getShortId();

    private final RedisDatabase redis;

    public RedisNotificationRepository(RedisDatabase redisClient) {
        this.redis = redisClient;
    }

    @Override
    public Future<Void> updateNotificationActivationMode(EventActivationMode activationMode) {

        Promise<Void> promise = Promise.promise();

        if(!IOTBPropertiesReader.isLESFeatureAvailable()) {
            return Future.succeededFuture();
        }

        // Only a callback result of exactly TRUE completes the promise; false or null fails it
        // with the mode in the message.
        redis.hset(NOTIFICATION_ACTIVATION_MODE_FORUM_ID, "_variants", new JsonObject().put("value", activationMode.value()).toString(), updateResult -> {
            if(Boolean.TRUE.equals(updateResult)) {
                promise.complete();
            } else {
                promise.fail("Failed to update the notification activation mode to : " + activationMode.value());
            }
        });

        return promise.future();
    }

    @Override
    public Future<String> getActivationMode() {

        Promise<String> promise = Promise.promise();

        // With the feature off, the result is Disabled without reading Redis.
        if(!IOTBPropertiesReader.isLESFeatureAvailable()) {
            return Future.succeededFuture("Disabled");
        }

        redis.hgetall(NOTIFICATION_ACTIVATION_MODE_FORUM_ID, activationMode -> {

            // A missing hash or a missing _variants field completes with null, meaning no mode is
            // stored.
            if(activationMode == null) {
                promise.tryComplete(null);
                return;
            }

            String variants = activationMode.getString("_variants");

            if(variants == null) {
                promise.tryComplete(null);
                return;
            }

            JsonObject variantsObj = new JsonObject(variants);

            // A stored field without a value key is an error, unlike an absent field.
            if (!variantsObj.containsKey("value")) {
                promise.fail("value not found: " + variantsObj);
                return;
            }

            String mode = variantsObj.getString("value");

            promise.tryComplete(mode);
        });

        return promise.future();
    }
}
