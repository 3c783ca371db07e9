/*
 * Sends the Apply action to the configuration management service through the inherited repository,
 * and turns a successful call into a ConfigurationManagement status that reports the work as
 * finished.
 */
package com.se.gxl.forum.service.networking;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.networking.models.apply.ConfigurationManagement;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

public class ConfigurationManagementForumService extends GenericForumService {
  private static final Logger LOG = LoggerFactory.getLogger(ConfigurationManagementForumService.class);
  /**
   * This completion value is placed in every status that applySettings returns.
   */
  private static final int COMPLETED = 100;

  protected ConfigurationManagementForumService(ForumService consumerHelper) {
    super(consumerHelper);
  }

  public static ConfigurationManagementForumService create(ForumService consumerHelper) {
    return new ConfigurationManagementForumService(consumerHelper);
  }

  public Future<ConfigurationManagement> applySettings(ForumOptions options) {
    LOG.debug("Invoke configuration management service.");
    ServiceRequest serviceRequest = new ServiceRequest("iot.networking.ConfigurationManagementService", new JsonObject().put("action", "Apply"), options);
    return forumRepository.invokeService(serviceRequest)
      .map(ar -> {
        // The service response is ignored, so any successful call yields remainingTime 0,
        // isRunning false and completion 100. A failed call stays failed, because no recover step
        // follows the map.
        ConfigurationManagement management = new ConfigurationManagement();
        management.remainingTime = 0;
        management.isRunning = false;
        management.completion = COMPLETED;
        LOG.debug("Invoke configuration management service return {0}.", management);
        return management;
      });
  }
}
