/*
 * Creates a ForumServiceCollectionVerticle and deploys it on the vertx instance, which must be set
 * first. It stops that verticle directly on shutdown.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.forum.ForumServiceCollectionVerticle;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

public class ForumServiceCollectionDeployment {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForumServiceCollectionDeployment.class);
    protected Vertx vertx;
    /**
     * Package-private so the factory can publish the instance after deployment.
     */
    ForumServiceCollectionVerticle forumServiceCollectionVerticle;
    public ForumServiceCollectionDeployment(){ }

    public Future<Void> deploy(){
        LOGGER.debug("Deploying ForumServiceCollection Verticle");

        forumServiceCollectionVerticle = new ForumServiceCollectionVerticle();

        // Completes when the verticle is deployed; mapEmpty drops the deployment id.
        return vertx.deployVerticle(forumServiceCollectionVerticle)
                .mapEmpty();
    }

    public void startupComplete() {
        LOGGER.debug("Deployed ForumServiceCollection Verticle");
    }

    /**
     * Requires that deploy has already run, since the field is assigned only there.
     */
    public void shutDown() {
        forumServiceCollectionVerticle.stop();
    }
}
