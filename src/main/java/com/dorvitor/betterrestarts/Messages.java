package com.dorvitor.betterrestarts;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The texts players are shown, read from lang/<language>.yml in the data folder. The bundled
 * English fills in a missing file and every key a file lacks.
 */
public final class Messages {

    private static final String ENGLISH = "lang/en.yml";

    private final FileConfiguration english;
    private final FileConfiguration chosen;

    /** One {name} in a message and the text that replaces it. */
    public record Placeholder(String name, String value) {
    }

    public Messages(JavaPlugin plugin, String language) {
        english = readBundled(plugin);

        String path = "lang/" + language + ".yml";
        File file = new File(plugin.getDataFolder(), path);
        // Only a bundled language is written out; any other must be put there by the owner.
        if (!file.exists() && isBundled(plugin, path)) {
            plugin.saveResource(path, false);
        }
        if (file.exists()) {
            chosen = YamlConfiguration.loadConfiguration(file);
        } else {
            plugin.getLogger().warning("No language file " + path + ", using English");
            chosen = english;
        }
    }

    // The streams from getResource are closed here, so a reload leaves no jar entry open.
    private static FileConfiguration readBundled(JavaPlugin plugin) {
        try (Reader reader = new InputStreamReader(plugin.getResource(ENGLISH), StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (IOException failure) {
            throw new UncheckedIOException("Could not read the bundled " + ENGLISH, failure);
        }
    }

    private static boolean isBundled(JavaPlugin plugin, String path) {
        try (InputStream in = plugin.getResource(path)) {
            return in != null;
        } catch (IOException failure) {
            return false;
        }
    }

    public static Placeholder text(String name, String value) {
        return new Placeholder(name, value);
    }

    /**
     * The colour codes are turned first, so that a value such as a player's reason is shown as
     * typed.
     */
    public String get(String key, Placeholder... placeholders) {
        String text = ChatColor.translateAlternateColorCodes('&', chosen.getString(key, english.getString(key, key)));
        for (Placeholder placeholder : placeholders) {
            text = text.replace("{" + placeholder.name() + "}", placeholder.value());
        }
        return text;
    }
}
