package com.se.iotbridge.subscription;

import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.transport.handler.CommandHandler;
import com.se.iotbridge.transport.handler.ConfirmationHandler;

/**
 * Interface to describe subscription functionality
 */
public interface SubscriptionManager extends ForumService, CommandHandler, ConfirmationHandler {
}
