// Stand-in for the Bukkit API (stubs/): a scheduled task, which may be cancelled.
package org.bukkit.scheduler;

public class BukkitTask {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
