/*
 * Runs a TCP event bus bridge so that clients outside Vert.x can send to the `provider.*`
 * addresses and `find.aggregator`, and receive from `provider.*`. The listening port comes from
 * the `BRIDGE_TCP_PORT` environment variable, falling back to 7000. On each send or publish, the
 * bridge handler stamps the first recognised request object in the message body with the internal
 * user and roles, and adds a codec header. `stop` closes the bridge that `start` created, so it
 * depends on `start` having run first.
 */
package com.se.gxl.forum.service.bridge.tcp;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.RequestReference;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;
import io.vertx.core.net.NetServerOptions;
import io.vertx.ext.bridge.BridgeEventType;
import io.vertx.ext.bridge.BridgeOptions;
import io.vertx.ext.bridge.PermittedOptions;
import io.vertx.ext.eventbus.bridge.tcp.TcpEventBusBridge;

/**
 * The tcp bridge component is used for direct connection with vertx from
 * outside of vertx.
 *
 *
 */
public class ForumTcpBridgeVerticle extends AbstractVerticle {

  final static boolean TCP_DEBUG_MEASURE_REQUEST = false;

  public final static String BRIDGE_TCP_PORT = "BRIDGE_TCP_PORT";
  /**
   * Used when the environment variable is unset or is not a number.
   */
  public final int DEFAULT_TCP_BRIDGE_PORT = 7000;
  public final static String FORUM_USERNAME = "user";
  public final static String FORUM_ROLES = "roles";
  /**
   * Header key set on every inbound send or publish, so the message is sent with the named codec.
   */
  private static final String CODEC_FIELD_NAME = "codecName"; 
  

  private static final Logger LOG = LoggerFactory.getLogger(ForumTcpBridgeVerticle.class);

  /**
   * Address pattern of the provider services reachable through the bridge.
   */
  private static final String EXTENSION_ADDRESS_REGEXP = "provider.*";


  /**
   * Addresses permitted in and out of the tcp bridge.
   */
  private final BridgeOptions forumBridgeOption = new BridgeOptions()
      .addInboundPermitted(new PermittedOptions().setAddressRegex(EXTENSION_ADDRESS_REGEXP))
      .addInboundPermitted(new PermittedOptions().setAddress("find.aggregator"))
      .addOutboundPermitted(new PermittedOptions().setAddressRegex(EXTENSION_ADDRESS_REGEXP));
  /**
   * Default server options; the port and host are passed to `listen` instead.
   */
  private final NetServerOptions forumNetServerOption = new NetServerOptions();

  private TcpEventBusBridge tcpEventBusBridge;
  /**
   * Holds the default until `start` resolves the environment variable, so `getPort` only reflects
   * the configured port after `start`.
   */
  private int port = DEFAULT_TCP_BRIDGE_PORT;
  
  public int getPort() {
    return port;
  }

  @Override
  public void start(Promise<Void> startPromise) {
    String tcpPort = System.getenv(BRIDGE_TCP_PORT);
    try {
      String tcpPortAsString = System.getenv(BRIDGE_TCP_PORT);
      // For example, a value of "7100" gives 7100, an unset variable gives 7000, and "abc" throws
      // `NumberFormatException`, which is caught below.
      port = tcpPortAsString == null ? DEFAULT_TCP_BRIDGE_PORT : Integer.valueOf(System.getenv(BRIDGE_TCP_PORT));
    } catch(NumberFormatException e) {
      LOG.error("Env var {0}  is set to {1} but is not a number, will use default component config", e, BRIDGE_TCP_PORT, tcpPort);
      port = DEFAULT_TCP_BRIDGE_PORT;
    }
    
    LOG.info("Tcp eventbus bridge will start on port {0}", port);
    
    tcpEventBusBridge = TcpEventBusBridge.create(vertx, forumBridgeOption, forumNetServerOption, bridgeEvent -> {
      // Only send and publish events carry a client body to rewrite; all other event types pass
      // through unchanged.
      if (BridgeEventType.SEND.equals(bridgeEvent.type()) || BridgeEventType.PUBLISH.equals(bridgeEvent.type()))
      {
        JsonObject body = bridgeEvent.getRawMessage().getJsonObject("body");
        // The keys are checked in this order and only the first one present is stamped, so a body
        // holding both `readRequest` and `writeRequest` gets only `readRequest` changed.
        if(body.containsKey("readRequest")) {
          this.addInternalUserAndRoles(body.getJsonObject("readRequest"));
        }else if(body.containsKey("findRequest"))
        {
          this.addInternalUserAndRoles(body.getJsonObject("findRequest"));          
        } else if(body.containsKey("writeRequest")){
          this.addInternalUserAndRoles(body.getJsonObject("writeRequest"));          
        } else if (body.containsKey("serviceRequest")) {
          this.addInternalUserAndRoles(body.getJsonObject("serviceRequest"));          
        } else {
          LOG.debug("Forum tcp bridge received a message without a request field {0}", bridgeEvent.getRawMessage());
        }
        // Existing headers are kept and the codec entry is added or overwritten, then written back
        // into the raw message.
        JsonObject headers = bridgeEvent.getRawMessage().getJsonObject("headers", new JsonObject()).put(CODEC_FIELD_NAME, "jzc0");
        bridgeEvent.getRawMessage().put("headers", headers);
        
      }
      
      // Every event that passed the permitted-address checks is allowed through.
      bridgeEvent.complete(true);
    });
    
    // The bridge gives each request the internal user and roles, so it listens on this machine only.
    tcpEventBusBridge.listen(port, "localhost", ar -> {
      if (ar.succeeded()) {
        LOG.info("Forum Tcp event bus is started");
        startPromise.complete();
      } else {
        LOG.error("Forum Tcp Bridge deployment Failed", ar.cause());
        startPromise.fail(ar.cause());
      }
    });
    
    
  }

  @Override
  public void stop(Promise<Void> stopPromise) {
    tcpEventBusBridge.close(ar -> {
      if(ar.succeeded()) {
        stopPromise.complete();
      }else {
        stopPromise.fail(ar.cause());
      }
    });
  }
  
  /**
   * Changes the given object in place, so the forwarded raw message carries the changes, and any
   * user or roles the client supplied are overwritten.
   */
  private void addInternalUserAndRoles(JsonObject request) {
    request.put(FORUM_USERNAME, "Internal");
    request.put(FORUM_ROLES, RequestReference.INTERNAL_ROLES);
  
  }

}
