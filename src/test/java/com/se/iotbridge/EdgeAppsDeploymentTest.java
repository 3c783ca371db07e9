/*
 * Checks that the deployed program serves server settings with the version given in EDM_VERSION.
 * It then waits for the three iot health states to arrive on MQTT, as collected by RunningProgram.
 */
package com.se.iotbridge;

import static com.se.iotbridge.RunningProgram.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.ext.web.client.HttpResponse;

/**
 * The start job: needs the hosts and stand-ins of stubs/hosts.sh, and EDM_VERSION (set by the pom).
 */
class EdgeAppsDeploymentTest {

    @Test
    void deploysAllAndServesHealthStatesAndServerSettings() throws Exception {
        HttpResponse<Buffer> response = await(RunningProgram.request(HttpMethod.GET, "/em-edm/server-settings").send());

        assertEquals(200, response.statusCode());
        assertEquals(System.getenv("EDM_VERSION"), response.bodyAsJsonObject().getString("version"));
        Set<String> expected = Set.of("iot.data_publishing", "iot.data_sampling", "iot.data_transport");
        // Polls at most 150 times, 200 ms apart (about 30 s), and stops as soon as all three
        // expected states have been seen.
        for (int i = 0; i < 150 && !RunningProgram.HEALTH_STATES.containsAll(expected); i++) {
            Thread.sleep(200);
        }
        // The failure message lists every state seen, which shows which of the three is missing.
        assertTrue(RunningProgram.HEALTH_STATES.containsAll(expected), "health states seen: " + RunningProgram.HEALTH_STATES);
    }
}
