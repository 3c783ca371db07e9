/*
 * Declares getters for gateway parameters and per-device parameters keyed by string, plus update
 * methods returning Vert.x futures that complete without a value.
 */
package com.se.iotbridge.topology;

import com.se.iotbridge.topology.parameters.DeviceParameter;
import com.se.iotbridge.topology.parameters.GatewayParameter;

import io.vertx.core.Context;
import io.vertx.core.Future;

import java.util.Map;
import java.util.Set;

public interface TopologyCacheManager {

    GatewayParameter getGatewayParameter();
    Map<String, DeviceParameter> getDevicesParameter();

    Future<Void> updateGatewayParameters();

    Future<Void> updateDevicesParameters(Set<String> devicesId, Context context);

}
