/*
 * Turns trade offers from server JSON into Bukkit merchant recipes.
 * createSanitizedTradesFromJSONArray checks each entry's item names against the Material enum and
 * a 64-item cap. It then rewrites the passing entries into an output/input/tradeLimit shape and
 * builds one MerchantTrade from each, logging and dropping entries that fail. The constructor
 * turns that shape into item stacks with lore and display names, and toMerchantRecipe yields a
 * recipe from them. A sunflower output becomes a coin item whose random value is kept in
 * persistent data under coinKey.
 */
package org.evrovik.xnpc.Trade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kong.unirest.core.json.JSONArray;
import kong.unirest.core.json.JSONObject;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.evrovik.xnpc.xnpc;

public class MerchantTrade {
    private ItemStack outputItem;
    private List<ItemStack> inputItems;
    /**
     * Maximum uses of the recipe. createTradeJson sets it to the caller's default limit for every
     * trade.
     */
    private int tradeLimit;
    /**
     * Materials rejected by isRestrictedMaterial. The set is declared empty here, so that check
     * rejects no material.
     */
    private static final Set<Material> restrictedMaterials = new HashSet<>(Collections.emptyList());
    /**
     * Inclusive bounds for the value of a random coin.
     */
    private static final int MIN_VALUE = 10000;
    private static final int MAX_VALUE = 100000;

    /**
     * Expects the output/input/tradeLimit shape made by createTradeJson. A material name outside
     * the Material enum makes valueOf throw, which is why the static factory checks names first.
     */
    public MerchantTrade(JSONObject tradeJson) {
        this.outputItem = createItemStackFromJson(tradeJson.getJSONObject("output"));
        this.inputItems = parseInputItems(tradeJson.getJSONArray("input"));
        this.tradeLimit = tradeJson.getInt("tradeLimit");
    }

    /**
     * Builds a stack from material and amount, then adds details. A reason becomes the only lore
     * line after it is lower-cased, its underscores are turned into spaces and its & colour codes
     * are translated. The display name becomes the material name in gold lower case, so
     * DIAMOND_SWORD shows as diamond sword.
     */
    private ItemStack createItemStackFromJson(JSONObject itemJson) {
        Material material = Material.valueOf(itemJson.getString("material"));
        int amount = itemJson.getInt("amount");
        ItemStack item = new ItemStack(material, amount);
        if (itemJson.has("reason")) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.translateAlternateColorCodes('&', itemJson.getString("reason").toLowerCase().replace("_", " ")));
                meta.setLore(lore);
                meta.setDisplayName(ChatColor.GOLD + material.toString().toLowerCase().replace("_", " "));

                item.setItemMeta(meta);
            }
        }
        if (itemJson.has("customModelData")) {
            ItemMeta meta = item.getItemMeta();
            meta.setCustomModelData(itemJson.getInt("customModelData"));
            // The coin's display name replaces the material name set with the reason.
            if (itemJson.has("name")) {
                meta.setDisplayName(itemJson.getString("name"));
            }
            if (itemJson.has("coins")) {
                meta.getPersistentDataContainer().set(coinKey(), PersistentDataType.INTEGER, itemJson.getInt("coins"));
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Keeps the JSON order, so inputs reach the recipe in the order the server listed them.
     */
    private List<ItemStack> parseInputItems(JSONArray inputJson) {
        return IntStream.range(0, inputJson.length())
                .mapToObj(i -> createItemStackFromJson(inputJson.getJSONObject(i)))
                .collect(Collectors.toList());
    }

    /**
     * The recipe's uses are capped at tradeLimit. Inputs are added in stored order, and
     * createTradeJson always produces exactly one input.
     */
    public MerchantRecipe toMerchantRecipe() {
        MerchantRecipe recipe = new MerchantRecipe(outputItem, tradeLimit);
        inputItems.forEach(recipe::addIngredient);
        return recipe;
    }

    /**
     * A null array yields an empty list. An entry that fails the material checks or the 64-item
     * cap is logged and skipped instead of thrown, so a bad offer drops only itself. The given
     * limit becomes the tradeLimit of every recipe.
     */
    public static List<MerchantTrade> createSanitizedTradesFromJSONArray(JSONArray tradesArray, int defaultTradeLimit) {
        List<MerchantTrade> trades = new ArrayList<>();
        if (tradesArray == null) return trades;

        for (int i = 0; i < tradesArray.length(); i++) {
            JSONObject tradeData = tradesArray.getJSONObject(i);
            if (isValidTrade(tradeData) && !exceedsStackLimit(tradeData)) {
                JSONObject tradeJson = createTradeJson(tradeData, defaultTradeLimit);
                trades.add(new MerchantTrade(tradeJson));
            } else {
                xnpc.getPlugin().getLogger().info("Invalid trade: " + tradeData);
            }
        }
        return trades;
    }

    /**
     * A quantity above 64 on either side rejects the trade. Give 65 and take 1 is dropped, while
     * give 64 and take 64 passes.
     */
    private static boolean exceedsStackLimit(JSONObject tradeData) {
        int giveAmount = tradeData.getInt("give_quantity");
        int receiveAmount = tradeData.getInt("take_quantity");
        if (giveAmount > 64 || receiveAmount > 64) {
            xnpc.getPlugin().getLogger().info("Exceeds stack limit: " + tradeData);
        }
        return giveAmount > 64 || receiveAmount > 64;
    }

    /**
     * Strips a minecraft: prefix and upper-cases the name before the enum lookup, so
     * minecraft:oak_log passes as OAK_LOG.
     */
    private static boolean isValidMaterial(String materialName) {
        materialName = sanitizeMaterialName(materialName);
        try {
            Material.valueOf(materialName.toUpperCase());
            return true;
        } catch (IllegalArgumentException e) {
            xnpc.getPlugin().getLogger().info("Invalid material: " + materialName);
            return false;
        }
    }

    /**
     * Both sides must name real materials, and neither may be in the restricted set.
     */
    private static boolean isValidTrade(JSONObject tradeData) {

        return isValidMaterial(tradeData.getString("give_item")) &&
                isValidMaterial(tradeData.getString("take_item")) &&
                !isRestrictedMaterial(tradeData.getString("give_item")) &&
                !isRestrictedMaterial(tradeData.getString("take_item"));
    }

    /**
     * Custom model data stamped on every coin sunflower.
     */
    public static final int CUSTOM_MODEL_DATA = 101;

    /**
     * A coin's value is kept in its persistent data under this key, which renaming the coin does
     * not change.
     */
    public static NamespacedKey coinKey() {
        return new NamespacedKey(xnpc.getNamespaceKey(), "coins");
    }

    /**
     * Creates one coin: a sunflower with model data 101, a gold name Coins: N, the same N stored
     * under coinKey, and a click hint as lore.
     */
    public static ItemStack createRandomSunflower() {
        ItemStack sunflower = new ItemStack(Material.SUNFLOWER);
        ItemMeta meta = sunflower.getItemMeta();
        if (meta != null) {
            int randomValue = getRandomValue();
            meta.setCustomModelData(CUSTOM_MODEL_DATA);
            meta.setDisplayName(ChatColor.GOLD + "Coins: " + randomValue);
            meta.getPersistentDataContainer().set(coinKey(), PersistentDataType.INTEGER, randomValue);
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Click to get coins");
            meta.setLore(lore);
            sunflower.setItemMeta(meta);
        }
        return sunflower;
    }
    /**
     * nextInt(90001) gives 0 to 90000, and adding 10000 yields a value from 10000 to 100000
     * inclusive.
     */
    private static int getRandomValue() {
        Random random = new Random();
        return random.nextInt(MAX_VALUE - MIN_VALUE +1) + MIN_VALUE;
    }

    /**
     * A name that is not a material counts as unrestricted here, since isValidMaterial has already
     * rejected it.
     */
    private static boolean isRestrictedMaterial(String materialName) {
        materialName = sanitizeMaterialName(materialName);
        try {
            Material material = Material.valueOf(materialName.toUpperCase());
            xnpc.getPlugin().getLogger().info("Restricted material check: " + materialName + " " + restrictedMaterials.contains(material));
            return restrictedMaterials.contains(material);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String sanitizeMaterialName(String materialName) {
        return materialName.replace("minecraft:", "");
    }

    /**
     * Rewrites a server entry with give_item, give_quantity, take_item, take_quantity and an
     * optional reason into the constructor's shape. What the NPC gives becomes the recipe output,
     * and what it takes becomes the single input.
     */
    private static JSONObject createTradeJson(JSONObject tradeData, int defaultTradeLimit) {
        JSONObject outputJson = new JSONObject();
        outputJson.put("material", sanitizeMaterialName(tradeData.getString("give_item")).toUpperCase());
        outputJson.put("amount", tradeData.getInt("give_quantity"));

        // A sunflower output becomes a coin, with a fresh random value drawn for each trade. Its
        // name, value and model data are copied into the JSON so the constructor rebuilds the same
        // coin.
        if (outputJson.getString("material").equals("SUNFLOWER")) {
            ItemStack sunflower = createRandomSunflower();
            ItemMeta meta = sunflower.getItemMeta();
            if (meta != null) {
                outputJson.put("name", meta.getDisplayName());
                outputJson.put("amount", tradeData.getInt("give_quantity"));
                outputJson.put("customModelData", CUSTOM_MODEL_DATA);
                outputJson.put("coins", meta.getPersistentDataContainer().get(coinKey(), PersistentDataType.INTEGER));
                outputJson.put("reason", meta.hasLore() ? meta.getLore().get(0) : ChatColor.GRAY + "Click to get coins");
            }
        }

        // A server reason is read only when the entry has more than the four required keys. It
        // then replaces any coin hint and is shown in yellow.
        if (tradeData.length() > 4 && !tradeData.isNull("reason")) {
            String reason = ChatColor.YELLOW + tradeData.optString("reason");
            outputJson.put("reason", reason);
        }

        JSONArray inputJsonArray = new JSONArray();
        JSONObject inputJson = new JSONObject();
        inputJson.put("material", sanitizeMaterialName(tradeData.getString("take_item")).toUpperCase());
        inputJson.put("amount", tradeData.getInt("take_quantity"));
        inputJsonArray.put(inputJson);

        JSONObject tradeJson = new JSONObject();
        tradeJson.put("output", outputJson);
        tradeJson.put("input", inputJsonArray);
        tradeJson.put("tradeLimit", defaultTradeLimit);
        return tradeJson;
    }
}
