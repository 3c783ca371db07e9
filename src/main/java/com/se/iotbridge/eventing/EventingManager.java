/*
 * Contract for eventing control: toggling the notification publisher, switching the edge agent and
 * email activation modes, clearing email settings and tagging unpublished events.
 */
package com.se.iotbridge.eventing;

import io.vertx.core.Future;

public interface EventingManager {

    void updateActivationNotificationPublisher(boolean activated);

    boolean isEventPublisherActivated();

    Future<Void> changeEdgeAgentActivationMode(EventActivationMode activationMode);

    Future<Void> updateEmailNotificationActivationMode(EventActivationMode activationMode);

    Future<Boolean> removeAllEmailConfigurationInformation();

    void tagAllUnpublishedEvent();

}
