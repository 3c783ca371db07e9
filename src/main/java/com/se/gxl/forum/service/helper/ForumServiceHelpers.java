/*
 * Helpers that read the wrapped JSON layout of forum objects, which is a single outer key holding
 * _id, elements, _in_rel and _out_rel, and that build get-related responses from it.
 * buildReferencedGetRelatedResponse answers with only the related ids found in a read response.
 * buildNoReferencedGetRelatedResponse instead reads each related id through ForumService and
 * gathers the results in a private counting builder, which calls the handler once every read and
 * the calling method itself have finished. getForumAttributes, getForumId and getArrayOfRelationId
 * start from the first key of the outer object.
 */
package com.se.gxl.forum.service.helper;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Direction;
import com.se.gxl.forum.api.communication.request.GetRelatedRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfRelation;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.service.ForumService;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.List;

/**
 * Helper to perform common action
 *
 */
public class ForumServiceHelpers {

    private ForumServiceHelpers() {

    }

    private static final Logger LOG = LoggerFactory.getLogger(ForumServiceHelpers.class);

    /**
     * It build the event bus address from the scope prefix
     *
     * @param forumId the forumId of the forum object
     * @return the event bus address to send object at
     */
    public static String buildServiceAddressFromScope(String forumId) {
        // The argument is used as given, so "fw_up:250" becomes "provider.fw_up:250"; no scope is
        // extracted here.
        return "provider." + forumId;
    }


    public static ResponseWithListOfRelation buildReferencedGetRelatedResponse(GetRelatedRequest getRelatedRequest, ResponseWithObject readResponse) {
        JsonObject inRelations = null;
        JsonObject outRelations = null;
        // A direction that is not requested leaves its side null in the response, so OUT_RELATION
        // alone yields a null inRelations.
        if (Direction.IN_RELATION.equals(getRelatedRequest.getDirection()) || Direction.IN_OUT_RELATION.equals(getRelatedRequest.getDirection())) {
            inRelations = new JsonObject().put(getRelatedRequest.getRelationName(),
                    getArrayOfRelationId(readResponse, "_in_rel", getRelatedRequest.getRelationName()));
        }
        if (Direction.OUT_RELATION.equals(getRelatedRequest.getDirection()) || Direction.IN_OUT_RELATION.equals(getRelatedRequest.getDirection())) {
            outRelations = new JsonObject().put(getRelatedRequest.getRelationName(),
                    getArrayOfRelationId(readResponse, "_out_rel", getRelatedRequest.getRelationName()));
        }

        // Success code
        return new ResponseWithListOfRelation(ForumStatusEnum.STD_INF_OK.getStatusName(), inRelations, outRelations);
    }

    public static void buildNoReferencedGetRelatedResponse(GetRelatedRequest getRelatedRequest, ResponseWithObject readResponse, ForumService helper,
                                                           final Handler<AsyncResult<ResponseWithListOfRelation>> handler) {

        // The builder counter starts at 1, and each requested direction adds its number of ids.
        // With 2 in ids and 1 out id the counter reaches 4; the three read callbacks and the final
        // decrement bring it to 0.
        ResponseWithRelationBuilder builder = new ResponseWithRelationBuilder(handler);
        JsonArray inArray = new JsonArray();
        JsonArray outArray = new JsonArray();

        if (Direction.IN_RELATION.equals(getRelatedRequest.getDirection()) || Direction.IN_OUT_RELATION.equals(getRelatedRequest.getDirection())) {
            inArray = getArrayOfRelationId(readResponse, "_in_rel",
                    getRelatedRequest.getRelationName());
            builder.initInRelation(getRelatedRequest.getRelationName(), inArray.size());
        }
        if (Direction.OUT_RELATION.equals(getRelatedRequest.getDirection()) || Direction.IN_OUT_RELATION.equals(getRelatedRequest.getDirection())) {
            outArray = getArrayOfRelationId(readResponse, "_out_rel",
                    getRelatedRequest.getRelationName());
            builder.initOutRelation(getRelatedRequest.getRelationName(), outArray.size());
        }

        // A failed read still decrements the counter, so one lost object never blocks the
        // response; it is simply absent from the array.
        Handler<AsyncResult<ResponseWithObject>> inHandler = ar -> {
            if (ar.succeeded()) {
                builder.addInRel(ar.result());
            }
            builder.decrementCounterAndHandleResult();
        };
        // Each array entry is cast to JsonObject and its _id is read, so entries of another type
        // throw ClassCastException here.
        for (Object id : inArray) {
            ReadRequest readRequest = new ReadRequest(((JsonObject) id).getString("_id"), getRelatedRequest.getStereotype(),
                    getRelatedRequest.getRelationInclusionCode(), getRelatedRequest.getUser(), getRelatedRequest.getRoles());

            helper.readObject(readRequest, inHandler);
        }

        Handler<AsyncResult<ResponseWithObject>> outHandler = ar -> {
            if (ar.succeeded()) {
                builder.addOutRel(ar.result());
            }
            builder.decrementCounterAndHandleResult();
        };
        for (Object id : outArray) {
            ReadRequest readRequest = new ReadRequest(((JsonObject) id).getString("_id"), getRelatedRequest.getStereotype(),
                    getRelatedRequest.getRelationInclusionCode(), getRelatedRequest.getUser(), getRelatedRequest.getRoles());

            helper.readObject(readRequest, outHandler);
        }

        // Releasing the initial 1 only after both loops makes sure reads that complete
        // synchronously cannot reach 0 early. With no related ids it fires the handler at once
        // with empty arrays.
        builder.decrementCounterAndHandleResult(); // Responsible of the last increment (1 is used as init value)
    }

    private static JsonArray getArrayOfRelationId(ResponseWithObject responseWithObject, String directionToFilter, String relationName) {
        // An empty outer object makes iterator().next() throw NoSuchElementException. A missing
        // direction object or relation name falls back to an empty array.
        JsonArray relationArray = responseWithObject.getValue()
                .getJsonObject(responseWithObject.getValue().getMap().keySet().iterator().next())
                .getJsonObject(directionToFilter, new JsonObject()).getJsonArray(relationName, new JsonArray());
        if (relationArray == null) {
            relationArray = new JsonArray();
        }
        return relationArray;
    }

    public static Relation getRelationCodeFromRelationDirection(Direction direction) {
        // A null direction makes the switch throw NullPointerException; any enum value besides the
        // three listed maps to the default relation.
        switch (direction) {
        case IN_RELATION:
            return Relation.IN_RELATION;
        case OUT_RELATION:
            return Relation.OUT_RELATION;
        case IN_OUT_RELATION:
            return Relation.IN_OUT_RELATION;
        default:
            return Relation.getDefaultRelation();
        }
    }

    public static <T extends Response> boolean checkIsValidForumResponse(AsyncResult<T> response) {
        // The && short-circuits, so result() is only read when the async call succeeded.
        return (response.succeeded() && !ForumStatusEnum.isErrorCode(response.result().getStatus()));
    }

    public static JsonObject getForumAttributes(JsonObject forumValues) {
        // Returns the value under the first key, for example the inner object of {"obj1": {"_id":
        // "obj1", ...}}.
        return forumValues.getJsonObject(forumValues.getMap().keySet().iterator().next());
    }

    public static JsonObject getForumElementByKey(JsonObject forumValues, String key) {
        return getForumElements(forumValues).getJsonObject(key);
    }

    /**
     * The cast is unchecked, so a type mismatch surfaces as a ClassCastException at the caller's
     * assignment. A missing element gives null, and so does an element without a value.
     */
    public static <T> T getForumValueOfForumElementByKey(JsonObject forumValues, String key) {
        JsonObject element = getForumElementByKey(forumValues, key);
        if (element != null) {
            return (T) element.getValue("value");
        }
        return null;
    }

    public static JsonObject getForumElements(JsonObject forumValues) {
        // A missing elements object yields an empty JsonObject, so getForumElementByKey returns
        // null instead of throwing.
        return getForumAttributes(forumValues).getJsonObject("elements", new JsonObject());
    }

    public static String getForumId(JsonObject forumValues) {
        // Returns null when the wrapped object has no _id.
        return forumValues.getJsonObject(forumValues.getMap().keySet().iterator().next()).getString("_id", null);
    }

    public static List<JsonObject> getForumOutRelationByKey(JsonObject forumValues, String key) {
        return getForumRelationByKey("_out_rel", forumValues, key);
    }

    public static List<JsonObject> getForumInRelationByKey(JsonObject forumValues, String key) {
        return getForumRelationByKey("_in_rel", forumValues, key);
    }

    private static List<JsonObject> getForumRelationByKey(String forumRelationType, JsonObject forumValues, String key) {
        // The null check guarantees callers always receive a list, empty when the relation is
        // absent.
        JsonArray relationArray = getForumAttributes(forumValues).getJsonObject(forumRelationType, new JsonObject()).getJsonArray(key, new JsonArray());
        if (relationArray == null) {
            relationArray = new JsonArray();
        }
        return relationArray.getList();
    }

    // Class that implement a helper to build function response in a functional way
    private static class ResponseWithRelationBuilder {
        /**
         * The handler is invoked exactly when the counter hits 0, and that can only happen through
         * decrementCounterAndHandleResult.
         */
        final Handler<AsyncResult<ResponseWithListOfRelation>> handler;
        /**
         * Starts at 1 so the counter cannot reach 0 before the caller's final decrement, whatever
         * order the reads complete in.
         */
        int counter = 1;

        private ResponseWithRelationBuilder(Handler<AsyncResult<ResponseWithListOfRelation>> handler) {
           this.handler = handler;
        }

        /**
         * Stays null unless initInRelation is called, which becomes the null in side of the
         * response.
         */
        private JsonObject inRelation;
        private JsonObject outRelation;
        private JsonArray inRelationArray;
        private JsonArray outRelationArray;

        public void initInRelation(String name, int nbrOfInRel) {
            inRelationArray = new JsonArray();
            inRelation = new JsonObject().put(name, inRelationArray);
            // Adds the number of reads still expected, so the init methods must run before any
            // read is sent.
            counter += nbrOfInRel;
        }

        public void addInRel(ResponseWithObject resp) {
            // Responses in error, or without an initialized in relation, are ignored
            if (!ForumStatusEnum.isErrorCode(resp.getStatus()) && inRelationArray != null) {
                inRelationArray.add(resp.getValue());
            }
        }

        public void initOutRelation(String name, int nbrOfOutRel) {
            outRelationArray = new JsonArray();
            outRelation = new JsonObject().put(name, outRelationArray);
            counter += nbrOfOutRel;
        }

        public void addOutRel(ResponseWithObject resp) {
            // Responses in error, or without an initialized out relation, are ignored
            if (!ForumStatusEnum.isErrorCode(resp.getStatus()) && outRelationArray != null) {
                outRelationArray.add(resp.getValue());
            }
        }

        /**
         * Only the call that brings the counter exactly to 0 builds the success response. Read
         * errors never produce a failed result here; they only shorten the arrays.
         */
        public void decrementCounterAndHandleResult() {
            counter--;
            if (counter == 0) {
                handler.handle(
                        Future.succeededFuture(new ResponseWithListOfRelation(ForumStatusEnum.STD_INF_OK.getStatusName(), inRelation, outRelation))
                );
            }
        }

    }
}
