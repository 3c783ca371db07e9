/*
 * Holds a single status string and converts it to and from a JsonObject under the "status" key.
 */
package com.se.gxl.forum.api.communication.response;

import io.vertx.codegen.annotations.DataObject;
import io.vertx.core.json.JsonObject;

@DataObject
public class Response {

    protected String status;

    public Response(String status) {
        this.status = status;
    }

    public Response(JsonObject jsonObject) {
        // A missing or non-string value leaves status null, and toJson then omits the key.
        Object object = jsonObject.getValue(ResponseReference.STATUS_KEY);
        if (object instanceof String) {
            this.status = (String) object;
        }
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (getStatus() != null) {
            json.put(ResponseReference.STATUS_KEY, getStatus());
        }
        return json;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return getStatus();
    }
}
