/*
 * Contract for controlling the publisher. Callers switch it on or off, change its parameters,
 * trigger a manual publication and read its status and diagnostics. The string constants are the
 * keys of the JsonObject returned by getDiagnostics, and PublisherDiagnostics reads them back by
 * these names. PUBLISHER_SCOPE is the scope under which PublisherDiagnostics opens its own forum
 * consumer.
 */
package com.se.iotbridge.publisher;

import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.mqtt.healthstate.HealthState;
import com.se.iotbridge.cloud.publicationlegacy.PUBLISHER_STATUS;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.time.OffsetDateTime;

public interface PublisherManager {

    String PUBLISHER_SCOPE = "edge_application";
    String NUMBER_OF_PUBLICATION_FAILURE = "publication_failure_counter";
    String LAST_FAILED_PUBLICATION_KEY = "last_publication_failure";
    String LAST_PUBLICATION_KEY = "last_publication";
    /**
     * Aliases LAST_PUBLICATION_KEY, so the time and the key name one diagnostics entry; likewise
     * LAST_FAILED_PUBLICATION_TIME below.
     */
    String LAST_PUBLICATION_TIME = LAST_PUBLICATION_KEY;
    String LAST_PUBLICATION_STATUS = "last_publication_status";
    String LAST_FAILED_PUBLICATION_TIME = LAST_FAILED_PUBLICATION_KEY;
    int MAX_START_PUBLICATION_DATE = 3;

    void setHealthState(HealthState healthState);

    JsonObject getDiagnostics();

    int getPublicationPeriod();

    PUBLISHER_STATUS calculatePublisherStatus();

    void resetPublicationFailureCount();

    boolean isPublicationInProgress();

    PublisherActivationMode getConfigStatus();

    Future<ForumStatusEnum> manualPublish();

    Future<ForumStatusEnum> updatePublisherParameters(PublisherSettings publisherSettings);

    /**
     * MultiServicesActivationForumServiceImpl calls this with a null startDate when it enables
     * publishing.
     */
    Future<Void> updatePublisherActivationMode(PublisherActivationMode publisherStatus, OffsetDateTime startDate);

    void restartPublisher();
}
