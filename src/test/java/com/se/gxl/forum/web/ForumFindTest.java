/*
 * Posts selectors to the forum find endpoint and reduces each returned value to its object id. It
 * checks a class match, a match on a value, and an empty result, each answered 200 with status
 * Std/Inf/Ok.
 */
package com.se.gxl.forum.web;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpResponse;

/**
 * The forum REST find, carried by the ZMQ bridge to the device's providers (the stand-in's seed).
 */
class ForumFindTest {

    @Test
    void findAnswersTheObjectsMatchingTheSelector() throws Exception {
        // Uses containsAll because other Device.Component objects may also match.
        assertTrue(find(new JsonObject().put("_class", "Device.Component")).containsAll(
                List.of("bridge_component", "topo:1_ed_81", "io_block:1_iod_81", "modbus:1_mb_81", "zigbee:1_zd_81")));
        assertEquals(List.of("io_block:1_iod_390"), find(new JsonObject().put("value", "I/O Device")));
        // A selector that matches nothing still gets 200 with status Std/Inf/Ok, just with an
        // empty values list.
        assertEquals(List.of(), find(new JsonObject().put("value", "no such value")));
    }

    private static List<String> find(JsonObject selector) throws Exception {
        HttpResponse<Buffer> response = await(request(HttpMethod.POST, "/forum/api/v1/find?limit=100").sendJsonObject(selector));
        assertEquals(200, response.statusCode());
        assertEquals("Std/Inf/Ok", response.bodyAsJsonObject().getString("status"));
        // Each value is an object whose first entry holds the found object, and its "_id" is
        // taken; a value with no entries gives "".
        return response.bodyAsJsonObject().getJsonArray("values").stream()
                .map(value -> ((JsonObject) value).stream().findFirst().map(entry -> ((JsonObject) entry.getValue()).getString("_id")).orElse(""))
                .collect(Collectors.toList());
    }
}
