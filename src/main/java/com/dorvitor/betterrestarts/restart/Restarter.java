/*
 * Turns the configured restart method into a server action: a Spigot restart, a plain shutdown, a
 * console command, or a restart signal posted to a panel's HTTP API. The panel path is
 * asynchronous, so run returns once the request is sent. A shutdown is then scheduled on the
 * global scheduler only if the request fails or returns status 300 or above. An incomplete panel
 * configuration falls back to an immediate shutdown.
 */
package com.dorvitor.betterrestarts.restart;

import com.dorvitor.betterrestarts.BetterRestarts;
import com.dorvitor.betterrestarts.config.PanelSettings;
import com.dorvitor.betterrestarts.config.Settings;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.bukkit.Bukkit;

/** Performs the actual restart by whatever method is configured. */
public final class Restarter {

    private final BetterRestarts plugin;
    /**
     * One client per Restarter, reused for every panel call. Its 10-second connect timeout is
     * separate from the 15-second per-request timeout set below.
     */
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    public Restarter(BetterRestarts plugin) {
        this.plugin = plugin;
    }

    /** Runs the configured restart. */
    public void run(Settings settings) {
        switch (settings.restart().method()) {
            case SPIGOT -> Bukkit.spigot().restart();
            case SHUTDOWN -> Bukkit.shutdown();
            case COMMAND -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), settings.restart().command());
            case PANEL -> callPanel(settings.restart().panel());
        }
    }

    private void callPanel(PanelSettings panel) {
        if (!panel.complete()) {
            plugin.getLogger().warning("Panel restart is not configured, shutting down instead");
            Bukkit.shutdown();
            return;
        }

        HttpRequest request = HttpRequest.newBuilder(URI.create(panel.url() + "/api/client/servers/"
                        + panel.serverId() + "/power"))
                .timeout(Duration.ofSeconds(15))
                .header("Authorization", "Bearer " + panel.apiKey())
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"signal\":\"restart\"}"))
                .build();

        http.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                .whenComplete((response, error) -> {
                    // A status below 300, such as 204, leaves nothing to do here. A 301 or 404
                    // logs the status and falls back to shutdown.
                    if (error != null || response.statusCode() >= 300) {
                        String reason = error != null ? error.getMessage() : "HTTP " + response.statusCode();
                        plugin.getLogger().warning("Panel restart failed (" + reason + "), shutting down instead");
                        plugin.scheduler().global(Bukkit::shutdown);
                    }
                });
    }
}
