/*
 * Seeds a Redis database for tests from a classpath text file holding one hset command per line.
 * readFile loads the lines, and load splits each line on single spaces, strips the quote character
 * at each end of the key, field and value tokens, and issues an asynchronous hset for each. A
 * shared counter tracks finished callbacks, and the returned future completes when every command
 * has answered, whether or not it succeeded. The Vertx overload opens a connection to localhost on
 * the given port and starts loading once the connection check has finished.
 */
package com.se.iotbridge.database.test;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisDatabaseImpl;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RedisScriptLoader {
    
    /**
     * Token positions after splitting a line such as hset "k" "f" "v"; index 0 is the command word
     * itself.
     */
    private static final int KEY_INDEX = 1;
    private static final int FIELD_INDEX = 2;
    private static final int VALUE_INDEX = 3;

    private RedisScriptLoader() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(RedisScriptLoader.class);

    public static Future<Void> load(final RedisDatabase redis, final String fileName) {
        
        Promise<Void> promise = Promise.promise();
        
        List<String> hsetCommands = readFile(fileName);
        
        // An empty list stands both for an unreadable resource and for an empty file, and both
        // fail the future.
        if (hsetCommands.isEmpty()) {
            promise.fail("Cannot load file");
        }
        else {            
            AtomicInteger nCompletedCommands = new AtomicInteger();

            hsetCommands.forEach(command -> {                
                // Tokens must contain no spaces, since only tokens 1 to 3 are taken and anything
                // after them is ignored.
                String[] tokens = command.split(" ");

                String key = getCommandParameter(tokens[KEY_INDEX]);
                String field = getCommandParameter(tokens[FIELD_INDEX]);
                String value = getCommandParameter(tokens[VALUE_INDEX]);

                redis.hset(key, field, value, result -> {
                    // A false result is only logged; the command still counts toward completion,
                    // so a failed write does not fail the future.
                    if(Boolean.FALSE.equals(result)) {
                        LOGGER.error("Failed to execute " + command);
                    }
                    nCompletedCommands.getAndIncrement();

                    // Completes when the count reaches the number of lines; the atomic counter
                    // keeps the total right whatever order the callbacks arrive in.
                    if (nCompletedCommands.get() == hsetCommands.size()) {
                        promise.complete();
                    }
                });
            });
        }

        return promise.future();
    }

    // strips the surrounding quote characters of a command token
    private static String getCommandParameter(String token) {
        // Example: the token "dev1" with its quotes becomes dev1.
        return token.substring(1, token.length() - 1);
    }

    public static Future<Void> load(final Vertx vertx, final int port, final String fileName) {
        Promise<Void> returnPromise = Promise.promise();   

        RedisDatabaseImpl redis = new RedisDatabaseImpl(vertx, "localhost", port, RedisScriptLoader.class.getSimpleName());

        // Loading starts whether the connection check succeeded or failed, since the handler never
        // inspects ar.
        redis.isConnected().onComplete(ar -> load(redis, fileName).onComplete(returnPromise));

        return returnPromise.future();
    }

    private static List<String> readFile(String filename) {
        List<String> records = new ArrayList<>();
        // getResourceAsStream resolves the name relative to this class's package unless it starts
        // with a slash; a missing resource yields null, the reader construction then throws, and
        // the catch below logs it.
        try (InputStreamReader streamReader =
                 new InputStreamReader(RedisScriptLoader.class.getResourceAsStream(filename));
             BufferedReader reader = new BufferedReader(streamReader)) {
            String line;
            while ((line = reader.readLine()) != null) {
                records.add(line);
            }
            return records;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        // Reached only after an exception, so callers see a read failure as an empty list.
        return Collections.emptyList();
    }
}
