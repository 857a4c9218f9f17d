/*
 * Handles the default /restart form: it parses the first word as an absolute duration or as a +/-
 * adjustment of the running countdown, checks the result against the configured maximum, joins the
 * remaining words as the reason, and asks the manager to schedule it. When a countdown was already
 * running, the sender is told the old and new times.
 */
package com.dorvitor.betterrestarts.command;

import com.dorvitor.betterrestarts.BetterRestarts;
import com.dorvitor.betterrestarts.Messages;
import com.dorvitor.betterrestarts.restart.Countdown;
import com.dorvitor.betterrestarts.time.Durations;

import java.util.Arrays;
import java.util.Optional;
import java.util.OptionalLong;

import org.bukkit.command.CommandSender;

final class ScheduleAction implements Action {

    private final BetterRestarts plugin;

    ScheduleAction(BetterRestarts plugin) {
        this.plugin = plugin;
    }

    @Override
    public String name() {
        return "restart";
    }

    @Override
    public String permission() {
        return "betterrestarts.restart";
    }

    @Override
    public void run(CommandSender sender, String label, String[] args) {
        Messages messages = plugin.messages();
        String input = args[0];

        boolean relative = input.startsWith("+") || input.startsWith("-");
        // The sign is stripped before parsing, so Durations.parse sees only the magnitude.
        OptionalLong parsed = Durations.parse(relative ? input.substring(1) : input);
        if (parsed.isEmpty()) {
            sender.sendMessage(messages.get("invalid-time", Messages.text("input", input), Messages.text("label", label)));
            return;
        }

        Optional<Countdown> running = plugin.manager().active();
        long seconds = parsed.getAsLong();

        if (relative) {
            // A relative change has meaning only as an adjustment of a real countdown
            if (running.isEmpty()) {
                sender.sendMessage(messages.get("nothing-running"));
                return;
            }

            long base = running.get().remaining();
            // E.g. with 120 seconds left, +5m gives 420 and -5m gives -180, which is rejected
            // below.
            seconds = input.startsWith("+") ? base + seconds : base - seconds;

            if (seconds <= 0) {
                sender.sendMessage(messages.get("too-short"));
                return;
            }
        }

        // The limit also applies to relative results and is read from the manager's current
        // settings, so a reload changes it at once.
        long limit = plugin.manager().settings().command().maxSeconds();
        if (seconds > limit) {
            sender.sendMessage(messages.get("too-long", Messages.text("max", Durations.compact(limit))));
            return;
        }

        String reason = args.length > 1
                ? String.join(" ", Arrays.copyOfRange(args, 1, args.length))
                : "";

        // A copy of seconds, because the lambda can't capture a variable that was reassigned.
        long target = seconds;
        // Sent before schedule runs, so old.remaining() is read before the new countdown is set.
        running.ifPresent(old -> sender.sendMessage(messages.get("rescheduled",
                Messages.text("old", Durations.compact(old.remaining())),
                Messages.text("new", Durations.compact(target)))));

        plugin.manager().schedule(seconds, reason);
    }
}
