/*
 * Adds a JsonArray under the "values" key and relies on Response for the status in both
 * directions.
 */
package com.se.gxl.forum.api.communication.response;

import io.vertx.codegen.annotations.DataObject;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

@DataObject
public class ResponseWithListOfObject extends Response {

    private JsonArray values;

    public ResponseWithListOfObject(String status, JsonArray objectValues) {
        super(status);
        this.values = objectValues;
    }

    public ResponseWithListOfObject(JsonObject jsonObject) {
        super(jsonObject);
        Object object = jsonObject.getValue(ResponseReference.VALUES_KEY);
        if (object instanceof JsonArray) {
            // The array is copied so later changes to the source JSON do not reach this response.
            // A missing or non-array value leaves values null, and toJson then omits the key.
            this.values = ((JsonArray) object).copy();
        }
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        if (getValues() != null) {
            json.put(ResponseReference.VALUES_KEY, getValues());
        }
        return json;
    }

    public JsonArray getValues() {
        return values;
    }
}
