/*
 * Top-level reader for config.yml: it logs values that would otherwise be replaced silently, then
 * builds each section record from its own subsection. max-time is read at the top level and handed
 * to CommandSettings, and missing subsections are replaced by empty ones so every record gets its
 * defaults instead of null.
 */
package com.dorvitor.betterrestarts.config;

import com.dorvitor.betterrestarts.restart.Method;
import com.dorvitor.betterrestarts.time.Durations;

import java.util.Arrays;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

// Everything read from config.yml.
public record Settings(
        String language,
        CommandSettings command,
        Announcements announcements,
        TitleTimes titleTimes,
        SoundSettings sounds,
        RestartSettings restart,
        AutoSchedule auto
) {

    public static Settings read(FileConfiguration config, Logger log) {
        warnAboutValues(config, log);

        return new Settings(
                config.getString("language", "en"),
                CommandSettings.read(section(config, "command"), config.getString("max-time", "24h")),
                Announcements.read(section(config, "announcements"), log),
                TitleTimes.read(section(config, "title-times")),
                SoundSettings.read(section(config, "sounds")),
                RestartSettings.read(section(config, "restart")),
                AutoSchedule.read(section(config, "schedule"), log)
        );
    }

    // Warns about values that would otherwise be replaced by their defaults without notice.
    private static void warnAboutValues(FileConfiguration config, Logger log) {
        String method = config.getString("restart.method", "shutdown");
        // Compares the trimmed value against every Method constant name while ignoring case, e.g.
        // Shutdown passes; only the warning is produced here, and the value itself is chosen by
        // Method.of.
        if (method != null && Arrays.stream(Method.values())
                .noneMatch(known -> known.name().equalsIgnoreCase(method.trim()))) {
            log.warning("Unknown restart method '" + method + "' in config.yml, using shutdown");
        }

        String maxTime = config.getString("max-time", "24h");
        // Uses the same parse and default as CommandSettings.read, so the warning matches the
        // value actually used.
        if (Durations.parse(maxTime).isEmpty()) {
            log.warning("Ignoring invalid max-time '" + maxTime + "' in config.yml, using 24h");
        }
    }

    // A missing section falls back to its defaults instead of leaving a field null.
    private static ConfigurationSection section(ConfigurationSection parent, String name) {
        ConfigurationSection found = parent.getConfigurationSection(name);
        // An empty YamlConfiguration returns the default given to each getter.
        return found != null ? found : new YamlConfiguration();
    }
}
