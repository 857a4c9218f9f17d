// Stand-in for the server API: a configuration kept in a file, with defaults that can be copied in.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {

    protected final Map<String, Object> defaults = new LinkedHashMap<>();

    protected FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public abstract void save(File file) throws IOException;
}
