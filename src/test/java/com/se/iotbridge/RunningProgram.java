package com.se.iotbridge;

import java.util.concurrent.TimeUnit;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.client.WebClient;
import io.vertx.mqtt.MqttClient;

/**
 * The program, started once per test JVM as the device starts it (after the device's initial health
 * state) against the hosts and stand-ins of stubs/hosts.sh; the tests of its jobs share it and call its
 * REST API at {@link #URL} through {@link #CLIENT}.
 */
public final class RunningProgram {

    public static final String URL = "http://[::1]:8080";
    public static final Vertx VERTX = Vertx.vertx(new VertxOptions().setPreferNativeTransport(true));
    public static final WebClient CLIENT = WebClient.create(VERTX);

    private static Future<Void> started;

    private RunningProgram() { }

    /** Starts the program on the first call; waits until all its deployables are up. */
    public static synchronized void start() throws Exception {
        if (started == null) {
            MqttClient mqtt = MqttClient.create(VERTX);
            Promise<Void> deployed = Promise.promise();
            started = mqtt.connect(1883, "127.0.0.1")
                    .compose(connected -> mqtt.publish("internal/initial_health_state/notice/healthstate/changed",
                            Buffer.buffer("{\"value\":1}"), MqttQoS.EXACTLY_ONCE, false, true))
                    .compose(published -> {
                        new EdgeAppsDeployment().deploy(deployed, VERTX);
                        return deployed.future();
                    });
        }
        await(started);
    }

    /** Waits, at most 150 s, for the result of a call. */
    public static <T> T await(Future<T> future) throws Exception {
        return future.toCompletionStage().toCompletableFuture().get(150, TimeUnit.SECONDS);
    }
}
