package com.dorvitor.betterrestarts.metrics;

import com.dorvitor.betterrestarts.config.Settings;

import java.util.Locale;
import java.util.function.Supplier;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bukkit.plugin.java.JavaPlugin;

/** Anonymous usage statistics through bStats, which server owners can turn off in its own config. */
public final class Stats {

    // bStats gives this id when the plug-in is registered there; 0 until it is.
    private static final int SERVICE_ID = 0;

    private Stats() {
    }

    /**
     * The charts ask the supplier at each submission, so a reload shows in the next one.
     */
    public static Metrics start(JavaPlugin plugin, Supplier<Settings> settings) {
        Metrics metrics = new Metrics(plugin, SERVICE_ID);
        metrics.addCustomChart(new SimplePie("restart_method",
                () -> settings.get().restart().method().name().toLowerCase(Locale.ROOT)));
        metrics.addCustomChart(new SimplePie("automatic_restarts",
                () -> settings.get().auto().enabled() ? "enabled" : "disabled"));
        return metrics;
    }
}
