/*
 * Deployable wrapper for DiagnosticDeployment. It pulls eight services from the shared collection,
 * runs the base deploy and registers nothing in return. Because it provides no classes, no unit
 * can wait on it.
 */
package com.se.iotbridge.deployment;

import com.se.iotbridge.cloud.CloudManager;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.topology.TopologyManager;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class DiagnosticDeploymentFactory extends DiagnosticDeployment implements Deployable {
    @Override
    public Future<Void> deploy(DeploymentCollection dc) {
        vertx = dc.getDeployedObject(Vertx.class);
        samplerManager = dc.getDeployedObject(SamplerManager.class);
        publisherManager = dc.getDeployedObject(PublisherManager.class);
        redisClient = dc.getDeployedObject(RedisDatabase.class);
        topologyManager = dc.getDeployedObject(TopologyManager.class);
        topologyCacheManager = dc.getDeployedObject(TopologyCacheManager.class);
        dataBuffer = dc.getDeployedObject(AbstractTimeSeriesStorage.class);
        cloudManager = dc.getDeployedObject(CloudManager.class);
        // compose maps the base result to a fresh Void future; no object is added to the
        // collection.
        return deploy().compose(done -> Future.succeededFuture());
    }

    @Override
    public Set<Class> getRequiredDependencies() {
        // All eight classes must be available before this unit runs, so it deploys only after the
        // units providing them have completed their promises.
        return new HashSet<>(Arrays.asList(Vertx.class,
                SamplerManager.class,
                PublisherManager.class,
                RedisDatabase.class,
                TopologyManager.class,
                TopologyCacheManager.class,
                AbstractTimeSeriesStorage.class,
                CloudManager.class));
    }

    @Override
    public Set<Class> getProvidedDependencies() {
        // With an empty provided set, DependencyAwareDeployment.deployAll registers no promise for
        // this unit, so its combined future does not wait for this deployment.
        return new HashSet<>(Arrays.asList());
    }

    @Override
    public void startupComplete() {
        super.startupComplete();
    }

    /**
     * No-op: nothing started here is stopped.
     */
    @Override
    public void shutDown() {

    }
}
