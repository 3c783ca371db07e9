/*
 * Checks the EDM device, model, module, data-point, measurement and alarm endpoints against the
 * seeded installation, using RunningProgram helpers to send requests as a permitted user. Tests
 * that change data leave the seed as they found it. Created devices are deleted again, a firmware
 * session and the decimal threshold are reset in finally blocks, and the power-factor sign and
 * alarm threshold are flipped to whichever value differs from the current one.
 */
package com.se.gxl.edm.web;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.ids;
import static com.se.iotbridge.RunningProgram.get;
import static com.se.iotbridge.RunningProgram.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpResponse;

/**
 * EDM devices, models, data points, measurements and alarms on the device installation of the
 * forum stand-in (stubs/zmq/seed.json), through the running program.
 */
class EdmDevicesTest {

    /**
     * Ids of the seeded installation's devices; the device list may hold more, so the tests
     * compare with containsAll.
     */
    private static final List<String> INSTALLATION = List.of("bridge_component", "topo:1_ed_81", "io_block:1_iod_81",
            "modbus:1_mb_81", "zigbee:1_zd_81");

    @Test
    void devicesAreListedFilteredCreatedRenamedAndDeleted() throws Exception {
        assertTrue(ids(get("/em-edm/devices").getJsonArray("devices")).containsAll(INSTALLATION));
        // Filtering by facet must narrow the list to exactly the one electrical device.
        assertEquals(List.of("topo:1_ed_81"), ids(get("/em-edm/devices?hasfacet=ELECTRICAL").getJsonArray("devices")));
        assertEquals("Power meter", get("/em-edm/devices/modbus:1_mb_81").getString("name"));

        // Runs once without a model and once with model=io_status.device. Each pass creates a
        // device, reads its name, renames it with a PUT (204), deletes it (204) and then expects
        // 404 at the same Location.
        for (String model : new String[] {"", "?model=io_status.device"}) {
            HttpResponse<Buffer> created = await(request(HttpMethod.POST, "/em-edm/devices" + model)
                    .sendJsonObject(new JsonObject().put("name", "Created")));
            assertEquals(201, created.statusCode());
            String path = created.getHeader("Location");
            assertEquals("Created", get(path).getString("name"));
            assertEquals(204, await(request(HttpMethod.PUT, path).sendJsonObject(new JsonObject().put("name", "Renamed"))).statusCode());
            assertEquals("Renamed", get(path).getString("name"));
            assertEquals(204, await(request(HttpMethod.DELETE, path).send()).statusCode());
            assertEquals(404, await(request(HttpMethod.GET, path).send()).statusCode());
        }
        // After the create and delete passes, the seeded devices must still all be listed.
        assertTrue(ids(get("/em-edm/devices").getJsonArray("devices")).containsAll(INSTALLATION));
        assertEquals(404, await(request(HttpMethod.GET, "/em-edm/devices/topo:99_ed_81").send()).statusCode());
        // A permitted user (roles 1) sending an empty parameters list gets 400, while the same
        // body from roles 0 gets 403 on the next call.
        assertEquals(400, await(request(HttpMethod.POST, "/em-edm/devices/bridge_component/commands")
                .sendJsonObject(new JsonObject().put("parameters", new JsonArray()))).statusCode());
        assertEquals(403, await(request(HttpMethod.POST, "/em-edm/devices/bridge_component/commands", 0)
                .sendJsonObject(new JsonObject().put("parameters", new JsonArray()))).statusCode());
    }

    @Test
    void aFirmwareInstallOfAnotherModuleIsRefusedAndRecordedAsFailed() throws Exception {
        String commands = "/em-edm/devices/bridge_component/commands";
        // Opens a firmware update session. The finally block sends FWUPDATE_END even after a
        // failed assertion, so the session is always closed.
        assertEquals(201, command(commands, new JsonObject().put("name", "FWUPDATE_START")));
        try {
            assertEquals(400, command(commands, new JsonObject().put("name", "FWUPDATE_INSTALLMODULE").put("parameters",
                    new JsonArray().add(new JsonObject().put("name", "moduleId").put("value", "fw_up:999")))));
            // Takes the last FWUPDATE_INSTALLMODULE entry in the command list as the one just
            // refused, then checks that it has stopped and carries error code NOK.
            List<JsonObject> installs = get(commands).getJsonArray("commands").stream().map(JsonObject.class::cast)
                    .filter(entry -> "FWUPDATE_INSTALLMODULE".equals(entry.getString("name"))).collect(Collectors.toList());
            JsonObject refused = get(commands + "/" + installs.get(installs.size() - 1).getString("_id"));
            assertFalse(refused.getBoolean("isRunning"));
            assertEquals("NOK", refused.getJsonObject("error").getString("code"));
        } finally {
            assertEquals(201, command(commands, new JsonObject().put("name", "FWUPDATE_END")));
        }
    }

    @Test
    void theLoadOfAnElectricalDeviceIsReadWhenItsThresholdIsStoredAsADecimal() throws Exception {
        String load = "/forum/api/v1/objects/topo:1_ed_520";
        try {
            // Stores the threshold as 250.0 on the forum object, and the EDM view must read it as
            // the whole number 250. The finally block writes back the integer 10.
            assertEquals(200, await(request(HttpMethod.PUT, load).sendJsonObject(new JsonObject().put("elements",
                    new JsonObject().put("load_operating_threshold", new JsonObject().put("value", 250.0))))).statusCode());
            JsonObject electrical = get("/em-edm/devices/topo:1_ed_81").getJsonObject("electrical");
            assertEquals(250L, electrical.getJsonObject("load").getLong("worksWhenPowerGreaterThan"));
        } finally {
            await(request(HttpMethod.PUT, load).sendJsonObject(new JsonObject().put("elements",
                    new JsonObject().put("load_operating_threshold", new JsonObject().put("value", 10)))));
        }
    }

    @Test
    void modelsAndGatewayModulesAreListed() throws Exception {
        // Both lists are compared with their order, so the models must come back in exactly this
        // sequence.
        assertEquals(List.of("io_status.device", "io_pulse_meter.device"), ids(get("/em-edm/devices/models").getJsonArray("models")));
        assertEquals(List.of("fw_up:250"), ids(get("/em-edm/devices/bridge_component/modules").getJsonArray("modules")));
        assertEquals("3.1.0", get("/em-edm/devices/bridge_component/modules/fw_up:250").getString("version"));
    }

    @Test
    void dataPointsAndMeasurementsAreReadAndOneIsChanged() throws Exception {
        JsonObject meter = get("/em-edm/data-points/modbus:1_mb_307");
        assertEquals("ELECTRICAL", meter.getString("type"));
        assertEquals(List.of("modbus:1_mb_VAN", "modbus:1_mb_IA"), ids(meter.getJsonObject("_links").getJsonArray("hasMeasurements")));
        JsonObject voltage = get("/em-edm/measurements/modbus:1_mb_VAN");
        assertEquals("VAN", voltage.getString("pdmShortNameId"));
        assertEquals("V", voltage.getString("unit"));
        assertEquals(1520L, get("/em-edm/measurements/io_block:1_iod_550_DI1").getLong("longValue"));

        String path = "/em-edm/data-points/zigbee:1_zd_307";
        // Picks the other sign so the PUT always changes something: a current IEC gives IEEE, and
        // anything else gives IEC.
        String sign = "IEC".equals(get(path).getJsonObject("electrical").getString("powerFactorSign")) ? "IEEE" : "IEC";
        assertEquals(204, await(request(HttpMethod.PUT, path)
                .sendJsonObject(new JsonObject().put("electrical", new JsonObject().put("powerFactorSign", sign)))).statusCode());
        assertEquals(sign, get(path).getJsonObject("electrical").getString("powerFactorSign"));
        assertEquals(404, await(request(HttpMethod.GET, "/em-edm/measurements/modbus:99_mb_VAN").send()).statusCode());
    }

    @Test
    void alarmIsReadAndItsThresholdChanged() throws Exception {
        String path = "/em-edm/alarms/zigbee:1_zd_55c";
        JsonObject alarm = get(path);
        assertEquals("CALH1_IOverloadAlm", alarm.getString("pdmShortNameId"));
        assertEquals("NOT_DETECTED", alarm.getString("detection"));
        // Picks a threshold that differs from the current one: above 0.85 (such as 0.9) gives 0.8,
        // otherwise 0.9. The read-back allows 0.001 of float error.
        float threshold = alarm.getFloat("pickupThreshold") > 0.85f ? 0.8f : 0.9f;

        assertEquals(204, await(request(HttpMethod.PUT, path).sendJsonObject(new JsonObject().put("pickupThreshold", threshold))).statusCode());
        assertEquals(threshold, get(path).getFloat("pickupThreshold"), 0.001f);
        assertEquals(404, await(request(HttpMethod.GET, "/em-edm/alarms/zigbee:1_zd_999").send()).statusCode());
    }

    /**
     * Posts the command body and returns only the status code.
     */
    private static int command(String path, JsonObject body) throws Exception {
        return await(request(HttpMethod.POST, path).sendJsonObject(body)).statusCode();
    }
}
