/*
 * Reads fade-in, stay and fade-out for the announcement and countdown titles, each with its own
 * defaults.
 */
package com.dorvitor.betterrestarts.config;

import org.bukkit.configuration.ConfigurationSection;

// Title timings are read in seconds and stored as ticks.
public record TitleTimes(Times announce, Times countdown) {

    public record Times(int fadeIn, int stay, int fadeOut) {
    }

    static TitleTimes read(ConfigurationSection section) {
        return new TitleTimes(
                times(section, "announce", 0.25, 3.0, 0.5),
                times(section, "countdown", 0.0, 1.1, 0.1)
        );
    }

    /**
     * Each key missing from a present subsection falls back to that key's own default.
     */
    private static Times times(ConfigurationSection section, String name, double in, double stay, double out) {
        ConfigurationSection part = section.getConfigurationSection(name);
        if (part == null) {
            return new Times(ticks(in), ticks(stay), ticks(out));
        }
        return new Times(
                ticks(part.getDouble("fade-in", in)),
                ticks(part.getDouble("stay", stay)),
                ticks(part.getDouble("fade-out", out))
        );
    }

    private static int ticks(double seconds) {
        // Rounds seconds times 20 to the nearest tick and floors the result at 0, e.g. 0.25 gives
        // 5, 1.1 gives 22 and -1 gives 0.
        return (int) Math.max(0, Math.round(seconds * 20));
    }
}
