/*
 * Resolves a device's product id. It appends the product-id short id to the device-id prefix,
 * reads that object with retries, and returns the "value" found under the "$"-prefixed product-id
 * key. Only a missing prefix gets an explicit failure message here.
 */
package com.se.iotbridge.forum.custom;

import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.Optional;

public class ForumZigbeeScope {
    private ForumZigbeeScope () {}

    private static final String PRODUCT_ID_KEY = "$"+ IoTModelIds.PHYSICAL_IDENTIFICATION_PRODUCT_ID.getId();
    private static final String VALUE_ID_KEY = "value";

    public static Future<String> getDeviceProductId(String deviceId, ForumObjectReader forumObjectReader) {
        final Optional<String> productIdReq = deviceNameToProductId(deviceId);
        if (!productIdReq.isPresent()) return Future.failedFuture("Device productId not found for device " + deviceId);
        // There are no null checks inside this mapping, so a null response or a missing product-id
        // member throws inside map. Vert.x then fails the returned future with that exception.
        return forumObjectReader.readObjectWithRetries(productIdReq.get(), Relation.NONE_RELATION).map(json -> {
            final JsonObject obj = json.getJsonObject(PRODUCT_ID_KEY);
            return obj.getString(VALUE_ID_KEY);
        });
    }

    /**
     * An empty result means the device id had no usable prefix.
     */
    private static Optional<String> deviceNameToProductId (String deviceId) {
        return ForumServiceUtility.getDeviceIdPrefix(deviceId).map(s -> s.concat(IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_ID.getShortId()));
    }



}
