package com.dorvitor.betterrestarts.command;

import org.bukkit.command.CommandSender;

// One sub-command of /restart.
interface Action {

    String name();

    // Required to run this sub-command. Tab-completion hides it without permission.
    String permission();

    /**
     * args still holds the sub-command word at index 0.
     */
    void run(CommandSender sender, String label, String[] args);
}
