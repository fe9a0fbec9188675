package org.evrovik.xnpc;

import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.evrovik.xnpc.NPC.NPCEvents;
import org.evrovik.xnpc.NPC.NPCManager;
import org.evrovik.xnpc.Utils.AnalyticsUtils;
import org.evrovik.xnpc.Utils.EventBatch;

/**
 * The plug-in's main class: reads config.yml, creates the event batch, registers the listeners,
 * hands joins and quits to AnalyticsUtils and runs /xnpc.
 */
public class xnpc extends JavaPlugin implements Listener {
    private static xnpc plugin;
    public static boolean test;
    public static boolean debug;
    public static Integer npc_range;
    private static String segmentKey;
    private static String onTradeCommand;
    private static EventBatch eventBatch;

    @Override
    public void onEnable() {
        plugin = this;
        saveDefaultConfig();
        test = getConfig().getBoolean("test");
        debug = getConfig().getBoolean("debug");
        npc_range = getConfig().getInt("npc_range");
        segmentKey = getConfig().getString("segment_key");
        onTradeCommand = getConfig().getString("on_trade_command");
        eventBatch = new EventBatch(getConfig().getInt("batch_size"));
        getServer().getPluginManager().registerEvents(new NPCEvents(), this);
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        AnalyticsUtils.getInstance().trackPlayerJoin(event);
    }

    /**
     * The quit and session events are delivered with the rest of the queue.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        AnalyticsUtils.getInstance().trackPlayerQuit(event);
        AnalyticsUtils.getInstance().deliver();
    }

    /**
     * /xnpc create <name> <profession> creates a trade NPC where the player stands; /xnpc remove
     * <name> removes it. Other arguments return false, and the server shows the usage.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 3 && args[0].equals("create") && sender instanceof Player player) {
            boolean created = NPCManager.getInstance().createTradeNPC(args[1], player, args[2]) != null;
            sender.sendMessage((created ? "Created NPC " : "Could not create NPC ") + args[1]);
            return true;
        }
        if (args.length == 2 && args[0].equals("remove")) {
            boolean known = NPCManager.getInstance().getNPCbyName(args[1]) != null;
            NPCManager.getInstance().removeNPCbyName(args[1]);
            sender.sendMessage((known ? "Removed NPC " : "No NPC named ") + args[1]);
            return true;
        }
        return false;
    }

    public static xnpc getPlugin() {
        return plugin;
    }

    public static String getSegmentkey() {
        return segmentKey;
    }

    /**
     * Null when on_trade_command is unset.
     */
    public static String getOnTradeCommand() {
        return onTradeCommand;
    }

    public static EventBatch getEventBatch() {
        return eventBatch;
    }

    /**
     * The namespace of the plug-in's persistent data keys: its name in lower case.
     */
    public static String getNamespaceKey() {
        return plugin.getName().toLowerCase(Locale.ROOT);
    }
}
