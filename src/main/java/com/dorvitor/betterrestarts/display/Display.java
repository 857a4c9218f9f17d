/*
 * Turns restart events into what players and the console see. Each public method picks a message
 * key, fills {time} with Durations.compact and, where given, {reason}, and sends the result. Chat
 * lines go straight to every online player and to the console. Titles and sounds are queued per
 * player on the Scheduler with no delay, so they go out when the scheduler next runs.
 */
package com.dorvitor.betterrestarts.display;

import com.dorvitor.betterrestarts.Messages;
import com.dorvitor.betterrestarts.config.Settings;
import com.dorvitor.betterrestarts.config.TitleTimes;
import com.dorvitor.betterrestarts.platform.Scheduler;
import com.dorvitor.betterrestarts.time.Durations;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * What players are shown: chat, titles, the action bar and sounds, each only as the settings allow.
 * Cancelling and restarting are always announced.
 */
public final class Display {

    private final Messages messages;
    private final Settings settings;
    private final Scheduler scheduler;

    public Display(Messages messages, Settings settings, Scheduler scheduler) {
        this.messages = messages;
        this.settings = settings;
        this.scheduler = scheduler;
    }

    public void scheduledAll(long seconds, String reason) {
        if (settings.announcements().chat()) {
            broadcast(withReason("scheduled", seconds, reason));
        }
    }

    /**
     * Gives the same text as scheduledAll, but to one player only; the console is not sent it.
     */
    public void scheduled(Player player, long seconds, String reason) {
        if (settings.announcements().chat()) {
            player.sendMessage(withReason("scheduled", seconds, reason));
        }
    }

    public void reminder(long seconds, String reason) {
        if (settings.announcements().chat()) {
            broadcast(withReason("reminder", seconds, reason));
        }
    }

    /**
     * The sound plays even when titles are off, because it checks only the sounds flag. The
     * subtitle carries the reason, as in 'Restart in 30s | maintenance'.
     */
    public void title(long seconds, String reason) {
        titleAll(messages.get("title", time(seconds)), withReason("subtitle", seconds, reason),
                settings.titleTimes().announce());
        sound(settings.sounds().tick(), settings.sounds().pitch());
    }

    // The last seconds, one title each, with a higher tick.
    public void countdown(long seconds) {
        // Both lines get the same {time}. They use the countdown title times, which the settings
        // can set apart from the announce times.
        titleAll(messages.get("countdown-title", time(seconds)), messages.get("countdown-subtitle", time(seconds)),
                settings.titleTimes().countdown());
        sound(settings.sounds().tick(), settings.sounds().urgentPitch());
    }

    public void actionBar(Player player, long seconds, String reason) {
        if (settings.announcements().actionBar()) {
            // fromLegacyText turns the colour codes that Messages.get produced into components,
            // since this send takes components rather than a plain string.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(withReason("action-bar", seconds, reason)));
        }
    }

    public void actionBarAll(long seconds, String reason) {
        Bukkit.getOnlinePlayers().forEach(player -> actionBar(player, seconds, reason));
    }

    public void cancelled(String by) {
        // No chat flag is checked here; {player} is filled with by as given.
        broadcast(messages.get("cancelled", Messages.text("player", by)));
    }

    public void restarting() {
        broadcast(messages.get("restarting"));
        sound(settings.sounds().finish(), settings.sounds().pitch());
    }

    public String kickMessage() {
        return messages.get("kick");
    }

    // A blank reason picks the message without one.
    private String withReason(String key, long seconds, String reason) {
        boolean none = reason == null || reason.isBlank();
        // With key 'scheduled', 30 seconds and 'maintenance', this reads 'scheduled-reason' with
        // {time} 30s and {reason} maintenance. With a null or blank reason it reads 'scheduled',
        // and any {reason} left in that text becomes empty.
        return messages.get(none ? key : key + "-reason", time(seconds), Messages.text("reason", none ? "" : reason));
    }

    private static Messages.Placeholder time(long seconds) {
        return Messages.text("time", Durations.compact(seconds));
    }

    private static void broadcast(String message) {
        Bukkit.getOnlinePlayers().forEach(player -> player.sendMessage(message));
        // Every broadcast reaches the console as well as the players.
        Bukkit.getConsoleSender().sendMessage(message);
    }

    private void titleAll(String title, String subtitle, TitleTimes.Times times) {
        // The flag is checked here rather than by the callers, so title and countdown still play
        // their sounds when titles are off.
        if (!settings.announcements().titles()) {
            return;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            // fadeIn, stay and fadeOut are ticks passed straight to sendTitle. Each player gets a
            // task of their own through the Scheduler.
            scheduler.player(player, () -> player.sendTitle(title, subtitle, times.fadeIn(), times.stay(), times.fadeOut()), 0L);
        }
    }

    private void sound(String name, float pitch) {
        if (!settings.sounds().enabled()) {
            return;
        }
        // The volume is read once and shared by every player's task; pitch is chosen by the
        // caller.
        float volume = settings.sounds().volume();
        for (Player player : Bukkit.getOnlinePlayers()) {
            scheduler.player(player, () -> player.playSound(player, name, volume, pitch), 0L);
        }
    }
}
