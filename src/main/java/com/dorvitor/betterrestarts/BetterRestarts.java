/*
 * Plugin entry point: on enable it reads settings, then builds Messages and the RestartManager
 * from them, registers the /restart command and the join listener, and starts a repeating task
 * that calls manager.tick. reloadAll rebuilds settings and messages and hands them to the existing
 * manager, so the manager object and its ticker stay the same across a reload. onDisable stops the
 * ticker and unregisters the command.
 */
package com.dorvitor.betterrestarts;

import com.dorvitor.betterrestarts.command.RestartCommand;
import com.dorvitor.betterrestarts.config.CommandSettings;
import com.dorvitor.betterrestarts.config.Settings;
import com.dorvitor.betterrestarts.metrics.Stats;
import com.dorvitor.betterrestarts.platform.Scheduler;
import com.dorvitor.betterrestarts.platform.Task;
import com.dorvitor.betterrestarts.restart.RestartManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginIdentifiableCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class BetterRestarts extends JavaPlugin implements Listener {

    // The command namespaces we are allowed to override
    private static final Set<String> REPLACEABLE = Set.of(
            "org.spigotmc",
            "org.bukkit.command.defaults",
            "io.papermc.paper.command"
    );

    /**
     * Replaced by reloadAll, so a reference kept elsewhere goes stale after a reload.
     */
    private Messages messages;
    private RestartManager manager;
    private RestartCommand command;
    private Scheduler scheduler;
    /**
     * Null until onEnable reaches its last line, which onDisable allows for.
     */
    private Task ticker;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        scheduler = Scheduler.create(this);

        Settings settings = Settings.read(getConfig(), getLogger());
        messages = new Messages(this, settings.language());
        manager = new RestartManager(this, settings, messages);

        registerCommand(settings.command());
        getServer().getPluginManager().registerEvents(this, this);

        // A supplier rather than a value, so later reads see settings applied by reloadAll.
        Stats.start(this, () -> manager.settings());
        // 20-tick delay and period, about one second each at the normal 20 ticks per second.
        ticker = scheduler.repeating(manager::tick, 20L, 20L);
    }

    @Override
    public void onDisable() {
        // Stop the per-second update
        if (ticker != null) {
            ticker.cancel();
        }

        // Remove our command from the command map
        if (command != null) {
            command.unregister(commandMap());
        }
    }

    private void registerCommand(CommandSettings settings) {
        CommandMap map = commandMap();

        Map<String, Command> known = knownCommands(map);
        // Without the table no built-in is removed, but the command is still registered below.
        if (known != null) {
            Command existing = known.get(settings.name());
            // Removed only if a command exists under exactly this name, replace-built-in allows
            // it, and isReplaceable accepts it, so another plugin's command is kept.
            if (existing != null && settings.replaceBuiltIn() && isReplaceable(existing)) {
                known.remove(settings.name());
                getLogger().info("Replaced the built-in /" + settings.name() + " command");
            }
        }

        command = new RestartCommand(this, settings.name(), settings.aliases());
        // The lowercased plugin name is the fallback prefix; if the bare name is still taken,
        // Bukkit keeps the command reachable as prefix:name.
        map.register(getName().toLowerCase(), command);
    }

    // The server's table of every registered command, by name, reached through reflection.
    private Map<String, Command> knownCommands(CommandMap map) {
        try {
            @SuppressWarnings("unchecked")
            Map<String, Command> commands = (Map<String, Command>) map.getClass()
                    .getMethod("getKnownCommands").invoke(map);
            return commands;
        } catch (ReflectiveOperationException ignored) {
            // No such method, so look for the field up the class hierarchy instead
        }

        // Walks from the runtime class up to Object for a declared knownCommands field;
        // setAccessible may throw an unchecked exception, which is caught so the search moves on.
        Class<?> type = map.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField("knownCommands");
                field.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<String, Command> commands = (Map<String, Command>) field.get(map);
                return commands;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                type = type.getSuperclass();
            }
        }

        getLogger().warning("Could not look up the existing commands, the built-in /restart is not replaced");
        return null;
    }

    private static CommandMap commandMap() {
        try {
            return (CommandMap) Bukkit.getServer().getClass().getMethod("getCommandMap")
                    .invoke(Bukkit.getServer());
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("The command map is not available on this server", failure);
        }
    }

    private static boolean isReplaceable(Command existing) {
        // Commands owned by a plugin are never treated as built-ins, whatever their package.
        if (existing instanceof PluginIdentifiableCommand) {
            return false;
        }
        String name = existing.getClass().getName();
        return REPLACEABLE.stream().anyMatch(name::startsWith);
    }

    // Re-read the config and apply it.
    public void reloadAll() {
        // Command name and aliases are not re-registered; those read at enable stay in effect.
        reloadConfig();

        Settings settings = Settings.read(getConfig(), getLogger());
        // Built before apply so the manager receives messages in the new language.
        messages = new Messages(this, settings.language());
        manager.apply(settings, messages);
    }

    public Scheduler scheduler() {
        return scheduler;
    }

    public Messages messages() {
        return messages;
    }

    public RestartManager manager() {
        return manager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!manager.settings().announcements().showOnJoin()) {
            return;
        }

        // Shown one second after the join
        scheduler.player(player, () -> manager.active().ifPresent(countdown -> {
            // active() is read when the delayed task runs, not at join, so a countdown cancelled
            // within that second shows nothing.
            manager.display().scheduled(player, countdown.remaining(), countdown.reason());
            manager.display().actionBar(player, countdown.remaining(), countdown.reason());
        }), 20L);
    }
}
