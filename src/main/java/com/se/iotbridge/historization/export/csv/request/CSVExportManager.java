/*
 * Serves CSV exports of time-series data as a Vert.x verticle, one export at a time. Messages on
 * the event-bus address CSV_REQUEST start an export. Each request is checked for a database
 * migration, an export already running, future or malformed dates, a busy state manager and an
 * empty measurement list, then validated asynchronously. When validation passes, a
 * CSVStreamingFormatter is pumped into the chunked HTTP response. A static AtomicBoolean marks the
 * single export slot; error paths end the response with a JSON status and clear it, and the
 * streaming handlers clear it when streaming stops.
 */
package com.se.iotbridge.historization.export.csv.request;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.iotbridge.GenericLocalCodec;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.databuffer.web.interfaces.StreamingFormatter;
import com.se.iotbridge.historization.TimeSeriesDataBase;
import com.se.iotbridge.historization.export.csv.handler.CSVStreamingFormatterEndHandler;
import com.se.iotbridge.historization.export.csv.handler.CSVStreamingFormatterExceptionHandler;
import com.se.iotbridge.historization.export.csv.handler.HttpServerResponseExceptionHandler;
import com.se.iotbridge.historization.export.csv.request.parser.CSVRequestParser;
import com.se.iotbridge.historization.export.request.validator.CSVRequestValidator;
import com.se.iotbridge.historization.export.request.validator.result.RecordsValidationResults;
import com.se.iotbridge.historization.export.web.router.ITimeSeriesDataExporter;
import com.se.iotbridge.historization.streams.CSVExportHelper;
import com.se.iotbridge.historization.streams.CSVStreamingFormatter;
import com.se.iotbridge.state.StateManager;
import com.se.iotbridge.utilities.monitoring.MonitoringLogger;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.core.streams.Pump;
import io.vertx.ext.web.RoutingContext;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class export the data of a device.
 */
public class CSVExportManager extends AbstractVerticle implements ITimeSeriesDataExporter {

	private static final Logger LOG = LoggerFactory.getLogger(CSVExportManager.class);
	private static final String STATUS_TAG = "status";
	private static final String OVER_CONFIG_RATIO = "overconfiguration_ratio";
	private static final String JSON_MIME = "application/json";
	/**
	 * Static, so the one-export rule spans every instance. compareAndSet in getCsvRequestParser
	 * claims it, and error replies and the streaming handlers reset it.
	 */
	private static final AtomicBoolean responseInProgress = new AtomicBoolean(false);

	private TimeSeriesDataBase database;
	/**
	 * Formatter of the export being streamed, or null when there is none. getDownloadProgress and
	 * the state listener read it, and the end and response-failure handlers clear it.
	 */
	private StreamingFormatter csvStreamingFormatter;

	private CSVRequestValidator csvRequestValidator;

	/**
	 * Casts the storage to TimeSeriesDataBase, so passing any other AbstractTimeSeriesStorage
	 * subtype throws ClassCastException here.
	 */
	public CSVExportManager(Vertx vertx, AbstractTimeSeriesStorage database) {
		this.database = (TimeSeriesDataBase) database;
		this.vertx = vertx;
		this.csvRequestValidator = new CSVRequestValidator();
	}

	public CSVExportManager(Vertx vertx, AbstractTimeSeriesStorage database,
			CSVRequestValidator csvRequestValidator) {
		this.database = (TimeSeriesDataBase) database;
		this.vertx = vertx;
		this.csvRequestValidator = csvRequestValidator;
	}

	/**
	 * Leaves database and validator null, and leaves vertx unset until Vert.x initialises the
	 * verticle on deployment.
	 */
	public CSVExportManager() {
	}

	@Override
	public void start() throws Exception {
		super.start();

		// A default codec must be registered before CSVRequest objects can be sent on the event
		// bus. Vert.x throws if the same class is registered twice on one Vertx, so start should
		// run once per Vertx.
		vertx.eventBus().registerDefaultCodec(CSVRequest.class, new GenericLocalCodec<>(CSVRequest.class));
		vertx.eventBus().consumer("CSV_REQUEST", request -> startCSVRequest((CSVRequest) request.body()));

		/*
		 * If the state manager registers something that it will delete or alter data the
		 * export needs to stop.
		 */
		StateManager.getInstance().addListener((action, state) -> {
			// Reads the field when the state changes, so only the export streaming at that moment
			// is stopped; when no formatter exists, nothing happens.
			if (state == StateManager.State.IN_PROGRESS && csvStreamingFormatter != null) {
				//Stopping all loops in the export streams.
				csvStreamingFormatter.setIsFailed(true);
			}
		});
	};

	/**
	 * Ends the response with the status's HTTP code and a JSON body holding its status name, then
	 * frees the export slot; error paths use it so that the flag is released along with the reply.
	 */
	public void endResponseWithErrorAndResetResponseInProgress(HttpServerResponse response, ForumStatusEnum forumStatus) {
		response.setStatusCode(forumStatus.getHttpCode())
			.putHeader(HttpHeaders.CONTENT_TYPE, JSON_MIME)
				.end(new JsonObject().put(STATUS_TAG, forumStatus.getStatusName()).toString());
		responseInProgress.set(false);
	}
	
	/**
	 * Start Csv Export request.
	 */
	public void startCSVRequest(CSVRequest request) {
		// Order matters here: the parser call claims the export slot, so every later exit must end
		// the response through a method that releases the slot.
		RoutingContext context = request.context;
		HttpServerResponse response = context.response();
		CSVRequestParser cSVRequestParserImpl = getCsvRequestParser(response, context);
		// A null parser means the error reply has already been sent, and the slot was released if
		// it had been claimed.
		if ( cSVRequestParserImpl == null) {
			LOG.error("cSVRequestParserImpl is NULL");
			return;
		}
		// The busy check runs after the slot is claimed, so its reply goes through the releasing
		// method; the first action in progress supplies the error code.
		if (StateManager.getInstance().isBusy()) {
			StateManager.Action action = (StateManager.Action)StateManager.getInstance().getActionsInProgress().get(0);
			endResponseWithErrorAndResetResponseInProgress(response, action.getErrorCode());
			return;
		} else {
			LOG.info("[{0}] Start CSV Export", Thread.currentThread().getName());
			MonitoringLogger.startDuration("CsvExport");
			MonitoringLogger.logEvent("CsvExport","Start");
			// Takes the parsed device's measurements and drops those not in the current topology;
			// a null or empty result ends with APP_ERR_NO_DATA before any validation.
			List<String> ls = CSVExportHelper.filterFilesNotInTopology(
				CSVExportHelper.getMeasurements(vertx, cSVRequestParserImpl.getDeviceId()), database.getTopologyManager().getCurrentTopology());

			if (ls == null || ls.isEmpty()) {
				endResponseWithErrorAndResetResponseInProgress(response, ForumStatusEnum.APP_ERR_NO_DATA);
				MonitoringLogger.logDuration("CsvExport");
				MonitoringLogger.logEvent("CsvExport","End");
				return;
			}
			// The validator belongs to this instance and is reconfigured for each request, while
			// the claimed slot keeps a second export from starting meanwhile.
			csvRequestValidator.setQueryStartTime(cSVRequestParserImpl.getStartDate());
			csvRequestValidator.setQueryEndTime(cSVRequestParserImpl.getEndDate());
			csvRequestValidator.setDatabase(this.database);
			// Validation completes asynchronously. The valid branch starts streaming and keeps the
			// slot claimed until a streaming handler releases it; the invalid branch replies and
			// releases it.
			csvRequestValidator.isValidQuery(ls).onSuccess(result -> {
				if (result.isValid()) {
					processValidQueries(result, ls, response);
				} else {
					respondToInvalidQueries(result, response);
				}
			}).onFailure(failed -> {
				LOG.error(failed.getMessage());
				MonitoringLogger.logDuration("CsvExport");
				MonitoringLogger.logEvent("CsvExport","End");
				endResponseWithErrorAndResetResponseInProgress(response, ForumStatusEnum.STD_ERR_INTERNAL_ERROR);
			});
		}
	}

	/**
	 * Returns the parser only when every entry check passes; each null return has already ended
	 * the response.
	 */
	private CSVRequestParser getCsvRequestParser(HttpServerResponse response, RoutingContext context) {
		// The migration check comes before claiming the export slot, so its error reply leaves
		// the flag untouched.
		if(database.isSamplesDatabaseMigrationInProgress()) {
			response.setStatusCode(ForumStatusEnum.APP_ERR_DATABASE_MIGRATION_IN_PROGRESS.getHttpCode())
					.putHeader(HttpHeaders.CONTENT_TYPE, JSON_MIME)
						.end(new JsonObject().put(STATUS_TAG, ForumStatusEnum.APP_ERR_DATABASE_MIGRATION_IN_PROGRESS.getStatusName()).toString());
			return null;
		}
		// compareAndSet makes the claim atomic: of two simultaneous requests, one sees false and
		// proceeds, and the other gets APP_ERR_EXPORT_IN_PROGRESS without touching the winner's
		// flag.
		if(!responseInProgress.compareAndSet(false, true)) {
			response.setStatusCode(ForumStatusEnum.APP_ERR_EXPORT_IN_PROGRESS.getHttpCode())
					.putHeader(HttpHeaders.CONTENT_TYPE, JSON_MIME)
						.end(new JsonObject().put(STATUS_TAG, ForumStatusEnum.APP_ERR_EXPORT_IN_PROGRESS.getStatusName()).toString());
			return null;
		}
		CSVRequestParser cSVRequestParserImpl = new CSVRequestParser(context);
		try {
			// The start date is checked first; a rejection here replies APP_ERR_FUTURE_DATE and
			// frees the slot.
			if (CSVRequestValidator.isTimestampAfterNowMinus1Minute(cSVRequestParserImpl.getStartDate())) {
				endResponseWithErrorAndResetResponseInProgress(response, ForumStatusEnum.APP_ERR_FUTURE_DATE);
				return null;
			}
			if (!CSVRequestValidator.isValidQueryDates(cSVRequestParserImpl.getStartDate(), cSVRequestParserImpl.getEndDate())
					|| !cSVRequestParserImpl.isValidDateFormats()) {
				endResponseWithErrorAndResetResponseInProgress(response, ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE);
				return null;
			}
		} catch (DateTimeParseException ex) {
			endResponseWithErrorAndResetResponseInProgress(response, ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE);
			return null;
		}
		return cSVRequestParserImpl;
	}
	
	/**
	 * The headers, chunked mode and exception handler are set before the pump starts, because
	 * headers cannot change once the first chunk is written.
	 */
	private void processValidQueries(RecordsValidationResults result, List<String> ls, HttpServerResponse response) {
        csvStreamingFormatter = new CSVStreamingFormatter(vertx, database, ls,
                result.getCalculatedStartDate(), result.getCalculatedEndDate());

        // The yyyyMMdd pattern gives an eight-digit date in the default time zone, which goes into
        // the download filename.
        String timeStamp = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        
        response.putHeader(HttpHeaders.CONTENT_TYPE, "text/csv").putHeader("Content-Disposition",
        		 "attachment; filename=data-export_" + timeStamp + ".csv");
        // Chunked transfer is needed because the total CSV length is not known before streaming.
        response.setChunked(true);
        response.exceptionHandler(new HttpServerResponseExceptionHandler(this));
        if (null != csvStreamingFormatter) {
            // The pump copies formatter output into the response, pausing the formatter when the
            // response's write queue is full and resuming it on drain.
            Pump pump = Pump.pump(csvStreamingFormatter, response);
            // Set end and exception handlers for StreamingFormatter
            csvStreamingFormatter.endHandler(new CSVStreamingFormatterEndHandler(this, response))
                    .exceptionHandler(new CSVStreamingFormatterExceptionHandler(this, response));
            pump.start();
        }
    }

	/**
	 * Responds to invalid export requests.
	 */
	private void respondToInvalidQueries(RecordsValidationResults result, HttpServerResponse response) {
		// Each branch ends the response and frees the slot; the calls after the switch run for
		// every case.
		switch (result.getError()) {
		case OVER_CONFIGURATION:
			// ratio of requested data points to the export threshold
			endResponseWithOverConfigAndResetResponseInProgress(response,
					BigDecimal.valueOf((1.0 * result.getNumberOfDataPoints()) / 6.5E06));
			break;
		case NO_CONTENT:
			endResponseWithErrorAndResetResponseInProgress(response, ForumStatusEnum.APP_ERR_NO_DATA);
			break;
		default:
			endResponseWithErrorAndResetResponseInProgress(response, ForumStatusEnum.STD_ERR_INTERNAL_ERROR);
			break;
		}
		clearCSVState();//Need to resetState when errors happened.
		MonitoringLogger.logDuration("CsvExport");
		MonitoringLogger.logEvent("CsvExport","End");
	}
	
	/**
	 * Reply for OVER_CONFIGURATION: the JSON body holds the status name plus the ratio under
	 * overconfiguration_ratio, and then the slot is freed.
	 */
	void endResponseWithOverConfigAndResetResponseInProgress(HttpServerResponse response, BigDecimal ratio) {
		JsonObject overConfigObject = new JsonObject().put(STATUS_TAG, ForumStatusEnum.APP_ERR_TOO_MUCH_DATA_TO_EXPORT.getStatusName());
		overConfigObject.put(OVER_CONFIG_RATIO, ratio);
		response.setStatusCode(ForumStatusEnum.APP_ERR_TOO_MUCH_DATA_TO_EXPORT.getHttpCode())
				.putHeader(HttpHeaders.CONTENT_TYPE, JSON_MIME)
					.end(overConfigObject.toString());
		responseInProgress.set(false);
	}
	
	/**
	 * Get the download progress
	 */
	@Override
	public Double getDownloadProgress() {
		// NEGATIVE_INFINITY marks that no formatter exists, as opposed to a progress value read
		// from one.
		if (null != csvStreamingFormatter) {
			return csvStreamingFormatter.getProgress();
		} else {
			return Double.NEGATIVE_INFINITY;
		}
	}

	public Boolean isResponseInProgress() {
		return responseInProgress.get();
	}

	/**
	 * Takes a boxed Boolean, so passing null throws when it is unboxed for set.
	 */
	public void setResponseInProgress(Boolean inProgress) {
		responseInProgress.set(inProgress);
	}
	
	public StreamingFormatter getCSVStreaminFormater() {
		return csvStreamingFormatter;
	}

	/**
	 * Only drops the reference; the formatter is not stopped or marked failed here.
	 */
	public void clearCSVStreaminFormater() {
		csvStreamingFormatter = null;
	}

	/**
	 * Only resets the shared slot flag and leaves the formatter reference as it is.
	 */
	public void clearCSVState() {
		responseInProgress.set(false);
	}
}
