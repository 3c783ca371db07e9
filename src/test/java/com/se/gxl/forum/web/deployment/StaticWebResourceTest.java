package com.se.gxl.forum.web.deployment;

import static com.se.iotbridge.RunningProgram.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.se.iotbridge.RunningProgram;

import io.vertx.core.buffer.Buffer;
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
        RunningProgram.start();
        HttpResponse<Buffer> response = await(RunningProgram.CLIENT.getAbs(RunningProgram.URL + "/").send());
        assertEquals(200, response.statusCode());
        assertEquals(Files.readString(Path.of("src/main/www/index.html")), response.bodyAsString());
    }
}
