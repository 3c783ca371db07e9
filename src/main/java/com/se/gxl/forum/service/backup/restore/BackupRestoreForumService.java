/*
 * Reads and drives the backup and restore function held in the forum repository. Each read method
 * builds a ReadRequest for a fixed model id or a validated snapshot id and sends it through
 * forumRepository.readObject. It then copies named elements from the response into a model builder
 * and turns any failure into the exception from buildReadException. Each invoke method puts its
 * arguments into a JsonObject keyed by the string constants and sends a ServiceRequest through
 * forumRepository.invokeService. It keeps either the returned snapshot_id string or nothing. The
 * create calls read their result from the same snapshot_id key that the restore and delete calls
 * send.
 */
package com.se.gxl.forum.service.backup.restore;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.backup.restore.model.BackupInformation;
import com.se.gxl.forum.service.backup.restore.model.RestoreInformation;
import com.se.gxl.forum.service.backup.restore.model.SnapshotArchive;
import com.se.gxl.forum.service.models.ForumException;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * A business class to read write elements linked to backup restore.
 */
public class BackupRestoreForumService extends GenericForumService {
    /**
     * Shared by all instances; the methods log at trace, debug and warn levels.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BackupRestoreForumService.class);

    /**
     * Element and parameter names as the repository uses them. FORUM_LABEL and BACKUP_LABEL hold
     * the same value, "label": the first names the create-backup parameter, the second names the
     * element read from an archive.
     */
    private static final String SNAPSHOT_ID = "snapshot_id";
    private static final String PASSWORD = "password";
    private static final String FORCE_RESTORE = "force_restore";
    private static final String FORUM_LABEL = "label";
    private static final String FORUM_HAS_SNAPSHOT = "has_snapshot";
    private static final String ESTIMATED_RESTORE_DURATION = "estimated_restore_duration";
    private static final String BACKUP_LABEL = "label";
    private static final String CREATION_DATETIME = "creation_datetime";
    private static final String DEVICE_VENDOR_NAME = "device_vendor_name";
    private static final String DEVICE_PRODUCT_CODE = "device_product_code";
    private static final String DEVICE_PRODUCT_RANGE = "device_product_range";
    private static final String DEVICE_PRODUCT_MODEL = "device_product_model";
    private static final String DEVICE_PRODUCT_FAMILY = "device_product_family";
    private static final String DEVICE_SERIAL_NUMBER = "device_serial_number";
    private static final String ENCRYPTION = "encryption";
    private static final String ERRORS = "errors";
    private static final String ESTIMATED_BACKUP_DURATION = "estimated_backup_duration";
    private static final String ESTIMATED_DOWNTIME = "estimated_downtime";
    private static final String LAST_BACKUP = "last_backup";
    private static final String LAST_RESTORE = "last_restore";
    private static final String LAST_SUCCESSFUL_BACKUP = "last_successful_backup";
    private static final String LAST_SUCCESSFUL_RESTORE = "last_successful_restore";
    private static final String PROGRESSION = "progression";
    private static final String SIZE = "size";
    private static final String WARNINGS = "warnings";

    /**
     * A literal service id rather than one from IoTModelIds, used only by
     * invokeCreateSnapshotService.
     */
    private static final String BRIDGE_COMPONENT_BACKUP_RESTORE_CREATE_SNAPSHOT_SERVICE_ID = "fw_up:CreateSnapshot.Service";

    /**
     * Class constructor specifying Forum Service used.
     *
     * @param forumService the {@link ForumService}
     */
    public BackupRestoreForumService(ForumService forumService) {
        // forumRepository, used by every method below, is not declared in this class, so it comes
        // from the superclass built here.
        super(forumService);
    }

    /**
     * Checks if build forumId represents the BackupRestoreFunction.
     *
     * @param forumId the forum id to check
     * @return true if forumId equals BackupRestoreFunction.getId(), false if not
     */
    public static boolean isBackupRestoreFunction(ForumId forumId) {
        // Compares the id's string form with the function's model id, so forumId must not be null
        // or toString throws.
        return IoTModelIds.BACKUP_RESTORE_FUNCTION.getId().equals(forumId.toString());
    }

    /**
     * Reads information related to backup.
     *
     * @param options the {@link ForumOptions}
     * @return the {@link BackupInformation}
     */
    public Future<BackupInformation> readBackupInformation(ForumOptions options) {
        // The object is addressed only by its fixed model id with Relation.NONE_RELATION.
        // readSnapshotIdFromBackupRestoreFunction instead asks for IN_OUT_RELATION because it
        // needs the relations.
        ReadRequest readRequest = new ReadRequest(
                IoTModelIds.BACKUP_RESTORE_BACKUP_INFORMATION.getId(),
                null,
                Relation.NONE_RELATION,
                options);

        return forumRepository.readObject(readRequest)
                .map(readResponse -> {
                    // The cast assumes the element is a JsonArray. Any other type throws inside
                    // map, which fails the future and then passes through recover like a
                    // repository error.
                    JsonArray errors = (JsonArray) readResponse.getElementValue(ERRORS);
                    // An absent errors element becomes an empty list;
                    // BackupInformation.Builder.withErrors then copies whatever list it gets.
                    List<String> errorList = errors != null ? errors.getList() : new ArrayList<>();

                    // The status element is read by the literal "status" rather than a constant.
                    // Elements missing from the response reach the builder as returned by
                    // getElement, and the model's getters wrap them in Optional.
                    return new BackupInformation.Builder()
                            .withErrors(errorList)
                            .withEstimatedBackupDuration(readResponse.getElement(ESTIMATED_BACKUP_DURATION))
                            .withLastBackup(readResponse.getElement(LAST_BACKUP))
                            .withLastSuccessfulBackup(readResponse.getElement(LAST_SUCCESSFUL_BACKUP))
                            .withProgression(readResponse.getElement(PROGRESSION))
                            .withStatus(readResponse.getElement("status"))
                            .build();
                })
                .recover(error -> Future.failedFuture(
                        buildReadException(IoTModelIds.BACKUP_RESTORE_BACKUP_INFORMATION.getId(), BackupInformation.class, error)));
    }

    /**
     * Reads restore information.
     *
     * @param options the {@link ForumOptions}
     * @return the {@link RestoreInformation}
     */
    public Future<RestoreInformation> readRestoreInformation(ForumOptions options) {
        // Same shape as readBackupInformation, with a second list for warnings and
        // restore-specific elements.
        ReadRequest readRequest = new ReadRequest(
                IoTModelIds.BACKUP_RESTORE_RESTORE_INFORMATION.getId(),
                null,
                Relation.NONE_RELATION,
                options);

        return forumRepository.readObject(readRequest)
                .map(readResponse -> {
                    // The null check matters here: RestoreInformation.Builder.withErrors calls new
                    // ArrayList<>(val) without checking, so a null would throw
                    // NullPointerException and fail the read.
                    JsonArray errors = (JsonArray) readResponse.getElementValue(ERRORS);
                    List<String> errorList = errors != null ? errors.getList() : new ArrayList<>();

                    // Same guard for warnings, since withWarnings also copies its argument without
                    // a null check.
                    JsonArray warnings = (JsonArray) readResponse.getElementValue(WARNINGS);
                    List<String> warningList = warnings != null ? warnings.getList() : new ArrayList<>();

                    // Status is again read by the literal "status" key, as in
                    // readBackupInformation.
                    return new RestoreInformation.Builder()
                            .withErrors(errorList)
                            .withWarnings(warningList)
                            .withEstimatedDowntime(readResponse.getElement(ESTIMATED_DOWNTIME))
                            .withEstimatedRestoreDuration(readResponse.getElement(ESTIMATED_RESTORE_DURATION))
                            .withLastRestore(readResponse.getElement(LAST_RESTORE))
                            .withLastSuccessfulRestore(readResponse.getElement(LAST_SUCCESSFUL_RESTORE))
                            .withProgression(readResponse.getElement(PROGRESSION))
                            .withStatus(readResponse.getElement("status"))
                            .build();
                })
                .recover(error -> Future.failedFuture(
                        buildReadException(IoTModelIds.BACKUP_RESTORE_RESTORE_INFORMATION.getId(), RestoreInformation.class, error)));
    }

    /**
     * @param options the {@link ForumOptions}
     * @return the snapshot Id relation
     */
    public Future<ForumId> readSnapshotIdFromBackupRestoreFunction(ForumOptions options) {
        LOGGER.trace("Read snapshot archive id from backup restore function.");
        // Takes the first ForumId under the has_snapshot out relation. A missing relation and an
        // empty list both give a future that succeeds with null, for example [a, b] gives a and no
        // relation gives null. Failures are reported against the function id with this service
        // class as the type.
        return forumRepository.readObject(new ReadRequest(IoTModelIds.BACKUP_RESTORE_FUNCTION.getId(), null, Relation.IN_OUT_RELATION, options))
                .map(response -> Optional.ofNullable(response.getOutRelation(FORUM_HAS_SNAPSHOT)).orElseGet(Collections::emptyList)
                        .stream().findFirst().orElse(null))
                .recover(error -> Future.failedFuture(
                        buildReadException(IoTModelIds.BACKUP_RESTORE_FUNCTION.getId(), BackupRestoreForumService.class, error)));
    }

    /**
     * Call CreateBackupService.
     *
     * @param label   a label
     * @param options the {@link ForumOptions}
     * @return the snapshot Id
     */
    public Future<String> invokeCreateBackupService(String label, String password, ForumOptions options) {
        LOGGER.debug("Invoke create backup service.");

        // The label goes under the "label" key and the password under "password"; neither is
        // checked here, so nulls are passed as given.
        JsonObject params = new JsonObject()
                .put(FORUM_LABEL, label)
                .put(PASSWORD, password);

        // The create-backup service is addressed by its IoTModelIds id, unlike the snapshot
        // service below.
        ServiceRequest serviceRequest = new ServiceRequest(IoTModelIds.BACKUP_RESTORE_CREATE_BACKUP_SERVICE.getId(), params, options);

        // The result is the snapshot_id string from the service return, or null if that key is
        // missing. onFailure only logs a warning: the returned future still fails with the
        // repository's error.
        return forumRepository.invokeService(serviceRequest)
                .map(response -> response.getServiceReturn().getString(SNAPSHOT_ID))
                .onFailure(error -> LOGGER.warn("An issue occurred while creating backup", error));
    }


    /**
     * Sends an empty parameter object to the literal service id and returns the snapshot_id string
     * from the service return. Failures pass through unlogged and unwrapped.
     */
    public Future<String> invokeCreateSnapshotService(ForumOptions options) {
        LOGGER.debug("Invoke create snapshot service.");
        return forumRepository.invokeService(
                        new ServiceRequest(BRIDGE_COMPONENT_BACKUP_RESTORE_CREATE_SNAPSHOT_SERVICE_ID, new JsonObject(), options))
                .map(response -> response.getServiceReturn().getString(SNAPSHOT_ID));
    }


    /**
     * Invoke startRestoreService.
     *
     * @param snapshotId     the snapshot ID
     * @param passPhrase     the snapshot password
     * @param isForceRestore whether the restore is forced
     * @param options        the {@link ForumOptions}
     */
    public Future<Void> invokeStartRestoreService(String snapshotId, String passPhrase, boolean isForceRestore, ForumOptions options) {
        LOGGER.debug("Invoke start restore service.");

        // force_restore is always sent as a boolean; the password and snapshot id are sent as
        // given, including null.
        JsonObject params = new JsonObject()
                .put(FORCE_RESTORE, isForceRestore)
                .put(PASSWORD, passPhrase)
                .put(SNAPSHOT_ID, snapshotId);

        ServiceRequest serviceRequest = new ServiceRequest(IoTModelIds.BACKUP_RESTORE_START_RESTORE_SERVICE.getId(), params, options);

        // The service response is discarded, so callers only learn success, as a null Void, or the
        // repository's failure unchanged.
        return forumRepository.invokeService(serviceRequest).compose(restored -> Future.succeededFuture());
    }

    /**
     * Call DeleteSnapshotArchiveService
     *
     * @param snapshotId ID of the Snapshot Archive to delete
     * @param options    the {@link ForumOptions}
     * @return an empty response
     */
    public Future<Void> invokeDeleteSnapshotArchiveService(String snapshotId, ForumOptions options) {
        LOGGER.debug("Invoke delete snapshot archive service.");
        // The snapshot id travels as the only parameter, under snapshot_id; the service's response
        // is dropped by compose.
        return forumRepository.invokeService(
                        new ServiceRequest(IoTModelIds.BACKUP_RESTORE_DELETE_SNAPSHOT_ARCHIVE_SERVICE.getId(),
                                new JsonObject().put(SNAPSHOT_ID, snapshotId), options))
                .<Void>compose(deleted -> Future.succeededFuture())
                .onFailure(ForumException::new);
    }

    /**
     * Reads snapshot archive
     *
     * @param snapshotId the {@link ForumId}
     * @param options    the {@link ForumOptions}
     * @return the {@link SnapshotArchive}
     */
    public Future<SnapshotArchive> readSnapshotArchive(ForumId snapshotId, ForumOptions options) {
        // validateShortId checks the given id against the archive short id and yields a String id
        // for the read. A validation failure skips the read and is wrapped by recover, like a read
        // failure, with snapshotId as the reported id. The id and status come from the response
        // itself rather than from elements, and the builder's withId makes a new ForumId from the
        // id's string form.
        return validateShortId(snapshotId, IoTModelShortIds.BACKUP_RESTORE_SNAPSHOT_ARCHIVE.getShortId(), String.class)
                .compose(id -> forumRepository.readObject(new ReadRequest(id, null, Relation.NONE_RELATION, options)))
                .map(readResponse -> new SnapshotArchive.Builder()
                        .withId(readResponse.getId())
                        .withStatus(readResponse.getStatus())
                        .withCreationDatetime(readResponse.getElement(CREATION_DATETIME))
                        .withDeviceVendorName(readResponse.getElement(DEVICE_VENDOR_NAME))
                        .withDeviceProductCode(readResponse.getElement(DEVICE_PRODUCT_CODE))
                        .withDeviceProductRange(readResponse.getElement(DEVICE_PRODUCT_RANGE))
                        .withDeviceProductModel(readResponse.getElement(DEVICE_PRODUCT_MODEL))
                        .withDeviceProductFamily(readResponse.getElement(DEVICE_PRODUCT_FAMILY))
                        .withDeviceSerialNumber(readResponse.getElement(DEVICE_SERIAL_NUMBER))
                        .withEncryption(readResponse.getElement(ENCRYPTION))
                        .withSize(readResponse.getElement(SIZE))
                        .withLabel(readResponse.getElement(BACKUP_LABEL))
                        .build())
                .recover(error -> Future.failedFuture(
                        buildReadException(snapshotId, SnapshotArchive.class, error)));
    }
}
