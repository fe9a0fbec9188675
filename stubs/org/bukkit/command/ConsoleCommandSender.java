// Stand-in for the Bukkit API (stubs/): the server console as a command sender.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    /** What the console was shown, colour codes stripped. */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Override
    public void sendMessage(String message) {
        seen.add(ChatColor.stripColor(message));
        System.out.println("[console] " + ChatColor.stripColor(message));
    }

    public List<String> getSeen() {
        return seen;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
