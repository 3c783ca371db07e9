/*
 * Pulls Vertx, MqttMessageSender and AbstractTimeSeriesStorage from the DeploymentCollection into
 * the inherited web server deployment and deploys the verticle. When deployment succeeds, it
 * registers the verticle itself under the WebServerVerticle class key.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.gxl.forum.web.deployment.WebServerVerticle;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class WebServerDeploymentFactory extends WebServerDeployment implements Deployable {

    @Override
    public Future<Void> deploy(DeploymentCollection dc) {
        vertx = dc.getDeployedObject(Vertx.class);
        mqttMessageSender = dc.getDeployedObject(MqttMessageSender.class);
        dataBuffer = dc.getDeployedObject(AbstractTimeSeriesStorage.class);

        // On failure compose skips the registration, so WebServerVerticle stays absent from the
        // collection and the failure is returned to the caller.
        return deploy().compose(
            done -> {
                dc.addDeployedObject(webServer, WebServerVerticle.class);
                return Future.succeededFuture();
            }
        );
    }

    @Override
    public Set<Class> getRequiredDependencies() {
        return new HashSet<>(Arrays.asList(Vertx.class, MqttMessageSender.class, AbstractTimeSeriesStorage.class));
    }

    @Override
    public Set<Class> getProvidedDependencies() {
        return new HashSet<>(Arrays.asList(WebServerVerticle.class));
    }

    @Override
    public void startupComplete() {
        // Delegates to the base method, which sends the first request to the web server.
        super.startupComplete();
    }

    @Override
    public void shutDown() {

    }
}
