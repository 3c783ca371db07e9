/*
 * Announces two devices over MQTT and checks how they appear in topology:Information, in the cloud
 * agent's topo message and under /em-edm/topologies/yours, as well as the acks to a custom model
 * update. Every test adds the devices through addDevices and removes them in a finally through
 * removeDevices. Before adding, the existing groups are captured. On removal, the test waits for
 * the sampled count to drop, re-associates the seed group's samples that belong to these devices
 * and deletes the default group if it appeared during the test. One MQTT client, created on first
 * publish, sends the notices and collects every ack into ACKS. waitFor polls every 200 ms until a
 * result is non-null.
 */
package com.se.iotbridge.topology;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.cloudAgentRecords;
import static com.se.iotbridge.RunningProgram.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.se.iotbridge.RunningProgram;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.mqtt.MqttClient;

/**
 * Topology information and publication, device notices and the custom model ack, through the running
 * program, on two devices of the forum stand-in's installation announced over MQTT and removed again.
 */
class TopologyNoticesTest {

    /**
     * These devices are announced and removed again by every test.
     */
    private static final List<String> DEVICES = List.of("modbus:1_mb_81", "zigbee:1_zd_81");
    /**
     * The seed group whose samples are associated again after the devices are removed.
     */
    private static final String GROUP = "edge_application:1_ea_7b";
    /**
     * Every payload received on the ack topic, from all tests. It is guarded by its own lock
     * because the MQTT handler adds to it while a test reads it.
     */
    private static final List<JsonObject> ACKS = new ArrayList<>();
    /**
     * Created on the first publish and kept for all later tests.
     */
    private static MqttClient mqtt;

    @Test
    void devicesAnnouncedAreShownWithTheirMeasurementsAndADefaultGroupThenRemoved() throws Exception {
        // An io_block device announced the same way must not appear in the topology information.
        publish("business/io_block:0/notice/io_block/device",
                "{\"event\":\"added\",\"value\":{\"$iot.base.component.Device\":{\"_id\":\"io_block:1_iod_81\"}}");
        Set<String> groups = addDevices();
        try {
            assertEquals(Set.of("modbus:1_mb_VAN", "modbus:1_mb_IA"), Set.copyOf(measurements("modbus:1_mb_81")));
            assertEquals(Set.of("zigbee:1_zd_Hz", "zigbee:1_zd_IB"), Set.copyOf(measurements("zigbee:1_zd_81")));
            assertFalse(devices(information()).containsKey("io_block:1_iod_81"));
            JsonObject group = object(defaultGroup()).getJsonObject("elements");
            // The default group must carry a period of 600.
            assertEquals(600, group.getJsonObject("period").getInteger("value"));
        } finally {
            removeDevices(groups);
        }
    }

    @Test
    void topologyIsAnsweredPublishedToTheCloudAgentAndServed() throws Exception {
        Set<String> groups = addDevices();
        // The current transport is saved so it can be put back after Cloud is forced.
        Object transport = object("edge_application:75").getJsonObject("elements").getJsonObject("publication_transport").getValue("value");
        try {
            JsonObject topology = information();
            assertEquals("Edge gateway", topology.getJsonArray("gateways").getJsonObject(0).getString("name"));
            assertEquals("Power meter", devices(topology).get("modbus:1_mb_81").getString("name"));

            int before = cloudAgentRecords().size();
            // The transport is set to Cloud before the manual publication is requested.
            write("edge_application:75", new JsonObject().put("elements", new JsonObject()
                    .put("publication_transport", new JsonObject().put("value", "Cloud"))));
            assertEquals("Std/Inf/Ok", invoke("topology:ManualPublicationService", new JsonObject()).getString("status"));
            // Only records after the saved count with message-type topo are kept, and a single
            // manual publication must give exactly one.
            List<JsonObject> topos = cloudAgentRecords().stream().skip(before)
                    .filter(line -> "topo".equals(line.getJsonObject("properties").getString("message-type"))).collect(Collectors.toList());
            assertEquals(1, topos.size());
            JsonObject published = new JsonObject(topos.get(0).getString("payload")).getJsonObject("message");
            // The published topology must list the same device ids as the answered one.
            assertEquals(devices(topology).keySet(), devices(published.getJsonObject("content").getJsonObject("topology")).keySet());

            JsonObject yours = await(request(HttpMethod.GET, "/em-edm/topologies/yours").send()).bodyAsJsonObject();
            // The served topology gives the same measurement ids, in the same order, as
            // topology:Information.
            assertEquals(measurements("zigbee:1_zd_81"), ids(devices(yours).get("zigbee:1_zd_81")));
        } finally {
            write("edge_application:75", new JsonObject().put("elements", new JsonObject()
                    .put("publication_transport", new JsonObject().put("value", transport))));
            removeDevices(groups);
        }
    }

    @Test
    void customModelUpdateIsAckedOkForEachDevice() throws Exception {
        Set<String> groups = addDevices();
        try {
            // A random correlation id keeps acks from other tests or runs out of the count.
            String correlation = UUID.randomUUID().toString();
            // The update adds the measurement WTtl to both devices.
            publish("business/edm:0/notice/edm/model/update", new JsonObject().put("correlation_data", correlation)
                    .put("action", "begin").put("parameters", new JsonObject().put("devices", new JsonArray(DEVICES))
                            .put("measurements", new JsonObject().put("added", new JsonArray().add("WTtl")))).encode());
            List<JsonObject> acks = waitFor(() -> {
                synchronized (ACKS) {
                    List<JsonObject> ours = ACKS.stream().filter(ack -> correlation.equals(ack.getString("correlation_data")))
                            .collect(Collectors.toList());
                    // Returning null keeps polling until there is one ack per device.
                    return ours.size() == DEVICES.size() ? ours : null;
                }
            });
            for (JsonObject ack : acks) {
                assertEquals("Std/Inf/Ok", ack.getString("status"));
            }
            // Each ack names its device as the first entry of parameters.devices, and together the
            // acks cover both devices.
            assertEquals(Set.copyOf(DEVICES), acks.stream().map(ack -> ack.getJsonObject("parameters").getJsonArray("devices")
                    .getString(0)).collect(Collectors.toSet()));
            // The added measurement appears with the device's prefix, as modbus:1_mb_WTtl.
            assertTrue(measurements("modbus:1_mb_81").contains("modbus:1_mb_WTtl"));
        } finally {
            removeDevices(groups);
        }
    }

    /** Announces the devices; answers the sampling groups there were before. */
    private static Set<String> addDevices() throws Exception {
        // The groups are read before any device is added, so removeDevices can tell whether the
        // default group is new.
        Set<String> groups = samplingGroups();
        for (String device : DEVICES) {
            notice("added", device);
        }
        // The wait ends once the topology lists both devices.
        waitFor(() -> devices(information()).keySet().containsAll(DEVICES) ? true : null);
        return groups;
    }

    /**
     * Announces the devices removed, and puts back what that takes from the shared state: the
     * sampling of their measurements in the seed's group, and the default group if it is new.
     */
    private static void removeDevices(Set<String> groupsBefore) throws Exception {
        // The default group is looked up while the devices still exist.
        String defaultGroup = defaultGroup();
        // Removal must bring the sampled count below this value before going on.
        int sampled = sampledMeasurements();
        for (String device : DEVICES) {
            notice("removed", device);
        }
        waitFor(() -> devices(information()).keySet().stream().noneMatch(DEVICES::contains) && sampledMeasurements() < sampled ? true : null);
        // Dropping the device id's last two characters gives its measurement prefix; for example,
        // "modbus:1_mb_81" gives "modbus:1_mb_", which matches "modbus:1_mb_VAN".
        List<String> samples = related(GROUP, "samples").stream().filter(id -> DEVICES.stream()
                .anyMatch(device -> id.startsWith(device.substring(0, device.length() - 2)))).collect(Collectors.toList());
        // The matching samples of GROUP are associated again with it through edge_application:77.
        invoke("edge_application:77", new JsonObject().put("group_id", GROUP).put("element_id", new JsonArray(samples)));
        // The wait ends when the count is back to what it was before the removal.
        waitFor(() -> sampledMeasurements() == sampled ? true : null);
        if (!groupsBefore.contains(defaultGroup)) {
            // The default group is passed to edge_application:7f only if it was not there before
            // the devices were added.
            assertEquals("Std/Inf/Ok", invoke("edge_application:7f", new JsonObject().put("group_id", defaultGroup)).getString("status"));
        }
    }

    private static String defaultGroup() throws Exception {
        // Polls until a group named DefaultSamplingGroup is found, and fails after 20 s otherwise.
        return waitFor(() -> {
            for (String group : samplingGroups()) {
                // The root group edge_application:7b is listed too, with no object of its own
                JsonObject value = await(request(HttpMethod.GET, "/forum/api/v1/objects/" + group).send()).bodyAsJsonObject().getJsonObject("value");
                if (value != null && "DefaultSamplingGroup".equals(first(value).getJsonObject("elements").getJsonObject("name").getString("value"))) {
                    return group;
                }
            }
            return null;
        });
    }

    private static Set<String> samplingGroups() throws Exception {
        return Set.copyOf(related("edge_application:7a", "has_sampling_group"));
    }

    private static int sampledMeasurements() throws Exception {
        return object("edge_application:576").getJsonObject("elements").getJsonObject("sampled_measurements_number").getInteger("value");
    }

    private static List<String> related(String id, String relation) throws Exception {
        // ?rel=out_ref adds the _out_rel object, whose arrays are named after each relation.
        JsonObject object = first(await(request(HttpMethod.GET, "/forum/api/v1/objects/" + id + "?rel=out_ref").send())
                .bodyAsJsonObject().getJsonObject("value"));
        return RunningProgram.ids(object.getJsonObject("_out_rel").getJsonArray(relation));
    }

    private static JsonObject object(String id) throws Exception {
        return first(await(request(HttpMethod.GET, "/forum/api/v1/objects/" + id).send()).bodyAsJsonObject().getJsonObject("value"));
    }

    private static void write(String id, JsonObject value) throws Exception {
        assertEquals(200, await(request(HttpMethod.PUT, "/forum/api/v1/objects/" + id).sendJsonObject(value)).statusCode());
    }

    private static JsonObject invoke(String id, JsonObject parameters) throws Exception {
        return await(request(HttpMethod.POST, "/forum/api/v1/services/" + id)
                .sendJsonObject(new JsonObject().put("parameters", parameters))).bodyAsJsonObject();
    }

    private static JsonObject information() throws Exception {
        // Every caller gets the return object only after the status is checked as Std/Inf/Ok.
        JsonObject answer = invoke("topology:Information", new JsonObject());
        assertEquals("Std/Inf/Ok", answer.getString("status"));
        return answer.getJsonObject("return");
    }

    private static List<String> measurements(String device) throws Exception {
        return ids(devices(information()).get(device));
    }

    private static Map<String, JsonObject> devices(JsonObject topology) {
        // A missing devices array gives an empty map. Entries are keyed by localId, and
        // Collectors.toMap throws if two devices share one.
        return topology.getJsonArray("devices", new JsonArray()).stream().map(JsonObject.class::cast)
                .collect(Collectors.toMap(device -> device.getString("localId"), device -> device));
    }

    private static List<String> ids(JsonObject device) {
        // Only the first data point's measurements are read.
        return device.getJsonArray("dataPoints").getJsonObject(0).getJsonArray("measurements").stream()
                .map(measurement -> ((JsonObject) measurement).getString("localId")).collect(Collectors.toList());
    }

    private static JsonObject first(JsonObject value) {
        // The value object is keyed by class, and its first entry's value holds the object.
        return (JsonObject) value.iterator().next().getValue();
    }

    private static void notice(String event, String device) throws Exception {
        // The protocol is the text before ':'; "zigbee:1_zd_81" gives the topic
        // business/zigbee:0/notice/zigbee/device.
        String protocol = device.substring(0, device.indexOf(':'));
        publish("business/" + protocol + ":0/notice/" + protocol + "/device", new JsonObject().put("event", event)
                .put("value", new JsonObject().put("$iot.base.component.Device", new JsonObject().put("_id", device))).encode());
    }

    /**
     * Synchronized so that concurrent callers create only one client.
     */
    private static synchronized void publish(String topic, String payload) throws Exception {
        if (mqtt == null) {
            MqttClient client = MqttClient.create(RunningProgram.start());
            // The handler is set before subscribing, so no ack arriving after the subscription is
            // missed.
            client.publishHandler(message -> {
                synchronized (ACKS) {
                    ACKS.add(message.payload().toJsonObject());
                }
            });
            // The ack topic is subscribed at QoS 1, once the connection is up.
            await(client.connect(1883, "127.0.0.1").compose(connected ->
                    client.subscribe("business/edge_application:7a/notice/edm/model/update_ack", 1)));
            mqtt = client;
        }
        // Notices are published at least once and are not retained.
        await(mqtt.publish(topic, Buffer.buffer(payload), MqttQoS.AT_LEAST_ONCE, false, false));
    }

    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // 100 tries with 200 ms sleeps give the 20 s of the error message.
        for (int i = 0; i < 100; i++) {
            T result = condition.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("not reached in 20 s");
    }
}
