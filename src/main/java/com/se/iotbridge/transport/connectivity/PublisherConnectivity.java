/*
 * Reads the stored data-publishing activation mode from Redis, parses the reply as JSON and
 * reports true only when its "value" field is exactly "Enabled". A missing field is treated as
 * "Disabled", which gives false.
 */
package com.se.iotbridge.transport.connectivity;

import com.se.iotbridge.database.RedisBaseConfigObject;
import com.se.iotbridge.database.RedisDatabase;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.Optional;

public class PublisherConnectivity {
    public static Future<Boolean> isPublicationEnabled(RedisDatabase redis) {
        return redis.getVariants(RedisBaseConfigObject.DATA_PUBLISHING_ACTIVATION_MODE)
                .map(redisResponse -> {
                    final JsonObject result = new JsonObject(redisResponse);
                    return Optional
                            .ofNullable(result.getString("value"))
                            .orElse("Disabled")
                            .equals("Enabled");
                });
    }
}
