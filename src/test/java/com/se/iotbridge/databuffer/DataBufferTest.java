/*
 * Drives a DataBuffer verticle directly. It enqueues five one-minute samples for two measurements,
 * reads them back in chunks of at most three, records a publication time and checks where the next
 * read starts. Each step is composed on the previous future, so the enqueues, reads and
 * publication update reach the buffer in order. A failed assertion fails the composed future, and
 * with it the test context.
 */
package com.se.iotbridge.databuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.se.iotbridge.database.RedisPublisherSettings;
import com.se.iotbridge.databuffer.interfaces.AppendApi.DataType;
import com.se.iotbridge.publisher.measure.StorageMeasurementObject;
import com.se.iotbridge.sampler.model.DataSamplingElement;
import com.se.iotbridge.sampler.model.DataSamplingPeriod;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.junit5.VertxExtension;
import io.vertx.junit5.VertxTestContext;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(VertxExtension.class)
class DataBufferTest {

    private static final String VOLTAGE = "MODBUS:1_voltage";
    private static final String CURRENT = "MODBUS:1_current";

    @Test
    void enqueuedSamplesComeBackInOrderChunkedAndPublicationMovesTheNextReadOn(Vertx vertx, VertxTestContext testContext)
            throws InstantiationException {
        // Built by name and deployed as DataBufferDeployment does when local_energy_server is false
        AbstractTimeSeriesStorage buffer = AbstractTimeSeriesStorage.buildBuffer("com.se.iotbridge.databuffer.DataBuffer");
        // The only variant set is publication_format CEWSV_3, and the same settings go to every
        // chunk read.
        RedisPublisherSettings settings = new RedisPublisherSettings();
        settings.setValue("_variants", new JsonObject().put("elements", new JsonObject()
                .put("publication_format", new JsonObject().put("value", RedisPublisherSettings.CEWSV_3))));
        // The sampler enqueues with epoch minutes; these lie before the still-filling current minute
        long minute = Instant.now().getEpochSecond() / 60 - 10;
        // This is the enqueued minute in epoch seconds, the time the samples come back with; for
        // example, minute 28000000 gives t0 1680000000.
        long t0 = minute * 60;

        vertx.deployVerticle(buffer)
                .compose(id -> buffer.asyncEnqueue(minute, element(VOLTAGE), 230.0, DataType.DOUBLE))
                .compose(v -> buffer.asyncEnqueue(minute, element(CURRENT), 5.0, DataType.DOUBLE))
                .compose(v -> buffer.asyncEnqueue(minute + 1, element(VOLTAGE), 231.0, DataType.DOUBLE))
                .compose(v -> buffer.asyncEnqueue(minute + 1, element(CURRENT), 6.0, DataType.DOUBLE))
                .compose(v -> buffer.asyncEnqueue(minute + 2, element(VOLTAGE), 232.0, DataType.DOUBLE))
                .compose(v -> buffer.getStorageMeasurementObjectIterator(3, settings))
                .compose(chunk -> {
                    // The first chunk holds the three oldest samples. Within a minute they keep
                    // the order they were enqueued in, voltage before current.
                    assertEquals(List.of(VOLTAGE + "@" + t0 + "=230.0", CURRENT + "@" + t0 + "=5.0",
                            VOLTAGE + "@" + (t0 + 60) + "=231.0"), read(chunk));
                    // The first record's time is the earliest enqueued minute, in seconds.
                    assertEquals(t0, buffer.getInitialMeasurementRecordTimeStamp());
                    return buffer.hasMoreData();
                })
                .compose(hasMoreData -> {
                    // After a chunk of three, two of the five samples are still unread.
                    assertEquals(true, hasMoreData);
                    return buffer.getStorageMeasurementObjectIterator(3, settings);
                })
                .compose(chunk -> {
                    // The second chunk takes the last two samples, which leaves nothing more to
                    // read.
                    assertEquals(List.of(CURRENT + "@" + (t0 + 60) + "=6.0", VOLTAGE + "@" + (t0 + 120) + "=232.0"), read(chunk));
                    return buffer.hasMoreData();
                })
                .compose(hasMoreData -> {
                    assertEquals(false, hasMoreData);
                    // The publisher reports what it sent: everything up to the second minute
                    return buffer.setLastPublicationTimestamp(t0 + 60);
                })
                .compose(v -> {
                    assertEquals(t0 + 60, buffer.getLastPublicationTimestamp());
                    // After the reset, reading starts again from the stored samples. Only samples
                    // after the publication time t0+60 remain: voltage at t0+120, plus current at
                    // t0+180, which is enqueued next.
                    buffer.resetDequeueData();
                    return buffer.asyncEnqueue(minute + 3, element(CURRENT), 7.0, DataType.DOUBLE);
                })
                .compose(v -> buffer.getStorageMeasurementObjectIterator(3, settings))
                .onComplete(testContext.succeeding(chunk -> testContext.verify(() -> {
                    // Samples at or before t0+60 are no longer returned, even though they were
                    // never dequeued again after the reset.
                    assertEquals(List.of(VOLTAGE + "@" + (t0 + 120) + "=232.0", CURRENT + "@" + (t0 + 180) + "=7.0"), read(chunk));
                    testContext.completeNow();
                })));
    }

    private static DataSamplingElement element(String forumId) {
        DataSamplingElement element = new DataSamplingElement(forumId);
        // Every sample in this test belongs to an element on the one-minute period.
        element.setTimeSlot(DataSamplingPeriod.ONE_MINUTE);
        return element;
    }

    /**
     * Each sample as "id@time=value", its time rebuilt as the formatters do: reference seconds plus
     * the offset in milliseconds.
     */
    private static List<String> read(Iterator<StorageMeasurementObject> chunk) {
        List<String> read = new ArrayList<>();
        // Integer division drops sub-second parts; for example, reference 1680000000 with offset
        // 60000 ms gives 1680000060.
        chunk.forEachRemaining(sample -> read.add(sample.getMeasurementId() + "@"
                + (sample.getReferenceTimeStamp() + sample.getOffset() / 1000) + "=" + sample.getValue()));
        return read;
    }
}
