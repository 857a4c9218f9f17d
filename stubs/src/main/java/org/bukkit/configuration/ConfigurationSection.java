// Stand-in for the server API: a part of a configuration, read by dotted paths such as "a.b".
package org.bukkit.configuration;

import java.util.List;

public interface ConfigurationSection {

    Object get(String path);

    void set(String path, Object value);

    boolean isSet(String path);

    String getString(String path);

    String getString(String path, String def);

    boolean getBoolean(String path, boolean def);

    int getInt(String path, int def);

    long getLong(String path, long def);

    double getDouble(String path, double def);

    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);
}
