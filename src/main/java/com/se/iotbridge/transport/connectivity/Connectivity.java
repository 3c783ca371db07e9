/*
 * Answers whether cloud publishing is in effect and whether email notifications are on, reading
 * both from Redis asynchronously. Cloud status needs two things. The stored publishing settings
 * must name the cloud as their platform, and the separate publication activation mode, checked
 * through PublisherConnectivity, must also be enabled.
 */
package com.se.iotbridge.transport.connectivity;

import com.se.iotbridge.database.RedisBaseConfigObject;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisPublisherSettings;
import com.se.iotbridge.eventing.EventActivationMode;
import com.se.iotbridge.eventing.notification.infrastructure.NotificationRepository;
import com.se.iotbridge.eventing.notification.infrastructure.RedisNotificationRepository;
import com.se.iotbridge.transport.ConnectivityTarget;

import io.vertx.core.Future;

public class Connectivity {

    private final RedisDatabase redis;
    private final NotificationRepository notificationRepository;

    public Connectivity(RedisDatabase redis) {
        this.redis = redis;
        this.notificationRepository = new RedisNotificationRepository(redis);
    }

    public Connectivity(RedisDatabase redis, RedisNotificationRepository redisNotificationRepository) {
        this.redis = redis;
        this.notificationRepository = redisNotificationRepository;
    }

    public Future<Boolean> isCloudConfigured() {
        return getConnectivityStatus(ConnectivityTarget.CLOUD);
    }

    /**
     * True only when the cloud check succeeds with true and the given mode is the
     * CONFIG_ENABLED_STRING constant itself; a null or any other mode gives false.
     */
    public Future<Boolean> isConnectedToCloud(EventActivationMode activationMode) {
        return isCloudConfigured()
                .map(cloudActivated -> Boolean.TRUE.equals(cloudActivated)
                        && EventActivationMode.CONFIG_ENABLED_STRING == activationMode);
    }

    /**
     * Only the exact, case-sensitive string "Enabled" counts; a null or any other mode yields
     * false.
     */
    public Future<Boolean> isEmailActivated() {
        return notificationRepository.getActivationMode()
                .map(mode -> "Enabled".equals(mode));
    }

    private Future<Boolean> getConnectivityStatus(final ConnectivityTarget connectivityTarget) {
        return redis.getVariants(RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY)
                .compose(publicationSettings -> {
                    final RedisPublisherSettings publisherSettings = new RedisPublisherSettings();
                    publisherSettings.setValue("_variants", publicationSettings);

                    // An absent platform becomes null, which cannot equal the CLOUD target passed
                    // in by isCloudConfigured, so the activation mode is read from Redis only when
                    // the stored platform matches.
                    if (publisherSettings.getPlatform().orElse(null) == connectivityTarget) {
                        return PublisherConnectivity.isPublicationEnabled(redis);
                    } else {
                        return Future.succeededFuture(false);
                    }
                });
    }
}
