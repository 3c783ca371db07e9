/*
 * Checks sampling through the running program's HTTP API. It checks the order of the sampling
 * groups and the success counter after start, and the refusal of an unknown group id and of
 * edge_application:5bf while sampling is on. It checks that this service, run while sampling is
 * Disabled, leaves no .rrd file in the cache directory. Finally, it checks that each newly
 * associated measurement gets its own time-series file holding its current value. All waits go
 * through waitFor, which polls once a second.
 */
package com.se.iotbridge.sampler;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.get;
import static com.se.iotbridge.RunningProgram.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

import com.se.iotbridge.enummapper.EnumMapper;
import com.se.iotbridge.historization.TimeseriesDatabaseReader;
import com.se.iotbridge.historization.jni.NativeTimeSeries;
import com.se.iotbridge.historization.metadata.ITimeSeriesMeasurementStorageInfo;
import com.se.iotbridge.utilities.FileSystemUtils;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

/**
 * Sampling of the installation's measurements in the 60 s group of stubs/redis/seed.json, through
 * the running program: its start, the values stored each minute and the flush.
 */
class SamplerTest {

    private static final String FORUM = "/forum/api/v1/";
    private static final String GROUP = "edge_application:1_ea_7b";

    @Test
    void startsWithTheRootGroupLastAndSamplesTheGroup() throws Exception {
        // The program started on the seed, where the root group ends the sampling function's groups
        JsonArray groups = read("edge_application:7a?rel=out_ref").getJsonObject("_out_rel").getJsonArray("has_sampling_group");
        assertEquals("edge_application:7b", groups.getJsonObject(groups.size() - 1).getString("_id"));

        // The group's information tells of the last minute's sampling run
        waitFor(75, () -> read("edge_application:1_ea_7c").getJsonObject("elements")
                .getJsonObject("success_sample_counter").getInteger("value") > 0);
    }

    @Test
    void associatedMeasurementsAreStoredEachMinuteAndFlushRemovesTheStoreWhileSamplingIsOff() throws Exception {
        List<String> measurements = List.of("io_block:1_iod_550_DI1", "io_block:1_iod_551_DI1");
        // The group id edge_application:99_ea_7b is refused as an invalid value.
        assertEquals("Std/Err/InvalidObjectValue", invoke("edge_application:77", associate("edge_application:99_ea_7b", measurements)));
        // While sampling runs, edge_application:5bf is not allowed.
        assertEquals("App/Err/NotAllowed", invoke("edge_application:5bf", new JsonObject()));

        assertEquals(200, samplingMode("Disabled"));
        // The finally turns sampling back on even if the flush checks fail, so later tests find it
        // Enabled.
        try {
            assertEquals("Std/Inf/Ok", invoke("edge_application:5bf", new JsonObject()));
            // Up to 10 s is allowed for the cache directory to have no .rrd files left.
            waitFor(10, () -> new File(FileSystemUtils.getCachePath(false)).list((dir, name) -> name.endsWith(".rrd")).length == 0);
        } finally {
            assertEquals(200, samplingMode("Enabled"));
        }

        assertEquals("Std/Inf/Ok", invoke("edge_application:77", associate(GROUP, measurements)));
        TimeseriesDatabaseReader reader = new TimeseriesDatabaseReader(new EnumMapper(), new NativeTimeSeries());
        for (String measurement : measurements) {
            // The value the object shows now must be found among the stored points.
            Double value = read(measurement).getDouble("value");
            // A file made at association holds its first value at the next tick or the one after
            waitFor(150, () -> {
                // The window is the last 300 s, in epoch seconds.
                long now = System.currentTimeMillis() / 1000;
                // The file must exist before loadData is asked for its points.
                return new File(ITimeSeriesMeasurementStorageInfo.getFilePath(measurement)).exists()
                        && reader.loadData(measurement, now - 300, now, true).stream().anyMatch(point -> value.equals(point.getValue()));
            });
        }
    }

    private static JsonObject associate(String group, List<String> measurements) {
        return new JsonObject().put("group_id", group).put("element_id", new JsonArray(measurements));
    }

    private static String invoke(String service, JsonObject parameters) throws Exception {
        // Only the answer's status string is returned; the HTTP status code is not checked.
        return await(request(HttpMethod.POST, FORUM + "services/" + service)
                .sendJsonObject(new JsonObject().put("parameters", parameters))).bodyAsJsonObject().getString("status");
    }

    private static int samplingMode(String value) throws Exception {
        return await(request(HttpMethod.PUT, FORUM + "objects/edge_application:5c0")
                .sendJsonObject(new JsonObject().put("value", value))).statusCode();
    }

    /** The object's attributes, under its class. */
    private static JsonObject read(String object) throws Exception {
        // The value object has the class as its key; the first entry's value holds the attributes,
        // and orElseThrow fails if it is empty.
        return (JsonObject) get(FORUM + "objects/" + object).getJsonObject("value").stream().findFirst().orElseThrow().getValue();
    }

    private static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        // Polls at most once per second, up to the given number of tries. A last call is then
        // asserted, so a failure reports the latest state.
        for (int i = 0; i < seconds && !condition.call(); i++) {
            Thread.sleep(1000);
        }
        assertTrue(condition.call());
    }
}
