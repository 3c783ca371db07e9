/*
 * Posts Base64 file parts as JSON to the device-services API of the running program, reads back
 * the bytes written under the CAE directory, then posts an apply command. part builds each request
 * body and errorCode sends it and extracts Error.ErrorCode; 0 is the success value every call
 * expects. Each FileName comes back as a file named FileName plus ".tmp".
 */
package com.se.gxl.cae.web;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.request;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * The CAE file upload, text or binary, into the device's /var/lib/se/security.extension.d/cae, then the apply
 * config command, through the running program.
 */
class CaeWebServerTest {

    private static final Path CAE = Path.of("/var/lib/se/security.extension.d/cae");

    @Test
    void writesAFileSentInTwoPartsAndOneInOnePartThenAppliesTheConfig() throws Exception {
        // whole.tmp is removed first so the later read proves this run wrote it, not an earlier
        // one.
        Files.deleteIfExists(CAE.resolve("whole.tmp"));
        // "hel" as part 1 of 2 and then "lo" as part 2 of 2 must join into "hello" in parts.tmp.
        assertEquals(0, errorCode("/files", part("parts", "hel", 1, 2)));
        assertEquals(0, errorCode("/files", part("parts", "lo", 2, 2)));
        assertEquals(0, errorCode("/files", part("whole", "hi", 1, 1)));
        // 0xff is never valid UTF-8 and a lone 0xc3 is an incomplete sequence, so an exact match
        // means the content was stored as raw bytes.
        byte[] binary = {(byte) 0xff, 0, (byte) 0xc3};
        assertEquals(0, errorCode("/files", part("binary", binary, 1, 1)));
        assertArrayEquals(binary, Files.readAllBytes(CAE.resolve("binary.tmp")));
        assertEquals("hello", Files.readString(CAE.resolve("parts.tmp")));
        assertEquals("hi", Files.readString(CAE.resolve("whole.tmp")));
        assertEquals(0, errorCode("/command?commandcode=301", new JsonObject()));
    }

    /**
     * getBytes uses the platform default charset, which is fine for the ASCII strings passed here.
     */
    private static JsonObject part(String name, String content, int number, int total) {
        return part(name, content.getBytes(), number, total);
    }

    /**
     * ContentLength is the raw byte count, not the encoded length: the three binary bytes encode
     * to four Base64 characters but send 3.
     */
    private static JsonObject part(String name, byte[] content, int number, int total) {
        return new JsonObject().put("FileName", name)
                .put("Content", Base64.getEncoder().encodeToString(content))
                .put("PartNumber", number).put("PartNumberTotal", total).put("ContentLength", content.length);
    }

    /**
     * A response without an Error object ends in a NullPointerException.
     */
    private static int errorCode(String path, JsonObject body) throws Exception {
        return await(request(HttpMethod.POST, "/api/deviceservices" + path).sendJsonObject(body))
                .bodyAsJsonObject().getJsonObject("Error").getInteger("ErrorCode");
    }
}
