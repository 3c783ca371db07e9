/*
 * Runs at most one publication pass at a time. launch checks the transport, takes the single
 * permit of a fair semaphore and fixes the end timestamp. It then asynchronously reads the
 * measurement sampling periods, fetches the timezone while refreshing topology, builds an
 * orchestrator for the configured format and runs its publish on the caller's Vert.x context. The
 * outcome goes to the diagnostics, the PublisherStateManager singleton and the health state. The
 * per-measurement timestamp configuration is then refreshed and the permit released. launch
 * returns as soon as the pass has started, and isRunning reports whether the permit is still held.
 */
package com.se.iotbridge.cloud.publication;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.mqtt.healthstate.HealthState;
import com.se.iotbridge.cloud.publication.orchestrator.AbstractPublicationOrchestrator;
import com.se.iotbridge.cloud.publication.orchestrator.PublicationOrchestratorFactory;
import com.se.iotbridge.database.RedisPublisherSettings;
import com.se.iotbridge.databuffer.interfaces.DequeueApi;
import com.se.iotbridge.databuffer.utilities.SamplingUtilities;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.publisher.PublisherStateManager;
import com.se.iotbridge.state.StateManager;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.transport.Transport;
import com.se.iotbridge.utilities.monitoring.MonitoringLogger;

import forum.model.data_publication.DiagnosticInformationLastPublicationStatus;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Context;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;

import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class PublicationExecutor {

	private static final Logger LOGGER = LoggerFactory.getLogger(PublicationExecutor.class);

	private final Vertx vertx;
	private final Transport transport;
	private final DequeueApi buffer;
	private final DeviceIdLocate deviceIdLocate;
	private final LastPublicationTimestampRepository lastPublicationTimestampRepository;
	private final ForumObjectReader forumObjectReader;
	private final TopologyCacheManager topologyCacheManager;
	private final PublicationOrchestratorFactory orchestratorFactory = new PublicationOrchestratorFactory();

	public PublicationExecutor(Vertx vertx, Transport transport,
			DequeueApi buffer,
			DeviceIdLocate deviceIdLocate,
			LastPublicationTimestampRepository lastPublicationTimestampRepository,
			ForumObjectReader forumObjectReader,
			TopologyCacheManager topologyCacheManager) {
		this.vertx = vertx;
		this.transport = transport;
		this.buffer = buffer;
		this.deviceIdLocate = deviceIdLocate;
		this.lastPublicationTimestampRepository = lastPublicationTimestampRepository;
		this.forumObjectReader = forumObjectReader;
		this.topologyCacheManager = topologyCacheManager;
	}

	/**
	 * One permit with fair ordering. It is held from acquireSemaphore until the asynchronous chain
	 * completes or fails early, which is what rejects overlapping passes and what isRunning
	 * reports.
	 */
	private final Semaphore publisherSemaphore = new Semaphore(1, true);

	public boolean isRunning() {
		return publisherSemaphore.availablePermits() <= 0;
	}

	/**
	 * Acquire the semaphore before starting the publication. It allows to release
	 * after the publication. Because the method publish is not blocking, it will
	 * start the publication and exit.
	 *
	 * @return a status regarding the state of the Publisher
	 */
	private ForumStatusEnum acquireSemaphore(int period) {
		// Check if duplicate timer not started.
		if (!publisherSemaphore.tryAcquire()) {
			// tryAcquire does not wait, so a launch made while a pass is running returns
			// STD_ERR_INVALID_REQUEST at once instead of queueing.
			LOGGER.warn("Duplicate Publisher Not Started.");
			return ForumStatusEnum.STD_ERR_INVALID_REQUEST;
		}
		
		// The permit is already taken at this point and must be released here; otherwise the
		// publisher would stay marked as running with no pass left to release it.
		if (!StateManager.getInstance().isPublisherActive()) {
			LOGGER.warn("Publication is not active");
			publisherSemaphore.release();
			return ForumStatusEnum.STD_ERR_INTERNAL_ERROR;
		}

		LOGGER.debug("================== Start Publication for period ''{0}'' ====================", period);
		MonitoringLogger.logEvent("Publisher", "start");
		MonitoringLogger.startDuration("Publisher");
		return ForumStatusEnum.STD_INF_OK;
	}

	/**
	 * Returns epoch seconds, not milliseconds. Example: 10:37:45 is truncated to 10:37:00, two
	 * minutes are taken off to give 10:35:00, and that instant is divided down to seconds.
	 */
	protected long computeEndPublicationTimestamp(OffsetDateTime now) {
		return now
			.truncatedTo(ChronoUnit.MINUTES)
			.minus(2, ChronoUnit.MINUTES)
			.toInstant().toEpochMilli() / 1000;
	}

	protected Future<String> getTimezone() {
		return ForumServiceUtility.getTimeZone(forumObjectReader);
	}

	protected Future<Map<String, Integer>> getMeasurements() {
		return SamplingUtilities.getMapMeasurementsSamplingPeriod();
	}

	/**
	 * The orchestrator gets the publication message transport and the certificate thumbprint; the
	 * caller treats a null result as an invalid configuration.
	 */
	protected AbstractPublicationOrchestrator getOrchestrator(String format, String timezone) {
		return orchestratorFactory.getOrchestrator(vertx, format,
			lastPublicationTimestampRepository, buffer,
			timezone, transport.getMessageTransportPublication(), deviceIdLocate.getCertificateThumbprint(),
			forumObjectReader, topologyCacheManager);
	}

	/**
	 * Updates the gateway parameters, then the parameters of the devices of the
	 * given measurements. Errors are logged and ignored.
	 *
	 * @return A succeeded future
	 */
	protected Future<Void> updateTopology(Map<String, Integer> measurements, Context currentContext) {
		// Gateway parameters are updated first and then the devices named by the measurement keys.
		// recover turns any failure into success, so a topology problem is logged but does not
		// stop the publication.
		return topologyCacheManager.updateGatewayParameters()
			.compose(_success -> topologyCacheManager.updateDevicesParameters(measurements.keySet(), currentContext))
			.recover(err -> {
				LOGGER.error("Fail to update topology", err);
				return Future.succeededFuture();
			});
	}

	public Future<ForumStatusEnum> launch(RedisPublisherSettings publisherSettings,
						PublicationDiagnosticInformation diagnosticInformation,
						HealthState healthState,
						int period) {
		try {
			// This check runs before the permit is taken, so there is nothing to release on this
			// path.
			if (!transport.getMessageTransportPublication().isActive()) {
				LOGGER.debug("Message transport is not active. Skip publication");
				return Future.succeededFuture(ForumStatusEnum.STD_ERR_INVALID_REQUEST);
			}

			// On any status other than OK, acquireSemaphore has either not taken the permit or
			// already released it.
			ForumStatusEnum status = acquireSemaphore(period);
			if (status != ForumStatusEnum.STD_INF_OK) {
				return Future.succeededFuture(status);
			}

			// "Cews3" is the format used when the settings do not give one.
			String format = publisherSettings.getFormat().orElse("Cews3");
			// Computed once per launch, so the orchestrator and the saved success timestamp use
			// the same end time.
			long endPublicationTimestamp = computeEndPublicationTimestamp(OffsetDateTime.now());

			// Captured on the calling thread so that publish can later run back on this context
			// through runOnContext.
			Context currentContext = Vertx.currentContext();
			getMeasurements().compose(measurements ->
				launchPublicationForMeasurements(measurements, currentContext, diagnosticInformation, healthState, format,endPublicationTimestamp)
			).onFailure(res -> {
				// launchPublicationForMeasurements turns its own failures into success through
				// otherwise and releases the permit itself. This handler therefore mainly covers a
				// failed getMeasurements, where it must record the failure and release the permit.
				LOGGER.error("An error occurred while retrieving measurements",res);
				endFailedPublication(diagnosticInformation, healthState, res);
				publisherSemaphore.release();
			});

		} catch (Exception e) {
			// Only synchronous exceptions arrive here; asynchronous failures are handled in the
			// future chains above.
			LOGGER.error("An exception happened while publishing", e, "");
			// Ensure a bug or an exception at any point in the publication process
			// will release the semaphore, because we don't want the publisher to be stuck
			publisherSemaphore.release();
			return Future.succeededFuture(ForumStatusEnum.STD_ERR_INTERNAL_ERROR);
		}
		// OK means the pass was started, not that it finished; the real outcome is only visible
		// later through the diagnostics and the health state.
		return Future.succeededFuture(ForumStatusEnum.STD_INF_OK);
	}

	protected Future<Void> launchPublicationForMeasurements(Map<String, Integer> measurements,
														  Context currentContext,
														  PublicationDiagnosticInformation diagnosticInformation,
														  HealthState healthState,
														  String format,
														  long endPublicationTimestamp) {
		// Timezone and topology run in parallel, and since updateTopology always recovers, a
		// failure here comes from the timezone lookup. After the block, a Boolean result goes to
		// endPublication and any failure goes through otherwise to endFailedPublication. The
		// timestamp configuration refresh and the permit release then run whatever the outcome.
		return CompositeFuture.all(getTimezone(), updateTopology(measurements, currentContext))
			.compose(res -> {
				// Index 0 holds the timezone because getTimezone is the first argument to
				// CompositeFuture.all.
				String timezone = res.resultAt(0);
				AbstractPublicationOrchestrator orchestrator = getOrchestrator(format, timezone);
				if (orchestrator == null) {
					return Future
						.<Boolean>failedFuture("Invalid configuration. Not able to create the orchestrator");
				}
				Promise<Boolean> promise = Promise.promise();
				// publish runs on the captured context, and tryComplete and tryFail carry its
				// result back into the promise returned to the chain.
				currentContext.runOnContext(v -> {
					Future.succeededFuture()
						.compose(r -> orchestrator.publish(measurements, endPublicationTimestamp))
						.onSuccess(_success -> LOGGER.info("{0} messages sent", orchestrator.getNbSentFile()))
						.onSuccess(promise::tryComplete)
						.onFailure(promise::tryFail);
				});
				return promise.future();
			}).map(res -> endPublication(res, endPublicationTimestamp, diagnosticInformation, healthState))
			.otherwise(res -> endFailedPublication(diagnosticInformation, healthState, res))
			.onComplete(res -> updateLastTimestampConfiguration())
			.onComplete(res ->
				publisherSemaphore.release()
			);
	}

	protected Void endPublication(Boolean res, Long endPublicationTimestamp, PublicationDiagnosticInformation diagnosticInformation, HealthState healthState) {
		// A false result counts as a cancelled pass: it is recorded as a failure, but the success
		// timestamp is not advanced and the health state is left unchanged.
		if (res) {
			LOGGER.debug("Publication finished successfully");
			// save last Success publication
			lastPublicationTimestampRepository.setLastSuccessPublicationTimestamp(endPublicationTimestamp);

			// This is reached only when the pass succeeds, after the success timestamp has been
			// saved; it marks the diagnostics, sets SUCCESS and sets health to OK.
			diagnosticInformation.successPublication();
			PublisherStateManager.getInstance().setLastPublicationStatus(DiagnosticInformationLastPublicationStatus.Value.SUCCESS.value());
			healthState.setState(HealthState.STATE.OK);
		} else {
			LOGGER.error("Publication was cancelled");
			diagnosticInformation.failedPublication();
			PublisherStateManager.getInstance().setLastPublicationStatus(DiagnosticInformationLastPublicationStatus.Value.FAILURE.value());
		}
		return null;
	}

	/**
	 * Covers every failure in the chain: it counts a failure, sets FAILURE and sets health to
	 * WARNING. Returning null lets otherwise complete the chain as a success.
	 */
	protected Void endFailedPublication(PublicationDiagnosticInformation diagnosticInformation, HealthState healthState, Throwable cause) {
		LOGGER.error("Publication failed.", cause);
		diagnosticInformation.failedPublication();
		PublisherStateManager.getInstance().setLastPublicationStatus(DiagnosticInformationLastPublicationStatus.Value.FAILURE.value());
		healthState.setState(HealthState.STATE.WARNING);
		return null;
	}

	/**
	 * Reads the measurements again instead of reusing the pass's map. It is called from
	 * onComplete, which ignores the returned future, so its errors are only logged and the permit
	 * release does not wait for it.
	 */
	private Future<Void> updateLastTimestampConfiguration() {
		return getMeasurements()
			.compose(lastPublicationTimestampRepository::updateConfiguration)
			.onSuccess(res -> LOGGER.debug("Measurement last publication timestamp updated."))
			.onFailure(res -> LOGGER.error("Update last publication timestamp failed.", res));
	}
}
