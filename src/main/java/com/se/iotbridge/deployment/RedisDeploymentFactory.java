/*
 * Adapts RedisDeployment to Deployable. It reads Vertx, runs the base deploy and publishes the
 * RedisDatabase once connect and select succeed.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.forum.zmq.bridge.verticle.ZmqBridgeVerticle;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.forum.ForumServiceCollectionVerticle;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RedisDeploymentFactory extends RedisDeployment implements Deployable
{
    @Override
    public Future<Void> deploy(DeploymentCollection dc)
    {
        this.vertx = dc.getDeployedObject(Vertx.class);
        return this.deploy()
                .compose(done ->
                {
                    // Reached only when both connection and database selection succeeded.
                    dc.addDeployedObject(redisClient, RedisDatabase.class);
                    return Future.succeededFuture();
                });
    }

    @Override
    public Set<Class> getRequiredDependencies()
    {
        // The database and every forum reader built on it send through the ZMQ bridge, to the
        // program's own provider among others.
        return new HashSet<>(Arrays.asList(Vertx.class, ZmqBridgeVerticle.class, ForumServiceCollectionVerticle.class));
    }

    @Override
    public Set<Class> getProvidedDependencies()
    {
        return new HashSet<>(Arrays.asList(RedisDatabase.class));
    }

    @Override
    public void startupComplete()
    {
        super.startupComplete();
    }

    @Override
    public void shutDown()
    {

    }
}
