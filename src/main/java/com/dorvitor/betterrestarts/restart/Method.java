package com.dorvitor.betterrestarts.restart;

import java.util.Arrays;

/** How the server is restarted once a countdown ends. */
public enum Method {
    SPIGOT,
    SHUTDOWN,
    COMMAND,
    PANEL;

    /**
     * Null and unknown names give SHUTDOWN, which Settings has already warned about.
     */
    public static Method of(String name) {
        return name == null ? SHUTDOWN : Arrays.stream(values())
                .filter(method -> method.name().equalsIgnoreCase(name.trim()))
                .findFirst()
                .orElse(SHUTDOWN);
    }
}
