/*
 * Deployable wrapper for EventManagerDeployment. It reads four services from the shared
 * collection, deploys the eventing verticle, and publishes the manager under the EventingManager
 * interface once the verticle has started.
 */
package com.se.iotbridge.deployment;

import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.eventing.EventingManager;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.transport.Transport;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class EventManagerDeploymentFactory extends EventManagerDeployment implements Deployable {
    @Override
    public Future<Void> deploy(DeploymentCollection dc) {
        vertx = dc.getDeployedObject(Vertx.class);
        redis = dc.getDeployedObject(RedisDatabase.class);
        transport = dc.getDeployedObject(Transport.class);
        deviceIdLocate = dc.getDeployedObject(DeviceIdLocate.class);
        // Registration follows a successful verticle deployment; if deployment fails, the failure
        // propagates and nothing is registered.
        return deploy().compose(done -> {
            dc.addDeployedObject(eventingManager, EventingManager.class);
            return Future.succeededFuture();
        });
    }

    @Override
    public Set<Class> getRequiredDependencies() {
        // DeviceIdLocate is the class provided by DeviceIdLocateDeploymentFactory, so this unit
        // starts only after that unit's promise completes.
        return new HashSet<>(Arrays.asList(Vertx.class, RedisDatabase.class, Transport.class, DeviceIdLocate.class));
    }

    @Override
    public Set<Class> getProvidedDependencies() {
        return new HashSet<>(Arrays.asList(EventingManager.class));
    }

    @Override
    public void startupComplete() {
        super.startupComplete();
    }

    @Override
    public void shutDown() {

    }
}
