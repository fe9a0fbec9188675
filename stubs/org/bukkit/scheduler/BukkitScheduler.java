// Stand-in for the Bukkit API (stubs/): main-thread tasks by tick (20 a second) and async tasks on other threads.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(Plugin plugin, Runnable task, long dueTick, long period, BukkitTask handle) {
    }

    private final long start = System.nanoTime();
    private volatile long passedTicks;
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final List<Future<?>> running = new CopyOnWriteArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async task");
        thread.setDaemon(true);
        return thread;
    });

    private long currentTick() {
        return (System.nanoTime() - start) / 50_000_000L + passedTicks;
    }

    /** Lets that many ticks of game time pass at once. */
    public void pass(long ticks) {
        passedTicks += ticks;
    }

    public void runTask(Plugin plugin, Runnable task) {
        runTaskTimer(plugin, task, 0, 0);
    }

    /** Runs on the main thread after delay ticks, then every period ticks when period is positive. */
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, currentTick() + delay, period, new BukkitTask()));
    }

    /** As above; the task is handed its own handle, through which it can cancel itself. */
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        BukkitTask handle = new BukkitTask();
        tasks.add(new Task(plugin, () -> task.accept(handle), currentTick() + delay, period, handle));
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        running.add(async.submit(() -> guarded(plugin, task)));
    }

    private static void guarded(Plugin plugin, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.WARNING, "Plugin " + plugin.getName() + " generated an exception while executing task", e);
        }
    }

    /** Runs, on the calling (main) thread, the tasks that are due, those that they schedule included. */
    public void runDueTasks() {
        for (boolean ran = true; ran; ) {
            ran = false;
            long now = currentTick();
            for (Task task : tasks) {
                if (task.dueTick() <= now && tasks.remove(task)) {
                    guarded(task.plugin(), task.task());
                    if (task.period() > 0 && !task.handle().isCancelled()) {
                        tasks.add(new Task(task.plugin(), task.task(), now + task.period(), task.period(), task.handle()));
                    }
                    ran = true;
                }
            }
        }
    }

    /**
     * Waits for the async tasks, those they start included, for millis at the most; meanwhile the
     * calling (main) thread runs the tasks that are due, as async tasks may wait for them.
     */
    public void awaitAsyncTasks(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (!running.isEmpty() && System.currentTimeMillis() < deadline) {
            runDueTasks();
            Future<?> future = running.get(0);
            try {
                future.get(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                // a task still running at the deadline is left to finish on its own
            }
            running.removeIf(Future::isDone);
        }
    }

    public void shutdown() {
        tasks.clear();
        async.shutdownNow();
    }
}
