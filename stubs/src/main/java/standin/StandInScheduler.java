// Stand-in for a server's scheduler: each tick runs the tasks that have fallen due, in the order they were added.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {

    private final List<Scheduled> tasks = new ArrayList<>();
    private long current;

    private static final class Scheduled implements BukkitTask {
        private final Runnable task;
        private final long period;
        private long due;
        private volatile boolean cancelled;

        Scheduled(Runnable task, long due, long period) {
            this.task = task;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    // Synchronized because a plug-in may hand a task over from another thread.
    private synchronized BukkitTask add(Runnable task, long delay, long period) {
        Scheduled scheduled = new Scheduled(task, current + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // The plugin is ignored here, as in the other two methods; the server API refuses tasks
        // from a disabled plugin.
        return add(task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Here a period of zero or less runs the task once, but the server API repeats a zero
        // period every tick.
        return add(task, delay, period);
    }

    void tick() {
        List<Scheduled> due;
        synchronized (this) {
            current++;
            due = tasks.stream().filter(task -> task.due <= current).toList();
            tasks.removeIf(task -> task.cancelled || task.due <= current && task.period <= 0);
        }
        for (Scheduled task : due) {
            if (!task.cancelled) {
                task.due += task.period;
                try {
                    task.task.run();
                } catch (RuntimeException failure) {
                    System.err.println("A scheduled task failed: " + failure);
                    failure.printStackTrace();
                }
            }
        }
    }
}
