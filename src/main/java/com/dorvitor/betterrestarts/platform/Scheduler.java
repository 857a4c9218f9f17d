package com.dorvitor.betterrestarts.platform;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Runs the plug-in's work on the server's scheduler. Delays are in ticks, twenty to a second.
 */
public final class Scheduler {

    private final Plugin plugin;

    private Scheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    public static Scheduler create(Plugin plugin) {
        return new Scheduler(plugin);
    }

    public Task repeating(Runnable task, long delay, long period) {
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period)::cancel;
    }

    // Work on one player. The player is named so that this stays the one place to change for a
    // server that runs each player on a scheduler of its own.
    public void player(Player player, Runnable task, long delay) {
        Bukkit.getScheduler().runTaskLater(plugin, task, delay);
    }

    public void globalLater(Runnable task, long delay) {
        Bukkit.getScheduler().runTaskLater(plugin, task, delay);
    }

    public void global(Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }
}
