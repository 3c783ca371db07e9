/*
 * Creates an EventingManagerImpl from Redis, the transport, the device-id locator and a systemd
 * audit log writer. It deploys the manager as a worker verticle. The fields must be set before
 * deploy is called.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.systemd.journal.jni.SystemDAuditLogFactory;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.eventing.EventingManager;
import com.se.iotbridge.eventing.EventingManagerImpl;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.transport.Transport;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;
import io.vertx.core.Vertx;

public class EventManagerDeployment {
    private static final Logger LOGGER = LoggerFactory.getLogger(EventManagerDeployment.class);
    protected Vertx vertx;
    protected RedisDatabase redis;
    protected Transport transport;
    protected DeviceIdLocate deviceIdLocate;

    protected EventingManager eventingManager;

    public Future<Void> deploy() {
        LOGGER.debug("Deploying EventingManager");
        eventingManager = new EventingManagerImpl(redis, transport, deviceIdLocate, SystemDAuditLogFactory.getLogWriter());
        // Worker mode runs the verticle's handlers on the worker pool instead of an event loop, so
        // blocking calls there do not stall the loop.
        DeploymentOptions options = new DeploymentOptions();
        options.setWorker(true);
        // The cast holds because the field was just assigned an EventingManagerImpl.
        return vertx.deployVerticle((EventingManagerImpl)eventingManager, options)
                .mapEmpty();
    }

    public void startupComplete() {
        LOGGER.debug("Deployed EventingManager");
    }
}
