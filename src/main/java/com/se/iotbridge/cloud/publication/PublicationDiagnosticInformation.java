/*
 * Keeps the publication diagnostics (last success and failure times, stored values and a failure
 * counter) and mirrors them to Redis under the DATA_PUBLICATION_DIAGNOSTIC_INFORMATION id.
 * initialize has to run first, because it stores the RedisDatabase that every later write uses and
 * restores the counter and stored strings from the saved JSON. successPublication,
 * failedPublication and resetFailure each change the in-memory state and then call
 * updateDiagnostics, which rebuilds the whole "elements" document and writes it back. toJson gives
 * a flat view of the same fields without touching Redis.
 */
package com.se.iotbridge.cloud.publication;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.publisher.PublisherStateManager;
import com.se.iotbridge.utilities.DateConversionUtility;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

public class PublicationDiagnosticInformation {

	private static final Logger LOGGER = LoggerFactory.getLogger(PublicationDiagnosticInformation.class);
	/**
	 * Set only by initialize; updateDiagnostics dereferences it, so the mutators must not be
	 * called before initialize.
	 */
	RedisDatabase redis;
	String lastFailedValue;
	String lastPublicationValue;
	/**
	 * Epoch milliseconds from System.currentTimeMillis; stays zero until the first success in this
	 * process, because initialize does not restore it.
	 */
	long lastPublicationTime;
	long lastFailedPublicationTime;
	/**
	 * Restored by initialize, incremented once per failure and set back to zero by resetFailure.
	 */
	long nbPublicationFailure;

	/**
	 * Builds a snapshot from the current fields only, with dates formatted by
	 * DateConversionUtility; it neither reads nor writes Redis.
	 */
	public JsonObject toJson() {
		JsonObject json = new JsonObject();

		json.put("last_publication_failure", lastFailedValue);
		json.put("last_publication", lastPublicationValue);
		json.put("last_publication", DateConversionUtility.getDate(lastPublicationTime));
		json.put("last_publication_failure", DateConversionUtility.getDate(lastFailedPublicationTime));
		json.put("publication_failure_counter", this.nbPublicationFailure);

		return json;
	}

	public void successPublication() {
		lastPublicationTime = System.currentTimeMillis();
		updateDiagnostics();
	}

	public void failedPublication() {
		lastFailedPublicationTime = System.currentTimeMillis();
		nbPublicationFailure++;
		updateDiagnostics();
	}

	/**
	 * Reset the number of failures
	 */
	public void resetFailure() {
		nbPublicationFailure = 0;
		updateDiagnostics();
	}

	/**
	 * The returned future carries the raw stored string; the onSuccess handler only loads fields
	 * and does not change that result. A null result, meaning nothing is stored yet, leaves every
	 * field as it is.
	 */
	public Future<String> initialize(RedisDatabase redis) {
		this.redis = redis;
		return redis.getVariants(IoTModelIds.DATA_PUBLICATION_DIAGNOSTIC_INFORMATION.getId())
		.onSuccess(result -> {
			if( result == null ) return;
			LOGGER.info("diag info: {0}",result);

			JsonObject json = new JsonObject(result);
			// The counter becomes 0 both when the entry is missing and when its "value" is null,
			// so a partial document never leaves a stale count.
			if (json.getJsonObject("elements").getJsonObject("publication_failure_counter") != null) {
				Long nPublicationFailure = json.getJsonObject("elements")
						.getJsonObject("publication_failure_counter").getLong("value");
				this.nbPublicationFailure = nPublicationFailure == null ? 0l : nPublicationFailure;
			} else {
				nbPublicationFailure = 0;
			}

			if (json.getJsonObject("elements").getJsonObject("last_publication_failure") != null) {
				lastFailedValue = json.getJsonObject("elements").getJsonObject("last_publication_failure")
						.getString("value");
			}

			if (json.containsKey("last_publication")) {
				lastPublicationValue = json.getJsonObject("elements").getJsonObject("last_publication")
						.getString("value");
			}
		});
	}

	/**
	 * Writes the DATA_PUBLICATION_DIAGNOSTIC_INFORMATION value to Redis.
	 */
	void updateDiagnostics() {
		// The document is rebuilt from scratch on each call, so the Redis value is replaced as a
		// whole, not merged with what was there.
		JsonObject element = new JsonObject();

		element.put("last_publication_failure", new JsonObject());
		element.getJsonObject("last_publication_failure").put("value", lastFailedValue);

		element.put("last_publication", new JsonObject());
		element.getJsonObject("last_publication").put("value", lastPublicationValue);

		element.put("last_publication", new JsonObject());
		element.getJsonObject("last_publication").put("value", DateConversionUtility.getDate(lastPublicationTime));

		element.put("last_publication_failure", new JsonObject());
		element.getJsonObject("last_publication_failure").put("value",
				DateConversionUtility.getDate(lastFailedPublicationTime));

		element.put("publication_failure_counter", new JsonObject());
		element.getJsonObject("publication_failure_counter").put("value", this.nbPublicationFailure);

		// The status is read from the PublisherStateManager singleton at the moment of writing,
		// not kept in this object.
		element.put("last_publication_status", new JsonObject().put("value", PublisherStateManager.getInstance().getLastPublicationState()));

		JsonObject root = new JsonObject();
		root.put("elements", element);

		redis.setVariants(IoTModelIds.DATA_PUBLICATION_DIAGNOSTIC_INFORMATION.getId(), root.toString());
	}
}
