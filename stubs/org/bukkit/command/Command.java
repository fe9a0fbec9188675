// Stand-in for the Bukkit API (stubs/): a command that a plugin.yml declares.
package org.bukkit.command;

public class Command {
    private final String usage;
    private final CommandExecutor executor;

    public Command(String usage, CommandExecutor executor) {
        this.usage = usage;
        this.executor = executor;
    }

    /** Runs the executor; on false the sender is shown the usage. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(usage == null ? "/" + label : usage.replace("<command>", label));
        }
        return true;
    }
}
