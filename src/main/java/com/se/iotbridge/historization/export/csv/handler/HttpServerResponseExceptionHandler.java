/*
 * Runs when writing to the HTTP response fails. It logs the error, releases the export slot, and
 * logs duration and end. It marks the current formatter as failed so that its streaming loops
 * stop, then drops the manager's reference to it. No reply is sent, because the response itself is
 * the part that failed.
 */
package com.se.iotbridge.historization.export.csv.handler;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.historization.export.csv.request.CSVExportManager;
import com.se.iotbridge.utilities.monitoring.MonitoringLogger;

import io.vertx.core.Handler;

public class HttpServerResponseExceptionHandler implements Handler<Throwable>{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(HttpServerResponseExceptionHandler.class);
	
	private CSVExportManager csvExportManager;

	public HttpServerResponseExceptionHandler(CSVExportManager csvExportManager) {
		this.csvExportManager = csvExportManager;
	}

	@Override
	public void handle(Throwable error) {
		LOGGER.error("Csv Export: Response Exception handler called: " + error.getMessage());

		csvExportManager.clearCSVState();
		
		MonitoringLogger.logDuration("CsvExport");
		MonitoringLogger.logEvent("CsvExport","End");		
		
		// The end handler or an earlier failure may already have cleared the formatter, hence the
		// null check before marking it failed.
		if(null != csvExportManager.getCSVStreaminFormater()) {
			csvExportManager.getCSVStreaminFormater().setIsFailed(true);
		}
		csvExportManager.clearCSVStreaminFormater();
		csvExportManager.setResponseInProgress(false);
	}

}
