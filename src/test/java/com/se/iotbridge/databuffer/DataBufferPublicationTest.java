/*
 * Runs the manual cloud publication from PublicationTest against a program started with
 * "local_energy_server" set to false in the device file. The file's text is saved, changed and
 * written back before the program starts, so the program runs on the changed value. After all
 * tests, publication is set to Disabled and the saved text is restored.
 */
package com.se.iotbridge.databuffer;

import static com.se.iotbridge.cloud.publication.PublicationTest.activate;
import static com.se.iotbridge.cloud.publication.PublicationTest.configureCloud;
import static com.se.iotbridge.cloud.publication.PublicationTest.publishManuallyUntilSampled;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.se.iotbridge.RunningProgram;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import io.vertx.core.json.JsonObject;

/**
 * With "local_energy_server": false in the device file, the program samples into the simple data
 * buffer and publishes from it: the same publication as PublicationTest, from a program started
 * on that device file.
 */
class DataBufferPublicationTest {

    private static final Path DEVICE_FILE = Path.of("/etc/gxl/properties/global.json");
    private static String deviceFile;

    @BeforeAll
    static void startWithoutLocalEnergyServer() throws Exception {
        // The raw text is kept so that restoreDeviceFile writes back exactly what was there, not a
        // re-encoded form of it.
        deviceFile = Files.readString(DEVICE_FILE);
        Files.writeString(DEVICE_FILE, new JsonObject(deviceFile).put("local_energy_server", false).encodePrettily());
        RunningProgram.start();
    }

    @Test
    void manualPublicationGoesOutFromTheDataBuffer() throws Exception {
        // Publication is off while the cloud is configured with a date one month ahead, then
        // switched back on.
        activate("Disabled");
        configureCloud(OffsetDateTime.now().plusMonths(1));
        activate("Enabled");

        // Both modbus measurement ids must be among those returned by the manual publication.
        assertTrue(publishManuallyUntilSampled().containsAll(List.of("modbus:1_mb_VAN", "modbus:1_mb_IA")));
    }

    @AfterAll
    static void restoreDeviceFile() throws Exception {
        // Publication is turned off before the device file is restored.
        activate("Disabled");
        Files.writeString(DEVICE_FILE, deviceFile);
    }
}
