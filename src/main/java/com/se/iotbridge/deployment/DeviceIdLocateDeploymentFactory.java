/*
 * Adapts DeviceIdLocateDeployment to the Deployable contract. It reads Vertx and RedisDatabase
 * from the shared collection, runs the base deploy, and then publishes the instance under the
 * DeviceIdLocate interface so that units requiring that class can find it.
 */
package com.se.iotbridge.deployment;

import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class DeviceIdLocateDeploymentFactory extends DeviceIdLocateDeployment implements Deployable {
    @Override
    public Future<Void> deploy(DeploymentCollection dc) {
        vertx = dc.getDeployedObject(Vertx.class);
        redisDatabase = dc.getDeployedObject(RedisDatabase.class);
        // Registration happens only after the verticle has started; if deployment fails, the
        // failure propagates and nothing is added to the collection.
        return deploy().compose(done -> {
            dc.addDeployedObject(deviceIdLocate, DeviceIdLocate.class);
            return Future.succeededFuture();
        });
    }

    @Override
    public Set<Class> getRequiredDependencies() {
        // Both classes must be provided by other units or supplied up front, or checkDependencies
        // reports them as missing.
        return new HashSet<>(Arrays.asList(Vertx.class, RedisDatabase.class));
    }

    @Override
    public Set<Class> getProvidedDependencies() {
        return new HashSet<>(Arrays.asList(DeviceIdLocate.class));
    }

    @Override
    public void startupComplete() {
        super.startupComplete();
    }

    @Override
    public void shutDown() {

    }
}
