/*
 * Uploads files to /files as multipart forms and checks that the configured upload directory
 * receives them under their own names. It also checks that a disallowed extension gets 400 and a
 * user with roles 0 gets 403.
 */
package com.se.gxl.fileupload.web;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.request;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.ext.web.client.HttpResponse;
import io.vertx.ext.web.multipart.MultipartForm;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configured file upload of src/main/etc/fileupload/files.json (FILE_UPLOAD_CONFIG_PATH, set by
 * the pom), through the running program.
 */
class FileUploadTest {

    /** The config's uploadPath */
    private static final Path UPLOADS = Path.of("/var/lib/se/files");

    @TempDir
    Path dir;

    @Test
    void uploadsTwoFilesUnderTheirOriginalNames() throws Exception {
        for (String name : List.of("first.json", "second.json")) {
            // Deleting first makes sure the read that follows sees this upload and not a copy left
            // by an earlier run.
            Files.deleteIfExists(UPLOADS.resolve(name));
            assertEquals(201, upload(name, 1).statusCode());
            assertEquals(name, Files.readString(UPLOADS.resolve(name)));
        }
    }

    @Test
    void refusesAnExtensionNotAllowedAndAUserWithoutRoles() throws Exception {
        assertEquals(400, upload("refused.txt", 1).statusCode());
        assertEquals(403, upload("denied.json", 0).statusCode());
    }

    private HttpResponse<Buffer> upload(String name, int roles) throws Exception {
        // Each file's content is its own name, so the read-back can compare the stored file with
        // the name.
        Path file = Files.writeString(dir.resolve(name), name);
        return await(request(HttpMethod.POST, "/files", roles)
                .sendMultipartForm(MultipartForm.create().binaryFileUpload("file", name, file.toString(), "application/json")));
    }
}
