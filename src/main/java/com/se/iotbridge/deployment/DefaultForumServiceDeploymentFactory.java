/*
 * Fills the default forum service deployment's Redis client from the DeploymentCollection, runs
 * its deploy, and adds the created service to the collection under DefaultForumService. Redis is
 * its only requirement.
 */
package com.se.iotbridge.deployment;

import com.se.iotbridge.DefaultForumService;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;

import io.vertx.core.Future;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link Deployable} implementation for deploying the default forum service
 * and its dependencies.
 *
 */
public class DefaultForumServiceDeploymentFactory extends DefaultForumServiceDeployment implements Deployable {

    /**
     * {@inheritDoc}.
     */
    @Override
    public Future<Void> deploy(DeploymentCollection dc) {
        this.redisClient = dc.getDeployedObject(RedisDatabase.class);
        // The base deploy constructs the service, registers it at the lowest forum priority and
        // returns a succeeded future, so the compose body runs as soon as deploy returns.
        return deploy().compose(done -> {
            dc.addDeployedObject(this.defaultForumService, DefaultForumService.class);
            return Future.succeededFuture();
        });
    }

    public Set<Class> getRequiredDependencies() {
        return new HashSet<>(Arrays.asList(RedisDatabase.class));
    }

    public Set<Class> getProvidedDependencies() {
        return new HashSet<>(Arrays.asList(DefaultForumService.class));
    }

    @Override
    public void startupComplete() {
        super.startupComplete();
    }

    @Override
    public void shutDown() {

    }

}
