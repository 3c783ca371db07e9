/*
 * Adapts the AlarmManager deployment to the Deployable contract: deploy pulls Vert.x and the Redis
 * database out of the DeploymentCollection into the inherited fields, runs the base deploy, and
 * then registers the created AlarmManager back into the collection. The two dependency sets name
 * exactly what deploy reads and what it adds.
 */
package com.se.iotbridge.deployment;

import com.se.iotbridge.alarms.AlarmManager;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link Deployable} implementation for deploying the AlarmManager and its
 * dependencies.
 *
 */
public class AlarmManagerDeploymentFactory extends AlarmManagerDeployment implements Deployable {

    /**
     * {@inheritDoc}.
     */
    @Override
    public Future<Void> deploy(DeploymentCollection dc) {
        this.vertx = dc.getDeployedObject(Vertx.class);
        this.redisClient = dc.getDeployedObject(RedisDatabase.class);
        // compose runs only if the verticle deployment succeeds, so a failed deploy adds no
        // AlarmManager to the collection and the failure reaches the caller.
        return deploy().compose(done -> {
            dc.addDeployedObject(this.alarmManager, AlarmManager.class);
            return Future.succeededFuture();
        });
    }

    public Set<Class> getRequiredDependencies() {
        return new HashSet<>(Arrays.asList(Vertx.class, RedisDatabase.class));
    }

    public Set<Class> getProvidedDependencies() {
        return new HashSet<>(Arrays.asList(AlarmManager.class));
    }

    @Override
    public void startupComplete() {
        super.startupComplete();
    }

    @Override
    public void shutDown() {

    }

}
