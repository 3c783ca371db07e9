/*
 * Builds the multi-services activation forum service from the publisher and sampler managers and
 * registers it at MEDIUM priority in the base forum collection. deploy does its work synchronously
 * and returns an already-succeeded future, so any failure surfaces as a thrown exception instead.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.forum.ForumServiceCollection;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.publisher.forumservice.MultiServicesActivationForumServiceImpl;
import com.se.iotbridge.sampler.SamplerManager;

import io.vertx.core.Future;

public class MultiServicesActivationDeployment
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MultiServicesActivationDeployment.class);

    protected PublisherManager publisherManager;
    protected SamplerManager samplerManager;

    protected MultiServicesActivationForumServiceImpl multiServicesActivationForumService;

    public Future<Void> deploy()
    {
        LOGGER.debug("Deploying MultiServicesActivation");

        // publisherManager and samplerManager must be assigned first; they are passed through as
        // they are.
        this.multiServicesActivationForumService = new MultiServicesActivationForumServiceImpl(this.publisherManager, this.samplerManager);
        ForumServiceCollection forumInstance = ForumServiceCollection.getBaseForumService();

        forumInstance.registerForumService(this.multiServicesActivationForumService, ForumServiceCollection.ServicePriority.MEDIUM);

        return Future.succeededFuture();
    }

    public void startupComplete()
    {
        LOGGER.debug("Deployed MultiServicesActivation");
    }
}
