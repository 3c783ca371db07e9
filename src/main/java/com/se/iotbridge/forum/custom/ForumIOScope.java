/*
 * Resolves a device's model package id. It builds an object id from the device-id prefix plus the
 * modeling-root-package short id, reads that object with retries, and returns the "id" of its
 * model-package member. Each missing step (prefix, response or member) yields a failed future with
 * the same not-found message.
 */
package com.se.iotbridge.forum.custom;

import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.Optional;

public class ForumIOScope {
    private ForumIOScope () {}

    private static final String MODEL_PACKAGE_IOTC = "iotc.";
    private static final String NOT_FOUND_ERROR= "Device productId not found for device ";
    /**
     * The key is "$iotc." followed by the root package name with its first letter lowercased; a
     * name "Abc" would give "$iotc.abc".
     */
    private static final String MODEL_PACKAGE_KEY = "$"+MODEL_PACKAGE_IOTC+ IoTModelShortIds.MODELING_ROOT_PACKAGE.getIotName().substring(0, 1).toLowerCase()+ IoTModelShortIds.MODELING_ROOT_PACKAGE.getIotName().substring(1);
    private static final String ID_KEY = "id";

    public static Future<String> getDeviceModelPackage(String deviceId, ForumObjectReader forumObjectReader) {
        final Optional<String> productIdReq = deviceNameToModelPackage(deviceId);
        if (!productIdReq.isPresent()) return Future.failedFuture(NOT_FOUND_ERROR + deviceId);
        return forumObjectReader.readObjectWithRetries(productIdReq.get(), Relation.NONE_RELATION).compose(json -> {
            if (json==null) return Future.failedFuture(NOT_FOUND_ERROR + deviceId);
            final JsonObject obj = json.getJsonObject(MODEL_PACKAGE_KEY);
            if (obj==null) return Future.failedFuture(NOT_FOUND_ERROR + deviceId);
            // If the member lacks "id", the future still succeeds, with null.
            return Future.succeededFuture(obj.getString(ID_KEY));
        });
    }

    /**
     * Empty when no prefix can be taken from the device id, which the caller reports as not found.
     */
    private static Optional<String> deviceNameToModelPackage (String deviceId) {
        return ForumServiceUtility.getDeviceIdPrefix(deviceId).map(s -> s.concat(IoTModelShortIds.MODELING_ROOT_PACKAGE.getShortId()));
    }



}
