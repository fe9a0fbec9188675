// Stand-in for the Bukkit API (stubs/): a task that schedules itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    public void runTask(Plugin plugin) {
        Bukkit.getScheduler().runTask(plugin, this);
    }
}
