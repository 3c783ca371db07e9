/*
 * Wraps one script, identified by the sha given at construction, and turns object add, remove and
 * read requests into argument lists for RedisDatabase.executeCommand. Each request builds a new
 * list, sends it with the stored sha, and passes the script's string reply to the caller's handler
 * or Future. addWithVariants chains two database calls. It adds an object, pulls the new key out
 * of the reply with extractObjectId, and then writes the variants string into that key's _variants
 * hash field.
 */
package com.se.iotbridge.database;

import io.vertx.core.Future;
import io.vertx.core.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LuaFactoryCommands {
    private final RedisDatabase redis;
    private final String sha;

    public LuaFactoryCommands(RedisDatabase redis, String sha) {
        this.redis = redis;
        this.sha = sha;
    }

    /**
     * Every argument list starts with "0" and then the operation word, and each call returns a new
     * mutable ArrayList.
     */
    private List<String> getAddObjectParameters() {
        return new ArrayList<>(Arrays.asList("0", "ADD"));
    }

    private List<String> getRemoveObjectParameters(String id) {
        return new ArrayList<>(Arrays.asList("0", "REMOVE", id));
    }

    private List<String> getGetObjectParameters(String id) {
        return new ArrayList<>(Arrays.asList("0", "GETOBJECTS", id));
    }

    public void addObject(Handler<String> handler) {
        redis.executeCommand(sha, getAddObjectParameters(), handler);
    }

    public Future<String> addObject() {
        return redis.executeCommand(sha, getAddObjectParameters());
    }

    public void removeObject(String id, Handler<String> handler) {
        redis.executeCommand(sha,  getRemoveObjectParameters(id), handler);
    }

    public void readObject(String id, Handler<String> handler) {
        redis.executeCommand(sha,  getGetObjectParameters(id), handler);
    }

    public void addWithVariants(String extension, String variants, Handler<String> handler) {
        addObject(addResult -> {
            String objectId = extractObjectId(addResult, extension);
            redis.hset(objectId, "_variants", variants, setResult -> {
                // The caller receives the key only when hset reports success, and a failed write
                // gives null.
                handler.handle(setResult ? objectId : null);
            });
        });
    }

    // Picks the created object key (edge_application:<n>_ea_<suffix>) out of the script result
    public static String extractObjectId(String addObjectResult, String suffix) {
        // The suffix is added to the pattern as given. With suffix "x", a reply containing
        // "edge_application:42_ea_x" returns that whole text through group(0), and only the first
        // match counts.
        String regex = "(edge_application:[\\d]+_ea_" + suffix + ")";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(addObjectResult);
        if (matcher.find()) {
            return matcher.group(0);
        } else {
            return null;
        }
    }
}
