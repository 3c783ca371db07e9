package com.se.iotbridge.forum.reader;

import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;
import com.se.iotbridge.diagnostics.DiagnosticsCollector;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

/**
 * Collects diagnostics for forum clients.
 * <p>
 * Will gather statistics from ConsumerDiagnostics.getConsumerDiagnostics()
 * every minute, and also return diagnostics for the live status of all forum
 * clients in collect().
 * <p>
 */
public class ForumClientDiagnostics implements DiagnosticsCollector {
  /**
   * Period of the timer that snapshots request counts, so each entry in requestsPerMinute covers
   * one minute.
   */
  private static final long ONE_MINUTE_MS = 1000L * 60L;
  private final String scope;
  // short names for diagnostic statistics JSON objects
  private static final String NAME = "name";
  private static final String REQUESTS_ACTIVE = "requestsActive";
  private static final String REQUESTS_TOTAL = "requestsTotal";
  private static final String REQUESTS_MAX = "requestsMax";
  private static final String REQUESTS_PER_MINUTE = "requestsPerMinute";
  
  /**
   * Constructor for ForumClientDiagnostics
   *
   * @param scope namespace prefix for diagnostics (public or internal)
   * @param vertx vertx to attach periodic handler to 
   */
  public ForumClientDiagnostics( String scope, Vertx vertx ) {
    // Also returned by getName, so it is the key this collector's output is filed under.
    this.scope = scope;
    // store request statistics every minute
    vertx.setPeriodic( ONE_MINUTE_MS, h -> {
      // The global counter is snapshotted on the same tick as every client, keeping totals and
      // per-client windows in step.
      ConsumerDiagnostics.getGlobal().storeCountSinceLastCheck();
      // Only clients registered at the time of the tick are snapshotted; one that registers later
      // starts on the next tick.
      ConsumerDiagnostics.getConsumerDiagnostics().forEach( ConsumerDiagnostics::storeCountSinceLastCheck );
    } );
  }
  
  /**
   * Get name for diagnostics collector
   *
   * @return scope passed in constructor
   */
  @Override public String getName() {
    return scope;
  }
  
  /**
   * convert ConsumerDiagnostic into JsonObject for diagnostics
   *
   * @param client client to collect
   * @return JsonObject for diagnostics, does not include perClient.
   */
  private JsonObject formatConsumerDiagnostic( ConsumerDiagnostics client ) {
    // Snapshots from the periodic timer, one per minute, in the order ConsumerDiagnostics returns
    // them.
    JsonArray requestsPerMinute = new JsonArray();
    client.getCountSinceLastCheck().forEach( requestsPerMinute::add );
    JsonObject clientJson = new JsonObject();
    clientJson.put( NAME, client.getConsumerIdentifier().getId() );
    clientJson.put( REQUESTS_ACTIVE, client.getActiveRequests() );
    clientJson.put( REQUESTS_TOTAL, client.getTotalRequests() );
    clientJson.put( REQUESTS_MAX, client.getRequestsMax() );
    clientJson.put( REQUESTS_PER_MINUTE, requestsPerMinute );
    return clientJson;
  }
  
  /**
   * Collect diagnostics for all active ForumClients
   * <p>
   * Example return format:
   * <pre>
   * {
   *   "totals" : { "name":"Global", "requestsActive":1, ... }
   *   "perClient" : [
   *     { "name":"DefaultIbmService", "requestsActive":1, ... },
   *     { "name:"CachingIbmService, "requestsActive":0, ... },
   *   ]
   * }
   * </pre>
   * @return JsonObject with collected diagnostics
   */
  @Override public Future<JsonObject> collect() {
    // Totals come from the global ConsumerDiagnostics, not from summing the per-client entries, so
    // the two can differ.
    JsonObject totals = formatConsumerDiagnostic( ConsumerDiagnostics.getGlobal() );
    JsonArray perClient = new JsonArray();
    ConsumerDiagnostics.getConsumerDiagnostics().forEach( client -> perClient.add( formatConsumerDiagnostic( client ) ) );
    JsonObject clientDiagnostics = new JsonObject();
    clientDiagnostics.put( "totals", totals );
    clientDiagnostics.put( "perClient", perClient );
    // Built synchronously from in-memory counters, so the future is always already succeeded.
    return Future.succeededFuture( clientDiagnostics );
  }

}
