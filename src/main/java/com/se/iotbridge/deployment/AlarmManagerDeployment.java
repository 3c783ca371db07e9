package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.alarms.AlarmManager;
import com.se.iotbridge.alarms.AlarmManagerImpl;
import com.se.iotbridge.database.RedisDatabase;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

/**
 * Base class for deploying the AlarmManager and it's dependencies.
 *
 */
public class AlarmManagerDeployment {

    /**
     * Shared by all instances; logs deployment start and completion at debug level.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmManagerDeployment.class);

    /**
     * Must be set before deploy is called, since deploy uses it to deploy the verticle.
     */
    protected Vertx vertx;

    /**
     * Passed into the AlarmManagerImpl constructor, so it must be assigned before deploy.
     */
    protected RedisDatabase redisClient;

    /**
     * Assigned in deploy; stays null until deploy has run.
     */
    protected AlarmManager alarmManager;


    /**
     * Deploys the Alarm Manager. Override this in order to change the
     * deployment.
     */
    public Future<Void> deploy() {
        LOGGER.debug("Deploying AlarmManager");
        
        // The cast below relies on this concrete type; a subclass replacing the instance must keep
        // it an AlarmManagerImpl.
        alarmManager = new AlarmManagerImpl(redisClient);
        // mapEmpty drops the deployment id so callers only see success or failure.
        return vertx.deployVerticle((AlarmManagerImpl) alarmManager).mapEmpty();
    }

    /**
     * Indicates that startup of the components is completed.
     */
    public void startupComplete() {
        LOGGER.debug("Deployed AlarmManager");
    }

}
