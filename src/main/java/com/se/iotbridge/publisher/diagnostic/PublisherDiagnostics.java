/*
 * Builds the publisher section of the diagnostics report as a JsonObject. Publication counters
 * come synchronously from PublisherManager.getDiagnostics and PublisherStateManager. Format, start
 * date and transport come from Redis through a Future chain. The chain first loads the publishing
 * settings. It then loads SFTP or HTTPS connection settings depending on the configured platform.
 * Finally it adds proxy host and port when present. Any failed Redis read fails the future
 * returned by collect.
 */
package com.se.iotbridge.publisher.diagnostic;

import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerIdentifier;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZmqForumRepository;
import com.se.iotbridge.database.RedisBaseConfigObject;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisPublisherSettings;
import com.se.iotbridge.diagnostics.DiagnosticsCollector;
import com.se.iotbridge.forum.configuration.TransportConnectionSettings;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.forum.reader.ForumObjectReaderImpl;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.publisher.PublisherStateManager;
import com.se.iotbridge.transport.ConnectivityTarget;
import com.se.iotbridge.transport.Transport;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.Optional;

public class PublisherDiagnostics implements DiagnosticsCollector {

    private final String name;
    private final PublisherManager publisherManager;
    private final RedisDatabase redis;
    private final ForumObjectReader forumObjectReader;

    public PublisherDiagnostics(String name, PublisherManager publisherManager,
                                RedisDatabase redis, Vertx vertx) {
        this.name = name;
        this.publisherManager = publisherManager;
        this.redis = redis;

        // Opens its own forum consumer in the publisher scope, identified by the Transport class's
        // simple name. The resulting reader is handed to every TransportConnectionSettings built
        // in getConnectionSettings.
        ForumService forumConsumer = new ZmqForumRepository(vertx, PublisherManager.PUBLISHER_SCOPE,
                ConsumerDiagnostics.buildAndTrack(new ConsumerIdentifier(Transport.class.getSimpleName()), true));
        forumObjectReader = new ForumObjectReaderImpl(forumConsumer);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Future<JsonObject> collect() {

        // Read before any asynchronous step, so these values reflect the publisher at the moment
        // collect is called.
        JsonObject publications = new JsonObject()
                .put("LastFailedPublication", getPublicationDiagnostic(PublisherManager.LAST_FAILED_PUBLICATION_KEY))
                .put("PublicationFailCounter", getPublicationDiagnostic(PublisherManager.NUMBER_OF_PUBLICATION_FAILURE))
                .put("LastPublication", getPublicationDiagnostic(PublisherManager.LAST_PUBLICATION_KEY))
                .put("LastPublicationStatus", PublisherStateManager.getInstance().getLastPublicationState());

        JsonObject publicationTransport = new JsonObject();
        // Status is the string form of the activation mode, e.g. "Enabled", and Period is whatever
        // getPublicationPeriod returns.
        JsonObject publisherDiagnostics = new JsonObject()
                .put("Status", publisherManager.getConfigStatus().value())
                .put("Period", publisherManager.getPublicationPeriod());

        return getPublicationSettings()
                .compose(publicationSettings -> {
                    // A missing format becomes an empty string, while a missing start date or
                    // past-data flag is stored as null.
                    publisherDiagnostics
                            .put("PublicationFormat", publicationSettings.getFormat().orElse(""))
                            .put("StartPublicationDate", publicationSettings.getStartPublicationDate().orElse(null))
                            .put("IncludePastData", publicationSettings.getIncludePastData().orElse(null))
                            .put("PublicationTransport", publicationTransport)
                            .put("Publications", publications);

                    // Type is the platform's value, or an empty string when no platform is
                    // configured.
                    publicationTransport.put("Type",
                            publicationSettings.getPlatform().isPresent() ? publicationSettings.getPlatform().get().value() : ""
                    );

                    ConnectivityTarget connectivityTarget = publicationSettings.getPlatform().orElse(null);

                    // Only SFTP and HTTPS have connection settings to load. Any other platform, or
                    // none, yields a succeeded future holding null, which the next stage treats as
                    // "no transport details".
                    if (ConnectivityTarget.SFTP == connectivityTarget) {
                        return getConnectionSettings(IoTModelIds.SFTP_CLIENT_SETTINGS.getId());
                    } else if (ConnectivityTarget.HTTPS == connectivityTarget) {
                        return getConnectionSettings(IoTModelIds.HTTPS_DATA_PUBLICATION_SETTINGS.getId());
                    }
                    return Future.succeededFuture();
                })
                .compose(connectionSettings -> {
                    if (connectionSettings != null) {

                        publicationTransport
                                .put("Host", connectionSettings.getHost())
                                .put("Port", connectionSettings.getPort())
                                .put("User", connectionSettings.getUser())
                                .put("Path", connectionSettings.getPath())
                                .put("FieldName", connectionSettings.getFieldName())
                                .put("AuthenticationMethod", connectionSettings.getAuthenticationMethod());

                        // The proxy lookup is itself asynchronous, so its future is returned and
                        // the chain waits for it.
                        return connectionSettings.getProxyHostPortPair();
                    }
                    // Keeps the next stage uniform: it always receives an Optional, never null.
                    return Future.succeededFuture(Optional.empty());
                })
                .map(proxyHostPortPair -> {
                    // Adds ProxyHost and ProxyPort only when a proxy pair is present; otherwise
                    // the transport object keeps just the fields set above.
                    proxyHostPortPair.ifPresent(stringIntegerEntry ->
                            publicationTransport.put("ProxyHost", stringIntegerEntry.getKey())
                                    .put("ProxyPort", stringIntegerEntry.getValue()));

                    return publisherDiagnostics;
                });
    }

    /**
     * Fetches a fresh diagnostics object on each call and turns an absent key into an empty
     * string. Note that getString is used, so each entry is expected to hold a string.
     */
    private String getPublicationDiagnostic(String key) {
        JsonObject diagnostics = publisherManager.getDiagnostics();
        return diagnostics.containsKey(key) ? diagnostics.getString(key) : "";
    }

    /**
     * Wraps the raw Redis variants for the given settings id in TransportConnectionSettings, which
     * resolves the fields through the shared forum reader.
     */
    private Future<TransportConnectionSettings> getConnectionSettings(String settingsId) {

        return redis.getVariants(settingsId)
                .map(sftpFunctionSettings ->
                        new TransportConnectionSettings(sftpFunctionSettings, forumObjectReader)
                );
    }

    /**
     * Stores the raw variants under "_variants" so that RedisPublisherSettings can serve the
     * format, date, past-data and platform getters from them.
     */
    private Future<RedisPublisherSettings> getPublicationSettings() {

        return redis.getVariants(RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY)
                .map(success -> {
                    RedisPublisherSettings publisherSettings = new RedisPublisherSettings();
                    publisherSettings.setValue("_variants", success);
                    return publisherSettings;
                });
    }
}
