/*
 * Bukkit command that routes /restart to one of four actions: a first word of cancel, status or
 * reload selects that action, and anything else is treated as a time for ScheduleAction. Each
 * action carries its own permission, which is checked before it runs and used to filter tab
 * completions.
 */
package com.dorvitor.betterrestarts.command;

import com.dorvitor.betterrestarts.BetterRestarts;
import com.dorvitor.betterrestarts.Messages;
import com.dorvitor.betterrestarts.time.Suggestions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginIdentifiableCommand;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public final class RestartCommand extends Command implements PluginIdentifiableCommand {

    private final BetterRestarts plugin;
    private final Action schedule;
    private final Map<String, Action> named;

    public RestartCommand(BetterRestarts plugin, String name, List<String> aliases) {
        super(name, "Schedule or cancel a server restart",
                "/" + name + " <time|cancel|status|reload> [reason]", aliases);
        this.plugin = plugin;
        this.schedule = new ScheduleAction(plugin);

        this.named = Map.of(
                "cancel", new CancelAction(plugin),
                "status", new StatusAction(plugin),
                "reload", new ReloadAction(plugin)
        );

        // Bukkit treats a semicolon-separated permission as satisfied by any one node, so holding
        // one action's permission passes the command-level check; execute still checks the chosen
        // action.
        setPermission("betterrestarts.restart;betterrestarts.cancel;betterrestarts.status;betterrestarts.reload");
    }

    @Override
    public @NotNull Plugin getPlugin() {
        return plugin;
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            sender.sendMessage(plugin.messages().get("usage", Messages.text("label", label)));
            return true;
        }

        // Lookup ignores case, e.g. /restart CANCEL runs cancel, while /restart 5m finds no entry
        // and falls to schedule.
        Action action = named.getOrDefault(args[0].toLowerCase(Locale.ROOT), schedule);
        if (!sender.hasPermission(action.permission())) {
            sender.sendMessage(plugin.messages().get("no-permission"));
            return true;
        }

        action.run(sender, label, args);
        // Always true, so Bukkit never prints the usage line itself.
        return true;
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
        // Only the first word is completed. After that comes free text (the reason).
        if (args.length != 1) {
            return List.of();
        }

        String typed = args[0].toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();

        // Time suggestions come first
        if (sender.hasPermission(schedule.permission())) {
            boolean running = plugin.manager().active().isPresent();
            out.addAll(Suggestions.forTime(typed, running));
        }

        // Sub-commands you can not run are not offered
        named.forEach((name, action) -> {
            // Map.of gives no fixed iteration order, so sub-commands may follow the time
            // suggestions in any order.
            if (name.startsWith(typed) && sender.hasPermission(action.permission())) {
                out.add(name);
            }
        });

        return out;
    }
}
