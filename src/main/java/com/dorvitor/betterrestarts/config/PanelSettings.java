package com.dorvitor.betterrestarts.config;

import org.bukkit.configuration.ConfigurationSection;

// Connection details for the server panel.
public record PanelSettings(String url, String serverId, String apiKey) {

    /**
     * The config key wins. The environment variable is used only when the key is blank. Missing
     * values become empty strings, never null.
     */
    static PanelSettings read(ConfigurationSection section) {
        // Falls back to the BETTERRESTARTS_PANEL_KEY environment variable
        String key = section.getString("api-key", "").trim();
        if (key.isBlank()) {
            key = System.getenv().getOrDefault("BETTERRESTARTS_PANEL_KEY", "").trim();
        }

        String url = section.getString("url", "").trim();
        // Only one trailing slash is removed.
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return new PanelSettings(url, section.getString("server-id", "").trim(), key);
    }

    // True when the url, server id and key are all set
    public boolean complete() {
        return !url.isBlank() && !serverId.isBlank() && !apiKey.isBlank();
    }
}
