/*
 * Drives the EDM REST resources of the running program against seeded data: network and node
 * lookups, a node change and a scan, networking settings that stay pending until applied, and
 * create, list, change and delete of usages and positions, plus a date-time read. Each value a
 * test changes is read first and swapped for the other of two candidates, so every rerun makes a
 * visible change. post and put assert 201 and 204 with the path as message, post returns the
 * Location header, and id takes that header's last segment.
 */
package com.se.gxl.edm.web;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.ids;
import static com.se.iotbridge.RunningProgram.get;
import static com.se.iotbridge.RunningProgram.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
 * EDM communication networks, nodes and scanners, networking settings, usages, positions and
 * date-time on the device installation of the forum stand-in (stubs/zmq/seed.json), through the
 * running program.
 */
class EdmNetworksTest {

    @Test
    void networksNodesAndScannersAreReadChangedAndScanned() throws Exception {
        // containsAll, not equals, so networks beyond these four do not fail the check.
        assertTrue(ids(get("/em-edm/communication-networks").getJsonArray("networkIds")).containsAll(
                List.of("modbus:323", "zigbee:42c", "io_block:1_iod_294_DI1", "local_modbus:354")));
        assertEquals(15, get("/em-edm/communication-networks/zigbee:42c").getJsonObject("network").getJsonObject("zigbee").getInteger("channel"));
        // Device lists are compared with List.of, so order and exact length both count.
        assertEquals(List.of("zigbee:1_zd_81"), ids(get("/em-edm/communication-networks/zigbee:42c/devices").getJsonArray("devices")));
        assertEquals(List.of("bridge_component", "io_block:1_iod_81"),
                ids(get("/em-edm/communication-networks/io_block:1_iod_294_DI1/devices").getJsonArray("devices")));

        String node = "/em-edm/communication-nodes/modbus:1_mb_32a";
        // Flips between "12" and "13": if the node reads "12" the test writes "13", otherwise
        // "12".
        String address = "12".equals(get(node).getJsonObject("port").getString("address")) ? "13" : "12";
        assertEquals(204, await(request(HttpMethod.PUT, node)
                .sendJsonObject(new JsonObject().put("port", new JsonObject().put("address", address)))).statusCode());
        assertEquals(address, get(node).getJsonObject("port").getString("address"));
        // The new address must also show on the first device of the modbus:323 network, the same
        // node seen from its network.
        assertEquals(address, get("/em-edm/communication-networks/modbus:323/devices").getJsonArray("devices").getJsonObject(0).getString("address"));

        // The whitelist limits the scan to the address just written.
        HttpResponse<Buffer> scan = await(request(HttpMethod.POST, "/em-edm/scanners")
                .sendJsonObject(new JsonObject().put("networkId", "modbus:323").put("whitelist", new JsonArray().add(address))));
        assertEquals(201, scan.statusCode());
        // The scan resource named by Location is read at once and must already report isRunning
        // false.
        assertFalse(get(scan.getHeader("Location")).getBoolean("isRunning"));
        JsonObject found = get(scan.getHeader("Location") + "/devices").getJsonArray("devices").getJsonObject(0);
        // The scanner finds modbus:1_mb_81 at the written address.
        assertEquals("modbus:1_mb_81", found.getString("_id"));
        assertEquals(address, found.getString("address"));

        // Unknown network and node ids both give 404.
        assertEquals(404, await(request(HttpMethod.GET, "/em-edm/communication-networks/modbus:999").send()).statusCode());
        assertEquals(404, await(request(HttpMethod.GET, "/em-edm/communication-nodes/zigbee:9_zd_424").send()).statusCode());
    }

    @Test
    void networkingSettingsAreChangedAppliedAndReadBack() throws Exception {
        String settings = "/em-edm/networking/networking.settings/";
        String applied = "/em-edm/networking/networking.applied/";
        String mode = "SEPARATED".equals(get(settings + "ethernet").getString("mode")) ? "SWITCHED" : "SEPARATED";
        String country = "FR".equals(get(settings + "wifi").getString("countryCode")) ? "DE" : "FR";
        // Each setting is swapped the same way, for example a port of 8080 becomes 3128 and
        // anything else becomes 8080.
        String address = "192.168.50.20".equals(wifiAddress(get(settings + "ip"))) ? "192.168.50.21" : "192.168.50.20";
        int port = get(settings + "proxy").getJsonObject("http").getInteger("port") == 8080 ? 3128 : 8080;

        put(settings + "ethernet", new JsonObject().put("mode", mode));
        put(settings + "wifi", new JsonObject().put("countryCode", country));
        put(settings + "ip", new JsonObject().put("wifi", new JsonObject().put("ipv4", new JsonObject().put("ipAddress", address))));
        put(settings + "proxy", new JsonObject().put("http", new JsonObject().put("isEnabled", true).put("port", port)));
        // Before apply, the applied view must still differ from the new wifi country and address;
        // ethernet and proxy are only checked after apply.
        assertFalse(country.equals(get(applied + "wifi").getString("countryCode")));
        assertFalse(address.equals(wifiAddress(get(applied + "ip"))));

        // apply answers 201 with a status resource in Location that must read completion 100 and
        // code OK right away.
        HttpResponse<Buffer> apply = await(request(HttpMethod.POST, settings + "apply").sendJsonObject(new JsonObject()));
        assertEquals(201, apply.statusCode());
        JsonObject status = get(apply.getHeader("Location"));
        assertEquals(100, status.getInteger("completion"));
        assertEquals("OK", status.getJsonObject("error").getString("code"));

        // After apply, all four changed settings show in the applied view.
        assertEquals(mode, get(applied + "ethernet").getString("mode"));
        assertEquals(country, get(applied + "wifi").getString("countryCode"));
        assertEquals(address, wifiAddress(get(applied + "ip")));
        assertEquals(port, get(applied + "proxy").getJsonObject("http").getInteger("port"));
        // The publication transports take the proxy too: it goes off again
        put(settings + "proxy", new JsonObject().put("http", new JsonObject().put("isEnabled", false)));
        // A disabled proxy that stays disabled keeps its port
        put(settings + "proxy", new JsonObject().put("http", new JsonObject().put("isEnabled", false).put("port", 3128 + 8080 - port)));
        // With port 8080, the disabled write sends 3128 + 8080 - 8080 = 3128, yet after enabling
        // the port still reads 8080.
        put(settings + "proxy", new JsonObject().put("http", new JsonObject().put("isEnabled", true)));
        assertEquals(port, get(settings + "proxy").getJsonObject("http").getInteger("port"));
        // The test finishes with the proxy disabled and that state applied.
        put(settings + "proxy", new JsonObject().put("http", new JsonObject().put("isEnabled", false)));
        assertEquals(201, await(request(HttpMethod.POST, settings + "apply").sendJsonObject(new JsonObject())).statusCode());
        // An unknown group name under networking gives 404.
        assertEquals(404, await(request(HttpMethod.GET, "/em-edm/networking/networking.other/ip").send()).statusCode());
    }

    @Test
    void usagesAndPositionsAreAddedListedAndRemovedAndDateTimeIsRead() throws Exception {
        // One data point link is shared by the Heating usage and the position.
        JsonObject dataPoint = new JsonObject().put("hasDataPoints", new JsonArray().add(new JsonObject().put("_id", "zigbee:1_zd_307")));
        // Location paths returned by post serve both as resource URLs and, through id, as ids.
        String heating = post("/em-edm/usages", new JsonObject().put("name", "Heating").put("_links", dataPoint));
        String pumps = post("/em-edm/usages", new JsonObject().put("name", "Pumps"));
        String position = post("/em-edm/positions", new JsonObject().put("_links", dataPoint).put("settings",
                new JsonArray().add(new JsonObject().put("key", "position_sensor").put("value", "Roof"))));

        // The list holds exactly _id and name per usage; contains uses JsonObject equality, so any
        // extra field such as Heating's _links would fail it.
        List<JsonObject> usages = get("/em-edm/usages").getJsonArray("usages").stream().map(JsonObject.class::cast).collect(Collectors.toList());
        assertTrue(usages.contains(new JsonObject().put("_id", id(heating)).put("name", "Heating")));
        assertTrue(usages.contains(new JsonObject().put("_id", id(pumps)).put("name", "Pumps")));
        // Renaming via PUT changes only the name; Heating keeps its link, as checked next.
        put(pumps, new JsonObject().put("name", "Water pumps"));
        assertEquals("Water pumps", get(pumps).getString("name"));
        assertEquals(List.of("zigbee:1_zd_307"), ids(get(heating).getJsonObject("_links").getJsonArray("hasDataPoints")));
        assertTrue(ids(get("/em-edm/positions").getJsonArray("positions")).contains(id(position)));
        assertEquals(List.of("zigbee:1_zd_307"), ids(get(position).getJsonObject("_links").getJsonArray("hasDataPoints")));
        // The short key position_sensor reads back with the prefix urn:edm-se:em:core:pr:.
        assertTrue(get(position).getJsonArray("settings").contains(
                new JsonObject().put("key", "urn:edm-se:em:core:pr:position_sensor").put("value", "Roof")));
        // The test expects this PUT to answer 204 yet the prefixed position_cubicle_id pair not to
        // appear in the settings afterwards.
        put(position, new JsonObject().put("settings",
                new JsonArray().add(new JsonObject().put("key", "position_cubicle_id").put("value", "abc"))));
        assertFalse(get(position).getJsonArray("settings").contains(
                new JsonObject().put("key", "urn:edm-se:em:core:pr:position_cubicle_id").put("value", "abc")));

        // Only the mode is fixed at NTP; currentDateTime just has to be present.
        JsonObject dateTime = get("/em-edm/date-time/time_management_function");
        assertEquals("NTP", dateTime.getString("mode"));
        assertNotNull(dateTime.getString("currentDateTime"));
        assertEquals(404, await(request(HttpMethod.GET, "/em-edm/date-time/other").send()).statusCode());

        // Each of the three created resources is deleted with 204; Heating then leaves the list
        // and its path gives 404.
        for (String path : new String[] {heating, pumps, position}) {
            assertEquals(204, await(request(HttpMethod.DELETE, path).send()).statusCode());
        }
        assertFalse(ids(get("/em-edm/usages").getJsonArray("usages")).contains(id(heating)));
        assertEquals(404, await(request(HttpMethod.GET, heating).send()).statusCode());
    }

    /**
     * Used for both the settings and the applied ip resources, which share the wifi.ipv4.ipAddress
     * layout.
     */
    private static String wifiAddress(JsonObject ip) {
        return ip.getJsonObject("wifi").getJsonObject("ipv4").getString("ipAddress");
    }

    private static String post(String path, JsonObject body) throws Exception {
        HttpResponse<Buffer> response = await(request(HttpMethod.POST, path).sendJsonObject(body));
        assertEquals(201, response.statusCode(), path);
        return response.getHeader("Location");
    }

    private static void put(String path, JsonObject body) throws Exception {
        assertEquals(204, await(request(HttpMethod.PUT, path).sendJsonObject(body)).statusCode(), path);
    }

    /**
     * For "/a/b/c" this gives "c"; with no slash, lastIndexOf returns -1 and the whole string is
     * kept.
     */
    private static String id(String location) {
        return location.substring(location.lastIndexOf('/') + 1);
    }
}
