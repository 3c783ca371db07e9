/*
 * Reads cloud connectivity information and writes its activation mode through the inherited
 * repository. A read maps four element values of the response into a CloudConnectivityInformation,
 * and a successful write answers with the fixed cloud connectivity function id. Read failures go
 * to tryToRecover, while write failures go to forceFailure.
 */
package com.se.gxl.forum.service.networking;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.networking.models.CloudConnectivityInformation;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

public class EtpForumService extends GenericForumService {
  private static final Logger LOG = LoggerFactory.getLogger(EtpForumService.class);
  /**
   * This id is static and shared by every instance, and the same object is returned by
   * getCloudConnectionId and by each successful writeActivationMode.
   */
  private static final ForumId cloudConnectionId = new ForumId("cloud_connectivity_function");

  protected EtpForumService(ForumService forumRepository) {
    super(forumRepository);
  }

  public static EtpForumService create(ForumService forumService) {
    return new EtpForumService(forumService);
  }

  public ForumId getCloudConnectionId() {
    return cloudConnectionId;
  }

  public Future<CloudConnectivityInformation> readCloudConnectivityInformation(ForumOptions options) {
    LOG.debug("Read cloud connectivity information.");
    return forumRepository.readObject(new ReadRequest("iot.cloud_connectivity.Information", null, Relation.NONE_RELATION, options))
      .map(this::extractCloudConnectivityInformationFromResponse)
      .recover(throwable -> tryToRecover(throwable, "iot.cloud_connectivity.Information"));
  }

  /**
   * Each element is cast to String, so an element of another type throws ClassCastException inside
   * map. That fails the future, which the following recover step then receives.
   */
  private CloudConnectivityInformation extractCloudConnectivityInformationFromResponse(ResponseWithObject response) {
    CloudConnectivityInformation information = new CloudConnectivityInformation();
    information.connectionStatus = (String) response.getElementValue("connection_status");
    information.connectionUrl = (String) response.getElementValue("connection_url");
    information.diagnostics = (String) response.getElementValue("diagnostics");
    information.timeserverUrl = (String) response.getElementValue("timeserver_url");
    LOG.debug("Read connection information return {0}.", information);
    return information;
  }

  /**
   * Unlike the write methods elsewhere in this package, no null check is made on value here.
   * Failures also use forceFailure rather than tryToRecover.
   */
  public Future<ForumId> writeActivationMode(String value, ForumOptions options) {
    LOG.debug("Write {0} on cloud activation.", value);
    return forumRepository.writeObject(new WriteRequest("iot.cloud_connectivity.ActivationMode", new JsonObject().put("value", value), options))
      .compose(updated -> Future.succeededFuture(cloudConnectionId))
      .recover(throwable -> forceFailure(throwable, "iot.cloud_connectivity.ActivationMode"));
  }
}
