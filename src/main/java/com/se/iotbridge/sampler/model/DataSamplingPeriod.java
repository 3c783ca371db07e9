/*
 * Fixed set of sampling periods. Each constant is built from a count of seconds, and whole minutes
 * and milliseconds are derived from it.
 */
package com.se.iotbridge.sampler.model;

public enum DataSamplingPeriod {
    ONE_MINUTE(60),
    TWO_MINUTES(120),
    THREE_MINUTES(180),
    FIVE_MINUTES(300),
    SIX_MINUTES(360),
    TEN_MINUTES(600),
    TWELVE_MINUTES(720),
    FIFTEEN_MINUTES(900),
    TWENTY_MINUTES(1200),
    THIRTY_MINUTES(1800),
    SIXTY_MINUTES(3600);

    private final int period;

    private final int minutes;

    private final int seconds;

    DataSamplingPeriod(int seconds) {
        this.seconds = seconds;
        // Integer division truncates; every constant is a whole number of minutes, so nothing is
        // lost.
        this.minutes = seconds / 60;
        // Milliseconds, for example TEN_MINUTES gives 600 * 1000 = 600000.
        this.period = seconds * 1000;
    }

    public int getPeriod() {
        return period;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getMinutes() {
        return this.minutes;
    }

    public String getEnumString() {
        // Seconds are used only for periods under a minute. Every listed constant is 60 seconds or
        // more, so this yields minutes, for example "10" for TEN_MINUTES.
        return this.minutes < 1 ? String.valueOf(this.seconds) : String.valueOf(this.minutes);
    }

    @Override
    public String toString() {
        return String.valueOf(this.seconds) + " seconds";
    }
}
