/*
 * Drives the snapshot REST endpoints of the bridge_component device in one ordered test. It makes
 * two named backups and maps each snapshot id back to its name, then restores one of them. Next it
 * uploads a zip and downloads it back, and finally checks the 400 and 500 answers.
 */
package com.se.gxl.backup.web;

import static com.se.iotbridge.RunningProgram.await;
import static com.se.iotbridge.RunningProgram.request;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.client.HttpResponse;
import io.vertx.ext.web.multipart.MultipartForm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Backup, snapshots and restore of the gateway, through the running program.
 */
class BackupRestoreTest {

    private static final String DEVICE = "/em-edm/devices/bridge_component/";
    /**
     * Must name the same directory the program writes snapshots to, since the last step moves it
     * away to make uploads fail.
     */
    private static final Path SNAPSHOTS = Paths.get(Optional.ofNullable(System.getenv("BACKUP_RESTORE_DIRECTORY"))
            .orElse("/var/lib/se/snapshots"));

    @TempDir
    Path upload;

    @Test
    void backsUpUploadsDownloadsAndRestores() throws Exception {
        // Two backups, each listed with its status and its own snapshot.
        Map<String, String> backups = new HashMap<>();
        for (String name : List.of("first", "second")) {
            // The Location header of a created backup points at its status resource, which must
            // already report completion 100 on the first read.
            HttpResponse<Buffer> created = await(request(HttpMethod.POST, DEVICE + "backup").sendJsonObject(new JsonObject().put("name", name)));
            assertEquals(201, created.statusCode());
            JsonObject status = await(request(HttpMethod.GET, created.getHeader("Location")).send()).bodyAsJsonObject();
            assertEquals(100, status.getInteger("completion"));
            // The map is keyed by snapshot id, so a size of 2 also proves that the two backups got
            // distinct snapshots.
            backups.put(status.getJsonObject("_links").getJsonObject("createdSnapshot").getString("_id"), name);
        }
        assertEquals(2, backups.size());
        for (Map.Entry<String, String> backup : backups.entrySet()) {
            assertEquals(backup.getValue(), await(request(HttpMethod.GET, DEVICE + "snapshots/" + backup.getKey()).send()).bodyAsJsonObject().getString("name"));
        }

        // A restore of one backup is accepted and reported.
        String restored = backups.keySet().iterator().next();
        // The snapshot to restore goes in the snapshotId query parameter; the status read next
        // must name the same id, with error code "OK".
        assertEquals(201, await(request(HttpMethod.POST, DEVICE + "restore?snapshotId=" + restored).send()).statusCode());
        JsonObject restoreStatus = await(request(HttpMethod.GET, DEVICE + "restore/status").send()).bodyAsJsonObject();
        assertEquals(restored, restoreStatus.getString("_id"));
        assertEquals("OK", restoreStatus.getJsonObject("error").getString("code"));

        // An uploaded snapshot comes back as a zip holding its files.
        Path zip = upload.resolve("snapshot.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("settings.txt"));
            out.write("gateway settings".getBytes(StandardCharsets.UTF_8));
        }
        // The form field is "file", the same one the 400 case below leaves out by sending only a
        // name attribute.
        MultipartForm form = MultipartForm.create().binaryFileUpload("file", "snapshot.zip", zip.toString(), "application/zip");
        HttpResponse<Buffer> uploaded = await(request(HttpMethod.POST, DEVICE + "snapshots").sendMultipartForm(form));
        assertEquals(201, uploaded.statusCode());
        // Appending "/file" to the snapshot's Location gives its zip content, which must unzip to
        // the single entry written above.
        HttpResponse<Buffer> downloaded = await(request(HttpMethod.GET, uploaded.getHeader("Location") + "/file").send());
        assertEquals(200, downloaded.statusCode());
        assertEquals(Map.of("settings.txt", "gateway settings"), unzip(downloaded.body()));

        // An upload without a file, and a snapshot the device cannot create, are answered.
        assertEquals(400, await(request(HttpMethod.POST, DEVICE + "snapshots").sendMultipartForm(MultipartForm.create().attribute("name", "none"))).statusCode());
        // For example, /var/lib/se/snapshots is renamed to /var/lib/se/snapshots.moved, so the
        // program has nowhere to store the upload and answers 500. The finally block moves it back
        // even when the assertion fails.
        Path moved = SNAPSHOTS.resolveSibling(SNAPSHOTS.getFileName() + ".moved");
        Files.move(SNAPSHOTS, moved);
        try {
            assertEquals(500, await(request(HttpMethod.POST, DEVICE + "snapshots").sendMultipartForm(form)).statusCode());
        } finally {
            Files.move(moved, SNAPSHOTS);
        }
    }

    /**
     * Reads every entry into a map from name to UTF-8 text. readAllBytes on a ZipInputStream stops
     * at the end of the current entry, and a repeated entry name keeps the last content.
     */
    private static Map<String, String> unzip(Buffer zip) throws IOException {
        Map<String, String> files = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getBytes()))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                files.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return files;
    }
}
