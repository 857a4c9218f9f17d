// Stand-in for the server API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final Map<String, Object> map;

    /**
     * Nothing is checked here; the server API rejects a plugin.yml that lacks a name, main or
     * version.
     */
    public PluginDescriptionFile(Reader reader) {
        this.map = new Yaml().load(reader);
    }

    public String getName() {
        return String.valueOf(map.get("name"));
    }

    public String getMain() {
        return String.valueOf(map.get("main"));
    }

    public String getVersion() {
        return String.valueOf(map.get("version"));
    }
}
