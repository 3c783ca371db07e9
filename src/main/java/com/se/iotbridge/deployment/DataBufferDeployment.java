/*
 * Creates the time-series storage by class name and deploys it as a verticle. deploy picks the
 * historization class when the LES feature is available and the plain data buffer class otherwise,
 * builds an instance through the storage's factory method, and wires in the topology manager,
 * Redis client and data buffer health state before deployment. All four input fields must be set
 * before deploy is called.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.topology.TopologyManager;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

/**
 * Base class for deploying the AbstractTimeSeriesStorage and it's
 * dependencies.
 */
public class DataBufferDeployment {

	private static final Logger LOGGER = LoggerFactory.getLogger(DataBufferDeployment.class);

	private static final String HISTORIZATION_CLASS = "com.se.iotbridge.historization.TimeSeriesDataBase";

	private static final String DATABUFFER_CLASS = "com.se.iotbridge.databuffer.DataBuffer";

	protected Vertx vertx;

	protected RedisDatabase redisClient;

	protected HealthStates healthStates;

	protected TopologyManager topologyManager;

	protected AbstractTimeSeriesStorage dataBuffer;

	/**
	 * Deploys the data buffer. Override this in order to change the deployment.
	 */
	public Future<Void> deploy() {
		LOGGER.debug("Deploying AbstractTimeSeriesStorage and BuildSystem");
		String dataBufferClass;
		try {
			dataBufferClass = DATABUFFER_CLASS;

			/*
			 * Use the historization implementation when the LES feature is
			 * available, otherwise the simple data buffer.
			 */
			if (IOTBPropertiesReader.isLESFeatureAvailable()) {
				dataBufferClass = HISTORIZATION_CLASS;
			}

			LOGGER.info("Panel server environment type: {0}", dataBufferClass);

			// An InstantiationException from building the instance is logged and turned into a
			// failed future, and no verticle deployment is attempted.
			this.dataBuffer = AbstractTimeSeriesStorage.buildBuffer(dataBufferClass);
			this.dataBuffer.setTopologyManager(this.topologyManager);
		} catch (InstantiationException ex) {
			LOGGER.fatal("Cannot build data buffer", ex);
			return Future.failedFuture("Can't create instance of data buffer:" + ex.getMessage());
		}

		this.dataBuffer.setRedisClient(this.redisClient);
		this.dataBuffer.setHealthState(this.healthStates.getDataBufferHealthState());
		// The setters run before deployVerticle so the storage is fully wired before Vert.x starts
		// it.
		return vertx.deployVerticle(this.dataBuffer).mapEmpty();
	}

	public void startupComplete() {
		LOGGER.debug("Deployed AbstractTimeSeriesStorage and BuildSystem");
	}

}
