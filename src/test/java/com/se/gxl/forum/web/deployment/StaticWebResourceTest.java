/*
 * Fetches the root path and expects the UI page, byte for byte the same text as the index.html
 * kept in the source tree.
 */
package com.se.gxl.forum.web.deployment;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.request;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.ext.web.client.HttpResponse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The UI page, installed to /var/www/data by stubs/hosts.sh, through the running program.
 */
class StaticWebResourceTest {

    @Test
    void rootAnswersTheUiPage() throws Exception {
        HttpResponse<Buffer> response = await(request(HttpMethod.GET, "/").send());
        assertEquals(200, response.statusCode());
        // Compares with the source file, so the installed copy must be kept identical to it.
        assertEquals(Files.readString(Path.of("src/main/www/index.html")), response.bodyAsString());
    }
}
