package com.se.iotbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpRequest;
import io.vertx.ext.web.client.HttpResponse;
import io.vertx.ext.web.client.WebClient;
import io.vertx.mqtt.MqttClient;

/**
 * The whole program, deployed once per test JVM as its main does, against the hosts and stand-ins
 * of stubs/hosts.sh (EDM_VERSION is set by the pom). Tests call its REST API as a user would.
 */
public final class RunningProgram {

    /** The health states the program has published on MQTT since it was deployed. */
    public static final Set<String> HEALTH_STATES = ConcurrentHashMap.newKeySet();

    /**
     * Set only inside start; vertx becomes non-null only after a completed deployment, and it
     * marks that.
     */
    private static Vertx vertx;
    private static WebClient client;
    private static Instant deployedAt;

    private RunningProgram() {
    }

    /** Deploys the program on first call; later calls return the same running program. */
    public static synchronized Vertx start() throws Exception {
        // Later calls skip deployment. If deployment fails or times out, vertx stays null and the
        // next call starts over.
        if (vertx == null) {
            Vertx started = Vertx.vertx(new VertxOptions().setPreferNativeTransport(true));
            MqttClient mqtt = MqttClient.create(started);
            Promise<Void> deployed = Promise.promise();
            // The topic's second segment is the state name:
            // "internal/iot.data_sampling/notice/healthstate/changed" adds "iot.data_sampling".
            // Subscribing before deploying means no state published during startup is missed.
            mqtt.publishHandler(message -> HEALTH_STATES.add(message.topicName().split("/")[1]))
                    .connect(1883, "127.0.0.1")
                    .compose(connected -> mqtt.subscribe("internal/+/notice/healthstate/changed", 1))
                    .compose(subscribed -> mqtt.publish("internal/initial_health_state/notice/healthstate/changed",
                            Buffer.buffer("{\"value\":1}"), MqttQoS.EXACTLY_ONCE, false, true))
                    .onSuccess(published -> new EdgeAppsDeployment().deploy(deployed, started))
                    .onFailure(deployed::fail);
            // Waits at most 150 s; a timeout throws TimeoutException out of start.
            await(deployed.future(), 150);
            // Its forum providers connect to the router on threads of their own after the deployment
            // completes; the router drops what reaches it for one of them before that.
            Thread.sleep(1000);
            deployedAt = Instant.now();
            vertx = started;
            client = WebClient.create(vertx);
        }
        return vertx;
    }

    /** When the program was deployed. */
    public static Instant startedAt() throws Exception {
        start();
        return deployedAt;
    }

    /** A request to the program's web server from a user with the given roles mask. */
    public static HttpRequest<Buffer> request(HttpMethod method, String path, int roles) throws Exception {
        start();
        // IPv6 loopback on port 8080. The headers carry the user and roles mask; mask 0 is refused
        // with 403.
        return client.requestAbs(method, "http://[::1]:8080" + path)
                .putHeader("X-Username", "admin").putHeader("X-Roles", String.valueOf(roles));
    }

    /** A request from a permitted user. */
    public static HttpRequest<Buffer> request(HttpMethod method, String path) throws Exception {
        return request(method, path, 1);
    }

    /** A GET from a permitted user, which must answer 200: its JSON body. */
    public static JsonObject get(String path) throws Exception {
        HttpResponse<Buffer> response = await(request(HttpMethod.GET, path).send());
        assertEquals(200, response.statusCode(), path);
        return response.bodyAsJsonObject();
    }

    /** The ids of a list of forum references ({"_id": ...}). */
    public static List<String> ids(JsonArray array) {
        return array.stream().map(item -> ((JsonObject) item).getString("_id")).collect(Collectors.toList());
    }

    /** What the cloud agent stand-in has recorded, one JSON object per call (stubs/dbus/CloudAgent.java). */
    public static List<JsonObject> cloudAgentRecords() throws Exception {
        // CLOUD_AGENT_DIR overrides the /tmp/cloud-agent default.
        Path records = Path.of(System.getenv().getOrDefault("CLOUD_AGENT_DIR", "/tmp/cloud-agent"), "messages.jsonl");
        // A missing file means nothing has been recorded yet, so an empty list is returned; each
        // line is parsed as one object.
        return Files.exists(records) ? Files.readAllLines(records).stream().map(JsonObject::new).collect(Collectors.toList()) : List.of();
    }

    /**
     * A 60 s limit by default.
     */
    public static <T> T await(Future<T> future) throws Exception {
        return await(future, 60);
    }

    public static <T> T await(Future<T> future, int seconds) throws Exception {
        // A failed future throws ExecutionException, and an expired limit throws TimeoutException.
        return future.toCompletionStage().toCompletableFuture().get(seconds, TimeUnit.SECONDS);
    }
}
