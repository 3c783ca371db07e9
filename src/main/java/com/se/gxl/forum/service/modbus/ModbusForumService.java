/*
 * Wraps a ForumService with Modbus-specific helpers. One asynchronous call asks the forum service
 * to delete a device and turns its callback into a Future. Two static tests recognise Modbus
 * relation names and Modbus function object ids.
 */
package com.se.gxl.forum.service.modbus;

import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

public class ModbusForumService extends GenericForumService {

    public ModbusForumService(ForumService forumRepository) {
        super(forumRepository);
    }

    public Future<Void> deleteModbusDevice(final String deviceId, final ForumOptions options) {
        Promise<Void> outputPromise = Promise.promise();

        // The device id is nested under a "parameters" object, and the caller's username and role
        // travel with the request.
        final ServiceRequest serviceRequest = new ServiceRequest("modbus:30d", new JsonObject().put("parameters", new JsonObject().put("forum_id", deviceId)), options.username, options.role);

        this.forumRepository.invokeService(serviceRequest, ar -> {
            // Validity is checked before failure, so a call that completed but whose response
            // fails the helper's check drops to the last branch and fails with the returned
            // status.
            if (ForumServiceHelpers.checkIsValidForumResponse(ar)) {
                outputPromise.complete();
            } else if (ar.failed()) {
                outputPromise.fail(ar.cause());
            } else {
                // The call itself completed here, so ar.result() holds the returned status.
                outputPromise.fail(String.format("Delete modbus device (id=%s): The call to the Forum service has returned an error: %s", deviceId, ar.result().getStatus()));
            }
        });

        return outputPromise.future();
    }

    public static boolean isModbusRelationName(String relationName) {
        // Matching is exact and case-sensitive, and a null name returns false because equals is
        // called on the literal.
        return "ModbusSerialSlave.Function".equals(relationName)
                || "ModbusSerialMaster.Function".equals(relationName);
    }

    public static boolean isModbusFunctionId(ForumId forumId) {
        boolean isModbusFunction;
        // A switch on a null String throws NullPointerException, so the short id must be non-null;
        // only these four short ids count as Modbus functions.
        switch (forumId.getShortId()) {
            case "32a":
            case "31f":
            case "33e":
            case "346":
                isModbusFunction = true;
                break;
            default:
                isModbusFunction = false;
                break;
        }
        return isModbusFunction;
    }

}
