/*
 * Extracts ids from forum function JSON. The node id comes from the function's own attributes, and
 * the owning device id from the first has_function in-relation, or null when there is none.
 */
package com.se.gxl.edm.web.internal.node.utils;

import com.se.gxl.forum.service.helper.ForumServiceHelpers;

import io.vertx.core.json.JsonObject;

public class NodeHelper {

    private NodeHelper() { }
    
    public static String getNodeIdFromFunction(JsonObject function) {
        return ForumServiceHelpers.getForumAttributes(function).getString("_id");
    }

    public static String getDeviceIdFromFunction(JsonObject function) {
        if (!ForumServiceHelpers.getForumInRelationByKey(function, "has_function").isEmpty())
            return ((JsonObject) ForumServiceHelpers.getForumInRelationByKey(function, "has_function").get(0)).getString("_id");
        else return null;
    }
}
