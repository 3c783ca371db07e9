/*
 * Turns an EdmMetadata into the JSON object sent back for a single metadata entry, copying each
 * field under a fixed key.
 */
package com.se.gxl.edm.web.internal.metadata.utils;

import com.se.gxl.edm.web.internal.core.EdmJsonObject;
import com.se.gxl.edm.web.internal.metadata.models.EdmMetadata;

import io.vertx.core.json.JsonObject;

public class HttpEdmMetadataConverter {

    public static class GET_ONE {

        /**
         * Three keys differ from the field names: id goes under "_id", timeToLive under
         * "_timeToLive" and enumValues under "enum". Values are copied as they are, with no
         * checks, and a null argument throws on the first read.
         */
        public static JsonObject metadataToJson(EdmMetadata metadata) {
            JsonObject output = new EdmJsonObject();
            output.put("_id", metadata.id);
            output.put("_timeToLive", metadata.timeToLive);
            output.put("type", metadata.type);
            output.put("readOnly", metadata.readOnly);
            output.put("isRequired", metadata.isRequired);
            output.put("minLength", metadata.minLength);
            output.put("maxLength", metadata.maxLength);
            output.put("min", metadata.min);
            output.put("max", metadata.max);
            output.put("step", metadata.step);
            output.put("enum", metadata.enumValues);
            output.put("regularExpression", metadata.regularExpression);

            return output;
        }
    }
}
