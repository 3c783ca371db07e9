/*
 * Takes the ImmediatelyProvided holder from the DeploymentCollection and runs the inherited Vert.x
 * deployment. Once the properties reader has initialised, it publishes the chosen instance under
 * the Vertx key.
 */
package com.se.iotbridge.deployment;

import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VertxDeploymentFactory extends VertxDeployment implements Deployable {

    @Override
    public Future<Void> deploy(DeploymentCollection dc) {

        immediatelyProvided = dc.getDeployedObject(ImmediatelyProvided.class);

        return deploy().compose(
                done -> {
                    // Published only on success, so a later lookup of Vertx gets an instance whose
                    // codecs are already registered.
                    dc.addDeployedObject(vertx, Vertx.class);
                    return Future.succeededFuture();
                }
        );
    }

    @Override
    public Set<Class> getRequiredDependencies() {
        return new HashSet<>(Arrays.asList(ImmediatelyProvided.class));
    }

    @Override
    public Set<Class> getProvidedDependencies() {
        return new HashSet<>(Arrays.asList(Vertx.class));
    }

    @Override
    public void startupComplete() {
        super.startupComplete();
    }

    @Override
    public void shutDown() {
        // Unlike the other shown deployments, this shutDown does real work: it closes the Vert.x
        // instance.
        super.shutDown();
    }
}
