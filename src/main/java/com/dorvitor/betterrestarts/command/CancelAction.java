/*
 * Handles /restart cancel by asking the manager to cancel the running countdown in the sender's
 * name; a false result means none was running and produces the nothing-running message.
 */
package com.dorvitor.betterrestarts.command;

import com.dorvitor.betterrestarts.BetterRestarts;

import org.bukkit.command.CommandSender;

final class CancelAction implements Action {

    private final BetterRestarts plugin;

    CancelAction(BetterRestarts plugin) {
        this.plugin = plugin;
    }

    @Override
    public String name() {
        return "cancel";
    }

    @Override
    public String permission() {
        return "betterrestarts.cancel";
    }

    @Override
    public void run(CommandSender sender, String label, String[] args) {
        // Only the case where there was nothing to cancel is reported here.
        if (!plugin.manager().cancel(sender.getName())) {
            sender.sendMessage(plugin.messages().get("nothing-running"));
        }
    }
}
