package com.dorvitor.betterrestarts.restart;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;
import java.util.Set;

/**
 * Pure schedule math: when is the next restart after a given instant. Free of Bukkit and I/O.
 */
public final class NextRun {

    private NextRun() {
    }

    /**
     * The first scheduled time strictly after {@code now}. Walks forward day by day, up to one week
     * ahead; empty when {@code times} is empty or no allowed day in that range has a later time.
     */
    public static Optional<ZonedDateTime> after(ZonedDateTime now, ZoneId zone,
                                                Collection<LocalTime> times, Set<DayOfWeek> days) {
        ZonedDateTime local = now.withZoneSameInstant(zone);
        LocalDate start = local.toLocalDate();

        // Inclusive 7 reaches the same weekday next week, e.g. Monday-only with today's times
        // already past finds next Monday.
        for (int offset = 0; offset <= 7; offset++) {
            LocalDate date = start.plusDays(offset);
            // An empty day set means every day is allowed.
            if (!days.isEmpty() && !days.contains(date.getDayOfWeek())) {
                continue;
            }
            Optional<ZonedDateTime> candidate = times.stream()
                    .map(t -> ZonedDateTime.of(date, t, zone))
                    .filter(z -> z.isAfter(local))
                    .min(Comparator.naturalOrder());
            if (candidate.isPresent()) {
                return candidate;
            }
        }
        return Optional.empty();
    }
}
