package com.se.iotbridge.diagnostics;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

/**
 * Implementations are gathered by CompositeDiagnostics, which keeps a result only when its
 * getName() is one of the CompositeDiagnostics constants.
 */
public interface DiagnosticsCollector {

	/**
	 * The name under which the collected diagnostic is stored
	 * 
	 * @return the diagnostic collector's name
	 */
	public String getName();

	/**
	 * Collect the diagnostic information, no need to add the name of the handler
	 * into the returned {@link JsonObject}
	 * 
	 * @return the future holding the {@link JsonObject} containing all diagnostic
	 *         data
	 */
	public Future<JsonObject> collect();
}
