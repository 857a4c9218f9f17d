package com.dorvitor.betterrestarts.command;

import com.dorvitor.betterrestarts.BetterRestarts;

import org.bukkit.command.CommandSender;

/**
 * Handles /restart reload. The answer is taken from the messages just read, so it is already in the
 * new language.
 */
final class ReloadAction implements Action {

    private final BetterRestarts plugin;

    ReloadAction(BetterRestarts plugin) {
        this.plugin = plugin;
    }

    @Override
    public String name() {
        return "reload";
    }

    @Override
    public String permission() {
        return "betterrestarts.reload";
    }

    @Override
    public void run(CommandSender sender, String label, String[] args) {
        plugin.reloadAll();
        sender.sendMessage(plugin.messages().get("reloaded"));
    }
}
