package com.se.iotbridge.utilities;

/**
 * <p> Tool class for tests in order to override the current time. </p>
 */
public class TimeMachine {

    /**
     * Any negative value means unset, so -1 is only a sentinel and not a usable time.
     */
    private static long now = -1;

    private TimeMachine() {

    }
    /**
     * <p> Get the set time, or the current system time in ms if the TimeMachine is not set. </p>
     * @return The current time.
     */
    public static long now() {
        return now >= 0 ? now : System.currentTimeMillis();
    }

    /**
     * <p> Set the time returned by the TimeMachine. Useful for tests. </p>
     * <p>
     *     Setting a non-negative value makes the {@link #now()} method always return it. A negative value
     *     makes it return the system time.
     * </p>
     * @param newNow The time to set.
     */
    public static void setNow(final long newNow) {
        // This is static and shared state, so a test that sets it must clear it afterwards or
        // later tests will see a frozen clock.
        now = newNow;
    }

    /**
     * Clears the TimeMachine
     */
    public static void clearNow() {
        now = -1;
    }

}
