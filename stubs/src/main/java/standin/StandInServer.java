// Stand-in for a game server, run from a folder holding plugins/: it loads each plugins/*.jar, ticks the
// scheduler twenty times a second, and reads console lines: a command, "join NAME [guest]", "quit NAME",
// "NAME: /command" (run as that player) or "NAME tab: /command" (that player's completions).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.spigotmc.RestartCommand;

/**
 * Runs a Bukkit-like server in one process that serves as both Server and PluginManager. The
 * reader thread only queues each console line as a scheduler task, so commands, joins and events
 * all run on the main thread that ticks the scheduler.
 */
public final class StandInServer implements Server, PluginManager {

    private static final Pattern PLAYER_LINE = Pattern.compile("(\\S+?)( tab)?: /?(.*)");

    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Consumer<Event>> handlers = new ArrayList<>();
    private final Console console = new Console();
    private final Spigot spigot = new Spigot() {
        @Override
        public void restart() {
            restarted = true;
            console.sendMessage("Restarting the server");
            shutdown();
        }
    };
    private volatile boolean stopped;
    private boolean restarted;

    public static final class Console extends Sender implements ConsoleCommandSender {
        private Console() {
            super("CONSOLE", true);
        }
    }

    public StandInServer() {
        Bukkit.setServer(this);
        commandMap.register("spigot", new RestartCommand("restart"));
        commandMap.register("minecraft", new Command("stop") {
            {
                setPermission("minecraft.command.stop");
            }

            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                shutdown();
                return true;
            }
        });
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        StandInServer server = new StandInServer();
        File folder = new File("plugins");
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()), folder);
        }
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines()
                .forEach(line -> server.scheduler.runTask(null, () -> server.handle(line))));
        reader.setDaemon(true);
        reader.start();
        while (!server.stopped) {
            server.tick();
            Thread.sleep(50);
        }
        System.exit(0);
    }

    // Creates the plug-in that plugin.yml names, with its data folder under pluginsFolder, and enables it.
    public JavaPlugin load(ClassLoader loader, File pluginsFolder) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(reader);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        plugins.add(plugin);
        console.sendMessage("Enabling " + description.getName() + " v" + description.getVersion());
        // The plug-in is enabled right after it is created and onLoad is never called, unlike a
        // Bukkit server, which calls onLoad before enabling.
        plugin.setEnabled(true);
        return plugin;
    }

    public void handle(String line) {
        String[] words = line.trim().split(" +");
        Matcher player = PLAYER_LINE.matcher(line.trim());
        if (words[0].equals("join") && words.length > 1) {
            join(words[1], words.length == 2 || !words[2].equals("guest"));
        } else if (words[0].equals("quit") && words.length > 1) {
            quit(words[1]);
        } else if (player.matches() && players.containsKey(player.group(1))) {
            StandInPlayer who = players.get(player.group(1));
            if (player.group(2) != null) {
                who.show("completions: " + commandMap.tabComplete(who, player.group(3)));
            } else if (!dispatchCommand(who, player.group(3))) {
                who.sendMessage("Unknown command.");
            }
        } else if (!line.isBlank() && !dispatchCommand(console, line.trim().replaceFirst("^/", ""))) {
            console.sendMessage("Unknown command.");
        }
    }

    // An operator may run every command; a guest has no permissions.
    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(this, name, op);
        players.put(name, player);
        console.sendMessage(name + " joined the game");
        callEvent(new PlayerJoinEvent(player, name + " joined the game"));
        return player;
    }

    public void quit(String name) {
        // The player is removed without firing PlayerQuitEvent, unlike a Bukkit server.
        players.remove(name);
    }

    public void tick() {
        scheduler.tick();
    }

    public boolean stopped() {
        return stopped;
    }

    public boolean restarted() {
        return restarted;
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(event -> {
                    if (method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.invoke(listener, event);
                        } catch (ReflectiveOperationException failure) {
                            throw new IllegalStateException("Could not pass " + event + " to " + plugin.getName(), failure);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        handlers.forEach(handler -> handler.accept(event));
    }

    @Override
    public String getName() {
        return "StandInServer";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public boolean getOnlineMode() {
        // This is always false here, while a Bukkit server returns its online-mode setting.
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Console getConsoleSender() {
        return console;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        return commandMap.dispatch(sender, commandLine);
    }

    // Plug-ins are disabled in the reverse order of loading, then the server stops.
    @Override
    public void shutdown() {
        if (!stopped) {
            stopped = true;
            console.sendMessage("Stopping the server");
            for (int i = plugins.size() - 1; i >= 0; i--) {
                plugins.get(i).setEnabled(false);
            }
        }
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }
}
