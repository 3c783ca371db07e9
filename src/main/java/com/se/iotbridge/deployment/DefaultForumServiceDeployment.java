package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.DefaultForumService;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.forum.ForumServiceCollection;

import io.vertx.core.Future;

/**
 * Base class for deploying the default version of the forum service.
 *
 */
public class DefaultForumServiceDeployment {

    /**
     * Shared logger for start and completion messages.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultForumServiceDeployment.class);

    protected RedisDatabase redisClient;

    /**
     * Created in deploy; the factory publishes it to the collection afterwards.
     */
    protected DefaultForumService defaultForumService;

    /**
     * Deploys the default forum service. Override this in order to change the
     * deployment.
     */
    public Future<Void> deploy() {
        LOGGER.debug("Deploying DefaultForumServiceDeployment");

        // Needs redisClient assigned beforehand.
        defaultForumService = new DefaultForumService(redisClient);

        ForumServiceCollection forumInstance = ForumServiceCollection.getBaseForumService();
        // Registered at LOWEST priority, below the cloud configuration service's MEDIUM.
        forumInstance.registerForumService(defaultForumService, ForumServiceCollection.ServicePriority.LOWEST);
        
        // No verticle is deployed, so the step completes immediately.
        return Future.succeededFuture();
    }


    public void startupComplete() {
        LOGGER.debug("Deployed DefaultForumServiceDeployment");
    }

}
