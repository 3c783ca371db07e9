/*
 * Builds a DeviceIdLocateImpl over the base forum service collection and deploys it as a Vert.x
 * verticle. The vertx field must be set before deploy is called.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.forum.ForumServiceCollection;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.topology.cloud.DeviceIdLocateImpl;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

public class DeviceIdLocateDeployment {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceIdLocateDeployment.class);
    protected Vertx vertx;
    protected RedisDatabase redisDatabase;
    protected DeviceIdLocate deviceIdLocate;

    /**
     * Completes when the verticle deployment succeeds; mapEmpty discards the deployment id.
     */
    public Future<Void> deploy() {
        LOGGER.debug("Deploying DeviceIdLocate");
        ForumServiceCollection forumInstance = ForumServiceCollection.getBaseForumService();
        deviceIdLocate = new DeviceIdLocateImpl(forumInstance);
        // The cast holds because the field was just assigned a DeviceIdLocateImpl.
        return vertx.deployVerticle((DeviceIdLocateImpl)deviceIdLocate)
                .mapEmpty();
    }

    public void startupComplete() {
        LOGGER.debug("Deployed DeviceIdLocate");
    }
}
