/*
 * Converts between HTTP JSON and usage models: CREATE and UPDATE read a request body into an
 * EdmUsage, and GET_ALL builds the list responses. Data point ids are read from the nested path
 * _links.hasDataPoints.
 */
package com.se.gxl.edm.web.internal.usages.utils;

import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.core.EdmJsonObject;
import com.se.gxl.edm.web.internal.usages.models.EdmUsage;
import com.se.gxl.edm.web.internal.usages.models.EdmUsageLink;
import com.se.gxl.edm.web.internal.usages.models.EdmUsageLinkDataPoint;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HttpEdmUsagesConverter {

    private HttpEdmUsagesConverter() {
    }

    public static class CREATE {
        private CREATE() {
        }

        /**
         * Leaves usage.id unset; the custom service fills it in after the forum has created the
         * usage.
         */
        public static EdmUsage jsonToEdmUsage(JsonObject body) {
            EdmUsage usage = new EdmUsage();

            // The name is copied only when present, so an absent name stays null.
            if (body.getString("name") != null) {
                usage.name = body.getString("name");
            }

            List<ForumId> forumIds = EdmJsonObject
                    .getDeepForumIdList(body, Arrays.asList("_links", "hasDataPoints"));
            // A null result leaves links null; an empty list still creates links with an empty
            // dataPointsIds, which the services treat as a request to rebind.
            if (forumIds != null) {
                usage.links = new EdmUsageLink();
                if (forumIds.isEmpty()) {
                    usage.links.dataPointsIds = new ArrayList<>();
                } else {
                    usage.links.dataPointsIds = new ArrayList<>();
                    forumIds.forEach(dataPointId -> {
                        EdmUsageLinkDataPoint dataPoint = new EdmUsageLinkDataPoint();
                        dataPoint.id = dataPointId;
                        usage.links.dataPointsIds.add(dataPoint);
                    });
                }
            }
            return usage;
        }
    }

    public static class UPDATE {
        private UPDATE() {
        }

        /**
         * Sets both forms of the path id: forumId is what the custom service's rebinding looks up,
         * while id feeds the rename and the built-in service's lookup.
         */
        public static EdmUsage jsonToEdmUsage(JsonObject body, String usageId) {
            EdmUsage usage = new EdmUsage();

            usage.forumId = new ForumId(usageId);
            usage.id = usageId;

            if (body.getString("name") != null) {
                usage.name = body.getString("name");
            }

            List<ForumId> forumIds = EdmJsonObject.getDeepForumIdList(body, Arrays.asList("_links", "hasDataPoints"));
            // As in CREATE, a null list leaves links null so the bindings stay untouched, while an
            // empty list makes an update unbind the current points and call bind with none.
            if (forumIds != null) {
                usage.links = new EdmUsageLink();
                if (forumIds.isEmpty()) {
                    usage.links.dataPointsIds = new ArrayList<>();
                } else {
                    usage.links.dataPointsIds = new ArrayList<>();
                    forumIds.forEach(dataPointId -> {
                        EdmUsageLinkDataPoint dataPoint = new EdmUsageLinkDataPoint();
                        dataPoint.id = dataPointId;
                        usage.links.dataPointsIds.add(dataPoint);
                    });
                }
            }
            return usage;
        }
    }

    public static class GET_ALL {
        private GET_ALL() {
        }

        public static JsonObject usagesToJson(List<JsonObject> usages) {
            EdmJsonObject output = new EdmJsonObject();
            // Both list responses carry the LOW time-to-live.
            output.put("_timeToLive", EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW);
            output.put("usages", usages);
            return output;
        }

        public static JsonObject usageIdsToJson(List<ForumId> idList) {
            EdmJsonObject output = new EdmJsonObject();
            output.put("_timeToLive", EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW);
            List<JsonObject> idListAsJson = new ArrayList<>();
            output.put("usages", idListAsJson);
            if (idList != null) {
                // Each id becomes an entry with _id from toString and name from its alias; a null
                // idList gives an empty usages list.
                for (ForumId id : idList) {
                    idListAsJson.add(new JsonObject()
                            .put("_id", id.toString())
                            .put("name", id.getAlias())
                    );
                }
            }

            return output;
        }
    }
}
