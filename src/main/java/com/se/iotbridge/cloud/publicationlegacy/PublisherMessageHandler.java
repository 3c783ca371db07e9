/*
 * Runs the legacy publication pass. It loads publishing settings from Redis, picks a CEWS or CSV
 * formatter and opens a buffer iterator of stored measurements. It then loops, asking the
 * formatter for one message at a time and sending it through the publication transport until no
 * publication comes back. After each successful send the buffer's last publication timestamp is
 * advanced to the highest timestamp seen so far, while send outcomes also drive a
 * delivered-message counter and switch the shared health state between WARNING and OK.
 */
package com.se.iotbridge.cloud.publicationlegacy;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.mqtt.healthstate.HealthState;
import com.se.iotbridge.cloud.publicationlegacy.formatter.CEWSDataFormatter;
import com.se.iotbridge.cloud.publicationlegacy.formatter.CSVDataFormatter;
import com.se.iotbridge.cloud.publicationlegacy.formatter.DataPublicationFormatter;
import com.se.iotbridge.database.RedisBaseConfigObject;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisPublisherSettings;
import com.se.iotbridge.databuffer.interfaces.DequeueApi;
import com.se.iotbridge.databuffer.utilities.SamplingUtilities;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.publisher.measure.StorageMeasurementObject;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.transport.ConnectivityTarget;
import com.se.iotbridge.transport.Message;
import com.se.iotbridge.transport.Transport;

import io.vertx.core.Future;

import java.util.Iterator;
import java.util.Optional;
import java.util.UUID;

public class PublisherMessageHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(PublisherMessageHandler.class);
    public static final int MAX_MESSAGE_SIZE = 250000;
    /**
     * successMessagePublication logs only when the counter is a multiple of this value, so with 10
     * the 1st, 11th and 21st sends are logged.
     */
    private static final int MAX_MESSAGE_PUBLICATION_LOG_FILTER = 10;
    private DataPublicationFormatter dataPublicationFormatter;
    private HealthState healthState;
    /**
     * Count of successful sends since the last resetMaxMessagePublication call; incremented after
     * each success is handled.
     */
    private Integer maxMessagePublication = 0;
    /**
     * Highest publication timestamp seen in any sent message; it only moves forward and is written
     * to the buffer after each successful send.
     */
    private Long lastMeasurementTimestampRead = 0L;
    private PUBLISHER_STATUS publisherStatus = PUBLISHER_STATUS.IDLE;
    private final DequeueApi buffer;
    private final ForumObjectReader forumObjectReader;
    private final RedisDatabase redis;
    private final RedisPublisherSettings publisherSettings = new RedisPublisherSettings();
    private final Transport transport;
    private final DeviceIdLocate deviceIdLocate;
    private String remoteId;
    /**
     * True once the health state has been set to a non-OK value; a later successful send uses it
     * to restore OK only when needed.
     */
    private boolean healthStatePublishFailure;
    /**
     * Taken from the buffer when each pass opens its iterator and passed to every formatData call.
     */
    private long firstMeasurementTimestampRead;

    public PublisherMessageHandler(DequeueApi buffer,
                                   Transport transport,
                                   ForumObjectReader forumObjectReader,
                                   RedisDatabase redis,
                                   ESXEDMLegacyTopologyCcApiTopology currentTopology,
                                   HealthState healthState, DeviceIdLocate deviceIdLocate) {
        this.buffer = buffer;
        this.transport = transport;
        this.redis = redis;
        this.forumObjectReader = forumObjectReader;
        this.healthState = healthState;

        // CEWS is the starting formatter; readAndSendData may replace it according to the stored
        // format setting.
        this.dataPublicationFormatter = new CEWSDataFormatter(currentTopology);
        this.deviceIdLocate = deviceIdLocate;
        // The thumbprint can still be null or empty here, in which case readAndSendData fetches it
        // again.
        this.remoteId = deviceIdLocate.getCertificateThumbprint();
        SamplingUtilities.setForumObjectReader(forumObjectReader);
    }

    public void setHealthState(HealthState healthState) {
        this.healthState = healthState;
    }

    /**
     * Settings must be loaded before updatePublicationFormatter runs, because the format choice
     * reads them, and the iterator is opened with those same settings. The status returns to IDLE
     * whether the pass succeeds or fails; a failure is logged and still propagated to the caller.
     */
    public Future<Void> readAndSendData(ESXEDMLegacyTopologyCcApiTopology updatedTopology) {
        publisherStatus = PUBLISHER_STATUS.HAS_DATA;
        if (this.remoteId == null || this.remoteId.isEmpty()) {
            this.remoteId = this.deviceIdLocate.getCertificateThumbprint();
        }

        int limit = 1440;
        return redis.getVariants(RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY)
                .compose(success -> {
                    publisherSettings.setValue("_variants", success);
                    updatePublicationFormatter(updatedTopology);

                    return buffer.getStorageMeasurementObjectIterator(limit, publisherSettings);
                })
                .compose(dequeue -> {
                    setFirstMeasurementTimestampRead(buffer.getInitialMeasurementRecordTimeStamp());
                    return executeReadAndSendData(dequeue);
                })
                .onComplete(success -> publisherStatus = PUBLISHER_STATUS.IDLE)
                .onFailure(failure -> LOGGER.warn("An error occurs during read and send data : {0}",
                        failure.getMessage(),
                        failure));
    }

    /**
     * Since && binds tighter than ||, each branch pairs "no formatter or the other type" with the
     * wanted format. An absent format always rebuilds a CEWS formatter; CSV over a CEWS or missing
     * formatter builds a CSV one, and Cews3 over a CSV or missing one builds a CEWS one. When the
     * type already matches, or the format is unknown but a formatter exists, only its topology is
     * updated; an unknown format with no formatter leaves it null.
     */
    private void updatePublicationFormatter(ESXEDMLegacyTopologyCcApiTopology updatedTopology) {
        Optional<String> publisherSettingsFormat = publisherSettings.getFormat();
        if (!publisherSettingsFormat.isPresent()) {
            // Without a publication format in the settings, default to CEWS3.
            this.dataPublicationFormatter = new CEWSDataFormatter(updatedTopology);
        } else if (dataPublicationFormatter == null && "CSV".equals(publisherSettingsFormat.get())
                || dataPublicationFormatter instanceof CEWSDataFormatter && "CSV".equals(publisherSettingsFormat.get())) {
            this.dataPublicationFormatter = new CSVDataFormatter(forumObjectReader, updatedTopology);
        } else if (dataPublicationFormatter == null && "Cews3".equals(publisherSettingsFormat.get())
                || dataPublicationFormatter instanceof CSVDataFormatter && "Cews3".equals(publisherSettingsFormat.get())) {
            this.dataPublicationFormatter = new CEWSDataFormatter(updatedTopology);
        } else if (dataPublicationFormatter != null) {
            dataPublicationFormatter.setUpdatedTopology(updatedTopology);
        } else {
            LOGGER.debug("No publication formatter found for format {0}", publisherSettingsFormat.get());
        }
    }

    /**
     * Each round formats one message and, if it is non-empty, sends it and calls this method
     * again, so the loop continues until the formatter yields nothing.
     */
    private Future<Void> executeReadAndSendData(Iterator<StorageMeasurementObject> dequeue) {
        return hasNextToDequeue(dequeue)
                .compose(asyncResult -> processMessagesAndRead(dequeue, asyncResult));
    }

    /**
     * An exhausted iterator yields a succeeded future holding null, which processMessagesAndRead
     * treats as the end. Otherwise the time zone is fetched again on every round, and the
     * formatter gets the same iterator with the remote ID, the first measurement timestamp and the
     * platform value, or an empty string when no platform is set.
     */
    private Future<PublicationMessageInformation> hasNextToDequeue(Iterator<StorageMeasurementObject> dequeue) {
        if (!dequeue.hasNext()) {
            LOGGER.debug("Data to dequeue not found");
            return Future.succeededFuture();
        }

        return ForumServiceUtility.getTimeZone(forumObjectReader)
                .compose(timezone ->
                        dataPublicationFormatter.formatData(
                                remoteId,
                                getFirstMeasurementTimestampRead(),
                                timezone,
                                publisherSettings.getPlatform().isPresent() ?
                                        publisherSettings.getPlatform().get().value()
                                        : "",
                                dequeue)
                );
    }

    private Future<Void> processMessagesAndRead(Iterator<StorageMeasurementObject> dequeue, PublicationMessageInformation asyncResult) {
        Future<Void> ret;
        // Both null and an empty publication end the loop.
        if (asyncResult != null && !asyncResult.getPublication().isEmpty()) {
            ret = processMessages(asyncResult)
                    .compose(success -> executeReadAndSendData(dequeue));
        } else {
            LOGGER.debug("No more data to publish");
            // When the LES feature is unavailable, the buffer's current last publication timestamp
            // is stored again through its setter at the end of the pass.
            if (!IOTBPropertiesReader.isLESFeatureAvailable()) {
                buffer.setLastPublicationTimestamp(buffer.getLastPublicationTimestamp());
            }
            ret = Future.succeededFuture();
        }
        return ret;
    }

    /**
     * The timestamp mark only grows: with 1000 stored, a message stamped 900 leaves 1000 and one
     * stamped 1200 sets 1200. The buffer's last publication timestamp is set only after the send
     * succeeds, so a failed send leaves the buffer position where it was. Exceptions thrown while
     * building the chain become a failed future instead of escaping.
     */
    private Future<Boolean> processMessages(PublicationMessageInformation formattedStringsPublicationMessage) {
        try {
            if (formattedStringsPublicationMessage == null ||
                    formattedStringsPublicationMessage.getPublication() == null ||
                    formattedStringsPublicationMessage.getPublication().isEmpty()) {
                return Future.failedFuture("No data Publication to send !");
            }
            String publicationMessage = formattedStringsPublicationMessage.getPublication();
            if (formattedStringsPublicationMessage.getLastPublicationTimestamp() != null &&
                    lastMeasurementTimestampRead < formattedStringsPublicationMessage.getLastPublicationTimestamp()) {
                this.lastMeasurementTimestampRead = formattedStringsPublicationMessage.getLastPublicationTimestamp();
                LOGGER.trace("[processMessages] setting lastMeasurementTimestampRead : "
                        + this.lastMeasurementTimestampRead);
            }
            String filename = formattedStringsPublicationMessage.getFilename();
            return sendMessage(publicationMessage, filename)
                    .compose(completed -> buffer.setLastPublicationTimestamp(getLastMeasurementTimestampRead()))
                    .map(postAction -> true)
                    .onFailure(failure -> {
                        LOGGER.error("Failed to send message for file name ''{0}'': {1}", filename, failure.getMessage());
                        LOGGER.debug("", failure);
                    });
        } catch (Exception exception) {
            String error = String.format("Fail to process publication message %s: %s", formattedStringsPublicationMessage, exception.getMessage());
            LOGGER.debug(error, exception, exception.getMessage());
            return Future.failedFuture(error);
        }
    }

    /**
     * Every message gets a fresh random UUID, and its timeout and retry count come from the
     * publication transport; the success and failure callbacks update the counter and health
     * state.
     */
    Future<Void> sendMessage(String data, String filename) {
        String messageId = UUID.randomUUID().toString();

        Message message =
                new Message(
                        messageId,
                        Message.MessageType.DATA,
                        data,
                        filename,
                        transport.getMessageTransportPublication().getDefaultTimeoutPeriod(),
                        transport.getMessageTransportPublication().getMaxAttempts());
        LOGGER.debug("Sending publication message for file ''{0}'' with id ''{1}''", filename, messageId);
        return transport
                .getMessageTransportPublication()
                .sendMessage(message)
                .onSuccess(success -> successMessagePublication(filename))
                .onFailure(failure -> failMessagePublication(filename, failure));
    }

    private void updateHealthStateStatus(HealthState.STATE state) {
        this.healthState
                .setState(state)
                .onFailure(failure -> LOGGER.warn("Failed to update health-state after publication change: {0}", failure.getLocalizedMessage()))
                .onSuccess(success -> {
                    // The flag changes only after setState succeeds, so if setting WARNING fails
                    // the flag stays false and the next successful send will not try to restore
                    // OK.
                    healthStatePublishFailure = state != HealthState.STATE.OK;
                    LOGGER.info("Successfully updated health-state after publication change: {0}", state);
                });
    }

    /**
     * Reports the count accumulated since the last reset, with the platform name or an empty
     * string.
     */
    public void logNumberOfFilesSuccessfullyDequeue() {
        LOGGER.info("{0} messages sent to the {1} Connectivity", getMaxMessagePublication(),
                publisherSettings.getPlatform().isPresent() ? publisherSettings.getPlatform().get().value() : "");
    }

    /**
     * Reports HAS_DATA while a readAndSendData pass is running and IDLE after it completes.
     */
    public PUBLISHER_STATUS calculatePublisherStatus() {
        return this.publisherStatus;
    }

    public Long getLastMeasurementTimestampRead() {
        return lastMeasurementTimestampRead;
    }

    public Long getFirstMeasurementTimestampRead() {
        return this.firstMeasurementTimestampRead;
    }

    public void setFirstMeasurementTimestampRead(long firstMeasurementTimestampRead) {
        LOGGER.debug("First measurement timestamp variable set to {0}", firstMeasurementTimestampRead);
        this.firstMeasurementTimestampRead = firstMeasurementTimestampRead;
    }

    public Integer getMaxMessagePublication() {
        return maxMessagePublication;
    }

    public void resetMaxMessagePublication() {
        LOGGER.debug("Reset max message publication, previous={0}", maxMessagePublication);
        maxMessagePublication = 0;
    }

    private void successMessagePublication(String filename) {
        LOGGER.debug("Send publication message for file ''{0}'' succeeded", filename);
        // The OK update is skipped unless an earlier failure was recorded, so a normal send does
        // not write the health state.
        if (this.healthStatePublishFailure) {
            updateHealthStateStatus(HealthState.STATE.OK);
        }
        if (maxMessagePublication % MAX_MESSAGE_PUBLICATION_LOG_FILTER == 0) {
            Optional<ConnectivityTarget> platform = publisherSettings.getPlatform();
            String platformValue = "";
            if (platform.isPresent()) {
                platformValue = platform.get().value();
            }
            LOGGER.debug("{0} data block dequeued and sent successfully to {1} Connectivity", maxMessagePublication + 1, platformValue);
        }
        maxMessagePublication++;
    }

    /**
     * Every failed send sets WARNING again, even when the health state already holds it.
     */
    private void failMessagePublication(String filename, Throwable failure) {
        LOGGER.error("Failed to send publication message for file name ''{0}''. Setting healthState to warning", filename);
        LOGGER.debug("A failure occurred while sending message for file ''{0}'': {1}", failure, filename, failure.getMessage());
        updateHealthStateStatus(HealthState.STATE.WARNING);
    }
}
