/*
 * Connects the subscription deployment to the DeploymentCollection. deploy(dc) fills all thirteen
 * inherited dependency fields by class key and runs the inherited deploy(). Once the verticle is
 * deployed, it registers the built manager under SubscriptionManager. getRequiredDependencies and
 * getProvidedDependencies declare those same keys, so any change to the lookups must be mirrored
 * there.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.forum.mqtt.MqttMessageReceiver;
import com.se.iotbridge.alarms.AlarmManager;
import com.se.iotbridge.cloud.CloudManager;
import com.se.iotbridge.custommodel.CustomDeviceModelManager;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.eventing.EventingManager;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.subscription.SubscriptionManager;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.transport.Transport;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SubscriptionDeploymentFactory extends SubscriptionDeployment implements Deployable{

    @Override
    public Future<Void> deploy(DeploymentCollection dc) {
        // All lookups must finish before deploy() runs, because the base method reads these fields
        // synchronously while constructing the manager.
        vertx = dc.getDeployedObject(Vertx.class);
        publisherManager = dc.getDeployedObject(PublisherManager.class);
        samplerManager = dc.getDeployedObject(SamplerManager.class);
        topologyManager = dc.getDeployedObject(TopologyManager.class);
        alarmManager = dc.getDeployedObject(AlarmManager.class);
        eventingManager = dc.getDeployedObject(EventingManager.class);
        redisClient = dc.getDeployedObject(RedisDatabase.class);
        mqttMessageReceiver = dc.getDeployedObject(MqttMessageReceiver.class);
        healthStates = dc.getDeployedObject(HealthStates.class);
        transport = dc.getDeployedObject(Transport.class);
        customDeviceModelManager = dc.getDeployedObject(CustomDeviceModelManager.class);
        deviceIdLocate = dc.getDeployedObject(DeviceIdLocate.class);
        cloudManager = dc.getDeployedObject(CloudManager.class);

        // Registration happens only after the verticle deployment future succeeds; on failure
        // compose passes the failure through and SubscriptionManager is never added.
        return deploy().compose(
            done -> {
                dc.addDeployedObject(subscriptionManager, SubscriptionManager.class);
                return Future.succeededFuture();
            }
        );
    }

    @Override
    public Set<Class> getRequiredDependencies() {
        // Thirteen keys, one per lookup in deploy(dc), so the SamplerManager and TopologyManager
        // providers must be present in the collection before this deployment can run.
        return new HashSet<>(Arrays.asList(Vertx.class, PublisherManager.class, SamplerManager.class,
                TopologyManager.class, AlarmManager.class, EventingManager.class, RedisDatabase.class,
                MqttMessageReceiver.class, HealthStates.class, Transport.class, CustomDeviceModelManager.class, DeviceIdLocate.class, CloudManager.class));
    }

    @Override
    public Set<Class> getProvidedDependencies() {
        // The only key this deployment adds to the collection.
        return new HashSet<>(Arrays.asList(SubscriptionManager.class));
    }

    @Override
    public void startupComplete() {
        super.startupComplete();
    }

    @Override
    public void shutDown() {

    }
}
