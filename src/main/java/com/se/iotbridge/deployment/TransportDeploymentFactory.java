/*
 * Supplies Vertx, RedisDatabase and HealthStates from the DeploymentCollection to the inherited
 * transport deployment, then publishes the resulting transport under the Transport key.
 */
package com.se.iotbridge.deployment;

import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.transport.Transport;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TransportDeploymentFactory extends TransportDeployment implements Deployable {

    @Override
    public Future<Void> deploy(DeploymentCollection dc) {
        vertx = dc.getDeployedObject(Vertx.class);
        redisClient = dc.getDeployedObject(RedisDatabase.class);
        healthStates = dc.getDeployedObject(HealthStates.class);

        // The base deploy() either throws or returns a succeeded future, so this registration runs
        // whenever deploy() does not throw.
        return deploy().compose(
            done -> {
                dc.addDeployedObject(transport, Transport.class);
                return Future.succeededFuture();
            }
        );
    }

    @Override
    public Set<Class> getRequiredDependencies() {
        // Matches the three lookups in deploy(dc).
        return new HashSet<>(Arrays.asList(Vertx.class, RedisDatabase.class, HealthStates.class));
    }

    @Override
    public Set<Class> getProvidedDependencies() {
        return new HashSet<>(Arrays.asList(Transport.class));
    }

    @Override
    public void startupComplete() {
        super.startupComplete();
    }

    @Override
    public void shutDown() {

    }
}
