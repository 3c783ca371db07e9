/*
 * Exposes "positions", which are forum contextualisation settings plus the datapoint IDs bound to
 * them, through Vert.x futures built on an injected ContextualisationSettingsService. Most calls
 * build a ForumOptions from the caller's username and role, and most calls rewrap failures with
 * EdmException.fromForumException. createPosition first creates an empty setting and then runs
 * updatePosition on the new ID. updatePosition reads the current position with getPositionById,
 * then overwrites its settings and diffs its datapoint bindings in parallel. The only state is the
 * settings service, which is set once at construction.
 */
package com.se.gxl.edm.web.internal.positions;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.positions.models.EdmPosition;
import com.se.gxl.edm.web.internal.positions.models.EdmPositionSettings;
import com.se.gxl.edm.web.internal.positions.utils.PositionSettingsConverter;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.contextualisationsettings.ContextualisationSettingsService;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PositionsService {

	private static final Logger LOG = LoggerFactory.getLogger(PositionsService.class);
	private final ContextualisationSettingsService contextualisationService;

	/**
	 * Builds its own settings service from the ForumService, while the other constructor uses one
	 * supplied by the caller.
	 */
	private PositionsService(ForumService consumerHelper) {
		this.contextualisationService = ContextualisationSettingsService.create(consumerHelper);
	}

	private PositionsService(ContextualisationSettingsService positionsService) {
		this.contextualisationService = positionsService;
	}

	public static PositionsService create(ForumService consumerHelper) {
		return new PositionsService(consumerHelper);
	}

	public static PositionsService create(ContextualisationSettingsService positionsService) {
		return new PositionsService(positionsService);
	}

	/**
	 * Get all positions IDs. Positions are contextualisation settings.
	 */
	public Future<List<ForumId>> getPositions(EdmOptions options) {
		// An intermediate promise is used so that a forum failure reaches the caller as an
		// EdmException rather than as the raw error.
		final Promise<List<ForumId>> outputPromise = Promise.promise();

		this.contextualisationService
				.getAllSettingsIds(new ForumOptions(options.getUsername(), options.getRole()))
				.onSuccess(outputPromise::complete)
				.onFailure(error -> outputPromise.fail(EdmException.fromForumException(error)));

		return outputPromise.future();
	}

	/**
	 * Get all positions that have a relation with a datapoint identified by the
	 * given ID
	 */
	public Future<List<ForumId>> getPositionsByDataPointId(ForumId dataPointId, EdmOptions options) {
		// Unlike the other reads, a failure here is returned exactly as the settings service
		// produced it, without EdmException wrapping.
		return this.contextualisationService.getAllSettingsIdsByDataPointId(dataPointId,
				new ForumOptions(options.getUsername(), options.getRole()));
	}

	/**
	 * Get position by ID
	 */
	public Future<EdmPosition> getPositionById(ForumId positionId, EdmOptions options) {
		Promise<EdmPosition> outputPromise = Promise.promise();

		this.contextualisationService
			.getSettingsById(positionId, options)
			.map(forumPosition -> {
				// Both time-to-live values are fixed constants rather than values read from the
				// stored setting. dataPointsIds is assigned the forum object's list, not a copy.
				// If the converter throws for an unrecognised forum key, map turns that exception
				// into a failed future, which is then wrapped like any other failure.
				EdmPosition position = new EdmPosition();
				position.id = forumPosition.id;
				position.timeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW;
				position.linksTimeToLive = EdmToForumHelper.EDM_LINKS_TIME_TO_LIVE_CONSTANT_LOW;
				position.dataPointsIds = forumPosition.boundedDataPointsIds;
				position.settings = PositionSettingsConverter.convertSettingsForumToEdm(forumPosition);

				return position;
			})
			.onSuccess(outputPromise::complete)
			.onFailure(error -> outputPromise.fail(EdmException.fromForumException(error)));

		return outputPromise.future();
	}

	/**
	 * Create a new position with a set of FORUM datapoints IDs
	 */
	public Future<ForumId> createPosition(List<ForumId> dataPointsIds, EdmPositionSettings settings,
			EdmOptions options) {
		final Promise<ForumId> outputPromise = Promise.promise();

		if (LOG.isTraceEnabled()) {
			LOG.trace("createPosition > entering. dpIds={0} settings={1}", dataPointsIds, settings);
		}

		// The setting is created first so that an ID exists before any settings or bindings are
		// written to it.
		this.contextualisationService
				.createNewSettings("Ambient", new ForumOptions(options.getUsername(), options.getRole()))
				.compose(positionId -> {
					final Promise<ForumId> composeOutputPromise = Promise.promise();

					// updatePosition reloads the position it has just created, so the binding diff
					// starts from whatever datapoints the new setting already has.
					this.updatePosition(positionId, dataPointsIds, settings, options)
							.onSuccess(shouldBeVoid -> {
								composeOutputPromise.complete(positionId);
							})
							.onFailure(error -> {
								LOG.error("Error while updating position: ", error);

								// We continue anyway ==> we ignore the error!
								composeOutputPromise.complete(positionId);
							});

					return composeOutputPromise.future();
				})
				.onSuccess(outputPromise::complete)
				.onFailure(outputPromise::fail);

		return outputPromise.future();
	}

	/**
	 * Update a position: if the sets of datapoints IDs are not the same, the old
	 * datapoints are dissociated and the new ones are associated. If settings are
	 * specified, overwrite the old settings. Otherwise, keeps the old position
	 * settings
	 */
	public Future<Void> updatePosition(ForumId positionId, List<ForumId> newDataPointsIds,
			EdmPositionSettings newSettings, EdmOptions options) {
		return this.getPositionById(positionId, options)
				.compose(edmPosition -> {
					final Promise<Void> outputPromise = Promise.promise();

					// Both updates start before either one finishes. join waits until both have
					// completed, even if one fails early, so neither update is still running when
					// the returned future settles.
					final Future<Void> updateSettingsFuture = this.updateSettings(edmPosition, newSettings, options);
					final Future<Void> updateBindingsFuture = this.updateBindings(edmPosition, newDataPointsIds,
							options);

					CompositeFuture.join(updateSettingsFuture, updateBindingsFuture)
							.onSuccess(ar -> {
								outputPromise.complete();
							})
							.onFailure(outputPromise::fail);

					return outputPromise.future();
				});
	}

	/**
	 * A null settings map means the existing settings are kept. A non-null map replaces them with
	 * its converted form. The conversion can throw for an unknown key, a non-integer numeric
	 * value, or a value that metadata rejects.
	 */
	private Future<Void> updateSettings(EdmPosition oldPosition, EdmPositionSettings newSettings, EdmOptions options) {
		return newSettings == null
				? Future.succeededFuture()
				: this.contextualisationService.updateSettings(
						oldPosition.id,
						PositionSettingsConverter.convertSettingsEdmToForum(newSettings),
						new ForumOptions(options.getUsername(), options.getRole()));
	}

	private Future<Void> updateBindings(EdmPosition oldPosition, List<ForumId> newDataPointsIds, EdmOptions options) {
		// A null list leaves the bindings untouched. An empty list is different: every old
		// datapoint lands in dataPointsToUnbind and nothing is bound.
		if (newDataPointsIds == null) {
			return Future.succeededFuture();
		}

		Promise<Void> outputPromise = Promise.promise();

		// Example: old bindings {A, B} and new list [B, C] leave {A} to unbind and, after the next
		// line, [C] to bind. B is untouched.
		final Set<ForumId> dataPointsToUnbind = new HashSet<>(oldPosition.dataPointsIds);
		dataPointsToUnbind.removeAll(newDataPointsIds);
		// The caller's list is modified in place, so after this call it holds only the IDs that
		// still need binding.
		newDataPointsIds.removeAll(oldPosition.dataPointsIds);

		final List<Future> futures = new ArrayList<>();

		if (LOG.isDebugEnabled()) {
			LOG.debug("updateBindings > dataPointsToUnbind = {0}", dataPointsToUnbind);
			LOG.debug("updateBindings > newDataPointsIds = {0}", newDataPointsIds);
		}

		// All unbind and bind requests are issued at once, with no ordering between them.
		dataPointsToUnbind.forEach(idToUnbind -> {
			futures.add(this.contextualisationService.unbindSettings(oldPosition.id, idToUnbind,
					new ForumOptions(options.getUsername(), options.getRole())));
		});

		newDataPointsIds.forEach(idToBind -> {
			futures.add(this.contextualisationService.bindSettingsToMeasurementPoint(oldPosition.id,
					idToBind,
					new ForumOptions(options.getUsername(), options.getRole())));
		});

		// join settles only after every request has finished, and it fails if any one of them
		// failed.
		CompositeFuture.join(futures)
				.onSuccess(ar -> {
					outputPromise.complete();
				})
				.onFailure(error -> outputPromise.fail(EdmException.fromForumException(error)));

		return outputPromise.future();
	}

	/**
	 * Delete the position identified by the given ID
	 */
	public Future<Void> deletePosition(ForumId positionId, EdmOptions options) {
		// The forum result is discarded on success. A failure is rewrapped as an EdmException.
		Promise<Void> outputPromise = Promise.promise();

		this.contextualisationService
				.deleteSettings(positionId, new ForumOptions(options.getUsername(), options.getRole()))
				.onSuccess(ar -> outputPromise.complete())
				.onFailure(error -> outputPromise.fail(EdmException.fromForumException(error)));

		return outputPromise.future();
	}
}
