package com.se.iotbridge.eventing.notification.infrastructure;

import com.se.iotbridge.eventing.EventActivationMode;

import io.vertx.core.Future;

public interface NotificationRepository {

    /**
     * Write in redis the notification activation mode
     * @param mode The notification activation mode to write
     * @return future
     */
    Future<Void> updateNotificationActivationMode(EventActivationMode mode);

    /**
     * Read in redis the actual notification activation mode
     * @return the actual notification activation mode, or null if none is stored
     */
    Future<String> getActivationMode();
}
