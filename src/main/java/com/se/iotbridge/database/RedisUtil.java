/*
 * Reads a stored object out of Redis hash fields and assembles it into one JSON response.
 * readObjectId fetches the object's id tag first; when present, its JSON becomes the response, and
 * getVariants and then getRelation merge the _variants field and the requested relation fields
 * into the object nested under its first top-level key. Each step completes its promise only after
 * its hash reads return, so the stages run strictly in order. An optional extra value is merged in
 * last, and the result is wrapped in a ResponseWithObject with an OK, not-found or internal-error
 * status, which getValueObject turns back into an Optional payload.
 */
package com.se.iotbridge.database;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.Optional;

/**
 * Class to read data from Redis
 *
 */
public class RedisUtil {    
    private static final Logger LOGGER = LoggerFactory.getLogger(RedisUtil.class);

    private RedisUtil() {
    }

    /**
     * Completes the returned future once the hash reads for the chosen relation have returned; a
     * missing field (null result) is skipped rather than treated as an error, so the future still
     * succeeds, and NONE_RELATION completes at once without reading.
     */
    private static Future<Void> getRelation(RedisDatabase redis, String key, JsonObject valueObj,
            Relation relation) {
        Promise<Void> pr = Promise.promise();
        switch (relation) {
            case IN_RELATION:
                redis.hget(key, "_in_rel", inRelResult -> {
                    if (checkIsValidRedisResult(inRelResult)) {
                        // The merge target is the object under the first top-level key of the id
                        // tag JSON, the same place getVariants writes to, so the id tag must hold
                        // at least one top-level field.
                        valueObj.getJsonObject(valueObj.fieldNames().iterator().next())
                                .mergeIn(new JsonObject().put("_in_rel",
                                        new JsonObject(inRelResult)));
                    }
                    pr.complete();
                });
                break;
            case OUT_RELATION:
                redis.hget(key, "_out_rel", outRelResult -> {
                    if (checkIsValidRedisResult(outRelResult)) {
                        valueObj.getJsonObject(valueObj.fieldNames().iterator().next())
                                .mergeIn(new JsonObject().put("_out_rel",
                                        new JsonObject(outRelResult)));
                    }
                    pr.complete();
                });
                break;
            case IN_OUT_RELATION:
                // The reads are chained: _out_rel is requested only inside the _in_rel callback,
                // so the promise completes after both have returned.
                redis.hget(key, "_in_rel", inRelResult -> {
                    if (checkIsValidRedisResult(inRelResult)) {
                        valueObj.getJsonObject(valueObj.fieldNames().iterator().next())
                                .mergeIn(new JsonObject().put("_in_rel",
                                        new JsonObject(inRelResult)));
                    }
                    redis.hget(key, "_out_rel", outRelResult -> {
                        if (checkIsValidRedisResult(outRelResult)) {
                            valueObj.getJsonObject(valueObj.fieldNames().iterator().next())
                                    .mergeIn(new JsonObject().put("_out_rel",
                                            new JsonObject(outRelResult)));
                        }
                        pr.complete();
                    });
                });
                break;
            case NONE_RELATION:
                pr.complete();
                break;
            default:
                break;
        }

        return pr.future();
    }

    /**
     * Query the object with ID ${name} on the redis server ${redis}.
     * The response is passed to {@code readResult}.
     */
    @SuppressWarnings("rawtypes")
    public static void readObjectId(final RedisDatabase redis, final String name,
            final Handler<AsyncResult<ResponseWithObject>> readResult, final Relation relation) {

        // Delegates with no extra value, so the response carries only the id tag, variants and
        // relation fields.
        readObjectId(redis, name, relation, null).onComplete(readResult);
    }

    /**
     * Query the object with ID ${name} on the redis server ${redis}.
     * 
     * @return the data of the object, or a response with a "not found" status if such data does not exist
     */
    @SuppressWarnings("rawtypes")
    public static Future<ResponseWithObject> readObjectId(final RedisDatabase redis, final String name,
            final Relation relation, Object valueObject) {

        // Every later stage mutates this same object before the final map wraps it in the
        // response.
        JsonObject responseObject = new JsonObject();

        // A null id tag means the object does not exist; the not-found response below is then
        // returned without reading variants or relations.
        return redis.getIdTag(name).compose(idTagResult -> {
            if (checkIsValidRedisResult(idTagResult)) {
                    responseObject.mergeIn(new JsonObject(idTagResult));

                    // recover covers failures of the variant, relation and merge stages and turns
                    // them into an internal-error response, so the returned future succeeds even
                    // then.
                    return getVariants(redis, name, responseObject)
                            .compose(complete -> getRelation(redis, name, responseObject, relation)).map(result -> {

                                // Example: for an id tag {"dev1":{...}} and valueObject 42, the
                                // response holds "dev1":{...,"value":42}.
                                if (valueObject != null) {
                                    responseObject.getJsonObject(responseObject.fieldNames().iterator().next())
                                            .mergeIn(new JsonObject().put("value", valueObject));
                                }

                                return new ResponseWithObject(ForumStatusEnum.STD_INF_OK.getStatusName(), responseObject);
                            }).recover(fail -> Future.succeededFuture(new ResponseWithObject(
                                    ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName(),
                                    new JsonObject().put("status", "Failed to get in relation fields " + fail.getMessage()))));
                            
                }

                LOGGER.debug("Reading " + name + ":" + "_id" + " returns NULL");

                // The not-found response carries a null value, which getValueObject maps to empty.
                return Future.succeededFuture(new ResponseWithObject(ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName(), null));
        });
    }

    /**
     * Like getRelation, this completes successfully even when the _variants field is absent,
     * leaving valueObj unchanged.
     */
    private static Future<Void> getVariants(RedisDatabase redis, String key, JsonObject valueObj) {

        Promise<Void> getVariantsPromise = Promise.promise();

        redis.hget(key, "_variants", variantsTagResult -> {
            if (checkIsValidRedisResult(variantsTagResult)) {

                JsonObject variantJson = new JsonObject(variantsTagResult);

                // The parameters member of the stored variants is dropped so it never reaches the
                // response.
                if (variantJson.getJsonObject("parameters") != null) {
                    variantJson.remove("parameters");
                }

                if (valueObj != null) {
                    // Deep merge: nested objects already present under the target are merged key
                    // by key rather than replaced.
                    valueObj.getJsonObject(valueObj.fieldNames().iterator().next()).mergeIn(variantJson, true);
                }

            }

            getVariantsPromise.complete();

        });

        return getVariantsPromise.future();
    }

    /**
     * Only a null result counts as missing, which is what the hash read yields for an absent
     * field.
     */
    private static boolean checkIsValidRedisResult(String result) {
        return result != null;
    }

    /**
     * Returns the payload only when the response exists, its status is not an error code and it
     * carries a value; otherwise empty.
     */
    public static Optional<JsonObject> getValueObject(ResponseWithObject response) {

        if (response != null && !ForumStatusEnum.isErrorCode(response.getStatus()) && response.getValue() != null) {
            return Optional.of(response.getValue());
        } else {
            return Optional.empty();
        }

    }
}
