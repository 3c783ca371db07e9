/*
 * Adapts PublisherManagerDeployment to Deployable. It copies nine objects from the collection into
 * the inherited fields, runs the base deploy, then publishes the resulting PublisherManager. The
 * required set lists exactly the nine classes fetched. The only provided class is
 * PublisherManager.
 */
package com.se.iotbridge.deployment;

import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.forum.ForumServiceCollectionVerticle;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.transport.Transport;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PublisherManagerDeploymentFactory extends PublisherManagerDeployment implements Deployable
{
    @Override
    public Future<Void> deploy(DeploymentCollection dc)
    {
        // All nine must be assigned before deploy(). Both topology objects are fetched because the
        // choice between implementations is made later, inside deploy.
        this.vertx = dc.getDeployedObject(Vertx.class);
        this.dataBuffer = dc.getDeployedObject(AbstractTimeSeriesStorage.class);
        this.redisClient = dc.getDeployedObject(RedisDatabase.class);
        this.transport = dc.getDeployedObject(Transport.class);
        this.topologyManager = dc.getDeployedObject(TopologyManager.class);
        this.topologyCacheManager = dc.getDeployedObject(TopologyCacheManager.class);
        this.healthStates = dc.getDeployedObject(HealthStates.class);
        this.deviceIdLocate = dc.getDeployedObject(DeviceIdLocate.class);
        this.forumServiceCollectionVerticle = dc.getDeployedObject(ForumServiceCollectionVerticle.class);

        return this.deploy()
                .compose(done ->
                {
                    // Added only after the verticle deployment succeeds; on failure compose skips
                    // this step.
                    dc.addDeployedObject(publisherManager, PublisherManager.class);
                    return Future.succeededFuture();
                });
    }

    @Override
    public Set<Class> getRequiredDependencies()
    {
        return new HashSet<>(Arrays.asList(Vertx.class,
                AbstractTimeSeriesStorage.class,
                RedisDatabase.class,
                Transport.class,
                TopologyManager.class,
                TopologyCacheManager.class,
                HealthStates.class,
                DeviceIdLocate.class,
                ForumServiceCollectionVerticle.class));
    }

    @Override
    public Set<Class> getProvidedDependencies()
    {
        return new HashSet<>(Arrays.asList(PublisherManager.class));
    }

    @Override
    public void startupComplete()
    {
        super.startupComplete();
    }

    /**
     * Shutdown does nothing here.
     */
    @Override
    public void shutDown()
    {

    }


}
