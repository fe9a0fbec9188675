/*
 * Holds a named set of buy and sell amounts per material. They are loaded from two YAML files
 * under npc/<name>/ when the group is created and written back by saveItems. toJson renders both
 * maps as arrays of material and amount objects, the form TradeNPC sends to the trade server as
 * trade_data. The maps can be changed in place through the modify methods or the maps returned by
 * the getters.
 */
package org.evrovik.xnpc.Trade;

import java.util.HashMap;

import kong.unirest.core.json.JSONArray;
import kong.unirest.core.json.JSONObject;

import org.bukkit.Material;
import org.bukkit.plugin.Plugin;
import org.evrovik.xnpc.Utils.ConfigUtil;
import org.evrovik.xnpc.xnpc;

public class TradeGroup {

    private Plugin plugin;
    private String name;
    /**
     * Amount per material for each side, read from the YAML keys.
     */
    private HashMap<Material, Integer> buyItems;
    private HashMap<Material, Integer> sellItems;
    /**
     * Snapshot taken at construction. The modify methods don't update it, while toJson builds a
     * new object on each call.
     */
    private JSONObject tradeGroupJson;

    public TradeGroup(Plugin plugin, String name) {
        this.plugin = plugin;
        this.name = name;
        this.buyItems = new HashMap<>();
        this.sellItems = new HashMap<>();

        loadItems();

        this.tradeGroupJson = toJson();

    }

    /**
     * Both files must exist. If either is missing, a warning is logged and both maps stay empty,
     * even when the other file is present. Keys are matched with Material.matchMaterial and values
     * are read as ints. Keys that match no material are skipped, with a warning only in test mode.
     */
    private void loadItems() {

        ConfigUtil buyItemsConfig = new ConfigUtil(this.plugin, "npc/" + this.name + "/buy_list.yml");
        ConfigUtil sellItemsConfig = new ConfigUtil(this.plugin, "npc/" + this.name + "/sell_list.yml");

        if (!buyItemsConfig.getFile().exists()) {
            this.plugin.getLogger().warning("Buy item config for " + this.name + " do not exist!");
            return;
        }
        if (!sellItemsConfig.getFile().exists()) {
            this.plugin.getLogger().warning("sell item config for " + this.name + " do not exist!");
            return;
        }

        if (xnpc.test) {
            this.plugin.getLogger().info("Loading buy items from " + this.name + "/buy_items.yml");
        }
        buyItemsConfig.getConfig().getKeys(false).forEach(key -> {
            Material material = Material.matchMaterial(key);
            if (material != null) {
                this.buyItems.put(material, buyItemsConfig.getConfig().getInt(key));
            } else {
                if (xnpc.test) {
                    this.plugin.getLogger().warning("Failed to match material for key: '" + key + "' in buy_items.yml");
                }
            }
        });
        if (xnpc.test) {
            this.plugin.getLogger().info("Loading sell items from " + this.name + "/sell_items.yml");
        }
        sellItemsConfig.getConfig().getKeys(false).forEach(key -> {
            Material material = Material.matchMaterial(key);
            if (material != null) {
                this.sellItems.put(material, sellItemsConfig.getConfig().getInt(key));
            } else {
                if (xnpc.test) {
                    this.plugin.getLogger().warning("Failed to match material for key: '" + key + "' in sell_items.yml");
                }
            }
        });
    }

    /**
     * Writes each map entry under its enum name into the same two files, then saves both.
     */
    public void saveItems() {
        ConfigUtil buyItemsConfig = new ConfigUtil(this.plugin, "npc/" + this.name + "/buy_list.yml");
        ConfigUtil sellItemsConfig = new ConfigUtil(this.plugin, "npc/" + this.name + "/sell_list.yml");

        this.buyItems.forEach((material, amount) -> buyItemsConfig.getConfig().set(material.name(), amount));
        this.sellItems.forEach((material, amount) -> sellItemsConfig.getConfig().set(material.name(), amount));

        buyItemsConfig.save();
        sellItemsConfig.save();
    }

    /**
     * Each side becomes an array of {material, amount} objects in HashMap iteration order, which
     * follows no fixed sequence.
     */
    public JSONObject toJson() {

        JSONObject tradeGroupJson = new JSONObject();
        tradeGroupJson.put("name", this.name);

        JSONArray buyItemsArray = new JSONArray();
        this.buyItems.forEach((material, amount) -> {
            JSONObject buyItemJson = new JSONObject();
            buyItemJson.put("material", material.name());
            buyItemJson.put("amount", amount);
            buyItemsArray.put(buyItemJson);
        });
        tradeGroupJson.put("buy_items", buyItemsArray);

        JSONArray sellItemsArray = new JSONArray();
        this.sellItems.forEach((material, amount) -> {
            JSONObject sellItemJson = new JSONObject();
            sellItemJson.put("material", material.name());
            sellItemJson.put("amount", amount);
            sellItemsArray.put(sellItemJson);
        });
        tradeGroupJson.put("sell_items", sellItemsArray);

        return tradeGroupJson;
    }

    /**
     * Adds or overwrites an amount in memory only; saveItems writes it to disk.
     */
    public void modifyBuyItem(Material material, int amount) {
        this.buyItems.put(material, amount);
    }

    public void modifySellItem(Material material, int amount) {
        this.sellItems.put(material, amount);
    }

    public HashMap<Material, Integer> getBuyItems() {
        return this.buyItems;
    }

    public HashMap<Material, Integer> getSellItems() {
        return this.sellItems;
    }

    public JSONObject getTradeGroupJson() {
        return tradeGroupJson;
    }

}
