/*
 * Runs when the CSV streaming formatter signals the end of its data. If the HTTP response is still
 * open, it logs the export's duration and end event, ends the response, and then resets the
 * manager's in-progress flag and drops its formatter reference so that a new export can start. The
 * ended() check keeps a response that was already closed from being ended or logged a second time.
 */
package com.se.iotbridge.historization.export.csv.handler;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.historization.export.csv.request.CSVExportManager;
import com.se.iotbridge.utilities.monitoring.MonitoringLogger;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;

public class CSVStreamingFormatterEndHandler implements Handler<Void> {

	private static final Logger LOGGER = LoggerFactory.getLogger(CSVStreamingFormatterEndHandler.class);
	
	private CSVExportManager csvExportManager;
	private HttpServerResponse response;

	public CSVStreamingFormatterEndHandler(CSVExportManager csvExportManager, HttpServerResponse response) {
		this.csvExportManager = csvExportManager;
		this.response = response;
	}

	@Override
	public void handle(Void event) {
		if(!response.ended()) {
			MonitoringLogger.logDuration("CsvExport");
			MonitoringLogger.logEvent("CsvExport","End");
			response.end();
	
			// clearCSVState and setResponseInProgress(false) both reset the same shared flag;
			// clearing the formatter makes getDownloadProgress report no export.
			csvExportManager.clearCSVState();
			csvExportManager.clearCSVStreaminFormater();
			csvExportManager.setResponseInProgress(false);
			LOGGER.info("[{0}] End CSV Export", Thread.currentThread().getName());
		}
	}

	
	
}
