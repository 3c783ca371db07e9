/*
 * Adapts MqttClientDeployment to Deployable. It takes ImmediatelyProvided and Vertx from the
 * collection, runs the base deploy, then adds the sender and receiver to the collection. The two
 * dependency sets match exactly what deploy reads and adds.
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

public class MqttClientDeploymentFactory extends MqttClientDeployment implements Deployable
{
    @Override
    public Future<Void> deploy(DeploymentCollection dc)
    {
        // Both fields must be set before deploy() because the base class reads them when creating
        // and connecting the client.
        this.immediatelyProvided = dc.getDeployedObject(ImmediatelyProvided.class);
        this.vertx = dc.getDeployedObject(Vertx.class);
        return this.deploy()
                .compose(done ->
                {
                    // compose skips this step when connecting failed, so the collection receives
                    // the sender and receiver only after a successful connect.
                    dc.addDeployedObject(mqttMessageSender, MqttMessageSender.class);
                    dc.addDeployedObject(mqttMessageReceiver, MqttMessageReceiver.class);
                    return Future.succeededFuture();
                });
    }

    @Override
    public Set<Class> getRequiredDependencies()
    {
        return new HashSet<>(Arrays.asList(ImmediatelyProvided.class, Vertx.class));
    }

    @Override
    public Set<Class> getProvidedDependencies()
    {
        return new HashSet<>(Arrays.asList(MqttMessageSender.class, MqttMessageReceiver.class));
    }

    @Override
    public void startupComplete()
    {
        super.startupComplete();
    }

    @Override
    public void shutDown()
    {
        super.shutDown();
    }
}
