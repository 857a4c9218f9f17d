/*
 * Converts raw config strings into durations, zones, clock times and weekdays, logging each bad
 * entry and skipping it instead of failing the whole read.
 */
package com.dorvitor.betterrestarts.config;

import com.dorvitor.betterrestarts.time.Durations;

import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

// Shared by the section records, which each read one part of the file the same way.
final class Parse {

    private Parse() {
    }

    static Set<Long> seconds(List<String> raw, Logger log) {
        // A set, so duplicate durations collapse and the written order is lost.
        Set<Long> out = new HashSet<>();
        for (String entry : raw) {
            Durations.parse(entry).ifPresentOrElse(
                    out::add,
                    () -> log.warning("Ignoring invalid time '" + entry + "' in config.yml")
            );
        }
        return out;
    }

    static ZoneId zone(String name, Logger log) {
        // null or any casing of system uses the JVM's default zone.
        if (name == null || name.equalsIgnoreCase("system")) {
            return ZoneId.systemDefault();
        }
        // ZoneId.of throws DateTimeException for an unknown region or a malformed offset, which is
        // caught so the system zone is used.
        try {
            return ZoneId.of(name);
        } catch (DateTimeException e) {
            log.warning("Unknown timezone '" + name + "', using the system timezone");
            return ZoneId.systemDefault();
        }
    }

    static List<LocalTime> times(List<String> raw, Logger log) {
        List<LocalTime> out = new ArrayList<>();
        for (String entry : raw) {
            try {
                // ISO parsing accepts 04:00 and 04:00:30 but not 4:00; unlike the other helpers,
                // this list keeps order and duplicates.
                out.add(LocalTime.parse(entry.trim()));
            } catch (DateTimeParseException e) {
                log.warning("Ignoring invalid schedule time '" + entry + "', expected HH:mm");
            }
        }
        return out;
    }

    static Set<DayOfWeek> days(List<String> raw, Logger log) {
        Set<DayOfWeek> out = new HashSet<>();
        for (String entry : raw) {
            try {
                // Needs full English weekday names in any case, e.g. monday; an abbreviation such
                // as mon is rejected.
                out.add(DayOfWeek.valueOf(entry.trim().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                log.warning("Ignoring invalid weekday '" + entry + "'");
            }
        }
        return out;
    }
}
