/*
 * Reads the command section; the maximum duration is passed in separately because it comes from
 * the top-level max-time key.
 */
package com.dorvitor.betterrestarts.config;

import com.dorvitor.betterrestarts.time.Durations;

import java.util.List;
import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;

public record CommandSettings(String name, List<String> aliases, boolean replaceBuiltIn, long maxSeconds) {

    static CommandSettings read(ConfigurationSection section, String maxTime) {
        // The name is lowercased with the root locale; an invalid max-time falls back to 86400
        // seconds, or 24h.
        return new CommandSettings(
                section.getString("name", "restart").toLowerCase(Locale.ROOT),
                section.getStringList("aliases"),
                section.getBoolean("replace-built-in", true),
                Durations.parse(maxTime).orElse(86_400L)
        );
    }
}
