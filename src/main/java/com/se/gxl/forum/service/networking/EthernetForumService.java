/*
 * Reads and writes the Ethernet mode node and reads a port link status node through the inherited
 * repository, returning only each node's value attribute as a string. Failed calls are passed to
 * the inherited tryToRecover together with a node name, and null writes are skipped.
 */
package com.se.gxl.forum.service.networking;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

public class EthernetForumService extends GenericForumService {
  private static final Logger LOGGER = LoggerFactory.getLogger(EthernetForumService.class);

  public EthernetForumService(ForumService consumerHelper) {
    super(consumerHelper);
  }

  public static EthernetForumService create(ForumService consumerHelper) {
    return new EthernetForumService(consumerHelper);
  }

  /**
   * Recovery here passes null as a third argument to tryToRecover, unlike readPortLinkStatus and
   * writeMode, which pass only two.
   */
  public Future<String> readMode(ForumOptions options) {
    LOGGER.debug("Read ethernet mode.");
    return forumRepository.readObject(new ReadRequest("iot.networking.ethernet.EthernetMode", null, Relation.NONE_RELATION, options))
      .map(response -> (String) response.getAttribute("value"))
      .recover(throwable -> tryToRecover(throwable, "iot.networking.ethernet.EthernetMode", null));
  }

  /**
   * The node is chosen by the caller's nodeId, but the recovery label is always the fixed
   * EthernetModeStatus name, whichever node was read.
   */
  public Future<String> readPortLinkStatus(String nodeId, ForumOptions options) {
    LOGGER.debug("Read port link status. (id: {0})", nodeId);
    return forumRepository.readObject(new ReadRequest(nodeId, null, Relation.NONE_RELATION, options))
      .map(readResponse -> (String) readResponse.getAttribute("value"))
      .recover(throwable -> tryToRecover(throwable, "iot.networking.ethernet.EthernetModeStatus"));
  }

  public Future<Void> writeMode(String value, ForumOptions options) {
    // A null value skips the write entirely and still returns a succeeded future, so callers
    // cannot tell a skipped update from one that was sent.
    if (value == null) {
      LOGGER.warn("Write value is null - Aborting update of ethernet mode.");
      return Future.succeededFuture();
    }

    LOGGER.debug("Write {0} on ethernet mode.", value);
    // The write result is discarded, and success is mapped to an empty Void future.
    return forumRepository.writeObject(new WriteRequest("iot.networking.ethernet.EthernetMode", new JsonObject().put("value", value), options))
      .<Void>compose(updated -> Future.succeededFuture())
      .recover(throwable -> tryToRecover(throwable, "iot.networking.ethernet.EthernetMode"));
  }
}
