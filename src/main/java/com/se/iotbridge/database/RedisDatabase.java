/*
 * Declares the key and hash storage operations that LuaFactoryCommands calls, along with relation,
 * key and script helpers. Each operation reports its result in one of two styles, either through a
 * Handler callback or through a returned Future, and executeCommand and keys offer both styles.
 * Script calls take a sha and an argument list. hset reports success as a Boolean, which
 * addWithVariants uses to decide whether to hand back the new key.
 */
package com.se.iotbridge.database;

import com.se.gxl.forum.api.communication.response.Response;

import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Optional;

public interface RedisDatabase {

    Future<Void> isConnected();

    Future<String> getVariants(String objectId);
    Future<Response> setVariants(String objectId, String variants);

    Future<String> getIdTag(String objectId);

    Future<JsonObject> getInRel(String objectId);

    Future<JsonObject> getOutRel(String objectId);

    void select(int dbIndex, Handler<Boolean> handler);

    void hset(String objectId, String field, String val, Handler<Boolean> handler);

    /**
     * bindRelation takes the same three leading arguments but returns a Future instead of calling
     * a Handler.
     */
    @Deprecated
    void addRelation(String id, String relationType, String entityName, Handler<Boolean> handler);

    @Deprecated
    void removeRelation(String id, String relationType, String entityName, Handler<Boolean> handler);

    Future<Void> bindMultipleRelations(String id, String relationType, List<String> entityNames);

    Future<Void> bindRelation(String id, String relationType, String entityName);

    Future<Void> unbindRelation(String id, String relationType, String entityName);

    Future<Void> unbindRelations(String id, String relationType, List<String> entityNames);

    void hdel(String id, String fieldName, Handler<Boolean> handler);

    Future<Boolean> delKey(String id);

    void hmset(String key, JsonObject jsonMap, Handler<Boolean> handler);

    void hgetall(String objectId, Handler<JsonObject> handler);

    @Deprecated
    void hget(String objectId, String fieldName, Handler<String> handler);

    void nativeHget(String objectId, String fieldName, Handler<String> handler);

    void nativeHset(String objectId, String fieldName, String fieldVal, Handler<Boolean> handler);

    void getSamplingObjectConstants(String objectId, Handler<Optional<String>> handler);

    void loadScript(String script, Handler<String> handler);

    /**
     * There are three overloads: one without a sha, one with a sha and a callback, and one with a
     * sha returning a Future of the reply text.
     */
    void executeCommand(List<String> args, Handler<String> handler);

    void executeCommand(String sha, List<String> args, Handler<String> handler);

    Future<String> executeCommand(String sha, List<String> args);

    void closeConnection();

    void setPath(String path);

    void keys(String pattern, Handler<List<String>> keyHandler);

    Future<List<String>> keys(String pattern);

}
