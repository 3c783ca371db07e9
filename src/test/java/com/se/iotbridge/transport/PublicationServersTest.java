/*
 * Runs the program's forum REST API end to end against local HTTPS and SFTP servers. Settings go
 * to an object by PUT and come back by GET, and the tests check that the secret reads back empty.
 * Connection-test services are called by POST, and they must report an authentication error once
 * the password is wrong. The publication tests set a transport, publish manually and look in the
 * server's delivery folder for the power meter's CSV with the sampled values. The transport read
 * before all tests is configured again after them, with publication disabled.
 */
package com.se.iotbridge.transport;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.request;
import static com.se.iotbridge.cloud.publication.PublicationTest.activate;
import static com.se.iotbridge.cloud.publication.PublicationTest.configure;
import static com.se.iotbridge.cloud.publication.PublicationTest.invoke;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.se.iotbridge.transport.sftp.SftpMessageTransport;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;

/**
 * HTTPS and SFTP publication settings, connection tests and publications, through the running
 * program's forum REST API, against the servers of stubs/hosts.sh on this machine: the HTTPS
 * receiver on 127.0.0.1:8443 and sshd on port 22, both taking the user publisher with password
 * publisher-secret.
 */
class PublicationServersTest {

    /**
     * Prefix for the objects/ and services/ paths built by write, read, test and
     * awaitPublicationEnd.
     */
    private static final String FORUM = "/forum/api/v1/";
    /**
     * Test parameters that refuse a host key not yet known; on SFTP the refusal carries the key's
     * fingerprint in error_details.
     */
    private static final JsonObject KNOWN_HOSTS_ONLY = new JsonObject().put("accept_unknown_host", false);
    /** The values the forum stand-in gives two measurements of the installation's power meter. */
    private static final Map<String, String> SAMPLED_VALUES = Map.of("modbus:1_mb_VAN", "230.4", "modbus:1_mb_IA", "12.5");
    /**
     * Static because JUnit runs the BeforeAll and AfterAll methods that set and use it as static
     * methods.
     */
    private static String transportBefore;

    @BeforeAll
    static void readPublicationTransport() throws Exception {
        // read returns the elements of the object's single value entry; only the transport's value
        // string is kept.
        transportBefore = read("edge_application:75").getJsonObject("publication_transport").getString("value");
    }

    @AfterAll
    static void restorePublication() throws Exception {
        // Publication is disabled before the transport is set back, as the publication tests also
        // do before changing settings.
        activate("Disabled");
        configure(transportBefore, OffsetDateTime.now().plusMonths(1));
    }

    @Test
    void httpsSettingsAreReadBackMaskedAndTheTestReachesTheServer() throws Exception {
        assertEquals("Std/Inf/Ok", write("edge_application:9ed", settings(8443, "/upload", "publisher-secret")));
        JsonObject elements = read("edge_application:9ed");
        assertEquals("127.0.0.1", elements.getJsonObject("host").getString("value"));
        // The secret was sent Base64-encoded, yet it reads back as an empty string.
        assertEquals("", elements.getJsonObject("secret").getString("value"));
        assertEquals("Std/Inf/Ok", test("edge_application:9ef", KNOWN_HOSTS_ONLY).getString("status"));

        // This write's status is not checked; only the test call after it must fail to
        // authenticate.
        write("edge_application:9ed", settings(8443, "/upload", "wrong"));
        assertEquals("App/Err/AuthenticationHTTPSFailed",
                test("edge_application:9ef", KNOWN_HOSTS_ONLY).getString("status"));
    }

    @Test
    void sftpSettingsAreReadBackMaskedAndTheTestReachesTheServerOnceItsKeyIsAccepted() throws Exception {
        // Without the known hosts file the server's key is unknown, so the first test call must
        // return Std/Err/UnknownHostKey.
        Files.deleteIfExists(Path.of(SftpMessageTransport.KNOWN_HOSTS_PATH));
        assertEquals("Std/Inf/Ok", write("edge_application:82f", settings(22, "/home/publisher", "publisher-secret")));
        JsonObject elements = read("edge_application:82f");
        assertEquals("/home/publisher", elements.getJsonObject("path").getString("value"));
        assertEquals("", elements.getJsonObject("secret").getString("value"));

        JsonObject unknownHost = test("edge_application:83b", KNOWN_HOSTS_ONLY);
        assertEquals("Std/Err/UnknownHostKey", unknownHost.getString("status"));
        String fingerprint = unknownHost.getJsonObject("return").getString("error_details");
        // Passing the refused fingerprint back with accept_unknown_host true lets the same test
        // succeed.
        assertEquals("Std/Inf/Ok", test("edge_application:83b",
                new JsonObject().put("accept_unknown_host", true).put("fingerprint", fingerprint)).getString("status"));

        write("edge_application:82f", settings(22, "/home/publisher", "wrong"));
        assertEquals("App/Err/AuthenticationSFTPFailed",
                test("edge_application:83b", KNOWN_HOSTS_ONLY).getString("status"));
    }

    @Test
    void httpsPublicationDeliversAFileWithTheSampledValues() throws Exception {
        activate("Disabled");
        assertEquals("Std/Inf/Ok", write("edge_application:9ed", settings(8443, "/upload", "publisher-secret")));
        configure("HTTPS", OffsetDateTime.now().plusMonths(1));
        assertEquals("Std/Inf/Ok", invoke("edge_application:9ee").getString("status"));
        assertSampledValuesDelivered(Path.of("/var/lib/https-receiver/uploads"));
    }

    @Test
    void sftpPublicationDeliversAFileWithTheSampledValues() throws Exception {
        activate("Disabled");
        Files.deleteIfExists(Path.of(SftpMessageTransport.KNOWN_HOSTS_PATH));
        assertEquals("Std/Inf/Ok", write("edge_application:82f", settings(22, "/home/publisher", "publisher-secret")));
        String fingerprint = test("edge_application:83b", KNOWN_HOSTS_ONLY).getJsonObject("return").getString("error_details");
        // Status not checked: this call only stores the host key so that the publication can
        // connect.
        test("edge_application:83b", new JsonObject().put("accept_unknown_host", true).put("fingerprint", fingerprint));
        configure("SFTP", OffsetDateTime.now().plusMonths(1));
        assertEquals("Std/Inf/Ok", invoke("edge_application:9b6").getString("status"));
        assertSampledValuesDelivered(Path.of("/home/publisher"));
    }

    /**
     * Publishes manually until the power meter's CSV file delivered to the folder holds a row with
     * the sampled values; a publication ends two minutes before the minute it runs in, so each retry
     * waits for the next minute. Removes the files delivered.
     */
    private static void assertSampledValuesDelivered(Path folder) throws Exception {
        // At most eight attempts, each about a minute apart, before the test fails.
        for (int attempt = 0; attempt < 8; attempt++) {
            // Files present before publishing are left alone, so only the new files are judged and
            // removed.
            Set<Path> before = files(folder);
            assertEquals("Std/Inf/Ok", invoke("edge_application:57e").getString("status"));
            awaitPublicationEnd();
            boolean sampled = false;
            for (Path file : files(folder)) {
                if (!before.contains(file)) {
                    // With |= a match found in any file stays true, while every new file is still
                    // deleted, so the next attempt starts from the same folder contents.
                    sampled |= file.getFileName().toString().startsWith("1_mb_") && holdsSampledValues(Files.readAllLines(file));
                    Files.delete(file);
                }
            }
            if (sampled) {
                return;
            }
            // Sleeps to one second past the next minute: at 15,000 ms into a minute it sleeps
            // 61,000 - 15,000 = 46,000 ms.
            Thread.sleep(61_000 - System.currentTimeMillis() % 60_000);
        }
        fail("no file with the sampled values in " + folder);
    }

    /** Whether a row has the sampled values in the columns that the row of measurement ids gives them. */
    private static boolean holdsSampledValues(List<String> lines) {
        // Limit -1 keeps trailing empty cells, so every row keeps its full column count; quotes
        // are stripped from each cell.
        List<List<String>> rows = lines.stream()
                .map(line -> Arrays.stream(line.split(",", -1)).map(cell -> cell.replace("\"", "")).collect(toList()))
                .collect(toList());
        // The first row holding both measurement ids gives the columns; if there is none,
        // orElseThrow ends the test with an exception instead of another attempt.
        List<String> ids = rows.stream().filter(row -> row.containsAll(SAMPLED_VALUES.keySet())).findFirst().orElseThrow();
        // With ids [time, modbus:1_mb_VAN, modbus:1_mb_IA], a row [t, 230.4, 12.5] matches; the id
        // row itself has the right size but fails the value check.
        return rows.stream().anyMatch(row -> row.size() == ids.size() && SAMPLED_VALUES.entrySet().stream()
                .allMatch(sampled -> sampled.getValue().equals(row.get(ids.indexOf(sampled.getKey())))));
    }

    private static Set<Path> files(Path folder) throws Exception {
        // try-with-resources closes the directory stream that Files.list opens.
        try (Stream<Path> files = Files.list(folder)) {
            return files.collect(toSet());
        }
    }

    /** Waits until the publisher's running status is back to IDLE. */
    private static void awaitPublicationEnd() throws Exception {
        // 240 polls 500 ms apart wait up to two minutes; if IDLE never comes it returns anyway,
        // and the file check decides.
        for (int waited = 0; waited < 240; waited++) {
            JsonObject status = await(request(HttpMethod.GET, FORUM + "objects/edge_application:72").send()).bodyAsJsonObject();
            if ("IDLE".equals(status.getJsonObject("value").getJsonObject("publication_status").getString("value"))) {
                return;
            }
            Thread.sleep(500);
        }
    }

    /**
     * One body serves both transports; the secret is the Base64 of the UTF-8 password, so "wrong"
     * is sent as d3Jvbmc=.
     */
    private static JsonObject settings(int port, String path, String password) {
        return new JsonObject().put("elements", new JsonObject()
                .put("host", new JsonObject().put("value", "127.0.0.1"))
                .put("port", new JsonObject().put("value", port))
                .put("path", new JsonObject().put("value", path))
                .put("user", new JsonObject().put("value", "publisher"))
                .put("field_name", new JsonObject().put("value", "file"))
                .put("authentication_method", new JsonObject().put("value", "Password"))
                .put("secret", new JsonObject().put("value",
                        Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)))));
    }

    private static String write(String id, JsonObject settings) throws Exception {
        // Only the reply's status is returned; callers decide whether to assert it.
        return await(request(HttpMethod.PUT, FORUM + "objects/" + id).sendJsonObject(settings)).bodyAsJsonObject().getString("status");
    }

    private static JsonObject read(String id) throws Exception {
        JsonObject response = await(request(HttpMethod.GET, FORUM + "objects/" + id).send()).bodyAsJsonObject();
        assertEquals("Std/Inf/Ok", response.getString("status"));
        JsonObject value = response.getJsonObject("value");
        // Takes the first field of value, the only one the callers expect, and returns its
        // elements.
        return value.getJsonObject(value.fieldNames().iterator().next()).getJsonObject("elements");
    }

    private static JsonObject test(String service, JsonObject parameters) throws Exception {
        return await(request(HttpMethod.POST, FORUM + "services/" + service)
                .sendJsonObject(new JsonObject().put("parameters", parameters)), 90).bodyAsJsonObject();
    }
}
