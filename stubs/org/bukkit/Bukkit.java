// Stand-in for the Bukkit API (stubs/): static access to the one stand-in server.
package org.bukkit;

import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.inventory.Merchant;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    /**
     * This stub lets the server be set any number of times; real Bukkit's setServer throws once a
     * server is set.
     */
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static boolean isPrimaryThread() {
        return server.isPrimaryThread();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static Merchant createMerchant(Component title) {
        return new Merchant(title);
    }
}
