// Stand-in for the server API: a command with its aliases and permission.
package org.bukkit.command;

import java.util.Arrays;
import java.util.List;

public abstract class Command {

    private final String name;
    private final List<String> aliases;
    private String permission;
    private CommandMap commandMap;

    protected Command(String name) {
        this(name, "", "/" + name, List.of());
    }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return List.of();
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    // Several permissions are separated by ';', and any one of them is enough.
    public boolean testPermissionSilent(CommandSender target) {
        // Unlike the server API, an empty permission string is checked as a node here instead of
        // letting everyone through.
        return permission == null || Arrays.stream(permission.split(";")).anyMatch(target::hasPermission);
    }

    /**
     * This always accepts the map, where the server API refuses a new map while another one still
     * holds the command.
     */
    public boolean register(CommandMap commandMap) {
        this.commandMap = commandMap;
        return true;
    }

    public boolean unregister(CommandMap commandMap) {
        if (this.commandMap == commandMap) {
            this.commandMap = null;
        }
        return this.commandMap == null;
    }

    public boolean isRegistered() {
        return commandMap != null;
    }
}
