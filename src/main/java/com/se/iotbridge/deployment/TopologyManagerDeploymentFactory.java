/*
 * Feeds Vertx and Transport from the DeploymentCollection into the inherited topology deployment
 * and runs it. On success it registers both managers it built, each under its own interface key.
 */
package com.se.iotbridge.deployment;

import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.transport.Transport;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TopologyManagerDeploymentFactory extends TopologyManagerDeployment implements Deployable {

    @Override
    public Future<Void> deploy(DeploymentCollection dc) {
        vertx = dc.getDeployedObject(Vertx.class);
        transport = dc.getDeployedObject(Transport.class);

        // Both objects are added only after the cache verticle deploys; if that fails, neither key
        // is registered, even though topologyManager was already constructed.
        return deploy().compose(
                done -> {
                    dc.addDeployedObject(topologyManager, TopologyManager.class);
                    dc.addDeployedObject(topologyCacheManager, TopologyCacheManager.class);
                    return Future.succeededFuture();
                }
        );
    }

    @Override
    public Set<Class> getRequiredDependencies() {
        return new HashSet<>(Arrays.asList(Vertx.class,Transport.class));
    }

    @Override
    public Set<Class> getProvidedDependencies() {
        // Must list both keys added in deploy(dc).
        return new HashSet<>(Arrays.asList(TopologyManager.class,TopologyCacheManager.class));
    }

    @Override
    public void startupComplete() {
        super.startupComplete();
    }

    @Override
    public void shutDown() {

    }
}
