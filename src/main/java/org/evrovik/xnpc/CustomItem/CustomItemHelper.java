/*
 * Static readers that pull item fields out of a JSON object; getMaterial, getLore and getMetadata
 * feed CustomItem's JSON constructor, and each returns null or an empty result when its key is
 * absent.
 */
package org.evrovik.xnpc.CustomItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kong.unirest.core.json.JSONArray;
import kong.unirest.core.json.JSONObject;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

public class CustomItemHelper {
    /**
     * Null when "material" is missing or names no Material constant.
     */
    public static Material getMaterial(JSONObject data) {
        String materialStr = data.optString("material", null);
        if(materialStr == null) {
            return null;
        }
        return Material.getMaterial(materialStr);
    }

    /**
     * Returns null rather than an empty list when "lore" is absent, which CustomItem treats as no
     * lore.
     */
    public static List<String> getLore(JSONObject data) {
        JSONArray loreArr = data.optJSONArray("lore");
        if(loreArr != null) {
            List<String> lore = new ArrayList<>();
            for(int i = 0; i < loreArr.length(); i++) {
                lore.add(loreArr.getString(i));
            }
            return lore;
        }
        return null;
    }

    /**
     * Values are copied as the JSON library returns them; a nested object stays a JSONObject,
     * which matches none of getItemStack's type checks and so is not stored on the item. A
     * "metaData" value that is not an object makes the cast throw.
     */
    public static HashMap<String, Object> getMetadata(JSONObject data) {
        HashMap<String, Object> metaData = new HashMap<>();
        if(data.has("metaData")) {
            JSONObject metaDataJson = (JSONObject) data.get("metaData");
            for(String key : metaDataJson.keySet()) {
                Object value = metaDataJson.get(key);
                metaData.put(key, value);
            }
        }
        return metaData;
    }


    /**
     * Returns an empty map when "enchantments" is absent; each entry maps a name to a level, for
     * example {"sharpness": 3}.
     */
    public static HashMap<Enchantment, Integer> getEnchantments(JSONObject data) {
        HashMap<Enchantment, Integer> enchantments = new HashMap<>();
        if(data.has("enchantments")) {
            JSONObject enchantmentsJson = (JSONObject) data.get("enchantments");
            for(String key : enchantmentsJson.keySet()) {
                // Keys are names in the minecraft namespace, such as "sharpness". An unknown name
                // yields no enchantment and is skipped.
                @SuppressWarnings("deprecation") Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(key));
                Integer level = enchantmentsJson.getInt(key);
                if(enchantment != null) {
                    enchantments.put(enchantment, level);
                }
            }
        }
        return enchantments;
    }
}
