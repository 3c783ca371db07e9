/*
 * Deployable wrapper for ForumServiceCollectionDeployment. It needs only Vertx and publishes the
 * verticle under its own class once it has been deployed.
 */
package com.se.iotbridge.deployment;

import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.forum.ForumServiceCollectionVerticle;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class ForumServiceCollectionDeploymentFactory extends ForumServiceCollectionDeployment implements Deployable {
    @Override
    public Future<Void> deploy(DeploymentCollection dc) {
        vertx = dc.getDeployedObject(Vertx.class);
        return deploy().compose(done -> {
            // Added only after deployment succeeds, so dependents never receive an undeployed
            // verticle.
            dc.addDeployedObject(forumServiceCollectionVerticle, ForumServiceCollectionVerticle.class);
            return Future.succeededFuture();
        });
    }

    @Override
    public Set<Class> getRequiredDependencies() {
        return new HashSet<>(Arrays.asList(Vertx.class));
    }

    @Override
    public Set<Class> getProvidedDependencies() {
        return new HashSet<>(Arrays.asList(ForumServiceCollectionVerticle.class));
    }

    @Override
    public void startupComplete() {
        super.startupComplete();
    }

    @Override
    public void shutDown(){super.shutDown();}

}
