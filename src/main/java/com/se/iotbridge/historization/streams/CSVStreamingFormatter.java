/*
 * Streams a CSV export as a Vert.x ReadStream of buffers, started by setting the data handler. A
 * time zone is read, the start offset and each DST transition between startDate and endDate are
 * recorded, and a StreamingQuery is built over them. Then, on a separate thread, the header is
 * written and computeData loops, pushing fetched blocks to the data handler. The state field gates
 * that loop: pause stops it after the current block, resume restarts it on the context, and close
 * sets state to 2 and runs the end handler on the context. The exception handler is called without
 * a null check on failure paths, so it must be set before handler().
 */
package com.se.iotbridge.historization.streams;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerIdentifier;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZmqForumRepository;
import com.se.iotbridge.databuffer.web.interfaces.IStreamingQuery;
import com.se.iotbridge.databuffer.web.interfaces.StreamingFormatter;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.forum.reader.WatermarkObjectReader;
import com.se.iotbridge.historization.TimeSeriesDataBase;
import com.se.iotbridge.historization.common.BaseException;

import io.vertx.core.Context;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.streams.ReadStream;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CSVStreamingFormatter implements StreamingFormatter {

  private static final Logger LOG = LoggerFactory.getLogger(CSVStreamingFormatter.class);
  private static final int PERCENT_COEF = 100;
  private static final int MILLISECONDS_COEF = 1000;

  /**
   * Current state of the pipe: 1 active, 0 paused, 2 closed.
   */
  private volatile int state = 1;
  private Vertx vertx;
  private Context context;
  private Handler<Throwable> failureHandler;
  private Handler<Buffer> dataHandler;
  private Handler<Void> closeHandler;
  private List<String> measurements;
  private TimeSeriesDataBase database;
  private IStreamingQuery measurementsToQuery;
  /**
   * Set by the query's empty handler, by getLine once the number of blocks requested passes the
   * query's total, or when the query reports completion; computeData then closes the stream.
   */
  AtomicBoolean isEmpty = new AtomicBoolean(false);
  /**
   * Counts getLine calls, that is blocks requested, and serves as the numerator in getProgress.
   */
  AtomicInteger noOfRecords = new AtomicInteger(0);
  AtomicBoolean isFailed = new AtomicBoolean(false);
  /**
   * Becomes true once the StreamingQuery exists; until then getProgress does not touch
   * measurementsToQuery.
   */
  AtomicBoolean isStarted = new AtomicBoolean(false);
  private final long startDate;
  private final long endDate;
  private long offsetStart;
  /**
   * Stays -1 when no DST transition falls between the start and end dates; otherwise it holds the
   * offset in minutes just after the first transition.
   */
  private long offsetEnd = -1;
  /**
   * Epoch seconds of each DST transition in the range, as strings, handed to the StreamingQuery.
   */
  private List<String> dateDst;
  private final ForumObjectReader forumObjectReader;


  /**
   * Construct a CSV Streaming Formatter object with a list of measurements.
   *
   * @param vertx               Vertx
   * @param database            Database
   * @param measurements        List of measurement names
   * @param startDate           Start date in unix timestamp
   * @param endDate             End date in unix timestamp
   */
  public CSVStreamingFormatter(final Vertx vertx, final TimeSeriesDataBase database,
      final List<String> measurements, final long startDate, final long endDate) {
    this(vertx, database, startDate, endDate);
    this.measurements = new ArrayList<>(measurements);
    dateDst = new ArrayList<>();
  }

  /**
   * Construct a CSV Streaming Formatter without a list of measurements.
   *
   * @param vertx            Vertx
   * @param database         Database
   * @param startDate        Start date in unix timestamp
   * @param endDate          End date in unix timestamp
   */
  public CSVStreamingFormatter(final Vertx vertx, final TimeSeriesDataBase database,
      final long startDate,
      final long endDate) {

    this.vertx = vertx;
    this.database = database;
    this.startDate = startDate;
    this.endDate = endDate;
    // Each formatter builds its own forum consumer and reader, and the reader is bound to the
    // context current at construction time.
    ZmqForumRepository forumConsumer = new ZmqForumRepository(vertx, "vertx.verticle.zmq",
        ConsumerDiagnostics.buildAndTrack(
            new ConsumerIdentifier(CSVFormattingHelper.class.getSimpleName()), true));
    this.forumObjectReader = new WatermarkObjectReader(forumConsumer, vertx.getOrCreateContext());

  }

  /**
   * Handler to indicate the query has no more data, so the streaming stops.
   *
   * @param event Unused.
   */
  public void emtpyHandler(final Void event) {
    // Registered on the StreamingQuery; computeData reads the flag and then closes the stream.
    this.isEmpty.set(true);
  }



  private void callExportCsvData(String[] measurements, Promise<Void> pr) {

    ForumServiceUtility.getTimeZone(forumObjectReader)
        .compose(timeZone -> {
              TimeZone timeZoneToFormat =
                  timeZone != null ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault();
              // startDate is in seconds, so it is scaled to milliseconds for getOffset and the
              // result is converted to minutes. For example, a zone at +1 h gives 3,600,000 ms,
              // which is 60.
              this.offsetStart = TimeUnit.MILLISECONDS.toMinutes(
                  timeZoneToFormat.getOffset(this.startDate * MILLISECONDS_COEF));
              boolean continu = true;
              long currentDate = this.startDate;

              // Collect every DST transition between the start and end dates
              while (continu) {
                // nextTransition returns null when the zone has no further transitions, which ends
                // the loop, as does the first transition at or after endDate. Each accepted
                // transition becomes the new search point.
                if (ZoneId.of(timeZone != null ? timeZone : ZoneId.systemDefault().getId())
                        .getRules().nextTransition(Instant.ofEpochSecond(currentDate))
                    != null &&
                    ZoneId.of(timeZone != null ? timeZone : ZoneId.systemDefault().getId())
                        .getRules().nextTransition(Instant.ofEpochSecond(currentDate))
                        .toEpochSecond() < endDate) {
                  this.dateDst.add(String.valueOf(ZoneId
                      .of(timeZone != null ? timeZone : ZoneId.systemDefault().getId())
                      .getRules().nextTransition(Instant.ofEpochSecond(currentDate))
                      .toEpochSecond()));
                  currentDate = ZoneId.of(timeZone != null ? timeZone : ZoneId.systemDefault()
                                                                            .getId())
                                    .getRules().nextTransition(Instant.ofEpochSecond(currentDate))
                                    .toEpochSecond();
                  // Only the first transition sets offsetEnd, read 1 ms after it so the new offset
                  // applies. For example, a zone moving from +60 to +120 minutes gives offsetStart
                  // 60 and offsetEnd 120.
                  if (this.offsetEnd == -1) {
                    this.offsetEnd =
                        TimeUnit.MILLISECONDS.toMinutes(
                            timeZoneToFormat.getOffset((currentDate * MILLISECONDS_COEF + 1L)));
                  }
                } else {
                  continu = false;
                }
              }

              // The helper lookup's future becomes the composed result, so its failure reaches the
              // same onComplete branch as a time zone failure.
              return ExportAllCsvDataQueryHelperGetter
                         .getExportAllCsvDataQueryHelper(this.database,
                             measurements);

            }
        ).onComplete(completed -> {
          // A failed time zone or Redis lookup answers the error and ends the export there.
          if (completed.failed()) {
            this.failureHandler.handle(new BaseException(
                ForumStatusEnum.APP_ERR_CSV_EXPORT_FAILED, completed.cause().getMessage()));
            doCloseGenerator(this.closeHandler);
            return;
          }
          // A query already set, for example through setMeasurementsToQuery, is kept rather than
          // rebuilt.
          if (this.measurementsToQuery == null) {
            this.measurementsToQuery =
                new StreamingQuery(completed.result(), this.context, this.database,
                    this.startDate, this.endDate, this.offsetStart, this.offsetEnd, this.dateDst)
                    .emptyHandler(this::emtpyHandler);
            this.isStarted.set(true);
          } else {
            LOG.error("measurementsToQuery is null");
          }
          // Completing the promise lets doRead go on to the header. On the failure path above it
          // is never completed, so no header is written.
          pr.tryComplete();
        }
    ).onFailure(throwable -> LOG.error("Failed to load CSV query helpers - " + throwable));

  }

  private Future<Void> generateStreamingQuery(final List<String> measurements) {
    final Promise<Void> pr = Promise.promise();
    callExportCsvData(measurements.toArray(new String[0]), pr);
    return pr.future();
  }

  private String getLine() {
    // noOfRecords is compared before it is incremented, so isEmpty is set on the call after the
    // count passes the total; that call still fetches and returns its block.
    if (this.noOfRecords.get() > this.measurementsToQuery.getTotalRecords()) {
      this.isEmpty.set(true);
    }
    this.noOfRecords.incrementAndGet();
    final String formattedLine = CSVFormattingHelper.getCsvBlock(this.measurementsToQuery);

    // An empty block returns at once, skipping the refill and completion checks; computeData then
    // writes nothing and polls again.
    if (formattedLine.equalsIgnoreCase("")) {
      return formattedLine;
    }

    // When the query holds no more blocks after this fetch, queryData is asked for more.
    if (this.measurementsToQuery.size() == 0) {
      this.measurementsToQuery.queryData(null);
    }

    if (this.measurementsToQuery.isComplete()) {
      this.isEmpty.set(true);
    }

    return formattedLine;
  }

  private void doRead(boolean generateHeader) {
    // Check vertx context
    acquireContext();

    if (generateHeader) {
      // The flush runs on a fresh single-thread executor, which keeps the blocking header load and
      // the write loop off the Vert.x context. It runs only if the stream was not paused or closed
      // meanwhile.
      generateStreamingQuery(this.measurements)
          .onComplete(completed -> {
            if (this.state == 1) {
              ExecutorService executor = Executors.newSingleThreadExecutor();
              executor.submit(() -> {
                doFlushPipe(true);
              });
              executor.shutdown();
            }
          });
    } else {
      if (this.state == 1) {
        // A resume runs the write loop on the context without writing the header again.
        this.context.runOnContext((e) -> doFlushPipe(false));
      } else {
        LOG.debug("doRead called but state is not active");
      }
    }
  }

  private void doCloseAndStop() {
    if (this.measurementsToQuery != null) {
      // Marking the query complete also makes getProgress report 100.
      this.measurementsToQuery.setCompleted(true);
    }
    doCloseGenerator(this.closeHandler);
  }

  private void doFlushPipe(boolean generateHeader) {
    // Read from input
    if (generateHeader) {
      // A query with no records fails the export with APP_ERR_NO_DATA instead of writing a
      // header-only file.
      if (this.measurementsToQuery.getTotalRecords() == 0) {
        this.failureHandler.handle(
            new BaseException(
                ForumStatusEnum.APP_ERR_NO_DATA, "No data to export"));
        doCloseAndStop();
      } else {
        try {
          // Header columns come from the query's semicolon-joined measurement header. After the
          // header buffer is written, computeData continues on the same thread inside the map
          // callback.
          CSVFormattingHelper.getCsvHeader(
                  Arrays.asList(this.measurementsToQuery.getMeasurementsHeader()
                                    .split(";")), this.forumObjectReader
              ).map(header -> {
                this.dataHandler.handle(Buffer.buffer(header));
                computeData();
                return null;
              })
              .onFailure(fail -> {
                LOG.error("Error when generating csv for local export : {0}", fail,
                    fail.getMessage());
                this.failureHandler.handle(new BaseException(
                    ForumStatusEnum.APP_ERR_CSV_EXPORT_FAILED, fail.getMessage()));
                doCloseAndStop();
              });
        } catch (Exception ex) {
          // Catches exceptions thrown before the header future exists; failures of the future
          // itself go through onFailure above.
          LOG.error("CSV download error : " + ex.getMessage(), ex);
          this.failureHandler.handle(new BaseException(
              ForumStatusEnum.APP_ERR_CSV_EXPORT_FAILED, ex.getMessage()));
          doCloseAndStop();
        }
      }
    } else {
      try {
        computeData();
      } catch (Exception ex) {
        LOG.error("CSV download error : " + ex.getMessage(), ex);
        // The response head is already sent here, so no error status can be set: only close.
        doCloseAndStop();
      }
    }


  }

  private void computeData() {
    // Runs until a pause sets state to 0 or a close sets it to 2. doCloseAndStop sets 2, so
    // reaching the end of the data leaves the loop at the next check.
    while (this.state == 1) {

      // Determine if we're done
      if (this.isEmpty.get()
          || (this.measurementsToQuery.isComplete())) {
        doCloseAndStop();

      } else {
        // Read the next block
        final String line = getLine();
        // Write the block to destination
        if (!line.isEmpty()) {
          // Empty blocks are skipped, so the data handler only receives non-empty buffers.
          this.dataHandler.handle(Buffer.buffer(line));
        }
      }
    }
  }

  private void acquireContext() {
    if (this.context == null) {
      this.context = this.vertx.getOrCreateContext();
    }
  }

  private <T> void doCloseGenerator(Handler<T> handler) {
    doCloseGenerator(handler, null);
  }

  private <T> void doCloseGenerator(Handler<T> handler, T e) {
    // state is set before the context check, so the write loop stops even when there is no context
    // to run the handler on.
    this.state = 2;
    if (this.context == null) {
      // Happens when the context has not been initialized
      LOG.warn("Impossible to run close handler. context is null.");
    } else {
      // The handler runs later on the context; the one-argument overload passes null as its
      // argument.
      this.context.runOnContext((event) -> {
        if (handler != null) {
          handler.handle(e);
        }

      });
    }

  }

  @Override
  public ReadStream<Buffer> handler(Handler<Buffer> handler) {
    if (handler == null) {
      throw new IllegalArgumentException("handler");
    } else {
      this.dataHandler = handler;
      this.doRead(true);
      return this;
    }
  }

  /**
   * Demand passed to fetch is ignored, so flow control works only through pause and resume.
   */
  @Override
  public ReadStream<Buffer> fetch(long amount) {
    // Not implemented
    return this;
  }

  @Override
  public ReadStream<Buffer> endHandler(Handler<Void> endHandler) {
    this.closeHandler = endHandler;
    return this;
  }

  @Override
  public ReadStream<Buffer> pause() {
    // Only an active stream moves to paused; a closed stream stays closed.
    if (this.state == 1) {
      this.state = 0;
    }

    return this;
  }

  @Override
  public ReadStream<Buffer> resume() {

    // Resuming from paused restarts the loop without a header. An active stream (state 1) is left
    // as is, so no second loop starts.
    switch (this.state) {
      case 0:
        this.state = 1;
        this.doRead(false);
        break;
      case 2:
        LOG.debug("[CSV Export] resume called but state is CLOSED");
        break;
      default:
        break;
    }
    return this;
  }

  @Override
  public ReadStream<Buffer> exceptionHandler(Handler<Throwable> handler) {
    this.failureHandler = handler;
    return this;
  }

  /**
   * Returns the progress of export in percentage. Returns NaN in two cases:
   * 1. Export failed
   * 2. The total number of records is zero
   * Returns Double.MIN_VALUE before the streaming query is started and 100 when completed.
   *
   * @return Progress
   */
  @Override
  public Double getProgress() {
    Double progress;
    if (this.isFailed.get()) {
      // If export failed return NaN.
      progress = Double.NaN;
    } else if (!this.isStarted.get()) {
      // The streaming query is not created yet.

      LOG.debug("getProgress called before measurementsToQuery is instantiated, returning zero");
      // Double.MIN_VALUE is the smallest positive double, not zero.
      progress = Double.MIN_VALUE;

    } else if (!this.measurementsToQuery.isComplete()) {
      long totalNumberOfRecords = measurementsToQuery.getTotalRecords();
      if (totalNumberOfRecords == 0) {
        // Total number of records cannot be zero, return NaN if that's the case.
        progress = Double.NaN;
      } else {
        int numberOfRecords = this.noOfRecords.get();
        // Ratio of blocks requested to total records, rounded up; for example, 37 of 120 gives
        // ceil(30.83) = 31.
        progress = Math.ceil(((double) numberOfRecords / totalNumberOfRecords) * PERCENT_COEF);
      }
    } else {
      progress = 100.0;
    }
    return progress;
  }

  /**
   * Sets the flag to state whether the download was failed or not.
   *
   * @param isFailed is Failed
   */
  @Override
  public void setIsFailed(boolean isFailed) {
    // Closing here also marks the query complete and runs the end handler. Because isFailed is
    // checked first, getProgress then reports NaN.
    this.isFailed.set(isFailed);
    this.state = 2;
    doCloseAndStop();
  }

  /**
   * Lets a prepared query be injected; callExportCsvData then keeps it instead of building one.
   */
  protected void setMeasurementsToQuery(IStreamingQuery streamingQuery) {
    this.measurementsToQuery = streamingQuery;
  }

  protected int getState() {
    return this.state;
  }

}
