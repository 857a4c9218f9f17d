/*
 * Unit tests for the rules the plug-in builds on: parsing and compacting durations, the milestones
 * a countdown crosses, the next scheduled time, reading settings with their defaults, and tab
 * suggestions. None starts a server. Each calls the helpers directly with fixed inputs, and
 * NextRun is given a fixed Monday instead of the clock.
 */
package com.dorvitor.betterrestarts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvitor.betterrestarts.config.Settings;
import com.dorvitor.betterrestarts.restart.Method;
import com.dorvitor.betterrestarts.restart.NextRun;
import com.dorvitor.betterrestarts.time.Durations;
import com.dorvitor.betterrestarts.time.Milestones;
import com.dorvitor.betterrestarts.time.Suggestions;

import java.io.StringReader;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

// The rules the jobs rest on, one part at a time.
class RulesTest {

    @Test
    void durationsParseUnitsGroupsAndNow() {
        assertEquals(OptionalLong.of(30), Durations.parse("30s"));
        // Units ignore case: 1H30m is 3600 + 1800 = 5400.
        assertEquals(OptionalLong.of(5400), Durations.parse("1H30m"));
        assertEquals(OptionalLong.of(172_800), Durations.parse("2d"));
        assertEquals(OptionalLong.of(45), Durations.parse("45"));
        assertEquals(OptionalLong.of(0), Durations.parse("now"));
    }

    @Test
    void durationsRefuseBadInputAndOverflow() {
        // Empty text, unknown words, a unit before its number, decimals, signs and trailing words
        // fail the pattern. The last two match it but overflow a long: one in parseLong, the other
        // when multiplied by 86400.
        for (String bad : List.of("", "soon", "5x", "m5", "1.5h", "-5m", "5m now", "99999999999999999999", "999999999999999d")) {
            assertTrue(Durations.parse(bad).isEmpty(), bad);
        }
    }

    @Test
    void compactIsTheShortestTextThatParsesBack() {
        assertEquals("1h30m", Durations.compact(5400));
        assertEquals("1d", Durations.compact(86_400));
        // 90061 = 86400 + 3600 + 60 + 1.
        assertEquals("1d1h1m1s", Durations.compact(90_061));
        assertEquals("0s", Durations.compact(0));
    }

    @Test
    void milestonesCrossedSpanTheGapHighestFirst() {
        // Chat marks 60, 5 and 0, title mark 30, countdown from 3; each Step's flags tell which of
        // these three it came from.
        Milestones milestones = new Milestones(Set.of(60L, 5L, 0L), Set.of(30L), 3);
        // The starting value is excluded and the ending value included: 61 to 20 crosses 60 and
        // 30, highest first.
        assertEquals(List.of(new Milestones.Step(60, true, false, false), new Milestones.Step(30, false, true, false)),
                milestones.crossed(61, 20));
        // 6 to 0 gives 5, then the countdown seconds 3, 2 and 1, then 0; 60 to 60 crosses nothing.
        assertEquals(List.of(new Milestones.Step(5, true, false, false), new Milestones.Step(3, false, false, true),
                new Milestones.Step(2, false, false, true), new Milestones.Step(1, false, false, true),
                new Milestones.Step(0, true, false, false)), milestones.crossed(6, 0));
        assertEquals(List.of(), milestones.crossed(60, 60));
    }

    @Test
    void titleOnScheduleNeedsATitleAboveAndTheCountdownBelow() {
        Milestones milestones = new Milestones(Set.of(), Set.of(60L, 300L), 10);
        // 120 has the 300 title above it and is above the countdown of 10; 600 has no title above
        // it, and 5 is already inside the countdown.
        assertTrue(milestones.titleOnSchedule(120));
        assertFalse(milestones.titleOnSchedule(600));
        assertFalse(milestones.titleOnSchedule(5));
    }

    @Test
    void nextRunFindsTheNextAllowedTime() {
        ZoneId utc = ZoneId.of("UTC");
        // A Monday.
        ZonedDateTime now = ZonedDateTime.of(2026, 12, 14, 5, 0, 0, 0, utc);
        List<LocalTime> times = List.of(LocalTime.of(4, 0), LocalTime.of(18, 0));
        // At 05:00 on Monday, 04:00 has passed, so the next run is 18:00 the same day.
        assertEquals(Optional.of(now.withHour(18)), NextRun.after(now, utc, times, Set.of()));
        // With only Thursday allowed, the run is 3 days on, at the earliest time, 04:00.
        assertEquals(Optional.of(now.plusDays(3).withHour(4)), NextRun.after(now, utc, times, Set.of(DayOfWeek.THURSDAY)));
        // Monday only, with 04:00 already past today, gives next Monday.
        assertEquals(Optional.of(now.plusDays(7).withHour(4)),
                NextRun.after(now, utc, List.of(LocalTime.of(4, 0)), Set.of(DayOfWeek.MONDAY)));
        assertEquals(Optional.empty(), NextRun.after(now, utc, List.of(), Set.of()));
    }

    @Test
    void settingsFallBackToDefaultsForMissingSections() {
        // An empty config gives every default: the name restart, one day's limit, SHUTDOWN,
        // incomplete panel settings, a 60-tick stay and no automatic restarts.
        Settings settings = Settings.read(new YamlConfiguration(), Logger.getLogger("test"));
        assertEquals("restart", settings.command().name());
        assertEquals(86_400, settings.command().maxSeconds());
        assertEquals(Method.SHUTDOWN, settings.restart().method());
        assertFalse(settings.restart().panel().complete());
        assertEquals(60, settings.titleTimes().announce().stay());
        assertFalse(settings.auto().enabled());
    }

    @Test
    void settingsReadTheirSections() {
        Settings settings = Settings.read(YamlConfiguration.loadConfiguration(new StringReader(
                "command: {name: Reboot}\nrestart: {method: ' Panel ', delay-ticks: 0, panel: {url: 'http://panel/', server-id: a, api-key: k}}\n"
                        + "title-times: {countdown: {stay: 0.125, fade-in: -1}}\n")), Logger.getLogger("test"));
        // The name is lower-cased, and ' Panel ' is trimmed and read without regard to case.
        assertEquals("reboot", settings.command().name());
        assertEquals(Method.PANEL, settings.restart().method());
        // delay-ticks 0 is raised to 1, and the url loses its trailing slash.
        assertEquals(1, settings.restart().delayTicks());
        assertEquals("http://panel", settings.restart().panel().url());
        // A stay of 0.125 seconds is 2.5 ticks, given as 3; a negative fade-in becomes 0.
        assertEquals(3, settings.titleTimes().countdown().stay());
        assertEquals(0, settings.titleTimes().countdown().fadeIn());
    }

    @Test
    void suggestionsOfferUnitsAdjustmentsAndPresets() {
        // A typed 1 is offered with each unit, then the presets that start with 1.
        assertEquals(List.of("1s", "1m", "1h", "1d", "10m", "15m", "12h"), Suggestions.forTime("1", false));
        assertEquals(List.of("-1m", "-5m"), Suggestions.forTime("-", true));
        assertEquals(List.of("+1m", "+10m", "+1s", "+1h", "+1d"), Suggestions.forTime("+1", true));
        assertEquals(List.of(), Suggestions.forTime("-", false));
        assertTrue(Suggestions.forTime("", true).containsAll(List.of("+1m", "now", "12h")));
    }
}
