package com.se.iotbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.client.WebClient;
import io.vertx.junit5.VertxTestContext;
import io.vertx.mqtt.MqttClient;

/**
 * The start job: needs the hosts and stand-ins of stubs/hosts.sh, and EDM_VERSION (set by the pom).
 */
class EdgeAppsDeploymentTest {

    private static final String HEALTH_STATES = "internal/+/notice/healthstate/changed";

    @Test
    void deploysAllAndServesHealthStatesAndServerSettings() throws Throwable {
        Vertx vertx = Vertx.vertx(new VertxOptions().setPreferNativeTransport(true));
        VertxTestContext testContext = new VertxTestContext();
        Set<String> healthStates = ConcurrentHashMap.newKeySet();
        MqttClient mqtt = MqttClient.create(vertx);
        Promise<Void> deployed = Promise.promise();

        mqtt.publishHandler(message -> healthStates.add(message.topicName().split("/")[1]))
                .connect(1883, "127.0.0.1")
                .compose(connected -> mqtt.subscribe(HEALTH_STATES, 1))
                .compose(subscribed -> mqtt.publish("internal/initial_health_state/notice/healthstate/changed",
                        Buffer.buffer("{\"value\":1}"), MqttQoS.EXACTLY_ONCE, false, true))
                .onSuccess(published -> new EdgeAppsDeployment().deploy(deployed, vertx))
                .onFailure(testContext::failNow);

        deployed.future()
                .compose(started -> WebClient.create(vertx).getAbs("http://[::1]:8080/em-edm/server-settings").send())
                .onComplete(testContext.succeeding(response -> testContext.verify(() -> {
                    assertEquals(200, response.statusCode());
                    assertEquals(System.getenv("EDM_VERSION"), response.bodyAsJsonObject().getString("version"));
                    vertx.setPeriodic(200, timer -> {
                        if (healthStates.containsAll(Set.of("iot.data_publishing", "iot.data_sampling", "iot.data_transport"))) {
                            testContext.completeNow();
                        }
                    });
                })));

        boolean done = testContext.awaitCompletion(150, TimeUnit.SECONDS);
        vertx.close();
        if (testContext.failed()) {
            throw testContext.causeOfFailure();
        }
        assertEquals(true, done, "health states seen: " + healthStates);
    }
}
