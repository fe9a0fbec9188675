/*
 * Starts the plug-in without a config.yml, so saveDefaultConfig writes the bundled defaults, and
 * checks that the written file and the static settings agree: npc_range is 10, server_url has its
 * default value, and the absent on_trade_command reads as null.
 */
package org.evrovik.xnpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void enablingWritesConfigAndReadsItsSettings() throws Exception {
        StandIn.start(null);
        assertTrue(Bukkit.getPluginManager().isPluginEnabled("xnpc"));
        assertTrue(Files.readString(StandIn.dataFolder.resolve("config.yml")).contains("npc_range: 10"));
        assertEquals(10, xnpc.npc_range);
        assertEquals("https://api.npc-service.example", xnpc.getPlugin().getConfig().getString("server_url"));
        assertNull(xnpc.getOnTradeCommand());
    }
}
