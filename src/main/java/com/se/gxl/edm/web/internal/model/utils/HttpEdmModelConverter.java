/*
 * Turns a list of models into the JSON body of a get-all response. The body carries a low
 * time-to-live value and a models array. Static methods are grouped in a nested class per
 * operation, and both classes have private constructors so neither can be instantiated.
 */
package com.se.gxl.edm.web.internal.model.utils;

import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.core.EdmJsonObject;
import com.se.gxl.edm.web.internal.model.models.Model;

import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

public class HttpEdmModelConverter {

    private static final String MODELS = "models";

    private HttpEdmModelConverter() {
    }

    public static class GET_ALL {
        private GET_ALL() {

        }

        public static EdmJsonObject modelIdListToHttp(final List<Model> models) {
            EdmJsonObject output = new EdmJsonObject();
            output.put( "_timeToLive", EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW );
            // JsonObject.mapFrom converts each model through Jackson, so Jackson annotations on
            // the model classes decide the keys. An empty input list yields "models": [] rather
            // than a missing key.
            List<JsonObject> jsonObjects = models.stream().map( JsonObject::mapFrom ).collect( Collectors.toList() );
            output.put( MODELS, jsonObjects );
            return output;
        }
    }
}
