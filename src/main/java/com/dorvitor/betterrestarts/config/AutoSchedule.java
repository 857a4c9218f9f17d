/*
 * Reads the schedule section for automatic restarts, which stay off unless enabled is set; each
 * field is parsed by a Parse helper or Durations and falls back to a default.
 */
package com.dorvitor.betterrestarts.config;

import com.dorvitor.betterrestarts.time.Durations;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;

public record AutoSchedule(
        boolean enabled,
        ZoneId zone,
        List<LocalTime> times,
        Set<DayOfWeek> days,
        long announceBefore,
        String reason
) {

    static AutoSchedule read(ConfigurationSection section, Logger log) {
        // An unparseable announce-before silently becomes 600 seconds (10 minutes), while bad
        // times, days and timezones are logged by Parse.
        return new AutoSchedule(
                section.getBoolean("enabled", false),
                Parse.zone(section.getString("timezone", "system"), log),
                Parse.times(section.getStringList("times"), log),
                Parse.days(section.getStringList("days"), log),
                Durations.parse(section.getString("announce-before", "10m")).orElse(600),
                section.getString("reason", "")
        );
    }
}
