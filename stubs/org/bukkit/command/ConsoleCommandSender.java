// Stand-in for the Bukkit API (stubs/): the server console as a command sender.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        System.out.println("[console] " + org.bukkit.ChatColor.stripColor(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
