package com.dorvitor.betterrestarts.restart;

import com.dorvitor.betterrestarts.BetterRestarts;
import com.dorvitor.betterrestarts.Messages;
import com.dorvitor.betterrestarts.config.AutoSchedule;
import com.dorvitor.betterrestarts.config.Settings;
import com.dorvitor.betterrestarts.display.Display;
import com.dorvitor.betterrestarts.time.Milestones;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Owns the single active restart and the automatic schedule. All public methods are synchronized.
 */
public final class RestartManager {

    private final BetterRestarts plugin;
    private final Restarter restarter;
    /**
     * Used by checkAutomatic to ignore an occurrence whose announcement window had already opened
     * at startup.
     */
    private final ZonedDateTime startedAt = ZonedDateTime.now();

    private Settings settings;
    private Display display;
    private Countdown active;
    private ZonedDateTime autoOccurrence;
    private ZonedDateTime skipped;

    public RestartManager(BetterRestarts plugin, Settings settings, Messages messages) {
        this.plugin = plugin;
        this.restarter = new Restarter(plugin);
        apply(settings, messages);
    }

    /** Installs fresh settings and a freshly resolved display. */
    public synchronized void apply(Settings settings, Messages messages) {
        this.settings = settings;
        this.display = new Display(messages, settings, plugin.scheduler());
    }

    public synchronized Settings settings() {
        return settings;
    }

    public synchronized Display display() {
        return display;
    }

    public synchronized Optional<Countdown> active() {
        return Optional.ofNullable(active);
    }

    /**
     * Starts a countdown. A blank {@code reason} keeps the reason of the running countdown if any.
     */
    public synchronized void schedule(long seconds, String reason) {
        // With no running countdown a blank or null reason is passed through unchanged.
        String resolved = (reason == null || reason.isBlank()) && active != null
                ? active.reason()
                : reason;
        // Manual countdowns are never automatic.
        begin(seconds, resolved, false, null);
    }

    private void begin(long seconds, String reason, boolean automatic, ZonedDateTime occurrence) {
        // Zero or negative seconds restarts at once, with no countdown announcements.
        if (seconds <= 0) {
            active = null;
            execute();
            return;
        }

        active = new Countdown(seconds, reason, automatic);
        // Recorded so cancel can mark this occurrence skipped; null for manual countdowns.
        autoOccurrence = occurrence;

        display.scheduledAll(seconds, reason);
        Milestones milestones = settings.announcements().milestones();
        if (milestones.titleOnSchedule(seconds)) {
            display.title(seconds, reason);
        }
        display.actionBarAll(seconds, reason);
    }

    /**
     * Cancels the running countdown. Returns whether there was one. A cancelled <em>automatic</em>
     * run is skipped until after its scheduled time, so it does not immediately re-arm itself.
     */
    public synchronized boolean cancel(String by) {
        if (active == null) {
            return false;
        }
        if (active.automatic() && autoOccurrence != null) {
            // Stays set until another automatic run is cancelled; once this occurrence passes,
            // nextAutomatic yields a different one.
            skipped = autoOccurrence;
        }
        active = null;
        autoOccurrence = null;
        display.cancelled(by);
        return true;
    }

    /** Advances the active countdown, or checks the automatic schedule when none is running. */
    public synchronized void tick() {
        if (active == null) {
            checkAutomatic();
            return;
        }

        long remaining = active.remaining();
        // Spans from the last seen value, so delayed ticks still fire every missed threshold,
        // highest first.
        for (Milestones.Step step : settings.announcements().milestones().crossed(active.lastRemaining(), remaining)) {
            // A countdown step replaces the title for that second; chat is sent independently.
            if (step.countdown()) {
                display.countdown(step.remaining());
            } else if (step.title()) {
                display.title(step.remaining(), active.reason());
            }
            if (step.chat()) {
                display.reminder(step.remaining(), active.reason());
            }
        }
        active.remember(remaining);

        if (remaining <= 0) {
            // Cleared before execute so later ticks fall back to checking the automatic schedule.
            active = null;
            autoOccurrence = null;
            execute();
            return;
        }

        // Refresh the action bar with the remaining time.
        display.actionBarAll(remaining, active.reason());
    }

    /** The upcoming automatic restart time, if automatic restarts are enabled. */
    public synchronized Optional<ZonedDateTime> nextAutomatic() {
        AutoSchedule auto = settings.auto();
        if (!auto.enabled()) {
            return Optional.empty();
        }
        return NextRun.after(ZonedDateTime.now(), auto.zone(), auto.times(), auto.days());
    }

    private void checkAutomatic() {
        AutoSchedule auto = settings.auto();
        Optional<ZonedDateTime> next = nextAutomatic();
        if (next.isEmpty()) {
            return;
        }
        ZonedDateTime occurrence = next.get();
        // getSeconds rounds down, e.g. 299.6 s ahead gives 299.
        long until = Duration.between(ZonedDateTime.now(), occurrence).getSeconds();

        // Arms only within announceBefore seconds of the occurrence.
        if (until > auto.announceBefore() || occurrence.equals(skipped)) {
            return;
        }
        // E.g. announceBefore 300 and occurrence 04:00: a server started at 03:57 is past the
        // 03:55 window start and does not arm it.
        if (!startedAt.isBefore(occurrence.minusSeconds(auto.announceBefore()))) {
            // Started after this occurrence's announcement window had already opened.
            return;
        }
        begin(until, auto.reason(), true, occurrence);
    }

    private void execute() {
        display.restarting();
        // Captured so a reload during the delay cannot change kick or restart method; display is
        // still read live.
        Settings snapshot = settings;
        plugin.scheduler().globalLater(() -> {
            if (snapshot.restart().kick()) {
                String kick = display.kickMessage();
                for (Player player : Bukkit.getOnlinePlayers()) {
                    plugin.scheduler().player(player, () -> player.kickPlayer(kick), 0L);
                }
            }
            // Wait one more second before restarting.
            plugin.scheduler().globalLater(() -> restarter.run(snapshot), 20L);
        }, snapshot.restart().delayTicks());
    }
}
