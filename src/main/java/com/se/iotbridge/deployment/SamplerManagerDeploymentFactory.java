/*
 * Hands the inherited sampler-manager deployment its inputs from the DeploymentCollection. It
 * copies five dependencies into inherited fields and runs the inherited no-argument deploy(). Only
 * after that future succeeds does it publish whatever the samplerManager field holds under the
 * SamplerManager key.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.sampler.SamplerManager;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SamplerManagerDeploymentFactory extends SamplerManagerDeployment implements Deployable {
    @Override
    public Future<Void> deploy(DeploymentCollection dc) {
        // Each lookup is keyed by class, and the keys read here are exactly the five returned by
        // getRequiredDependencies, so the two lists must be kept in step.
        vertx = dc.getDeployedObject(Vertx.class);
        redisDatabase = dc.getDeployedObject(RedisDatabase.class);
        dataBuffer = dc.getDeployedObject(AbstractTimeSeriesStorage.class);
        publisherManager = dc.getDeployedObject(PublisherManager.class);
        mqttMessageSender = dc.getDeployedObject(MqttMessageSender.class);

        // compose skips the registration when deploy() fails, so a failed deployment leaves
        // SamplerManager out of the collection and its failure is returned to the caller.
        return deploy().compose(
            done -> {
                dc.addDeployedObject(samplerManager, SamplerManager.class);
                return Future.succeededFuture();
            }
        );
    }

    @Override
    public Set<Class> getRequiredDependencies() {
        return new HashSet<>(Arrays.asList(Vertx.class, RedisDatabase.class, AbstractTimeSeriesStorage.class, PublisherManager.class, MqttMessageSender.class));
    }

    @Override
    public Set<Class> getProvidedDependencies() {
        return new HashSet<>(Arrays.asList(SamplerManager.class));
    }

    @Override
    public void startupComplete() {
        super.startupComplete();
    }

    @Override
    public void shutDown() {

    }
}
