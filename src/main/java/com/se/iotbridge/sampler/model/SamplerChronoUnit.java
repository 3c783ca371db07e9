/*
 * Eleven minute-based sampling periods, from one minute to one hour, each backed by a fixed
 * Duration so java.time can step and truncate times by them through the TemporalUnit interface.
 */
package com.se.iotbridge.sampler.model;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalUnit;

/**
 * Time units of the sampling periods, used to truncate a time to the start of its period. Each
 * duration divides a day, as truncatedTo requires.
 */
public enum SamplerChronoUnit implements TemporalUnit {
    MINUTES(1),
    TWOMINUTES(2),
    THREEMINUTES(3),
    FIVEMINUTES(5),
    SIXMINUTES(6),
    TENMINUTES(10),
    TWELVEMINUTES(12),
    FIFTEENMINUTES(15),
    TWENTYMINUTES(20),
    THIRTYMINUTES(30),
    HOURS(60);

    private final Duration duration;

    SamplerChronoUnit(int minutes) {
        this.duration = Duration.ofMinutes(minutes);
    }

    @Override
    public Duration getDuration() {
        return duration;
    }

    @Override
    public boolean isDurationEstimated() {
        return false;
    }

    @Override
    public boolean isDateBased() {
        return false;
    }

    @Override
    public boolean isTimeBased() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R extends Temporal> R addTo(R temporal, long amount) {
        // Adds amount whole periods as one duration: for TWOMINUTES and amount 3 the temporal
        // moves forward six minutes.
        return (R) temporal.plus(duration.multipliedBy(amount));
    }

    @Override
    public long between(Temporal temporal1Inclusive, Temporal temporal2Exclusive) {
        // Counts whole minutes, then divides by the period length, truncating toward zero: 17
        // minutes in FIVEMINUTES gives 17 / 5 = 3, and -7 minutes gives -1.
        return temporal1Inclusive.until(temporal2Exclusive, ChronoUnit.MINUTES) / duration.toMinutes();
    }
}
