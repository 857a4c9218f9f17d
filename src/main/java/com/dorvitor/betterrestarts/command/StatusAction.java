/*
 * Answers /restart status: it reports the active countdown's remaining time, with the reason only
 * when it isn't blank, or an idle message otherwise. It then adds the next automatic restart if
 * the manager returns one.
 */
package com.dorvitor.betterrestarts.command;

import com.dorvitor.betterrestarts.BetterRestarts;
import com.dorvitor.betterrestarts.Messages;
import com.dorvitor.betterrestarts.restart.Countdown;
import com.dorvitor.betterrestarts.time.Durations;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import org.bukkit.command.CommandSender;

final class StatusAction implements Action {

    /**
     * Includes the zone's short name, so the printed time states which zone it is in.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm z");

    private final BetterRestarts plugin;

    StatusAction(BetterRestarts plugin) {
        this.plugin = plugin;
    }

    @Override
    public String name() {
        return "status";
    }

    @Override
    public String permission() {
        return "betterrestarts.status";
    }

    @Override
    public void run(CommandSender sender, String label, String[] args) {
        Messages messages = plugin.messages();
        Optional<Countdown> active = plugin.manager().active();

        if (active.isPresent()) {
            Countdown countdown = active.get();
            // A blank reason, including one made only of spaces, uses the message without a reason
            // slot.
            String key = countdown.reason().isBlank() ? "status-running" : "status-running-reason";
            sender.sendMessage(messages.get(key,
                    Messages.text("time", Durations.compact(countdown.remaining())),
                    Messages.text("reason", countdown.reason())));
        } else {
            sender.sendMessage(messages.get("status-idle"));
        }

        plugin.manager().nextAutomatic().ifPresent(next -> {
            // Shown in the configured schedule zone
            ZonedDateTime local = next.withZoneSameInstant(plugin.manager().settings().auto().zone());
            sender.sendMessage(messages.get("status-next", Messages.text("when", STAMP.format(local))));
        });
    }
}
