// Stand-in for the server API: a section held as the nested maps that SnakeYAML reads.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map;

    protected MemorySection(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public Object get(String path) {
        Object here = map;
        for (String key : path.split("\\.")) {
            if (!(here instanceof Map<?, ?> section)) {
                return null;
            }
            here = section.get(key);
        }
        return here;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> here = map;
        for (int i = 0; i < keys.length - 1; i++) {
            here = (Map<String, Object>) here.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        // Unlike the server API, a null value is stored instead of removing the key, so the key
        // stays in a saved file.
        here.put(keys[keys.length - 1], value);
    }

    @Override
    public boolean isSet(String path) {
        return get(path) != null;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    @Override
    public long getLong(String path, long def) {
        return get(path) instanceof Number value ? value.longValue() : def;
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    @Override
    public List<String> getStringList(String path) {
        // Unlike the server API, every element, null included, becomes text here, and the list
        // cannot be changed.
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    @Override
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new MemorySection((Map<String, Object>) section) : null;
    }
}
