// Stand-in for the server API: a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}
