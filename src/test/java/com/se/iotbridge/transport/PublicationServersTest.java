package com.se.iotbridge.transport;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.request;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.se.iotbridge.transport.sftp.SftpMessageTransport;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;

/**
 * HTTPS and SFTP publication settings and connection tests, through the running program's forum
 * REST API, against the servers of stubs/hosts.sh on this machine: the HTTPS receiver on
 * 127.0.0.1:8443 and sshd on port 22, both taking the user publisher with password
 * publisher-secret.
 */
class PublicationServersTest {

    private static final String FORUM = "/forum/api/v1/";
    private static final JsonObject KNOWN_HOSTS_ONLY = new JsonObject().put("accept_unknown_host", false);

    @Test
    void httpsSettingsAreReadBackMaskedAndTheTestReachesTheServer() throws Exception {
        assertEquals("Std/Inf/Ok", write("edge_application:9ed", settings(8443, "/upload", "publisher-secret")));
        JsonObject elements = read("edge_application:9ed");
        assertEquals("127.0.0.1", elements.getJsonObject("host").getString("value"));
        assertEquals("", elements.getJsonObject("secret").getString("value"));
        assertEquals("Std/Inf/Ok", test("edge_application:9ef", KNOWN_HOSTS_ONLY).getString("status"));

        write("edge_application:9ed", settings(8443, "/upload", "wrong"));
        assertEquals("App/Err/AuthenticationHTTPSFailed",
                test("edge_application:9ef", KNOWN_HOSTS_ONLY).getString("status"));
    }

    @Test
    void sftpSettingsAreReadBackMaskedAndTheTestReachesTheServerOnceItsKeyIsAccepted() throws Exception {
        Files.deleteIfExists(Path.of(SftpMessageTransport.KNOWN_HOSTS_PATH));
        assertEquals("Std/Inf/Ok", write("edge_application:82f", settings(22, "/home/publisher", "publisher-secret")));
        JsonObject elements = read("edge_application:82f");
        assertEquals("/home/publisher", elements.getJsonObject("path").getString("value"));
        assertEquals("", elements.getJsonObject("secret").getString("value"));

        JsonObject unknownHost = test("edge_application:83b", KNOWN_HOSTS_ONLY);
        assertEquals("Std/Err/UnknownHostKey", unknownHost.getString("status"));
        String fingerprint = unknownHost.getJsonObject("return").getString("error_details");
        assertEquals("Std/Inf/Ok", test("edge_application:83b",
                new JsonObject().put("accept_unknown_host", true).put("fingerprint", fingerprint)).getString("status"));

        write("edge_application:82f", settings(22, "/home/publisher", "wrong"));
        assertEquals("App/Err/AuthenticationSFTPFailed",
                test("edge_application:83b", KNOWN_HOSTS_ONLY).getString("status"));
    }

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
        return await(request(HttpMethod.PUT, FORUM + "objects/" + id).sendJsonObject(settings)).bodyAsJsonObject().getString("status");
    }

    private static JsonObject read(String id) throws Exception {
        JsonObject response = await(request(HttpMethod.GET, FORUM + "objects/" + id).send()).bodyAsJsonObject();
        assertEquals("Std/Inf/Ok", response.getString("status"));
        JsonObject value = response.getJsonObject("value");
        return value.getJsonObject(value.fieldNames().iterator().next()).getJsonObject("elements");
    }

    private static JsonObject test(String service, JsonObject parameters) throws Exception {
        return await(request(HttpMethod.POST, FORUM + "services/" + service)
                .sendJsonObject(new JsonObject().put("parameters", parameters)), 90).bodyAsJsonObject();
    }
}
