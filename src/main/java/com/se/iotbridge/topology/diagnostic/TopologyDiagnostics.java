/*
 * Builds the diagnostics snapshot of the topology. It combines the formatted topology from
 * TopologyManager with the gateway and device parameters held by TopologyCacheManager, all under
 * fixed keys.
 */
package com.se.iotbridge.topology.diagnostic;

import com.se.iotbridge.diagnostics.DiagnosticsCollector;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.topology.TopologyManager;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

/**
 * Returns the local topology for diagnostics.
 */
public class TopologyDiagnostics implements DiagnosticsCollector {

   private final String name;
   private final TopologyManager topologyManager;
   private final TopologyCacheManager topologyCacheManager;

   public TopologyDiagnostics(String name, TopologyManager topologyManager, TopologyCacheManager topologyCacheManager) {
      this.name = name;
      this.topologyManager = topologyManager;
      this.topologyCacheManager = topologyCacheManager;
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public Future<JsonObject> collect() {
      // result() is read at once rather than composed, so a topology future that is not yet
      // complete or has failed contributes its current result instead of delaying the snapshot.
      return Future.succeededFuture(
              new JsonObject().put("topology", topologyManager.getFormattedTopology(false, false).result())
              .put("topologyV2.gateway", topologyCacheManager.getGatewayParameter())
              .put("topologyV2.device", topologyCacheManager.getDevicesParameter())
      );
   }
}
