/*
 * Starts the CSV export service only when the LES feature is available. deploy takes the exporter
 * from the time-series storage and deploys it as a worker verticle, and startupComplete then
 * registers an HTTP router configurator on the web server. Both methods check the same feature
 * flag, so without it nothing is deployed or routed. The vertx, dataBuffer and webServer fields
 * must be set before either call.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.web.deployment.WebServerVerticle;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.historization.export.csv.request.CSVExportManager;
import com.se.iotbridge.historization.export.web.router.CSVExportWebServerRouterConfigurator;
import com.se.iotbridge.historization.export.web.router.ITimeSeriesDataExporter;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Optional;

/**
 * Deploys the CSV export web API endpoints.
 */
public class CSVExportManagerDeployment {

	private static final Logger LOGGER = LoggerFactory.getLogger(CSVExportManagerDeployment.class);

	protected Vertx vertx;
	
	protected AbstractTimeSeriesStorage dataBuffer;
	
	protected WebServerVerticle webServer;


	/**
	 * Deploys the CSVExportManager.
	 */
	public Future<Void> deploy() {
		
		LOGGER.debug("Deploying CSVExportManager");

		if (IOTBPropertiesReader.isLESFeatureAvailable()) {
			DeploymentOptions options = new DeploymentOptions();
			// Worker mode runs the exporter's handlers on a worker thread pool rather than the
			// event loop, so blocking export work does not stall the loop.
			options.setWorker(true);

			// An empty Optional means the storage offers no exporter, which is reported as a
			// failed deployment rather than skipped; the cast below requires the exporter to be a
			// CSVExportManager.
			Optional<ITimeSeriesDataExporter> csvExportManager = this.dataBuffer.getCSVExportManager();
			if(csvExportManager.isPresent()) {
				return vertx.deployVerticle((CSVExportManager) csvExportManager.get(), options).mapEmpty();
			}  else {
				return Future.failedFuture("CSVExportManager deployment failed.");
			}
		}
		
		
		/*
		 * Note: We need to return a completed Future if nothing has been
		 * deployed to indicate to the DeploymentCollection that we are done.
		 */
		return Future.succeededFuture();
	}
	
	public void startupComplete() {
		/**
		 * Register HTTP endpoint on webserver
		 */
		if (IOTBPropertiesReader.isLESFeatureAvailable()) {
			CSVExportWebServerRouterConfigurator csvExportWebServerRouterConfigurator = new CSVExportWebServerRouterConfigurator(vertx);
			webServer.registerConfigurator(csvExportWebServerRouterConfigurator);
		}
		
		LOGGER.debug("Deployed CSVExportManager");
		
	}

}
