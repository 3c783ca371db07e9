// Stand-in for the device's cloud agent on the D-Bus system bus: owns com.se.agent.cloud and exports
// /com/se/agent/cloud/Messaging, the program's own interface com.se.agent.cloud.Messaging.
//  - SendMessage(id, properties, payload) and UploadFile(id, payload) are accepted (true) and each
//    is recorded as one JSON line {time, method, id, properties, payload} in
//    $CLOUD_AGENT_DIR/messages.jsonl (default /tmp/cloud-agent).
//  - An upload's payload {"local_path", "remote_path"} names a local file; it is copied to
//    uploads/<remote_path> there, as the agent would put it in the cloud.
//  - Each accepted id is then confirmed with the signal MessageConfirmed(id, true, ""), or
//    (id, false, error) when the file to upload cannot be copied.
// Like the agent, it reports its state on the device's MQTT broker (127.0.0.1:1883, retained):
// internal/CloudAgent/notice/cloud_activation_status/changed {"value":"Enabled"} and
// .../cloud_connectivity/changed {"value":"Connected"}, "Disconnected" when it stops.
//
// Run: java -cp target/classes:$(cat target/classpath.txt) stubs/dbus/CloudAgent.java

import com.se.agent.cloud.Messaging;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.mqtt.MqttClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.freedesktop.dbus.connections.impl.DBusConnection;
import org.freedesktop.dbus.connections.impl.DBusConnectionBuilder;

public class CloudAgent implements Messaging {

    static final String NAME = "com.se.agent.cloud";
    static final String PATH = "/com/se/agent/cloud/Messaging";
    static final String STATE_TOPIC = "internal/CloudAgent/notice/";

    final DBusConnection bus;
    final Path dir;
    final ScheduledExecutorService confirmer = Executors.newSingleThreadScheduledExecutor();

    CloudAgent(DBusConnection bus, Path dir) {
        this.bus = bus;
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(System.getenv().getOrDefault("CLOUD_AGENT_DIR", "/tmp/cloud-agent"));
        Files.createDirectories(dir.resolve("uploads"));
        DBusConnection bus = DBusConnectionBuilder.forSystemBus().build();
        bus.exportObject(PATH, new CloudAgent(bus, dir));
        bus.requestBusName(NAME);
        Vertx vertx = Vertx.vertx();
        announce(vertx, "Connected").toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                announce(vertx, "Disconnected").toCompletionStage().toCompletableFuture().get(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                System.out.println("could not report Disconnected: " + e);
            }
        }));
        System.out.println("cloud agent stand-in owns " + NAME + " " + PATH + ", records in " + dir);
        Thread.currentThread().join();
    }

    /** Publishes the agent's activation and connectivity state, retained, on the device's broker. */
    static Future<Void> announce(Vertx vertx, String connectivity) {
        MqttClient mqtt = MqttClient.create(vertx);
        return mqtt.connect(1883, "127.0.0.1")
            .compose(ack -> mqtt.publish(STATE_TOPIC + "cloud_activation_status/changed",
                new JsonObject().put("value", "Enabled").toBuffer(), MqttQoS.AT_LEAST_ONCE, false, true))
            .compose(packetId -> mqtt.publish(STATE_TOPIC + "cloud_connectivity/changed",
                new JsonObject().put("value", connectivity).toBuffer(), MqttQoS.AT_LEAST_ONCE, false, true))
            .compose(packetId -> mqtt.disconnect());
    }

    @Override
    public Boolean SendMessage(String id, Map<String, String> properties, String payload) {
        record(new JsonObject().put("method", "SendMessage").put("id", id)
            .put("properties", new JsonObject(new HashMap<String, Object>(properties))).put("payload", payload));
        confirm(id, "");
        return true;
    }

    @Override
    public Boolean UploadFile(String id, String payload) {
        record(new JsonObject().put("method", "UploadFile").put("id", id).put("payload", payload));
        String error = "";
        try {
            JsonObject file = new JsonObject(payload);
            Files.copy(Path.of(file.getString("local_path")), dir.resolve("uploads").resolve(file.getString("remote_path")),
                StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            error = "Upload failed: " + e;
        }
        confirm(id, error);
        return true;
    }

    synchronized void record(JsonObject line) {
        try {
            Files.writeString(dir.resolve("messages.jsonl"), new JsonObject().put("time", Instant.now().toString())
                .mergeIn(line).encode() + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            System.out.println("accepted " + line.getString("method") + " " + line.getString("id"));
        } catch (Exception e) {
            System.out.println("could not record " + line.getString("id") + ": " + e);
        }
    }

    /** Sends the cloud's answer shortly after the call has been answered, as the cloud round trip would. */
    void confirm(String id, String error) {
        confirmer.schedule(() -> {
            try {
                bus.sendMessage(new MessageConfirmed(PATH, id, error.isEmpty(), error));
                System.out.println("confirmed " + id + " " + (error.isEmpty() ? "true" : "false " + error));
            } catch (Exception e) {
                System.out.println("could not confirm " + id + ": " + e);
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    @Override
    public String getObjectPath() {
        return PATH;
    }
}
