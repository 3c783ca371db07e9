/*
 * Deployable wrapper for HealthStateDeployment. It reads four objects from the shared collection,
 * including ImmediatelyProvided, and publishes the resulting HealthStates. ImmediatelyProvided can
 * be supplied through deployImmediate with an object of exactly that class, because immediate
 * items are keyed by their runtime class.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.forum.mqtt.MqttMessageReceiver;
import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class HealthStateDeploymentFactory extends HealthStateDeployment implements Deployable {
    @Override
    public Future<Void> deploy(DeploymentCollection dc) {
        frameworkProvided = dc.getDeployedObject(ImmediatelyProvided.class);
        vertx = dc.getDeployedObject(Vertx.class);
        mqttMessageReceiver = dc.getDeployedObject(MqttMessageReceiver.class);
        mqttMessageSender = dc.getDeployedObject(MqttMessageSender.class);
        // HealthStates is registered only after the synchronous setup has finished.
        return deploy().compose(done -> {
            dc.addDeployedObject(states, HealthStates.class);
            return Future.succeededFuture();
        });
    }

    @Override
    public Set<Class> getRequiredDependencies() {
        // Every one of these classes must have a promise in DependencyAwareDeployment before
        // deployAll runs; otherwise the lookup in ifMyDependenciesAreMetIDeploy finds no entry.
        return new HashSet<>(Arrays.asList(ImmediatelyProvided.class,
                Vertx.class,
                MqttMessageReceiver.class,
                MqttMessageSender.class));
    }

    @Override
    public Set<Class> getProvidedDependencies() {
        return new HashSet<>(Arrays.asList(HealthStates.class));
    }

    @Override
    public void startupComplete() {
        super.startupComplete();
    }

    @Override
    public void shutDown() {

    }
}
