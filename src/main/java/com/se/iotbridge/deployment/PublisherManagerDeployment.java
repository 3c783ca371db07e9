/*
 * Picks one of two publisher manager implementations by a feature flag and registers a publisher
 * forum service built on it at LOW priority. It also gives the manager the publishing health state
 * and deploys it as a worker verticle. Every protected field must be set before deploy; the
 * subclass does this from the deployment collection. The returned future succeeds only once Vert.x
 * has deployed the verticle.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.systemd.journal.jni.SystemDAuditLogFactory;
import com.se.iotbridge.cloud.publication.PublisherManagerImpl;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.forum.ForumServiceCollection;
import com.se.iotbridge.forum.ForumServiceCollectionVerticle;
import com.se.iotbridge.forum.ForumVerticle;
import com.se.iotbridge.forum.publication.PublisherForumServiceImpl;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.transport.Transport;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;
import io.vertx.core.Vertx;

public class PublisherManagerDeployment
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PublisherManagerDeployment.class);

    protected Vertx vertx;
    protected AbstractTimeSeriesStorage dataBuffer;
    protected RedisDatabase redisClient;
    protected Transport transport;
    protected TopologyManager topologyManager;
    protected TopologyCacheManager topologyCacheManager;
    protected HealthStates healthStates;
    protected DeviceIdLocate deviceIdLocate;
    protected ForumServiceCollectionVerticle forumServiceCollectionVerticle;

    protected PublisherManager publisherManager;

    public Future<Void> deploy()
    {
        LOGGER.debug("Deploying " + PublisherManager.class.getSimpleName());
        
        // When the flag is true the manager uses topologyCacheManager. Otherwise the legacy one
        // uses topologyManager. Each branch reads only one of the two topology objects.
        if( IOTBPropertiesReader.isLESFeatureAvailable() )
        {
            this.publisherManager = new PublisherManagerImpl(
                    this.dataBuffer,
                    this.redisClient,
                    this.transport,
                    this.deviceIdLocate,
                    this.topologyCacheManager,
                    SystemDAuditLogFactory.getLogWriter()
            );
        }
        else
        {
            this.publisherManager = new com.se.iotbridge.cloud.publicationlegacy.PublisherManagerImpl(
                    this.dataBuffer,
                    this.redisClient,
                    this.transport,
                    this.topologyManager,
                    this.deviceIdLocate,
                    SystemDAuditLogFactory.getLogWriter()
            );
        }

        LOGGER.debug("Register publisher to forum collection");
        ForumServiceCollection forumInstance = ForumServiceCollection.getBaseForumService();
        // The forum service shares the same manager, Redis client and data buffer as the
        // publisher.
        PublisherForumServiceImpl publisherForumServiceImpl = new PublisherForumServiceImpl(redisClient, publisherManager, dataBuffer);
        forumInstance.registerForumService(publisherForumServiceImpl, ForumServiceCollection.ServicePriority.LOW);

        // HealthStates.createHealthStates must already have run, or this hands over null.
        publisherManager.setHealthState(healthStates.getPublisherHealthState());

        final DeploymentOptions options = new DeploymentOptions();
        // A worker verticle runs its handlers on the worker pool, so blocking work there does not
        // stall the event loop.
        options.setWorker(true);
        // Both implementations must be ForumVerticle, or the cast throws. mapEmpty discards the
        // deployment id.
        return vertx.deployVerticle((ForumVerticle) this.publisherManager, options).mapEmpty();
    }

    public void startupComplete()
    {
        LOGGER.debug("Deployed " + PublisherManager.class.getSimpleName());
    }
}
