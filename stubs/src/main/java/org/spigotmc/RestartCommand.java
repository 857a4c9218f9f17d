// Stand-in for the server's built-in /restart, which a plug-in may replace.
package org.spigotmc;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class RestartCommand extends Command {

    public RestartCommand(String name) {
        super(name);
        setPermission("bukkit.command.restart");
    }

    @Override
    public boolean execute(CommandSender sender, String currentAlias, String[] args) {
        Bukkit.spigot().restart();
        return true;
    }
}
