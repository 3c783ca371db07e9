/*
 * Runs when the CSV streaming formatter reports an error. It logs the error, releases the export
 * slot, and logs the export's duration and end event. It then answers the client with a JSON
 * status reply through the manager, which also clears the in-progress flag. The formatter
 * reference held by the manager is left in place.
 */
package com.se.iotbridge.historization.export.csv.handler;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.iotbridge.historization.common.BaseException;
import com.se.iotbridge.historization.export.csv.request.CSVExportManager;
import com.se.iotbridge.utilities.monitoring.MonitoringLogger;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;

public class CSVStreamingFormatterExceptionHandler implements Handler<Throwable> {

	private static final Logger LOGGER = LoggerFactory.getLogger(CSVStreamingFormatterExceptionHandler.class);
	
	private HttpServerResponse response;
	private CSVExportManager csvExportManager;

	public CSVStreamingFormatterExceptionHandler(CSVExportManager csvExportManager, HttpServerResponse response) {
		this.csvExportManager = csvExportManager;
		this.response = response;
	}

	@Override
	public void handle(Throwable error) {
		LOGGER.error("Csv Export: StreamingFormatter Exception handler called: {0}", error.getMessage(), error);
		
		csvExportManager.clearCSVState();
		
		MonitoringLogger.logDuration("CsvExport");
		MonitoringLogger.logEvent("CsvExport","End");
		ForumStatusEnum forumStatus;
		// A BaseException keeps its own status, so one carrying APP_ERR_NO_DATA gets that code;
		// any other throwable maps to STD_ERR_INTERNAL_ERROR.
		if (error instanceof BaseException) {
			forumStatus = ((BaseException) error).getForumStatus();
		} else {
			forumStatus = ForumStatusEnum.STD_ERR_INTERNAL_ERROR;
		}
		csvExportManager.endResponseWithErrorAndResetResponseInProgress(response, forumStatus);
		
	}
	
}
