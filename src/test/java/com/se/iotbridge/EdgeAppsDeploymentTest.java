package com.se.iotbridge;

import static com.se.iotbridge.RunningProgram.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.client.HttpResponse;
import io.vertx.mqtt.MqttClient;

/**
 * The start job: needs the hosts and stand-ins of stubs/hosts.sh, and EDM_VERSION (set by the pom).
 */
class EdgeAppsDeploymentTest {

    private static final String HEALTH_STATES = "internal/+/notice/healthstate/changed";
    private static final Set<String> MODULES = Set.of("iot.data_publishing", "iot.data_sampling", "iot.data_transport");

    @Test
    void deploysAllAndServesHealthStatesAndServerSettings() throws Exception {
        RunningProgram.start();
        HttpResponse<Buffer> response = await(RunningProgram.CLIENT.getAbs(RunningProgram.URL + "/em-edm/server-settings").send());
        assertEquals(200, response.statusCode());
        assertEquals(System.getenv("EDM_VERSION"), response.bodyAsJsonObject().getString("version"));

        // The health states are published retained, so a later subscriber sees them too
        Set<String> healthStates = ConcurrentHashMap.newKeySet();
        MqttClient mqtt = MqttClient.create(RunningProgram.VERTX);
        mqtt.publishHandler(message -> healthStates.add(message.topicName().split("/")[1]));
        await(mqtt.connect(1883, "127.0.0.1").compose(connected -> mqtt.subscribe(HEALTH_STATES, 1)));
        for (int i = 0; i < 100 && !healthStates.containsAll(MODULES); i++) {
            Thread.sleep(200);
        }
        mqtt.disconnect();
        assertTrue(healthStates.containsAll(MODULES), "health states seen: " + healthStates);
    }
}
