// Stand-in for the server API: commands by label, the plain name kept by whoever took it first.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimpleCommandMap implements CommandMap {

    protected final Map<String, Command> knownCommands = new HashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String label = command.getName().toLowerCase(Locale.ROOT);
        knownCommands.put(fallbackPrefix + ":" + label, command);
        boolean plain = knownCommands.putIfAbsent(label, command) == null;
        // Unlike the server API, aliases get no entry under the fallback prefix here.
        command.getAliases().forEach(alias -> knownCommands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
        command.register(this);
        return plain;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        Command command = getCommand(words[0]);
        if (command == null || !command.isRegistered()) {
            return false;
        }
        // The server API's dispatch makes no permission check of its own; there the command's
        // execute decides.
        if (!command.testPermissionSilent(sender)) {
            sender.sendMessage("You do not have permission to use this command.");
            return true;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // The last word of cmdLine is the one completed; an empty one offers everything.
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        String[] words = cmdLine.split(" ", -1);
        Command command = getCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }
}
