/*
 * Tests TradeGroup's price lists on disk and MerchantTrade's sanitizing of offers from the trade
 * service. The test server is started once without a config.yml. Price lists live under
 * npc/<profession>/ as buy_list.yml and sell_list.yml in the data folder, mapping a material to a
 * price.
 */
package org.evrovik.xnpc.Trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import kong.unirest.core.json.JSONArray;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.evrovik.xnpc.StandIn;
import org.evrovik.xnpc.xnpc;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TradeRulesTest {
    @BeforeAll
    static void start() {
        StandIn.start(null);
    }

    @Test
    void savedPriceListsAreReadBack() throws Exception {
        Files.createDirectories(StandIn.dataFolder.resolve("npc/baker"));
        Files.writeString(StandIn.dataFolder.resolve("npc/baker/buy_list.yml"), "minecraft:wheat: 2\nunobtainium: 9\n");
        TradeGroup baker = new TradeGroup(xnpc.getPlugin(), "baker");
        // Only buy_list.yml exists for baker, and a profession with only one of its two files is
        // expected to read both maps as empty.
        assertEquals(Map.of(), baker.getBuyItems(), "one list missing leaves both empty");

        TradeGroup cook = new TradeGroup(xnpc.getPlugin(), "cook");
        cook.modifyBuyItem(Material.WHEAT, 4);
        cook.modifySellItem(Material.BREAD, 6);
        // cook starts with no files; saveItems must write both lists so that a new TradeGroup
        // reads them back.
        cook.saveItems();
        TradeGroup reread = new TradeGroup(xnpc.getPlugin(), "cook");
        assertEquals(Map.of(Material.WHEAT, 4), reread.getBuyItems());
        assertEquals(Map.of(Material.BREAD, 6), reread.getSellItems());

        Files.writeString(StandIn.dataFolder.resolve("npc/baker/sell_list.yml"), "BREAD: 3\n");
        // Once both files exist, "minecraft:wheat" is read as WHEAT, and "unobtainium", which
        // names no material, is dropped.
        assertEquals(Map.of(Material.WHEAT, 2), new TradeGroup(xnpc.getPlugin(), "baker").getBuyItems());
    }

    @Test
    void offersAreSanitized() {
        JSONArray offers = new JSONArray("["
                + "{\"give_item\":\"minecraft:Oak_Log\",\"give_quantity\":2,\"take_item\":\"emerald\",\"take_quantity\":3,\"reason\":\"BEST_PRICE\"},"
                + "{\"give_item\":\"minecraft:unobtainium\",\"give_quantity\":1,\"take_item\":\"minecraft:emerald\",\"take_quantity\":1},"
                + "{\"give_item\":\"minecraft:bread\",\"give_quantity\":1,\"take_item\":\"minecraft:emerald\",\"take_quantity\":65},"
                + "{\"give_item\":\"minecraft:sunflower\",\"give_quantity\":1,\"take_item\":\"minecraft:emerald\",\"take_quantity\":10}]");
        // 7 becomes each recipe's maximum number of uses.
        List<MerchantTrade> trades = MerchantTrade.createSanitizedTradesFromJSONArray(offers, 7);
        // Two offers survive: unobtainium names no material, and the bread offer asks for 65
        // emeralds, more than one stack of 64.
        assertEquals(2, trades.size());

        MerchantRecipe log = trades.get(0).toMerchantRecipe();
        assertEquals(7, log.getMaxUses());
        // "emerald" is accepted without the minecraft: prefix, and "Oak_Log" is accepted despite
        // its mixed case.
        assertEquals(List.of(new ItemStack(Material.EMERALD, 3)), log.getIngredients());
        assertEquals(Material.OAK_LOG, log.getResult().getType());
        assertEquals(2, log.getResult().getAmount());
        // The reason BEST_PRICE becomes the lore line "best price".
        assertEquals(List.of("best price"), log.getResult().getItemMeta().getLore().stream().map(ChatColor::stripColor).toList());
        // The display name is the item's id in lower case with spaces for underscores, coloured
        // gold.
        assertEquals(ChatColor.GOLD + "oak log", log.getResult().getItemMeta().getDisplayName());

        ItemStack coin = trades.get(1).toMerchantRecipe().getResult();
        ItemMeta meta = coin.getItemMeta();
        assertEquals(Material.SUNFLOWER, coin.getType());
        // A bought sunflower is turned into a coin with model data 101.
        assertEquals(101, meta.getCustomModelData());
        assertTrue(meta.getDisplayName().startsWith(ChatColor.GOLD + "Coins: "));
        // The amount is parsed from the name after the gold "Coins: " prefix.
        int coins = Integer.parseInt(meta.getDisplayName().substring((ChatColor.GOLD + "Coins: ").length()));
        // The coin's value is expected to fall between 10000 and 100000, inclusive.
        assertTrue(coins >= 10000 && coins <= 100000, "coins: " + coins);
        assertEquals(List.of(ChatColor.GRAY + "click to get coins"), meta.getLore());
    }
}
