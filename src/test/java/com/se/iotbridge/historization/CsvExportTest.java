package com.se.iotbridge.historization;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.se.iotbridge.RunningProgram;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpResponse;
import io.vertx.mqtt.MqttClient;

/**
 * CSV export of the installation's sampled measurements (the Redis seed's 60 s group), through the
 * running program, once its devices are back in the topology as the protocol bridges reload them.
 */
class CsvExportTest {

    private static final List<String> DEVICES = List.of("modbus:1_mb_81", "zigbee:1_zd_81");
    private static final String TIME_ZONE = "iot.time_management.TimeZoneSetting";
    private static final List<String> MEASUREMENTS = List.of("modbus:1_mb_VAN", "modbus:1_mb_IA", "zigbee:1_zd_Hz", "zigbee:1_zd_IB");

    @Test
    void exportsSampledRowsTwiceInARowAndAnswersAnUnreadableTimeZoneAndABadDate() throws Exception {
        MqttClient mqtt = MqttClient.create(RunningProgram.start());
        await(mqtt.connect(1883, "127.0.0.1"));
        for (String device : DEVICES) {
            // The protocol is the id's part before the colon, so "modbus:1_mb_81" reloads over
            // "business/modbus:0/notice/modbus/device".
            String protocol = device.substring(0, device.indexOf(':'));
            await(mqtt.publish("business/" + protocol + ":0/notice/" + protocol + "/device", Buffer.buffer(new JsonObject()
                    .put("event", "reload").put("value", new JsonObject().put("$iot.base.component.Device",
                            new JsonObject().put("_id", device))).encode()), MqttQoS.AT_LEAST_ONCE, false, false));
        }
        await(mqtt.disconnect());

        // Rows from the minute before the start on, sampled from the program's first minute tick on. A
        // fresh store's files export from the step after their creation, and an export needs two steps.
        String since = "?start_date=" + LocalDateTime.ofInstant(RunningProgram.startedAt(), ZoneOffset.UTC)
                .truncatedTo(ChronoUnit.MINUTES).minusMinutes(1);
        String csv = export(since);
        // Polls every 2 s for up to 240 s. A failed answer counts as an empty CSV, so it is
        // retried too.
        for (long deadline = System.currentTimeMillis() + 240_000; !sampled(csv) && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(2000);
            csv = export(since);
        }
        assertTrue(sampled(csv), csv);
        // A second export straight after the first must also succeed and still hold the sampled
        // rows.
        assertTrue(sampled(export(since)), "second export");

        // A time zone the export cannot read answers its error, and frees the export for the next one.
        JsonObject zone = await(request(HttpMethod.GET, "/forum/api/v1/objects/" + TIME_ZONE).send()).bodyAsJsonObject().getJsonObject("value");
        setTimeZone("Mars/Olympus");
        try {
            HttpResponse<Buffer> failed = await(request(HttpMethod.GET, "/csv" + since).send());
            assertEquals("App/Err/CsvExportFailed", failed.bodyAsJsonObject().getString("status"));
        } finally {
            // The time zone is restored in finally, so a failed assertion never leaves the
            // unreadable zone for the exports after it. The value's first field holds the object
            // under its class.
            setTimeZone(((JsonObject) zone.iterator().next().getValue()).getString("value"));
        }
        assertTrue(sampled(export(since)), "export after the failed one");

        // A start date that does not parse is refused with 400 before any export runs.
        HttpResponse<Buffer> bad = await(request(HttpMethod.GET, "/csv?start_date=yesterday").send());
        assertEquals(400, bad.statusCode());
        assertEquals("Std/Err/InvalidObjectValue", bad.bodyAsJsonObject().getString("status"));
    }

    private static void setTimeZone(String zone) throws Exception {
        assertEquals(200, await(request(HttpMethod.PUT, "/forum/api/v1/objects/" + TIME_ZONE)
                .sendJsonObject(new JsonObject().put("value", zone))).statusCode());
    }

    private static String export(String query) throws Exception {
        HttpResponse<Buffer> response = await(request(HttpMethod.GET, "/csv" + query).send());
        // Any status but 200 gives "", which sampled() rejects.
        return response.statusCode() == 200 ? response.bodyAsString() : "";
    }

    /** Whether the CSV has the measurements' columns and a row with a value in each. */
    private static boolean sampled(String csv) {
        List<String> lines = Arrays.asList(csv.split("\n"));
        // The column ids are on line index 1 and data rows start at index 6, so fewer than 7 lines
        // means there is no data row.
        if (lines.size() < 7) {
            return false;
        }
        List<String> columns = Arrays.asList(lines.get(1).replace("\"", "").split(";"));
        // The -1 limit keeps trailing empty cells, so each row keeps one cell per column. An empty
        // or NaN cell counts as not sampled.
        return columns.containsAll(MEASUREMENTS) && lines.stream().skip(6).map(line -> line.split(";", -1))
                .anyMatch(row -> MEASUREMENTS.stream().allMatch(m -> !row[columns.indexOf(m)].isEmpty() && !row[columns.indexOf(m)].equals("NaN")));
    }
}
