/*
 * Reads the announcements section: four toggles that all default to true, plus the milestone
 * seconds at which chat and titles fire and where the final countdown starts.
 */
package com.dorvitor.betterrestarts.config;

import com.dorvitor.betterrestarts.time.Milestones;

import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;

public record Announcements(boolean actionBar, boolean chat, boolean titles, boolean showOnJoin, Milestones milestones) {

    static Announcements read(ConfigurationSection section, Logger log) {
        // Invalid chat-at or titles-at entries are logged and dropped; countdown-from defaults to
        // 10, and a negative value becomes 0.
        Milestones milestones = new Milestones(
                Parse.seconds(section.getStringList("chat-at"), log),
                Parse.seconds(section.getStringList("titles-at"), log),
                Math.max(0, section.getLong("countdown-from", 10))
        );
        return new Announcements(
                section.getBoolean("action-bar", true),
                section.getBoolean("chat", true),
                section.getBoolean("titles", true),
                section.getBoolean("show-on-join", true),
                milestones
        );
    }
}
