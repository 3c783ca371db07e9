package com.se.iotbridge.diagnostics;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Aggregates all diagnostic information
 */
public class CompositeDiagnostics implements DiagnosticsCollector {

	/**
	 * Diagnostic index for data sampling information
	 */
	public static final String SAMPLING_DIAGNOSTIC = "DataSampling.Information";

	/**
	 * Diagnostic index for data publication information
	 */
	public static final String PUBLICATION_DIAGNOSTIC = "DataPublication.Information";

	/**
	 * Diagnostic index for data topology information
	 */
	public static final String TOPOLOGY_DIAGNOSTIC = "DataTopology.Information";

	/**
	 * Diagnostic index for forum information
	 */
	public static final String FORUM_DIAGNOSTIC = "Forum.Information";

	/**
	 * Diagnostic index for cloud information
	 */
	public static final String CLOUD_DIAGNOSTIC = "Cloud.Information";

	/**
	 * The logger is created under the interface class, not this one.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticsCollector.class);

	private final List<DiagnosticsCollector> collectors;

	public CompositeDiagnostics() {
		collectors = new ArrayList<>();
	}

	@Override
	public String getName() {
		return "CompositeDiagnostics";
	}

	@Override
	public Future<JsonObject> collect() {
		Promise pr = Promise.promise();
		JsonObject diagnostics = new JsonObject();

		// Collectors are called in list order, but their results arrive and fill the shared object
		// as each future completes.
		List<Future> futures = new ArrayList<>(collectors.size());
		// Failures are only logged here; the failed future still goes into the list.
		collectors.forEach(c -> futures.add(
				c.collect().onSuccess(s -> diagnostics.put(c.getName(), s))
						.onFailure(f -> LOGGER.error("Fail to get diagnostic for {0}", f, c.getName()))));

		// Completes on success or failure, so callers always get an object and never a failed
		// future. Only the five known names are copied, and a missing or failed collector leaves a
		// null under its key. A collector's getName() must match one of these constants or its
		// data is dropped.
		CompositeFuture.join(futures).onComplete(n -> pr.complete(new JsonObject()
				.put(PUBLICATION_DIAGNOSTIC, diagnostics.getJsonObject(PUBLICATION_DIAGNOSTIC))
				.put(SAMPLING_DIAGNOSTIC, diagnostics.getJsonObject(SAMPLING_DIAGNOSTIC))
				.put(TOPOLOGY_DIAGNOSTIC, diagnostics.getJsonObject(TOPOLOGY_DIAGNOSTIC))
				.put(FORUM_DIAGNOSTIC, diagnostics.getJsonObject(FORUM_DIAGNOSTIC))
				.put(CLOUD_DIAGNOSTIC, diagnostics.getJsonObject(CLOUD_DIAGNOSTIC))));

		// return promise
		return pr.future();
	}

	/**
	 * Adds a diagnostic collector in the composite pattern
	 * 
	 * @param collector
	 *            a diagnostic managing such object
	 */
	public void add(DiagnosticsCollector collector) {
		collectors.add(collector);
	}
}
