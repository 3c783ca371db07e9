/*
 * Runs a Vert.x timer chain that fires a callback at the instants NextPublicationDate computes
 * from a fixed period in seconds and an anchor date, taken in the forum's time zone. start enables
 * the chain and schedules the first timer, and each firing schedules the next one before running
 * the callback. cancel disables the chain and cancels any pending timer, and both cancel and
 * runScheduler hold the instance lock while they read or change timerId.
 */
package com.se.iotbridge.cloud.publication;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public class ScheduledPublication {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledPublication.class);

    final Vertx vertx;
    final ForumObjectReader forumObjectReader;
    final PublicationScheduler.PublicationCallbackInterface callback;
    final int period;
    final Instant startPublicationDate;

    boolean isEnabled = false;

    /**
     * A value of 0 means no timer is pending, which is why stop checks for 0 and resets to it.
     */
    long timerId;

    public ScheduledPublication(
            Vertx vertx,
            ForumObjectReader forumObjectReader,
            PublicationScheduler.PublicationCallbackInterface callback,
            int period,
            Instant startPublicationDate) {
        this.vertx = vertx;
        this.forumObjectReader = forumObjectReader;
        this.callback = callback;
        this.period = period;
        this.startPublicationDate = startPublicationDate;
    }

    public void cancel() {
        synchronized (this) {
            isEnabled = false;
            stop();
        }
    }

    private void stop() {
        if (timerId != 0) {
            vertx.cancelTimer(timerId);

            LOGGER.debug("Timer stopped ({0}): {1}", this, timerId);

            timerId = 0;
        }
    }

    public Future<Void> start() {
        isEnabled = true;
        return scheduleNextExecution();
    }

    private Future<Void> scheduleNextExecution() {
        // After cancel, the chain ends here and no further time-zone lookup is made.
        if (!isEnabled) {
            return Future.succeededFuture();
        }

        return ForumServiceUtility.getTimeZone(forumObjectReader).compose(this::runScheduler);
    }

    private Future<Void> runScheduler(String timeZone) {
        synchronized (this) {
            ZonedDateTime now = Instant.now().atZone(ZoneId.of(timeZone));
            ZonedDateTime start = startPublicationDate.atZone(ZoneId.of(timeZone));

            long delay = Duration.between(now.toInstant(), getNextExecutionTimestamp(now, start).toInstant()).toMillis();
            // When the computed instant is not in the future, the delay falls back to one whole
            // period, for example 60 s gives 60000 ms.
            if (delay <= 0) {
                LOGGER.warn("Start timer with zero or negative delay, publisher forced starting with next period : {0}", delay);
                delay = 1000L * period;
            }

            LOGGER.debug("Start timer in {0} for period {1}", delay, period);

            // start next timer
            if (isEnabled) {
                timerId = vertx.setTimer(
                        delay,
                        l -> {
                            // The next timer is scheduled before the callback runs, so the next
                            // firing time is computed without waiting for the callback.
                            scheduleNextExecution();
                            callback.execute();
                        });

                LOGGER.debug("New timer started ({0}): {1}", this, timerId);
            } else {
                LOGGER.warn("Not starting timer, scheduler disabled cancelled in the meantime");
            }

            return Future.succeededFuture();
        }
    }

    protected ZonedDateTime getNextExecutionTimestamp(ZonedDateTime currentDate, ZonedDateTime startDate) {
        return new NextPublicationDate(period, currentDate, startDate).getDate();
    }
}
