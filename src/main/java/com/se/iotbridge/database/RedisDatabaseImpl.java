/*
 * Wraps a Vert.x Redis client, exposing plain hash, key, select and Lua script commands alongside
 * custom IOTB commands that store object hashes and relations, in both callback and Future styles.
 * To bind a relation, the class first asks Redis which ids it has not cached yet. Those ids are
 * read from the forum service through ForumObjectReaderImpl and sent along with the relation,
 * while cached ids are bound directly. The redis field is assigned only when the connection
 * succeeds, which also completes connectPromise, so callers should wait on isConnected before any
 * Redis call. The script sha is loaded lazily from path, so setPath must precede
 * executeCommand(List, Handler).
 */
package com.se.iotbridge.database;

import static io.vertx.core.Future.failedFuture;
import static io.vertx.core.Future.succeededFuture;
import static java.util.Arrays.asList;
import static com.se.gxl.forum.api.communication.request.Relation.NONE_RELATION;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerIdentifier;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.Stereotype;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZmqForumRepository;
import com.se.iotbridge.forum.reader.ForumObjectReaderImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.redis.client.Command;
import io.vertx.redis.client.Redis;
import io.vertx.redis.client.RedisAPI;
import io.vertx.redis.client.RedisOptions;
import io.vertx.redis.client.Response;
import io.vertx.redis.client.ResponseType;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

public class RedisDatabaseImpl implements RedisDatabase {

  private static final String ZMQ_VERTX_TOPIC = "vertx.verticle.zmq";
  public static final String DEFAULT_REDIS_CONNECTION_STRING = "unix:///var/run/redis/redis.sock";
  private static final String UNDERSCORE = "_";
  private static final String REF = "ref";
  private static final String NAME = "name";
  private static final String ALIAS = "alias";
  /**
   * Upper bound passed to setMaxWaitingHandlers, limiting how many requests may wait for a reply
   * when the three-argument constructor is used.
   */
  private static final int DEFAULT_MAX_HANDLER = 1000;

  private static final Logger LOGGER = LoggerFactory.getLogger(RedisDatabaseImpl.class);
  private static final ReadRequest.ReadBuilder readBuilder = new ReadRequest.ReadBuilder();

  /**
   * Custom server-side commands; each is sent through redis.send with plain string arguments, and
   * a server that does not know one fails the returned future.
   */
  private static final Command IOTB_ADD_RELATION = Command.create("IOTB.addrel");
  private static final Command IOTB_ADD_RELATIONS = Command.create("IOTB.addrels");
  private static final Command IOTB_REMOVE_RELATION = Command.create("IOTB.removerel");
  private static final Command IOTB_REMOVE_RELATIONS = Command.create("IOTB.removerels");
  private static final Command IOTB_RESOLVE_OBJECT_IDS = Command.create("IOTB.RESOLVE_OBJECT_IDS");
  private static final Command IOTB_ADD_RELATION_WITH_OBJECTS = Command.create("IOTB.ADDREL_WITH_OBJECTS");
  private static final Command IOTB_ADD_RELATIONS_WITH_OBJECTS = Command.create("IOTB.ADDRELS_WITH_OBJECTS");

  private static final Command IOTB_HSET = Command.create("IOTB.hset");
  private static final Command IOTB_HGET = Command.create("IOTB.hget");
  private static final Command IOTB_READ_SAMPLING_OBJECT_CONSTANT = Command.create("IOTB.EDGE_APPLICATION.READ_OBJECT_CONSTANT");
  private static final Command IOTB_HGETALL = Command.create("IOTB.hgetall");

  private final ForumService forumConsumer;
  private final ForumObjectReaderImpl forumObjectReader;
  private final String databaseOwner;

  private RedisAPI redis;
  /**
   * SHA returned by SCRIPT LOAD for the script at path; null until the first successful load, and
   * reloaded on every executeCommand(List, Handler) call while it stays null.
   */
  private String sha;
  private String path;

  public RedisDatabaseImpl(Vertx vertx, String connectionString, String databaseOwner) {
    this(vertx, connectionString, DEFAULT_MAX_HANDLER, databaseOwner);
  }

  /**
   * Connecting is asynchronous: the constructor returns before redis is assigned, and the outcome
   * is reported only through connectPromise. The forum client name joins the simple class name and
   * the owner, e.g. owner "gw" gives "RedisDatabaseImpl:gw".
   */
  public RedisDatabaseImpl(Vertx vertx, String connectionString, int maxHandlers, String databaseOwner) {
    this.databaseOwner = databaseOwner;
    RedisOptions options = new RedisOptions().setMaxWaitingHandlers(maxHandlers).setConnectionString(connectionString);
    Redis.createClient(vertx, options).connect(onConnect -> {
      if (onConnect.succeeded()) {
        this.redis = RedisAPI.api(onConnect.result());
        connectPromise.complete();
      } else {
        connectPromise.fail(onConnect.cause());
      }
    });

    String clientName = RedisDatabaseImpl.class.getSimpleName() + ":" + this.databaseOwner;
    forumConsumer = new ZmqForumRepository(vertx, "edge_application", ConsumerDiagnostics.buildAndTrack(new ConsumerIdentifier(clientName), true));
    forumObjectReader = new ForumObjectReaderImpl(vertx, forumConsumer);
  }

  /**
   * Creates no Redis client, so redis stays null and connectPromise never completes for instances
   * built here; only forum access is set up.
   */
  public RedisDatabaseImpl(Vertx vertx, String databaseOwner) {
    String clientName = RedisDatabaseImpl.class.getSimpleName() + ":" + databaseOwner;
    forumConsumer = new ZmqForumRepository(vertx, "edge_application", ConsumerDiagnostics.buildAndTrack(new ConsumerIdentifier(clientName), true));
    forumObjectReader = new ForumObjectReaderImpl(vertx, forumConsumer);
    this.databaseOwner = databaseOwner;
  }

  /**
   * Uses the supplied forum service and hands the reader a null Vertx; like the two-argument
   * constructor it opens no Redis connection.
   */
  public RedisDatabaseImpl(ForumService aForumConsumer, String databaseOwner) {
    this.forumConsumer = aForumConsumer;
    this.forumObjectReader = new ForumObjectReaderImpl(null, this.forumConsumer);
    this.databaseOwner = databaseOwner;
  }

  /**
   * Although declared after the constructors, this initializer runs before any constructor body,
   * so the connect callback always finds a promise to complete or fail.
   */
  final Promise<Void> connectPromise = Promise.promise();

  @Override
  public Future<Void> isConnected() {
    return connectPromise.future();
  }

  @Override
  public Future<String> getVariants(final String id) {

    // Reads the "_variants" field of the object's hash, the same field setVariants writes.
    return redis.send(IOTB_HGET, id, "_variants")
            .map(Response::toString);
  }

  @Override
  public Future<com.se.gxl.forum.api.communication.response.Response> setVariants(final String id, final String object) {

    // The response wraps the text of the Redis reply; a failed write fails the returned future.
    return redis.send(IOTB_HSET, id, "_variants", object)
            .map(reply -> new com.se.gxl.forum.api.communication.response.Response(String.valueOf(reply)));
  }

  @Override
  public Future<String> getIdTag(final String id) {

    // Same IOTB.hget path as getVariants, but reading the "_id" field.
    return redis.send(IOTB_HGET, id, "_id")
            .map(Response::toString);
  }

  @Override
  public Future<JsonObject> getInRel(final String id) {

    // Both directions share getRel; only the relation passed decides which tag relationToTag
    // selects from the read object.
    return getRel(id, Relation.IN_RELATION);
  }

  @Override
  public Future<JsonObject> getOutRel(final String id) {

    return getRel(id, Relation.OUT_RELATION);
  }

  @Override
  public void select(int index, Handler<Boolean> handler) {
    // The handler only learns whether SELECT succeeded; the reply itself is dropped.
    redis.select(String.valueOf(index), r -> handler.handle(r.succeeded()));
  }

  @Override
  public void hset(String key, String field, String value, Handler<Boolean> handler) {
    executeSetCommand(key, field, value, handler, IOTB_HSET);
  }

  /**
   * Executes set command
   * Base on implementation given provided command
   * @param key1
   * @param key2
   * @param value
   * @param handler
   * @param setCommand
   */
  private void executeSetCommand(String key1, String key2, String value, Handler<Boolean> handler, Command setCommand) {

    // hset, addRelation and removeRelation all route here, each passing its three values as the
    // command arguments; the handler gets true on any reply and false only on failure.
    redis.send(setCommand, key1, key2, value)
            .onSuccess(r -> handler.handle(true))
            .onFailure(failure -> {
              LOGGER.error("Cannot execute set command. Key={0}, Field={1}, Value={2}", failure, key1, key2, value);
              handler.handle(false);
            });
  }

  @Override
  public void addRelation(String key1, String hasChild, String key2, Handler<Boolean> handler) {
    executeSetCommand(key1, hasChild, key2, handler, IOTB_ADD_RELATION);
  }

  @Override
  public void removeRelation(String key1, String hasChild, String key2, Handler<Boolean> handler) {
    executeSetCommand(key1, hasChild, key2, handler, IOTB_REMOVE_RELATION);
  }

  @Override
  public Future<Void> bindRelation(String key1, String relation, String key2) {

    LOGGER.trace("Trying to bind {0} with {1} through relation ''{2}''", key1, key2, relation);

    // Resolution runs first so that resolveAndBindObjects can see which of the two keys Redis
    // still lacks.
    return redis
            .send(IOTB_RESOLVE_OBJECT_IDS, key1, key2)
            .compose(objectIds -> resolveAndBindObjects(key1, relation, key2, objectIds));
  }

  /**
   * Bind multiple objects to given object key using provided relation.
   *
   * @param metricObjectId object key to bind
   * @param relation relation name
   * @param keys list of keys to bind with given object key
   * @return succeeded or failed future
   */
  @Override
  public Future<Void> bindMultipleRelations(String metricObjectId, String relation, List<String> keys) {

    LOGGER.debug("Trying to bind {0} with multiple keys {1} through relation ''{2}''", metricObjectId, keys, relation);
    // retrieve unresolved ids and filter all resolved ids, executing 'IOTB_RESOLVE_OBJECT_IDS' command.
    keys.add(metricObjectId);

    // The caller's list is changed here, so it must be mutable. With keys [a, b] and id m, the
    // command receives a, b, m, and m is removed again once the reply arrives, so only
    // forum-readable keys go on.
    String[] array = keys.toArray(new String[keys.size()]);

    return redis.send(IOTB_RESOLVE_OBJECT_IDS, array)
            .map(sendResponse -> {
              // we do not need to retrieve metric id from forum
              boolean removed = keys.remove(metricObjectId);
              LOGGER.debug("Key {0} removed?: {1}. Redis response: {2}", metricObjectId, removed, sendResponse);
              return sendResponse;
            })
            .compose(sendResponse -> resolveAndBindMultipleObjects(metricObjectId, relation, keys, sendResponse));
  }

  @Override
  public Future<Void> unbindRelation(String objectIdentifier1, String relation, String objectIdentifier2) {

    LOGGER.trace("Trying to unbind {0} with {1} through relation {2}", objectIdentifier1, objectIdentifier2, relation);

    // The reply of the remove command is discarded; the future fails only if the send itself
    // fails.
    return redis.send(IOTB_REMOVE_RELATION, objectIdentifier1, relation, objectIdentifier2)
            .compose(sent -> succeededFuture());
  }

  @Override
  public Future<Void> unbindRelations(String objectId1, String relation, List<String> objectKeys) {
    LOGGER.trace("Trying to unbind {0} with {1} through relation {2}", objectId1, Arrays.toString(objectKeys.toArray()), relation);

    // All keys travel as one JSON array argument, e.g. [x, y] becomes ["x","y"].
    String keysAsJsonString = new JsonArray(objectKeys).toString();

    return redis.send(IOTB_REMOVE_RELATIONS, objectId1, relation, keysAsJsonString)
            .compose(sent -> succeededFuture());
  }

  @Override
  public void hdel(final String object, final String hTag, Handler<Boolean> handler) {

    redis.hdel(asList(object, hTag), r -> handler.handle(r.succeeded()));
  }

  @Override
  public Future<Boolean> delKey(final String key) {

    // A null key yields false without contacting Redis.
    if (null == key) {
      return succeededFuture(false);
    }
    // DEL takes the key in a one-element list, and its reply is turned into a Boolean through
    // Response::toBoolean.
    return redis.del(asList(key))
            .map(Response::toBoolean);
  }

  @Override
  public void hmset(String key, JsonObject fieldValuePairs, Handler<Boolean> handler) {

    // Flattens the JSON into HSET's key, field, value, field, value form: key k with
    // {"a":1,"b":"x"} gives [k, a, 1, b, x], with each value passed through toString.
    final List<String> args = new ArrayList<>();
    args.add(key);
    fieldValuePairs.iterator().forEachRemaining(entry -> {
      args.add(entry.getKey());
      args.add(entry.getValue().toString());
    });

    redis.hset(args, r -> handler.handle(r.succeeded()));
  }

  @Override
  public void hgetall(String key, Handler<JsonObject> handler) {

    redis.send(IOTB_HGETALL, key)
            .onComplete(r -> {
              if (isSuccess(r)) {
                JsonObject json = new JsonObject();
                // The reply alternates field and value, so stepping by two pairs them: [f1, v1,
                // f2, v2] becomes {"f1":"v1","f2":"v2"}, with every value stored as a string.
                for (int i = 0; i < r.result().size(); i += 2) {
                  json.put(r.result().get(i).toString(), r.result().get(i + 1).toString());
                }
                handler.handle(json);
              }
              else {
                // A failed call and a nil reply both give the handler null rather than an empty
                // object.
                handler.handle(null);
              }
            });
  }

  @Override
  @Deprecated
  public void hget(String key, String field, Handler<String> handler) {

    // Goes through IOTB.hget, unlike nativeHget, which issues the server's own HGET.
    redis.send(IOTB_HGET, key, field)
            .onComplete(r -> {
              if (isSuccess(r)) {
                handler.handle(r.result().toString());
              }
              else {
                handler.handle(null);
              }
            });
  }

  @Override
  public void nativeHget(String key, String field, Handler<String> handler) {

    // A failure or a nil reply gives the handler null; otherwise it gets the reply's text.
    redis.hget(key, field, r -> handler.handle(isSuccess(r) ?r.result().toString(): null));
  }

  @Override
  public void nativeHset(String key, String field, String value, Handler<Boolean> handler) {

    // Native HSET of a single field; the handler receives only the success flag.
    redis.hset(asList(key, field, value), r -> handler.handle(r.succeeded()));
  }

  @Override
  public void getSamplingObjectConstants(String keyToSearch, Handler<Optional<String>> handler) {

    redis.send(IOTB_READ_SAMPLING_OBJECT_CONSTANT, keyToSearch)
            .onComplete(r -> handler.handle(isSuccess(r) ? Optional.of(r.result().toString()) : Optional.empty()));
  }

  @Override
  public void loadScript(final String path, Handler<String> handler) {

    List<String> args = new ArrayList<>();
    // A missing or unreadable file gives null content, and the handler then receives null without
    // any Redis call.
    final String content = getScriptContent(path);

    if (content == null) {
      handler.handle(null);
      return;
    }
    args.add("LOAD");
    args.add(content);

    // SCRIPT LOAD replies with the script's SHA1, which the handler receives as text;
    // executeCommand caches it in sha.
    redis.script(args, loadResult -> {
      if (loadResult.succeeded() && loadResult.result() != null) {
        handler.handle(loadResult.result().toString());
      } else {
        LOGGER.error("Redis load script failed - " + loadResult.cause());
        handler.handle(null);
      }
    });
  }

  @Override
  public void executeCommand(List<String> command, Handler<String> handler) {

    // The first call loads the script from path and caches its sha. If loading fails, r is null
    // and sha stays null, so the three-argument executeCommand answers null and the next call
    // tries loading again.
    if (sha == null) {
      loadScript(path, r -> {
        sha = r;
        evalSha(command, handler);
      });
    } else {
      evalSha(command, handler);
    }
  }

  void evalSha(List<String> command, Handler<String> handler) {
    // Reads sha at call time, so right after the lazy load it sees the newly cached value.
    executeCommand(sha, command, handler);
  }

  private static String getScriptContent(final String filePath) {

    try {
      // A null charset name makes commons-io read the file with the platform default charset.
      final String charsetName = null;
      return FileUtils.readFileToString(Paths.get(filePath).toFile(), charsetName);
    }
    catch (IOException e) {
      // The IOException is logged and null is returned, which loadScript treats as having no
      // script.
      LOGGER.error(e);
    }
    return null;
  }

  @Override
  public void executeCommand(String sha, List<String> command, Handler<String> handler) {

    // Nothing is sent without a sha; the handler receives null, just as for a failed evaluation.
    if (sha == null) {
      // Could not load redis script to execute
      handler.handle(null);
      return;
    }

    // place script sha code at the zero position
    command.add(0, sha);

    // The list is modified in place, so it must be mutable and should not be reused: a second call
    // would prepend a second sha. After the sha, EVALSHA expects the number of keys, then the keys
    // and arguments.
    redis.evalsha(command, executeResult -> {
      if (isSuccess(executeResult)) {
        // The handler gets the reply's string form; a failure or a nil reply gives null.
        handler.handle(executeResult.result().toString());
      }
      else {
        handler.handle(null);
      }
    });
  }

  @Override
  public Future<String> executeCommand(String sha, List<String> command) {
    if (sha == null) {
      // Could not load redis script to execute
      return failedFuture("Sha is null");
    }
    // Same in-place insertion as the callback variant; the promise serves as the evalsha handler,
    // and its reply is mapped to text.
    command.add(0, sha);
    Promise<Response> promise = Promise.promise();
    redis.evalsha(command, promise);
    return promise.future().compose(executeResult -> succeededFuture(executeResult.toString()));
  }

  @Override
  public void closeConnection() {
    redis.close();
  }

  @Override
  public void setPath(String path) {
    // The path is read only by executeCommand(List, Handler) while sha is still null, so changing
    // it after a successful load has no effect.
    this.path = path;
  }

  @Override
  public void keys(String keyPattern, Handler<List<String>> handler) {

    // Null elements of the KEYS reply are dropped; on failure the cause is logged and the handler
    // receives null instead of an empty list.
    redis.keys(keyPattern, r -> {
      if (isSuccess(r)) {
        handler.handle(
                r.result()
                        .stream()
                        .filter(Objects::nonNull)
                        .map(Response::toString)
                        .collect(Collectors.toList()));
      } else {
        LOGGER.error("getAllKeys failed", r.cause());
        handler.handle(null);
      }
    });
  }

  @Override
  public Future<List<String>> keys(String keyPattern) {

    // Same null filtering as the callback variant, but a failure propagates as a failed future.
    return redis.keys(keyPattern)
            .map(r -> r.stream().filter(Objects::nonNull).map(Response::toString).collect(Collectors.toList()));
  }

  private boolean isSuccess(AsyncResult<Response> result) {
    // A null AsyncResult, a failed call and a nil reply all count as failure, so every caller
    // treats them alike.
    return null != result && result.succeeded() && null != result.result();
  }

  /**
   * Resolve two objects and bind them, if they are already resolved (cached in redis) simply bind the corresponding values.
   *
   * @param key1     object identifier
   * @param relation relation name
   * @param key2     object identifier
   * @param response redis response to be resolved
   * @return succeeded or failed future
   */
  private Future<Void> resolveAndBindObjects(String key1, String relation, String key2, Response response) {
    Promise<Void> promise = Promise.promise();
    LOGGER.trace("Entities to be resolved: {0}", response);

    // The resolve reply must be an array of at most two ids, the unresolved subset of key1 and
    // key2; anything else fails the future in the final else branch.
    if (response.type() == ResponseType.MULTI && response.size() <= 2) {

      // an empty list means that both entities are already resolved,
      // so the relation is bound directly.
      if (response.size() == 0) {
        LOGGER.trace("Entities already resolved, adding relation {0} between {1} and {2}", relation, key1, key2);
        redis.send(IOTB_ADD_RELATION, key1, relation, key2)
            .onSuccess(result -> promise.complete())
            .onFailure(promise::fail);
      } else {
        // the listed entities are not resolved yet,
        // read them from forum before binding.

        String keyToResolve1 = null;
        String keyToResolve2 = null;

        // Each listed id is matched against key1 and key2 by value; e.g. the reply [key2] leaves
        // keyToResolve1 null, so only key2 is read from the forum.
        for (Response item : response) {
          LOGGER.trace("Trying to resolve entity {0}", item.toString());
          if (key1.equals(item.toString())) {
            keyToResolve1 = item.toString();
          } else if (key2.equals(item.toString())) {
            keyToResolve2 = item.toString();
          } else {
            LOGGER.debug("Unknown entity {0}", item.toString());
          }
        }

        // An empty string stands in for an object that needs no reading, so the command always
        // gets five arguments in fixed order: key1, object1, relation, key2, object2.
        Future<String> forumObject1 = keyToResolve1 == null
            ? Future.succeededFuture("")
            : forumObjectReader.readObject(keyToResolve1, NONE_RELATION).map(JsonObject::toString);

        Future<String> forumObject2 = keyToResolve2 == null
            ? Future.succeededFuture("")
            : forumObjectReader.readObject(keyToResolve2, NONE_RELATION).map(JsonObject::toString);

        // join waits for both reads; if either fails, the relation command is never sent and the
        // promise fails.
        CompositeFuture.join(forumObject1, forumObject2)
            .compose(compositeFuture -> {
              LOGGER.trace("Resolved entities, adding relation {0} between {1} and {2}", relation, key1, key2);
              return redis.send(
                  IOTB_ADD_RELATION_WITH_OBJECTS,
                  key1, forumObject1.result(),
                  relation,
                  key2, forumObject2.result());
            })
            .onSuccess(event -> promise.complete())
            .onFailure(promise::fail);
      }

    } else {
      promise.fail("Invalid Redis response " + response + ", redis response type: " + response.type());
    }
    return promise.future();
  }

  /**
   * Resolves keys and bind already resolved keys.
   *
   * @param metricObjectId metric object id related to current relation
   * @param relation relation name
   * @param keys       list of identifier keys to bind
   * @param sendResponse redis send multiple keys command response
   * @return succeeded or failed future
   */
  private Future<Void> resolveAndBindMultipleObjects(String metricObjectId, String relation, List<String> keys, Response sendResponse) {
    LOGGER.trace("Identifiers that need to be resolved: {0}", sendResponse);

    List<String> keysResolved = new ArrayList<>();
    List<String> keysUnresolved = new ArrayList<>();

    // A key counts as unresolved when its text appears in the reply's string form; with keys [a,
    // b] and reply [b], a is bound directly and b is read from the forum.
    keys.forEach(key -> {
      if (sendResponse.toString().contains(key)) {
        LOGGER.debug("Unresolved key: {0}", key);
        keysUnresolved.add(key);
      } else {
        LOGGER.debug("Resolved key: {0}", key);
        keysResolved.add(key);
      }
    });

    // This check runs after the split, so a reply that is not an array still fails the whole bind
    // before any relation is written.
    if (sendResponse.type() != ResponseType.MULTI) {
      return Future.failedFuture(String.format("Invalid Redis response %s, redis response type: %s", sendResponse, sendResponse.type()));
    }

    // Resolved keys are bound first; if that send fails, compose skips the forum read and the
    // failure is returned.
    return bindResolvedIds(metricObjectId, keysResolved, relation)
            .compose(success -> readAndBindUnresolvedIds(metricObjectId, keysUnresolved, relation));
  }

  /**
   * Bind resolved keys to provided metric object id and relation name.
   * @param metricObjectId current metric object id key.
   * @param keys resolved keys to bind
   * @param relation relation name
   * @return succeeded or failed future
   */
  private Future<Void> bindResolvedIds(final String metricObjectId, List<String> keys, String relation) {
    if (keys.isEmpty()) {
      LOGGER.info("No resolved id keys to bind");
      return Future.succeededFuture();
    }

    LOGGER.debug("Identifiers are already solved, adding relation ''{0}'' between ''{1}'' and {2}", relation, metricObjectId, keys);
    // e.g. keys [a, c] are sent as the single argument ["a","c"].
    String keysAsJsonString = new JsonArray(keys).toString();
    // onFailure only logs; the failure still passes through, and compose turns a success into
    // Void.
    return redis
            .send(IOTB_ADD_RELATIONS, metricObjectId, relation, keysAsJsonString)
            .onSuccess(response -> LOGGER.debug("Resolved relation {0} added between {1} and {2}. Added relations: {3}", relation, metricObjectId, keys, response))
            .onFailure(failure -> LOGGER.error("Cannot add relation {0} between {1} and {2}", failure, relation, metricObjectId, keys))
            .compose(sent -> succeededFuture());
  }

  /**
   * Retrieve object names using forum service and bind the retrieved value to key and provided relation.
   * @param metricObjectId current metric object id.
   * @param keys unresolved keys to bind
   * @param relation relation name
   * @return succeeded or failed future.
   */
  private Future<Void> readAndBindUnresolvedIds(final String metricObjectId, List<String> keys, String relation) {

    if (keys.isEmpty()) {
      return Future.succeededFuture();
    }

    // Duplicates collapse and order is not kept, so each id is read from the forum once.
    Set<String> stringSet = new HashSet<>(keys);
    LOGGER.debug("Reading forum to extract unresolved ids: {0}", stringSet);
    return forumObjectReader
            .readObjects(stringSet, Relation.NONE_RELATION, Stereotype.METADATA_STEREOTYPE)
            .map(this::extractRequestedFieldsFromReadObjects)
            .compose(jsonObjects -> bindUnresolvedIds(jsonObjects, metricObjectId, relation));
  }

  /**
   * Extract requested fields from provided read response.
   * @param readResponse forum read results
   * @return list of built json objects
   */
  private List<JsonObject> extractRequestedFieldsFromReadObjects(List<ResponseWithObjects> readResponse) {

    List<JsonObject> jsonObjects = new ArrayList<>();
    // Each read result becomes {forumId: {objectId: {name, alias?}}}, e.g.
    // {"f1":{"7":{"name":"n"}}}; alias is added only when the attribute is present.
    if (!readResponse.isEmpty()) {
      jsonObjects = readResponse.stream()
              .map(value -> {
                JsonObject output = new JsonObject();
                JsonObject outputContent = new JsonObject()
                        .put(NAME, value.getValue().getAttribute(NAME));
                if (value.getValue().getAttribute(ALIAS) != null) {
                  outputContent.put(ALIAS, value.getValue().getAttribute(ALIAS));
                }
                output.put(value.getForumId(), new JsonObject().put(String.valueOf(value.getValue().getId()), outputContent));
                return output;
              })
              .collect(Collectors.toList());
    }
    LOGGER.debug("Build {0} from read response.", jsonObjects);
    return jsonObjects;
  }

  /**
   * Bind unresolved ids with {@param metricObjectId} object and relation {@param relation} over redis commands.
   *
   * @param jsonObjects a list of unresolved objects to bind
   * @param metricObjectId current metric object id
   * @param relation relation name
   * @return succeeded or failed future
   */
  private Future<Void> bindUnresolvedIds(final List<JsonObject> jsonObjects, String metricObjectId, String relation) {

    // This is reached only for a non-empty unresolved set, so an empty list means the forum read
    // produced nothing; the bind fails rather than sending an empty object.
    if (null == jsonObjects || jsonObjects.isEmpty()) {
      return Future.failedFuture("An error occurred while resolving multiple objects - List of resolved objects is null or empty");
    }

    JsonObject output = new JsonObject();

    // mergeIn with deep set to true keeps entries under the same forum id, so {"f1":{"7":...}} and
    // {"f1":{"8":...}} combine into one f1 object holding both ids.
    jsonObjects.forEach(object -> output.mergeIn(object, true));

    String resolvedIdentifiers = output.toString();

    LOGGER.debug("Resolved identifiers, adding relation {0} between {1} and {2}", relation, metricObjectId, resolvedIdentifiers);

    return redis.send(IOTB_ADD_RELATIONS_WITH_OBJECTS, metricObjectId, relation, resolvedIdentifiers)
            .compose(sendResponse -> {
              try {
                // a missing or non-positive response is logged as a binding error.
                if (null == sendResponse || sendResponse.toInteger() == null || sendResponse.toInteger() <= 0) {
                  LOGGER.error("An error occurs during relations binding - redis failed to bind keys, response is: {0}", sendResponse);
                }
                LOGGER.debug("Unresolved relation {0} added between {1} and {2}. Redis response: {3}",
                        relation, metricObjectId, resolvedIdentifiers, sendResponse);
              } catch (Exception e) {
                LOGGER.error("Relations binding exception: ", e);
              }
              // Whatever count Redis returns, the future succeeds once the send succeeds; only a
              // failed send fails it.
              return succeededFuture();
            });
  }

  private Future<JsonObject> getRel(final String id, final Relation relation) {

    // The value of the read response goes to getReadObjectResult, which picks the relation tag out
    // of it.
    return RedisUtil.readObjectId(this, id, relation, null)
            .compose(readResponse -> getReadObjectResult(relation, readResponse.getValue()));
  }

  private Future<JsonObject> getReadObjectResult(Relation relation, final JsonObject readResult) {


    Promise<JsonObject> promise = Promise.promise();
    if (readResult != null) {
      // Only the first entry of the read result is used, so readResult must hold at least one
      // entry.
      JsonObject firstObj = (JsonObject) readResult.iterator().next().getValue();
      if (firstObj != null) {
        // getJsonObject returns null when the tag is absent, so the promise can complete with null
        // rather than an empty object.
        JsonObject rel = firstObj.getJsonObject(relationToTag(relation));
        promise.complete(rel);
      } else {
        promise.complete(new JsonObject());
      }
    } else {
      LOGGER.error("Read request error cause::" + null);
      promise.fail("result cannot be null");
    }
    return promise.future();
  }

  private String relationToTag(Relation relation) {
    
    // The tag is an underscore followed by the direction code with "ref" replaced by "rel"; e.g. a
    // code "inref" would give "_inrel".
    return UNDERSCORE + relation.getRelationDirectionCode()
            .replace(REF, "rel");
  }
}
