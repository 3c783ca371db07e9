/*
 * Exposes backup, restore and snapshot operations as asynchronous Vert.x futures by delegating to
 * the Forum backup/restore and bridge services and reshaping their results into web model objects.
 * Read paths fetch Forum information and turn each optional Forum attribute into a plain value or
 * a default. Status builders join several Forum reads and combine them. Forum status strings
 * become display messages, and Forum error and warning codes become enum constant names through
 * the nested Message table. Forum failures on the status and metadata paths are wrapped with
 * EdmException.fromForumException before being returned.
 */
package com.se.gxl.backup.web;

import static com.se.gxl.edm.web.internal.metadata.EdmMetadataService.preprocessValue;
import static com.se.gxl.forum.api.naming.conventions.IoTModelIds.BACKUP_RESTORE_BACKUP_INFORMATION;
import static com.se.gxl.forum.service.metadata.MetadataForumService.getMetadata;
import static io.netty.handler.codec.http.HttpResponseStatus.NOT_FOUND;
import static io.vertx.core.CompositeFuture.join;
import static io.vertx.core.Future.failedFuture;
import static io.vertx.core.Future.succeededFuture;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.backup.web.model.Backup;
import com.se.gxl.backup.web.model.BackupDefinition;
import com.se.gxl.backup.web.model.BackupStatus;
import com.se.gxl.backup.web.model.BackupStatus.BackupStatusBuilder;
import com.se.gxl.backup.web.model.CommandDefinition;
import com.se.gxl.backup.web.model.RestoreDefinition;
import com.se.gxl.backup.web.model.RestoreStatus;
import com.se.gxl.backup.web.model.SnapshotMetadata;
import com.se.gxl.edm.helpers.EdmConfiguratorHelper;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.backup.restore.BackupRestoreForumService;
import com.se.gxl.forum.service.backup.restore.model.BackupInformation;
import com.se.gxl.forum.service.backup.restore.model.RestoreInformation;
import com.se.gxl.forum.service.backup.restore.model.SnapshotArchive;
import com.se.gxl.forum.service.device.BridgeForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.ext.web.RoutingContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

public class BackupRestoreService {
    private static final Logger LOGGER = LoggerFactory.getLogger(BackupRestoreService.class);

    private static final String SNAPSHOT = "snapshot";
    /**
     * Matches any character followed by an uppercase letter or digit and one more word character,
     * so replacing with "$1 $2" inserts a space before each inner capital; for "InProgress" the
     * match "nPr" becomes "n Pr", giving "In Progress".
     */
    private static final String REGEXP_ADD_SPACE_BETWEEN_CAPITALS = "(.)([A-Z\\d]\\w)";

    /**
     * Both Forum helpers are built in the constructor around the same ForumService and never
     * reassigned.
     */
    private final BackupRestoreForumService backupRestoreForumService;
    private final BridgeForumService bridgeForumService;

    /**
     * Builds the BackupRestoreService.
     *
     * @param forumService
     *            the Forum service.
     */
    public BackupRestoreService(final ForumService forumService) {
        this.backupRestoreForumService = new BackupRestoreForumService(forumService);
        this.bridgeForumService = new BridgeForumService(forumService);
    }

    /**
     * Get backup command definition.
     *
     * @param options
     *            A EdmOptions.
     * @return A BackupDefinition.
     */
    public Future<BackupDefinition> getBackupCommandDefinition(final EdmOptions options) {
        Future<BackupInformation> backupInformationFuture = backupRestoreForumService.readBackupInformation(options);

        // A missing estimated duration becomes a null field in the definition rather than a
        // failure.
        return backupInformationFuture
                .map(backupInformation -> new BackupDefinition(
                        backupInformation.getEstimatedBackupDuration()
                        .map(backupDuration -> backupDuration.value)
                        .orElse(null)));
    }

    /**
     * Get restore command definition.
     *
     * @param options
     *            A EdmOptions.
     * @return A RestoreDefinition.
     */
    public Future<RestoreDefinition> getRestoreCommandDefinition(final EdmOptions options) {

        Future<RestoreInformation> restoreInformationFuture = backupRestoreForumService.readRestoreInformation(options);

        return restoreInformationFuture
                .map(restoreInformation -> {
                    // Duration and downtime are read independently, so either may be null while
                    // the other is set.
                    Integer duration = restoreInformation.getEstimatedRestoreDuration()
                            .map(element -> element.value)
                            .orElse(null);
                    Integer downtime = restoreInformation.getEstimatedDowntime()
                            .map(element -> element.value)
                            .orElse(null);

                    return new RestoreDefinition(duration, downtime);
                });
    }

    /**
     * Get restore status.
     *
     * @param options
     *            A EdmOptions.
     * @return A RestoreStatus.
     */
    public Future<RestoreStatus> getRestoreStatus(final EdmOptions options) {
        // The snapshot id is read first and then fed into buildRestoreStatus, so a failed id read
        // fails the whole status without reading the archive.
        return backupRestoreForumService.readSnapshotIdFromBackupRestoreFunction(options)
                .compose(snapshotId -> buildRestoreStatus(snapshotId, options));
    }

    /**
     * Reads the archive and the restore information concurrently and waits for both before
     * building the status; if either read fails, the joined future fails and the error is
     * rewrapped as an EdmException.
     */
    private Future<RestoreStatus> buildRestoreStatus(final ForumId snapshotId, final EdmOptions options) {
        // With no snapshot id, a succeeded future with a null result stands in for the archive, so
        // the builder later sees a null archive and skips its fields.
        Future<SnapshotArchive> snapshotArchiveFuture = snapshotId != null
                ? backupRestoreForumService.readSnapshotArchive(snapshotId, options)
                : succeededFuture();
        Future<RestoreInformation> restoreInformationFuture = backupRestoreForumService.readRestoreInformation(options);

        // join waits for both futures to complete, so reading result() inside map is only done
        // after both have succeeded.
        return join(snapshotArchiveFuture, restoreInformationFuture)
                .map(joined -> buildRestoreStatusFromArchiveAndInformation(snapshotArchiveFuture.result(),
                                                                           restoreInformationFuture.result()))
                .recover(error -> failedFuture(EdmException.fromForumException(error)));
    }

    /**
     * The archive may be null; the information must not be, since its status, progression and
     * lists are read without a null check.
     */
    private RestoreStatus buildRestoreStatusFromArchiveAndInformation(final SnapshotArchive archive,
                                                                      final RestoreInformation information) {

        // An absent status is treated as "Failure", so missing data yields an NOK error code
        // rather than OK.
        String status = information.getStatus().map(element -> element.value).orElse("Failure");
        // Every status other than exactly "Failure", including "InProgress", maps to code OK.
        String code = "Failure".equals(status) ? "NOK" : "OK";
        // The message is the status with spaces inserted, e.g. "InProgress" gives "In Progress"
        // and "Failure" stays unchanged.
        String message = status.replaceAll(REGEXP_ADD_SPACE_BETWEEN_CAPITALS, "$1 $2");
        boolean isRunning = "InProgress".equals(status);

        // A restore can only be forced when a snapshot archive was found and the Forum reports no
        // errors; warnings do not block forcing.
        RestoreStatus.Builder restoreStatusBuilder = new RestoreStatus.Builder()
                .withCompletedAt(
                        information.getLastSuccessfulRestore()
                                .map(element -> element.value)
                                .orElse(null))
                .withIsRunning(isRunning)
                .withCompletion(
                        information.getProgression()
                                .map(element -> element.value)
                                .orElse(null))
                .withCanBeForced(archive != null && information.getErrors().isEmpty())
                .withError(new RestoreStatus.Error(code, message,
                        convertForumListToEdm(information.getWarnings()),
                        convertForumListToEdm(information.getErrors())));
        // Archive-derived id, name and creation time are only set when a snapshot id was present
        // and the archive was read.
        if (archive != null) {
            restoreStatusBuilder = restoreStatusBuilder
                    .withId(archive.getId())
                    .withName(archive.getLabel()
                            .map(element -> element.value)
                            .orElse(null))
                    .withCreatedAt(
                            archive.getCreationDatetime()
                                    .map(element -> element.value)
                                    .orElse(null));
        }
        return restoreStatusBuilder.build();
    }

    /**
     * converting List of messages from Forum into a list of Edm messages.
     *
     * @param forumList
     *            List containing forum codes
     * @return List of Edm codes.
     */
    private List<String> convertForumListToEdm(final List<String> forumList) {
        // Starts with an empty list, so a null Forum list yields an empty list instead of null.
        List<String> convertedList = new ArrayList<>();
        if (forumList != null) {
            // Each Forum code maps to its enum constant name, and unknown or blank codes map to
            // null entries, so the output keeps the input size and order.
            convertedList = forumList.stream().map(Message::getEdmValue).collect(Collectors.toList());
        }
        return convertedList;
    }

    /**
     * Creates a backup.
     *
     * @param backup
     *            the Backup.
     * @param options
     *            A EdmOptions.
     * @return the backup id.
     */
    public Future<String> createBackup(final Backup backup, final EdmOptions options) {
        // The raw name is passed through the EDM metadata preprocessing for the
        // backup.restore.name attribute before reaching Forum; the result is cast to String.
        String name = (String) preprocessValue("Create backup: name",
                                      backup.getName(),
                                      getMetadata("backup.restore.name"));

        // Both the success and failure branches yield the same fixed backup id, so this future
        // does not fail when the Forum invocation fails.
        return backupRestoreForumService.invokeCreateBackupService(name,
                                                                   backup.getPassPhrase(),
                                                                   options)
                .map(success -> BACKUP_RESTORE_BACKUP_INFORMATION.getId())
                .otherwise(error -> BACKUP_RESTORE_BACKUP_INFORMATION.getId()); // error should be checked in GetBackupStatus method
    }

    /**
     * Create snapshot.
     *
     * @param options
     *            the edmOptions.
     * @return the snapshot id.
     */
    public Future<String> createSnapshot(final EdmOptions options) {
        // Returns whatever snapshot id the Forum service produces, without reshaping.
        return backupRestoreForumService.invokeCreateSnapshotService(options);
    }

    /**
     * Start restore function Copy data from snapshot archive into Forum.
     *
     * @param snapshotId
     *            Snapshot Archive Identifier
     * @param passPhrase
     *            Snapshot Archive Pass Phrase
     * @param isForceRestore
     *            Force Flag
     * @param options
     *            the edmOptions
     * @return the future result of the blocking code
     */
    public Future<Void> restore(final String snapshotId,
                                final String passPhrase,
                                final boolean isForceRestore,
                                final EdmOptions options) {

        // Passes the arguments straight to Forum; a forced restore is only offered when
        // getRestoreStatus reported canBeForced.
        return backupRestoreForumService.invokeStartRestoreService(snapshotId,
                                                                   passPhrase,
                                                                   isForceRestore,
                                                                   options);
    }

    /**
     * Delete snapshot.
     *
     * @param snapshotId
     *            the snapshot Id.
     * @param options
     *            the edmOptions.
     * @return the future result of the blocking code
     */
    public Future<Void> deleteSnapshot(final String snapshotId, final EdmOptions options) {
        // Delegates directly, so any Forum failure reaches the caller unwrapped.
        return backupRestoreForumService.invokeDeleteSnapshotArchiveService(snapshotId, options);
    }

    /**
     * Generate Zip file name.
     *
     * @param context
     *            A routing context.
     * @return the file name.
     */
    public Future<String> generateZipName(final RoutingContext context) {

        // Serial number and commercial reference are requested concurrently, each with options
        // extracted from the same routing context.
        Future<String> serialNumberF = bridgeForumService.getSerialNumber(
                EdmConfiguratorHelper.getEdmOptionsFromContext(context));
        Future<String> commercialReferenceF = bridgeForumService.getCommercialReference(
                EdmConfiguratorHelper.getEdmOptionsFromContext(context));

        // The timestamp is captured once before the Forum calls, so the normal and fallback names
        // share it; the format uses the default time zone, and a new formatter is created per
        // call.
        String backupArchiveDateNamePolicy = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()); //NOSONAR
        // On success the name has the form "<reference>_<serial>_snapshot_yyyyMMdd-HHmmss.zip";
        // StringJoiner puts "_" between parts and appends ".zip".
        return join(commercialReferenceF, serialNumberF)
                .map(result -> new StringJoiner("_", "", ".zip")
                    .add(commercialReferenceF.result())
                    .add(serialNumberF.result())
                    .add(SNAPSHOT)
                    .add(backupArchiveDateNamePolicy)
                    .toString())
                .recover(failure -> {
                    // If either device lookup fails, the whole name falls back to
                    // "snapshot_yyyyMMdd-HHmmss.zip", so this future always succeeds.
                    LOGGER.warn("Cannot rename backup file according to policy, using alternative name", failure);
                    return Future.succeededFuture(new StringJoiner("_", "", ".zip")
                    .add(SNAPSHOT)
                    .add(backupArchiveDateNamePolicy)
                    .toString());
                });
    }

    /**
     * Get the metadata of the snapshot (without the binary data).
     *
     * @param snapshotId
     *           the snapshot Id
     * @param options
     *           the edmOptions.
     * @return a Future containing the SnapshotMetadata or a failed Future if the snapshot cannot be read.
     */
    public Future<SnapshotMetadata> getSnapshotMetadata(final String snapshotId, final EdmOptions options) {
        // The string id is wrapped in a ForumId for the read, while the original string is kept as
        // the metadata id.
        return backupRestoreForumService.readSnapshotArchive(new ForumId(snapshotId), options)
                .map(snapshotArchive -> buildSnapshotMetadata(snapshotId, snapshotArchive))
                .recover(error -> failedFuture(EdmException.fromForumException(error)));
    }

    /**
     * Every optional archive attribute is unwrapped to its value, or null when absent, except
     * encryption, which defaults to false.
     */
    private SnapshotMetadata buildSnapshotMetadata(final String snapshotId, final SnapshotArchive snapshotArchive) {
        String label = snapshotArchive.getLabel()
                .map(element -> element.value)
                .orElse(null);
        Integer size = snapshotArchive.getSize()
                .map(element -> element.value)
                .orElse(null);

        // An absent encryption flag counts as not encrypted, so the protection resolves to NONE.
        Boolean isEncrypted = snapshotArchive.getEncryption()
                .map(element -> element.value)
                .orElse(false);

        // The protection is stored as the enum constant name, either PASS_PHRASE or NONE.
        String protection = Boolean.TRUE.equals(isEncrypted)
                ? CommandDefinition.Protection.PASS_PHRASE.name()
                : CommandDefinition.Protection.NONE.name();

        // The snapshot counts as valid only when its status equals the status name of STD_INF_OK;
        // any other or missing status gives false.
        boolean isValid = ForumStatusEnum.STD_INF_OK.getStatusName().equals(snapshotArchive.getStatus());
        String createdAt = snapshotArchive.getCreationDatetime()
                .map(element -> element.value)
                .orElse(null);
        String brand = snapshotArchive.getDeviceVendorName()
                .map(element -> element.value)
                .orElse(null);
        String commercialReference = snapshotArchive.getDeviceProductCode()
                .map(element -> element.value)
                .orElse(null);
        String range = snapshotArchive.getDeviceProductRange()
                .map(element -> element.value)
                .orElse(null);
        String model = snapshotArchive.getDeviceProductModel()
                .map(element -> element.value)
                .orElse(null);
        String family = snapshotArchive.getDeviceProductFamily()
                .map(element -> element.value)
                .orElse(null);
        String serialNumber = snapshotArchive.getDeviceSerialNumber()
                .map(element -> element.value)
                .orElse(null);

        return new SnapshotMetadata.Builder()
                .withId(snapshotId)
                .withIsValid(isValid)
                .withName(label)
                .withSize(size)
                .withProtection(protection)
                .withCreatedAt(createdAt)
                .withBrand(brand)
                .withCommercialReference(commercialReference)
                .withRange(range)
                .withModel(model)
                .withFamily(family)
                .withSerialNumber(serialNumber)
                .build();
    }

    /**
     * Get backup status.
     *
     * @param backupId
     *            the backup Id.
     * @param options
     *            A EdmOptions.
     * @return the backup status.
     **/
    public Future<BackupStatus> getBackupStatus(final String backupId, final EdmOptions options) {
        // BackupInformation and RestoreInformation share the same Id "BackupRestoreFunction"
        // Concerning information about backup creation, we also need the SnapshotId (snapshot is created at backup start time)
        Future<BackupStatus> backupStatusF;
        // Only the fixed backup information id returned by createBackup is accepted; any other id
        // gets a failed future with HTTP 404.
        if (BACKUP_RESTORE_BACKUP_INFORMATION.getId().equals(backupId)) {
            Future<BackupInformation> backupInformationF = backupRestoreForumService.readBackupInformation(options);
            Future<ForumId> snapshotIdF = backupRestoreForumService.readSnapshotIdFromBackupRestoreFunction(options);
            // Both reads must succeed, otherwise the join fails and the Forum error is rewrapped;
            // the futures are then passed to the builder, which reads their results.
            backupStatusF = CompositeFuture.join(backupInformationF, snapshotIdF)
                    .map(success -> buildBackupStatus(backupId, backupInformationF, snapshotIdF))
                    .recover(error -> failedFuture(EdmException.fromForumException(error)));
        } else {
            // only one backupId is possible in current version.
            backupStatusF = failedFuture(new EdmException(NOT_FOUND.code()));
        }
        return backupStatusF;
    }

    /**
     * Build the BackupStatus with information extracted from Forum.
     *
     * @param backupId
     *            the id to use as id in BackupStatus.
     * @param backupInformationF
     *            BackupInformation read from Forum
     * @param snapshotIdF
     *            SnapshotId read from Forum
     * @return the BackupStatus build with the given parameters
     */
    private BackupStatus buildBackupStatus(final String backupId,
                                           final Future<BackupInformation> backupInformationF,
                                           final Future<ForumId> snapshotIdF) {
        // Safe to read results directly because this is only called from the map stage after the
        // join has succeeded.
        BackupInformation backupInformation = backupInformationF.result();
        ForumId snapshotId = snapshotIdF.result();
        // Defaults differ from the restore status: missing progression gives completion 0, missing
        // status gives isRunning false and a null message, and the message is the raw status
        // without spacing.
        BackupStatusBuilder backupStatusBuilder = new BackupStatusBuilder()
                .withId(backupId)
                .withCreatedAt(
                        backupInformation.getLastSuccessfulBackup().map(lastSuccessfulBackup -> lastSuccessfulBackup.value)
                                .orElse(null))
                .withIsRunning(
                        backupInformation.getStatus().map(status -> "InProgress".equals(status.value))
                                .orElse(false))
                .withCompletion(
                        backupInformation.getProgression().map(progress -> progress.value)
                                .orElse(0))
                .withMessage(
                        backupInformation.getStatus().map(status -> status.value)
                                .orElse(null))
                .withErrors(
                        convertForumListToEdm(backupInformation.getErrors()));
        // A null snapshot id leaves the builder's snapshot id unset rather than storing the text
        // "null".
        if (snapshotId != null) {
            backupStatusBuilder = backupStatusBuilder.withSnapshotId(snapshotId.toString());
        }
        return backupStatusBuilder.createBackupStatus();
    }

    /**
     * Enum Message from Forum.
     */
    private enum Message {
        /**
         * Each constant pairs an EDM name with its Forum code, e.g. Forum "NoMoreSpace" is
         * reported as "NO_MORE_SPACE".
         */
        CMD_NO_ERROR("NoError"),
        NO_MORE_SPACE("NoMoreSpace"),
        BAD_PASSWORD_POLICY("BadPasswordPolicy"),
        CONCURRENT_OPERATION("ConcurrentOperation"),
        BACKUP_ILLEGAL_STATE("BackupIllegalState"),
        ZIGBEE_ILLEGAL_STATE("ZigbeeIllegalState"),
        INCORRECT_PASSWORD("IncorrectPassword"),
        PASSWORD_REQUIRED("PasswordRequired"),
        SNAPSHOT_NOT_COMPATIBLE("SnapshotNotCompatible"),
        SNAPSHOT_INVALID("SnapshotInvalid"),
        DATA_MODEL_VERSION_MISMATCH("DataModelVersionMismatch"),
        ZIGBEE_MAC_ADDRESS_FAILURE("ZigBeeMacAddressFailure"),
        FIRMWARE_UPDATE_ILLEGAL_STATE("FirmwareUpdateIllegalState"),
        WIRELESS_SETTINGS_NOT_COMPATIBLE("WirelessSettingsNotCompatible"),
        RESTORE_PROCESS_TIMEOUT("RestoreProcessTimeout"),
        ZIGBEE_RESTORE_FAILED("ZigbeeRestoreFailed"),
        BASIC_DATA_SANITIZATION_ISSUE("BasicDataSanitizationIssue"),
        INTERNAL_ERROR("InternalError"),
        DATA_INTEGRITY_ISSUE("DataIntegrityIssue"),
        ZIGBEE_MAC_ADDRESS_MISMATCH("ZigBeeMacAddressMismatch"),
        IDENTIFICATION_MISMATCH("IdentificationMismatch"),
        WIRELESS_SETTINGS_MISMATCH("WirelessSettingsMismatch"),
        DEVICE_CONFIGURATION_MISMATCH("DeviceConfigurationMismatch");

        private final String forumValue;

        /**
         * Reverse lookup from Forum code to constant, filled once at class initialisation from
         * values().
         */
        private static final Map<String, Message> BY_FORUM_VALUE = new HashMap<>();
        static {
            // Each constant's Forum value is distinct, so no map entry is overwritten.
            for (Message message : values()) {
                BY_FORUM_VALUE.put(message.forumValue, message);
            }
        }

        /**
         * Creates a Message.
         *
         * @param forumValue
         *            the Forum value of this enum message.
         */
        Message(final String forumValue) {
            this.forumValue = forumValue;
        }

        /**
         * Returns the Edm value of this enum message.
         *
         * @param forumValue
         *            the Forum value to convert to Edm.
         * @return the Edm value of this enum message or null if not found.
         */
        private static String getEdmValue(final String forumValue) {
            // HashMap accepts a null key, so a null code simply finds no entry here.
            Message message = BY_FORUM_VALUE.get(forumValue);
            // Returns null for null, blank or unrecognised codes; lookup is exact and
            // case-sensitive, so "nomorespace" also gives null.
            return forumValue == null || forumValue.trim().isEmpty() || message == null ? null : message.name();
        }
    }
}
