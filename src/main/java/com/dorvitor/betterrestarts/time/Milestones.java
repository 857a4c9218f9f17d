package com.dorvitor.betterrestarts.time;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The configured announcement schedule, as absolute seconds-remaining thresholds. Values above
 * {@code countdownFrom} are fixed milestones; everything at or below it is counted down second by
 * second.
 */
public record Milestones(Set<Long> chat, Set<Long> titles, long countdownFrom) {

    /** A single announcement occurrence crossed during {@link #crossed}. */
    public record Step(long remaining, boolean chat, boolean title, boolean countdown) {
    }

    /**
     * Every announcement threshold crossed while the clock moves from {@code previous} seconds
     * remaining down to {@code current} seconds remaining. Exclusive of {@code previous},
     * inclusive of {@code current}. Ordered from the highest threshold to the lowest.
     */
    public List<Step> crossed(long previous, long current) {
        List<Step> steps = new ArrayList<>();
        // Exclusive of previous, inclusive of current, e.g. 10 to 7 checks 9, 8, 7; empty when
        // current is not below previous.
        for (long s = previous - 1; s >= current; s--) {
            // Zero is never a countdown step; it fires only if listed in chat or titles.
            boolean countdown = s >= 1 && s <= countdownFrom;
            boolean chatNow = chat.contains(s);
            boolean titleNow = titles.contains(s);
            if (countdown || chatNow || titleNow) {
                steps.add(new Step(s, chatNow, titleNow, countdown));
            }
        }
        return steps;
    }

    /**
     * Whether the entry title should be shown for a countdown starting at {@code remaining}: some
     * title milestone is at or above it, and it lies above {@code countdownFrom}.
     */
    public boolean titleOnSchedule(long remaining) {
        // E.g. titles {60, 300} and countdownFrom 10: 120 gives true, 600 false (no title that
        // high), 5 false.
        return titles.stream().anyMatch(t -> remaining <= t) && remaining > countdownFrom;
    }
}
