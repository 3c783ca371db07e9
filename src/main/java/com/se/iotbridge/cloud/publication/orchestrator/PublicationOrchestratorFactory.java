/*
 * Maps a publication format name to the orchestrator that handles it. "Cews3" yields a
 * JsonPublicationOrchestrator built with the device ID and a CEWS formatter, "CSV" yields a
 * CSVPublicationOrchestrator built with the forum object reader, and any other name logs an error
 * and yields null. Callers must therefore check for null, and each call builds a new orchestrator.
 */
package com.se.iotbridge.cloud.publication.orchestrator;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.cloud.publication.LastPublicationTimestampRepository;
import com.se.iotbridge.databuffer.interfaces.DequeueApi;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.transport.MessageTransport;

import io.vertx.core.Vertx;

public class PublicationOrchestratorFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(PublicationOrchestratorFactory.class);

    /**
     * Matching is exact and case-sensitive, so "cews3" or "csv" fall to the default branch, and a
     * null format makes the switch throw NullPointerException before any branch runs. Not every
     * argument is used by each branch: deviceId only reaches the JSON orchestrator and
     * forumObjectReader only the CSV one.
     */
    public AbstractPublicationOrchestrator getOrchestrator(Vertx vertx,
                                                           String format,
                                                           LastPublicationTimestampRepository lastPublicationTimestampRepository,
                                                           DequeueApi buffer,
                                                           String timezone,
                                                           MessageTransport transport,
                                                           String deviceId,
                                                           ForumObjectReader forumObjectReader,
                                                           TopologyCacheManager topologyCacheManager) {
        AbstractPublicationOrchestrator orchestrator;
        switch (format) {
            case "Cews3":
                orchestrator = new JsonPublicationOrchestrator(vertx,
                        timezone,
                        lastPublicationTimestampRepository,
                        buffer,
                        transport,
                        deviceId,
                        topologyCacheManager);
                break;
            case "CSV":
                orchestrator = new CSVPublicationOrchestrator(vertx,
                        timezone,
                        lastPublicationTimestampRepository,
                        buffer,
                        transport,
                        forumObjectReader,
                        topologyCacheManager);
                break;
            default:
                LOGGER.error("Format is not known: {0}", format);
                orchestrator = null;
        }

        return orchestrator;
    }
}
