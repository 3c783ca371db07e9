package com.se.iotbridge.cloud.publication;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.cloudAgentRecords;
import static com.se.iotbridge.RunningProgram.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import com.se.iotbridge.RunningProgram;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpResponse;

/**
 * Data publication to the cloud agent, manual and scheduled, of the installation's sampled
 * measurements (the Redis seed's 60 s group), through the running program.
 */
public class PublicationTest {

    private static final String SETTINGS = "edge_application:75";
    private static final String ACTIVATION = "edge_application:5c1";
    private static final List<String> MEASUREMENTS = List.of("modbus:1_mb_VAN", "modbus:1_mb_IA");

    @Test
    void manualAndScheduledPublicationsReachTheCloudAgentWithSampledValues() throws Exception {
        // While disabled, the manual publication service must answer InternalError.
        activate("Disabled");
        assertEquals("Std/Err/InternalError", invoke("edge_application:57e").getString("status"));
        // Starts a month ahead so no scheduled slot fires during the manual part.
        configureCloud(OffsetDateTime.now().plusMonths(1));
        // CSV was written but Cews3 is read back: the program converts it for the Cloud transport.
        assertEquals("Cews3", read(SETTINGS).getJsonObject("elements").getJsonObject("publication_format").getString("value"));
        activate("Enabled");

        assertTrue(publishManuallyUntilSampled().containsAll(MEASUREMENTS));
        JsonObject diagnostics = read("edge_application:57d").getJsonObject("elements");
        assertEquals("Success", diagnostics.getJsonObject("last_publication_status").getString("value"));

        // The slot publishes what was sampled from the manual run's end to two minutes before it,
        // so the program must have sampled since a minute before the manual run.
        Thread.sleep(Math.max(0, RunningProgram.startedAt().plusSeconds(70).toEpochMilli() - System.currentTimeMillis()));
        // Next whole minute plus two: at 10:31:40 the slot is 10:33:00, 80 s away, which leaves
        // time to configure and enable.
        OffsetDateTime slot = OffsetDateTime.now().truncatedTo(ChronoUnit.MINUTES).plusMinutes(2);
        activate("Disabled");
        configureCloud(slot);
        // Counted before enabling, so only messages sent after enabling are searched.
        int before = cloudAgentRecords().size();
        activate("Enabled");
        // Waits until the slot plus 60 s: a slot 80 s away allows up to 140 s.
        assertTrue(awaitData(before, slot.toEpochSecond() - OffsetDateTime.now().toEpochSecond() + 60).isPresent(),
                "no scheduled publication at " + slot);
    }

    /**
     * The program is shared by every test class in the JVM, so publication is left off for the
     * ones that follow.
     */
    @AfterAll
    static void disablePublication() throws Exception {
        activate("Disabled");
    }

    /** Publishes until the sampled values of the installation are old enough to go out. */
    public static List<String> publishManuallyUntilSampled() throws Exception {
        // At most 18 attempts, each with up to 20 s of waiting and a 10 s pause, so about 9
        // minutes. Giving up returns an empty list, which makes the caller's containsAll fail.
        for (int attempt = 0; attempt < 18; attempt++) {
            int before = cloudAgentRecords().size();
            assertEquals("Std/Inf/Ok", invoke("edge_application:57e").getString("status"));
            Optional<List<String>> published = awaitData(before, 20);
            // A data message without both measurements means their samples were too recent to go
            // out; the loop publishes again.
            if (published.isPresent() && published.get().containsAll(MEASUREMENTS)) {
                return published.get();
            }
            Thread.sleep(10_000);
        }
        return List.of();
    }

    /** The ids of the time series with values in the first data message recorded after the given count. */
    static Optional<List<String>> awaitData(int before, long seconds) throws Exception {
        // seconds × 2 polls of 500 ms each, so the limit is about the given seconds.
        for (long waited = 0; waited < seconds * 2; waited++) {
            List<JsonObject> records = cloudAgentRecords();
            // Only records after the count are scanned. The first data message is returned even if
            // none of its series has values, which gives an empty list.
            for (JsonObject record : records.subList(before, records.size())) {
                JsonObject message = new JsonObject(record.getString("payload")).getJsonObject("message");
                if ("data".equals(message.getString("contentType"))) {
                    JsonArray series = message.getJsonObject("content").getJsonObject("data").getJsonArray("timeseries");
                    // Series with an empty rs array are left out.
                    return Optional.of(series.stream().map(JsonObject.class::cast).filter(s -> !s.getJsonArray("rs").isEmpty())
                            .map(s -> s.getString("id")).collect(Collectors.toList()));
                }
            }
            Thread.sleep(500);
        }
        return Optional.empty();
    }

    /** Cloud publication every hour from the given start; CSV on the cloud is turned to Cews3 by the program. */
    public static void configureCloud(OffsetDateTime start) throws Exception {
        configure("Cloud", start);
    }

    /** CSV publication every hour from the given start over the given transport. */
    public static void configure(String transport, OffsetDateTime start) throws Exception {
        // A one-hour period puts the next slot after the scheduled one an hour later, beyond this
        // test.
        JsonObject elements = new JsonObject()
                .put("publication_transport", new JsonObject().put("value", transport))
                .put("publication_format", new JsonObject().put("value", "CSV"))
                .put("publication_period", new JsonObject().put("value", "1h"))
                .put("start_publication_date", new JsonObject().put("value", start.toString()));
        assertEquals(200, write(SETTINGS, new JsonObject().put("elements", elements)).statusCode());
    }

    public static void activate(String mode) throws Exception {
        // The response is not checked.
        write(ACTIVATION, new JsonObject().put("value", mode));
    }

    public static JsonObject invoke(String service) throws Exception {
        return await(request(HttpMethod.POST, "/forum/api/v1/services/" + service)
                .sendJsonObject(new JsonObject().put("parameters", new JsonObject()))).bodyAsJsonObject();
    }

    static JsonObject read(String id) throws Exception {
        JsonObject value = await(request(HttpMethod.GET, "/forum/api/v1/objects/" + id).send()).bodyAsJsonObject().getJsonObject("value");
        // The value has a single key that wraps the object; the first key is taken.
        return value.getJsonObject(value.fieldNames().iterator().next());
    }

    static HttpResponse<Buffer> write(String id, JsonObject body) throws Exception {
        return await(request(HttpMethod.PUT, "/forum/api/v1/objects/" + id).sendJsonObject(body));
    }
}
