package com.dorvitor.betterrestarts.restart;

/**
 * A single running countdown, measured against a monotonic clock so wall-clock changes (DST, NTP)
 * can never skip an announcement or stretch the countdown.
 */
public final class Countdown {

    /**
     * Deadline is fixed once at construction; only nanoTime differences are meaningful, never the
     * raw value.
     */
    private final long deadlineNanos;
    private final String reason;
    private final boolean automatic;

    private long lastRemaining;

    public Countdown(long seconds, String reason, boolean automatic) {
        this.deadlineNanos = System.nanoTime() + seconds * 1_000_000_000L;
        this.reason = reason;
        this.automatic = automatic;
        // Starts at the full length so the first crossed() call excludes the starting value
        // itself.
        this.lastRemaining = seconds;
    }

    public long remaining() {
        long left = deadlineNanos - System.nanoTime();
        // Rounds up, so 1.2 s left reports 2 and 0 only appears once the deadline has passed.
        return left <= 0 ? 0 : (left + 999_999_999L) / 1_000_000_000L; // ceiling
    }

    public long lastRemaining() {
        return lastRemaining;
    }

    public void remember(long remaining) {
        this.lastRemaining = remaining;
    }

    public String reason() {
        return reason;
    }

    public boolean automatic() {
        return automatic;
    }
}
