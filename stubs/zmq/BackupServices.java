// Part of the stand-in for the device's forum providers (DeviceForumProvider.java): the backup and
// restore function of the device (fw_up:591 with its has_snapshot archives, fw_up:7ff backup and
// fw_up:803 restore information) and the services it carries out on them:
//  - fw_up:58e {label, password}: backs the device's objects up into a new snapshot archive
//    fw_up:<n>_sa_613, a folder under the snapshot directory holding forum.json;
//  - fw_up:CreateSnapshot.Service: a new, empty archive and its folder, which the program fills
//    with an uploaded snapshot;
//  - fw_up:5a1 {snapshot_id, password, force_restore}: puts the objects of the archive's forum.json
//    back in place of the device's own;
//  - fw_up:610 {snapshot_id}: deletes the archive and its folder.
// The archive last made, uploaded or restored comes first in has_snapshot; 7ff and 803 report the
// last backup and restore. The snapshot directory is the program's: env BACKUP_RESTORE_DIRECTORY,
// else /var/lib/se/snapshots, which must exist.

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Stream;

final class BackupServices {

    private static final String FUNCTION = "fw_up:591";
    private static final String BACKUP_INFORMATION = "fw_up:7ff";
    private static final String RESTORE_INFORMATION = "fw_up:803";
    private static final String INTERNAL_ERROR = "Std/Err/InternalError";
    private static final String FORUM_FILE = "forum.json";

    private final DeviceForumProvider provider;
    private final Path directory = Paths.get(System.getenv("BACKUP_RESTORE_DIRECTORY") != null
            ? System.getenv("BACKUP_RESTORE_DIRECTORY") : "/var/lib/se/snapshots");

    private BackupServices(DeviceForumProvider provider) {
        this.provider = provider;
    }

    static void register(DeviceForumProvider provider) {
        BackupServices backup = new BackupServices(provider);
        provider.services.put("fw_up:58e", backup::createBackup);
        provider.services.put("fw_up:CreateSnapshot.Service",
                params -> new JsonObject().put("snapshot_id", backup.createArchive(null).getString("_id")));
        provider.services.put("fw_up:5a1", backup::startRestore);
        provider.services.put("fw_up:610", backup::deleteArchive);
    }

    private JsonObject createBackup(JsonObject params) {
        String password = params.getString("password");
        JsonObject saved = new JsonObject();
        for (String id : provider.objects.fieldNames()) {
            if (!isBackupRestore(id)) {
                saved.put(id, provider.objects.getJsonObject(id).copy());
            }
        }
        JsonObject information = elements(BACKUP_INFORMATION).put("last_backup", element(now()));
        try {
            JsonObject archive = createArchive(password);
            Path folder = folder(archive.getString("_id"));
            Files.write(folder.resolve(FORUM_FILE), saved.encodePrettily().getBytes(StandardCharsets.UTF_8));
            JsonObject elements = archive.getJsonObject("elements")
                    .put("label", element(params.getString("label")))
                    .put("size", element((int) Files.size(folder.resolve(FORUM_FILE))));
            for (String name : new String[] {"VendorName", "ProductCode", "ProductRange", "ProductModel", "ProductFamily", "SerialNumber"}) {
                String id = "iot.phys_ident." + name;
                elements.put("device_" + name.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(),
                        element(provider.objects.containsKey(id) ? provider.attributes(id).getValue("value") : null));
            }
            information.put("status", element("Success")).put("progression", element(100))
                    .put("last_successful_backup", element(now())).put("errors", element(new JsonArray()));
            return new JsonObject().put("snapshot_id", archive.getString("_id"));
        } catch (IOException | DeviceForumProvider.ForumError e) {
            information.put("status", element("Failure")).put("errors", element(new JsonArray().add("InternalError")));
            throw new DeviceForumProvider.ForumError(INTERNAL_ERROR, "backup not written: " + e);
        }
    }

    /** A new archive fw_up:<n>_sa_613 with its empty folder, first in has_snapshot; folders left by an earlier run are skipped. */
    private JsonObject createArchive(String password) {
        int instance = provider.nextInstance("fw_up", "sa");
        while (Files.exists(folder("fw_up:" + instance + "_sa_613"))) {
            instance++;
        }
        String id = "fw_up:" + instance + "_sa_613";
        try {
            Files.createDirectory(folder(id));
        } catch (IOException e) {
            throw new DeviceForumProvider.ForumError(INTERNAL_ERROR, "no snapshot folder for " + id + ": " + e);
        }
        boolean encrypted = password != null && !password.isEmpty();
        JsonObject archive = new JsonObject().put("_id", id)
                .put("elements", new JsonObject().put("creation_datetime", element(now())).put("encryption", element(encrypted)));
        if (encrypted) {
            archive.put("password_digest", digest(password));
        }
        provider.objects.put(id, new JsonObject().put("$fw_up:613", archive));
        snapshots().add(0, new JsonObject().put("_id", id));
        return archive;
    }

    private JsonObject startRestore(JsonObject params) {
        String id = params.getString("snapshot_id");
        String password = params.getString("password");
        JsonObject information = elements(RESTORE_INFORMATION).put("last_restore", element(now())).put("progression", element(0));
        String error = null;
        JsonObject saved = null;
        if (!provider.objects.containsKey(id) || !id.endsWith("_613")) {
            error = "SnapshotInvalid";
        } else if (provider.attributes(id).containsKey("password_digest")
                && (password == null || !provider.attributes(id).getString("password_digest").equals(digest(password)))) {
            error = password == null ? "PasswordRequired" : "IncorrectPassword";
        } else {
            try {
                saved = new JsonObject(Files.readString(folder(id).resolve(FORUM_FILE)));
            } catch (IOException | RuntimeException e) {
                error = "SnapshotInvalid";
            }
        }
        if (error != null) {
            information.put("status", element("Failure")).put("errors", element(new JsonArray().add(error)));
            throw new DeviceForumProvider.ForumError(DeviceForumProvider.INVALID_VALUE, "restore of " + id + " refused: " + error);
        }
        for (String current : new ArrayList<>(provider.objects.fieldNames())) {
            if (!isBackupRestore(current)) {
                provider.objects.remove(current);
            }
        }
        saved.forEach(entry -> provider.objects.put(entry.getKey(), entry.getValue()));
        snapshots().remove(new JsonObject().put("_id", id));
        snapshots().add(0, new JsonObject().put("_id", id));
        information.put("status", element("Success")).put("progression", element(100)).put("last_successful_restore", element(now()))
                .put("errors", element(new JsonArray())).put("warnings", element(new JsonArray()));
        return null;
    }

    private JsonObject deleteArchive(JsonObject params) {
        String id = params.getString("snapshot_id");
        if (!provider.objects.containsKey(id) || !id.endsWith("_613")) {
            throw new DeviceForumProvider.ForumError(DeviceForumProvider.NOT_FOUND, "no snapshot archive " + id);
        }
        try (Stream<Path> files = Files.exists(folder(id)) ? Files.walk(folder(id)) : Stream.empty()) {
            for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(file);
            }
        } catch (IOException e) {
            throw new DeviceForumProvider.ForumError(INTERNAL_ERROR, "snapshot folder of " + id + " not deleted: " + e);
        }
        provider.remove(List.of(id));
        return null;
    }

    /** The objects of the backup and restore function itself, which a backup neither saves nor restores. */
    private static boolean isBackupRestore(String id) {
        return id.equals(FUNCTION) || id.equals(BACKUP_INFORMATION) || id.equals(RESTORE_INFORMATION)
                || id.startsWith("fw_up:") && id.endsWith("_613");
    }

    /** The archive's folder as the program names it: the id with ':' turned to '_'. */
    private Path folder(String id) {
        return directory.resolve(id.replace(":", "_"));
    }

    private JsonArray snapshots() {
        return provider.attributes(FUNCTION).getJsonObject("_out_rel").getJsonArray("has_snapshot");
    }

    private JsonObject elements(String id) {
        return provider.attributes(id).getJsonObject("elements");
    }

    private static JsonObject element(Object value) {
        return new JsonObject().put("value", value);
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String digest(String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
