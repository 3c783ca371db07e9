/*
 * Probes whether network functions are present by reading one fixed node each for proxy, IP,
 * Ethernet, Wi-Fi and cloud connectivity, and reduces each outcome to a Boolean. The five probes
 * are independent and share no state besides the inherited repository.
 */
package com.se.gxl.forum.service.networking;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;

/**
 * This service get general informations about the networks.
 * This is a service to get generic informations
 */
public class NetworksForumService extends GenericForumService {
  private static final Logger LOG = LoggerFactory.getLogger(NetworksForumService.class);

  /**
   * The constructor is private, so instances come only from create.
   */
  private NetworksForumService(ForumService consumerHelper) {
    super(consumerHelper);
  }

  public static NetworksForumService create(ForumService consumerHelper) {
    return new NetworksForumService(consumerHelper);
  }

  /**
   * Any successful read counts as present, whatever the response holds. Any failure, not only a
   * missing node, becomes false, so the returned future never fails.
   */
  public Future<Boolean> proxyFunctionExists(ForumOptions options) {
    LOG.debug("Read proxy network function.");
    return forumRepository.readObject(new ReadRequest("iot.networking.proxy.Function", null, Relation.NONE_RELATION, options))
      .map(response -> true)
      .recover(throwable -> Future.succeededFuture(false));
  }

  /**
   * Uses the same probe pattern as proxyFunctionExists, applied to the IP interface function node.
   */
  public Future<Boolean> ipFunctionExists(ForumOptions options) {
    LOG.debug("Read network ip function.");
    return forumRepository.readObject(new ReadRequest("iot.networking.ip.interface.Function", null, Relation.NONE_RELATION, options))
      .map(response -> true)
      .recover(throwable -> Future.succeededFuture(false));
  }

  public Future<Boolean> ethernetFunctionExists(ForumOptions options) {
    LOG.debug("Read ethernet network function.");
    return forumRepository.readObject(new ReadRequest("iot.networking.ethernet.Function", null, Relation.NONE_RELATION, options))
      .map(response -> true)
      .recover(throwable -> Future.succeededFuture(false));
  }

  public Future<Boolean> wifiFunctionExists(ForumOptions options) {
    LOG.debug("Read wifi network function.");
    return forumRepository.readObject(new ReadRequest("iot.networking.wifi.Function", null, Relation.NONE_RELATION, options))
      .map(response -> true)
      .recover(throwable -> Future.succeededFuture(false));
  }

  /**
   * Unlike the other probes, this one reads the bare id cloud_connectivity_function, the same
   * string that EtpForumService wraps as its cloud connection id.
   */
  public Future<Boolean> etpFunctionExists(ForumOptions options) {
    LOG.debug("Read etp network function starts.");
    return forumRepository.readObject(new ReadRequest("cloud_connectivity_function", null, Relation.NONE_RELATION, options))
      .map(response -> true)
      .recover(throwable -> Future.succeededFuture(false));
  }
}
