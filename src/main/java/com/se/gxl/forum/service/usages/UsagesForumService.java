/*
 * Manages usages in the forum model through repository service calls and reads. It creates and
 * removes custom usages, lists usage ids, reads one usage into a Usage, renames it, and binds or
 * unbinds measurement points. Each method creates its own promise, chains the inherited
 * forumRepository future into it and returns that promise's future. The reads and the rename wrap
 * failures with buildReadException, bind and unbind log the error and pass it on, and add and
 * remove pass failures through unchanged. getUsage and bindDataPoint check an id with
 * validateShortId before any repository call.
 */
package com.se.gxl.forum.service.usages;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.measurement.models.MeasurementPointFunction;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.usages.models.Usage;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.List;

public class UsagesForumService extends GenericForumService {
	private static final Logger LOG = LoggerFactory.getLogger(UsagesForumService.class);
		
	private UsagesForumService(final ForumService consumerHelper) {
		super(consumerHelper);
	}

	public static UsagesForumService create(final ForumService consumerHelper) {
		return new UsagesForumService(consumerHelper);
	}

	public Future<ForumId> addCustomUsage(final String usageName, final ForumOptions options) {
		final Promise<ForumId> promise = Promise.promise();
		if (LOG.isTraceEnabled()) {
			LOG.trace("Invoke add custom usage service starts.");
		}
				
		// The new usage name is the only input field, sent under usage_name.
		final ServiceRequest serviceRequest = new ServiceRequest("topo:516", new JsonObject().put("usage_name", usageName), options);
		forumRepository.invokeService(serviceRequest)
				.compose(response -> {
					// The new id comes from the forum_usage_id field of the service return. An
					// exception thrown inside compose, such as from a missing service return,
					// fails the chain instead of escaping.
					final ForumId newUsageId = new ForumId(response.getServiceReturn().getString("forum_usage_id"));
					if (LOG.isDebugEnabled()) {
						LOG.debug(String.format("Invoke add custom usage service return %s", newUsageId));
					}
					return Future.succeededFuture(newUsageId);
				})
				.onSuccess(promise::complete)
				.onFailure(promise::fail);
		return promise.future();
	}
	
	public Future<List<ForumId>> getUsagesIds(final ForumOptions options) {
		final Promise<List<ForumId>> outputPromise = Promise.promise();
		if (LOG.isTraceEnabled()) {
			LOG.trace("Read usage ids starts.");
		}
		
		// Reads with outgoing relations so the usage ids can be taken from them. A failed read is
		// wrapped by buildReadException, naming this read id and the List type.
		final ReadRequest readRequest = new ReadRequest("topo:517", null, Relation.OUT_RELATION, options);
		forumRepository.readObject(readRequest)
				.compose(response -> {
					// The has_usage outgoing relation is returned as the id list with no filtering
					// or validation.
					return Future.succeededFuture(response.getOutRelation("has_usage"));
				})
				.onSuccess(outputPromise::complete)
				.onFailure(error -> outputPromise.fail(buildReadException("topo:517", List.class, error)));
		return outputPromise.future();
	}

	public Future<Usage> getUsage(final ForumId id, final ForumOptions options) {
		final Promise<Usage> outputPromise = Promise.promise();
		
		// The id is first checked by validateShortId. A rejected id skips the read and reaches the
		// same onFailure, so it too is reported through buildReadException.
		validateShortId(id, "51a", Usage.class)
				.compose(validatedId -> {
					// The validated id, not the argument, is sent, with both incoming and outgoing
					// relations requested.
					return forumRepository.readObject(new ReadRequest(validatedId.toString(), null, Relation.IN_OUT_RELATION, options));
					})
				.compose(response -> {
					final Usage output = new Usage(response.getId());
					// usage_name is taken as a plain value, while usage_type is a JSON object from
					// which only pdm_item_name_id is kept.
					output.usageName = (String) response.getElementValue("usage_name");
					final JsonObject usageType = response.getElementAsJson("usage_type");
					// With no usage_type element, the type stays null instead of failing the read.
					if (usageType != null) {
						output.usageType = usageType.getString("pdm_item_name_id");
					}
					// Measurement point ids come from the provides_usage_to outgoing relation.
					output.measurementPointsIds = response.getOutRelation("provides_usage_to");
					if (LOG.isDebugEnabled()) {
						LOG.debug(String.format("Read usage return %s", output));
					}
					return Future.succeededFuture(output);
				})
				.onSuccess(outputPromise::complete)
				.onFailure(error -> outputPromise.fail(buildReadException(id, Usage.class, error)));
		return outputPromise.future();
	}

	
	public Future<Void> setUsageName(final String usageId, final String name, final ForumOptions options) {
		final Promise<Void> promise = Promise.promise();
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("Write usage name for %s starts. (value: %s)", usageId, name));
		}
		// Builds the write payload {"elements": {"usage_name": {"value": name}}}; the name is the
		// only element sent.
		final JsonObject elements = new JsonObject().put("elements", new JsonObject().put("usage_name", new JsonObject().put("value", name)));
		final WriteRequest writeRequest = new WriteRequest(usageId, elements, options);
		// Success completes with no value; failure is wrapped by buildReadException with this
		// service's class.
		forumRepository.writeObject(writeRequest)
				.onSuccess(shouldBeVoid -> promise.complete())
				.onFailure(error -> promise.fail(buildReadException(usageId, UsagesForumService.class, error)));
		
		return promise.future();
	}

	public Future<Void> bindDataPoint(final String usageId, final ForumId measurementId, final ForumOptions options) {
		final Promise<Void> promise = Promise.promise();
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("Invoke bind data-point service for usageId: %s. (measurementId: %s)", usageId, measurementId));
		}
		// The request is built before validation, using the measurement id's string form as
		// forum_measurement_point_id.
		final ServiceRequest serviceRequest = new ServiceRequest("topo:515", new JsonObject()
				.put("forum_usage_id", usageId)
				.put("forum_measurement_point_id", measurementId.toString()),
				options);
		
		// The measurement id is validated first, so a rejected id fails the call without invoking
		// the bind service. Either failure is logged with its message and passed on unwrapped.
		validateShortId(measurementId, "307", MeasurementPointFunction.class)
			.compose(validateId -> forumRepository.invokeService(serviceRequest))
			.onSuccess(succeed -> promise.complete())
			.onFailure(error -> { 
				LOG.error(String.format("An error occurs during binding usage/data-point : %s.", error.getMessage()));
				promise.fail(error);
			});

		return promise.future();
	}

	public Future<Void> undBindDataPoint(final String usageId, final ForumId measurementId, final ForumOptions options) {
		final Promise<Void> promise = Promise.promise();
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("Invoke unbind data-point service for usageId: %s. (measurementId: %s)", usageId, measurementId));
		}
		final ServiceRequest serviceRequest = new ServiceRequest("topo:519", new JsonObject()
				.put("forum_usage_id", usageId)
				.put("forum_measurement_point_id", measurementId.toString()),
				options);
		
		// Unlike bindDataPoint, the measurement id is not validated before the unbind service is
		// invoked, and the logged error omits the cause message.
		forumRepository.invokeService(serviceRequest)
				.onSuccess(succeed -> promise.complete())
				.onFailure(error -> {
					LOG.error("An error occurs during unbinding usage/data-point.");
					promise.fail(error);
				});

		return promise.future();
	}
	
	public Future<Void> removeCustomUsageService(final ForumId usageId, final ForumOptions options) {
		final Promise<Void> promise = Promise.promise();
		if (LOG.isTraceEnabled()) {
			LOG.trace("Invoke remove custom usage service.");
		}
		// Only the usage id, in string form, is sent; the service result is ignored and a failure
		// is passed on unchanged.
		final ServiceRequest serviceRequest = new ServiceRequest("topo:518", new JsonObject().put("forum_usage_id", usageId.toString()), options);
		forumRepository.invokeService(serviceRequest)
				.onSuccess(deleted -> promise.complete())
				.onFailure(promise::fail);

		return promise.future();
	}
	
}
