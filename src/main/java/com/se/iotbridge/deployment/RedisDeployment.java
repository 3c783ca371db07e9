/*
 * Creates a Redis client over a unix socket, waits for it to report connected, then selects the
 * application's database index. Either step failing fails the returned future.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.EdgeAppsDeployment;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisDatabaseImpl;
import com.se.iotbridge.SharedConstants;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;

public class RedisDeployment
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RedisDeployment.class);

    /**
     * Passed to the client as its waiting-handlers limit.
     */
    public static final int REDIS_MAX_WAITING_HANDLERS = 80000;

    protected Vertx vertx;

    protected RedisDatabase redisClient;

    public Future<Void> deploy()
    {
        LOGGER.debug("Deploying RedisDatabase");

        this.redisClient = new RedisDatabaseImpl(vertx, "unix:///var/run/redis/redis.sock", REDIS_MAX_WAITING_HANDLERS, EdgeAppsDeployment.class.getSimpleName());

        // compose runs the select only after isConnected succeeds.
        return redisClient.isConnected()
                .compose(ar -> selectEdgeAppsDatabase(this.redisClient))
                .mapEmpty();
    }

    private static Future<Void> selectEdgeAppsDatabase(RedisDatabase redisClient)
    {
        Promise<Void> selectPromise = Promise.promise();

        // Edge apps data lives in redis database 4
        redisClient.select(SharedConstants.REDIS_DB_INDEX, result -> {
            // Only an explicit false fails. A null result counts as success and completes the
            // promise.
            if (Boolean.FALSE.equals(result))
                selectPromise.fail("Database selection failed");
            else
                selectPromise.complete();
        });

        return selectPromise.future();
    }

    public void startupComplete()
    {
        LOGGER.debug("Deployed RedisDatabase");
    }

}
