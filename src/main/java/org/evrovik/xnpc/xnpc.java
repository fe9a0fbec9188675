package org.evrovik.xnpc;

import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;
import org.evrovik.xnpc.NPC.NPCEvents;
import org.evrovik.xnpc.Utils.EventBatch;

/**
 * The plug-in's main class: reads config.yml, creates the event batch and registers the listeners.
 */
public class xnpc extends JavaPlugin {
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
