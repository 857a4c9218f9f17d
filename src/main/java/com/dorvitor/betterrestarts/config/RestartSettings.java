/*
 * Reads the restart section: the restart method, the delay in ticks, whether players are kicked,
 * the command to run, and the panel connection.
 */
package com.dorvitor.betterrestarts.config;

import com.dorvitor.betterrestarts.restart.Method;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public record RestartSettings(Method method, int delayTicks, boolean kick,
                              String command, PanelSettings panel) {

    static RestartSettings read(ConfigurationSection section) {
        // delay-ticks defaults to 40 and is raised to at least 1; the method string is turned into
        // a Method by Method.of.
        return new RestartSettings(
                Method.of(section.getString("method", "shutdown")),
                Math.max(1, section.getInt("delay-ticks", 40)),
                section.getBoolean("kick-players", true),
                section.getString("command", "stop"),
                PanelSettings.read(panelSection(section))
        );
    }

    private static ConfigurationSection panelSection(ConfigurationSection parent) {
        ConfigurationSection found = parent.getConfigurationSection("panel");
        // A missing panel section becomes an empty configuration, so PanelSettings.read applies
        // its own defaults.
        return found != null ? found : new YamlConfiguration();
    }
}
