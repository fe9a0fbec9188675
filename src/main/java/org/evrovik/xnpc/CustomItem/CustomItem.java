/*
 * Describes an item as a material, display name, lore lines, a custom model data number and a map
 * of typed values, and converts it to a Bukkit ItemStack or to a JSON object. The JSON constructor
 * reads its fields through CustomItemHelper, and toJson writes the same keys ("material", "name",
 * "lore", "CustomModelData", "metaData"), so toJson output can be read back by that constructor.
 * getItemStack copies each entry of the value map into the item's persistent data container under
 * the plugin's namespace, picking the stored data type from the Java type of the value.
 */
package org.evrovik.xnpc.CustomItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kong.unirest.core.json.JSONArray;
import kong.unirest.core.json.JSONObject;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.evrovik.xnpc.xnpc;

public class CustomItem {
    /**
     * Zero means no model data: getItemStack then leaves it unset, and the JSON constructor falls
     * back to 0 when the key is absent.
     */
    protected int CustomModelData = 0;
    protected Material material;
    protected List<String> lore;
    protected String name;
    /**
     * Each key becomes the key of a NamespacedKey in the item's persistent data; values of a type
     * not handled in getItemStack are skipped there.
     */
    protected HashMap<String, Object> metaData = new HashMap<>();

    /**
     * For subclasses; material stays null, so isValid is false until a material is set, and lore
     * starts empty rather than null.
     */
    protected CustomItem() {
        lore = new ArrayList<>();
    }

    public CustomItem(Material material, String name, List<String> lore, int CustomModelData, HashMap<String, Object> metaData) {
        this.material = material;
        this.name = name;
        this.lore = lore;
        this.CustomModelData = CustomModelData;
        this.metaData = metaData;
    }

    /**
     * A missing or unknown "material" leaves material null, a missing "lore" leaves lore null, and
     * a missing "CustomModelData" gives 0.
     */
    public CustomItem(JSONObject data) {
        xnpc.getPlugin().getLogger().info("Loading item from json : " + data.toString());
        this.material = CustomItemHelper.getMaterial(data);
        this.name = data.optString("name", null);
        this.lore = CustomItemHelper.getLore(data);
        this.CustomModelData = data.optInt("CustomModelData", 0);
        this.metaData = CustomItemHelper.getMetadata(data);
    }

    /**
     * Matches the exact enum constant name, such as "DIAMOND_SWORD"; any name with no matching
     * constant gives false.
     */
    public static boolean isValidMaterial(String materialName) {
        Material material = Material.getMaterial(materialName);
        return material != null;
    }

    public boolean isValid() {
        return this.material != null;
    }

    public int getCustomModelData() {
        return CustomModelData;
    }

    public void setCustomModelData(int customModelData) {
        CustomModelData = customModelData;
    }

    public Material getMaterial() {
        return material;
    }

    /**
     * A null argument is ignored, so this setter cannot clear a material once it is set.
     */
    public void setMaterial(Material material) {
        if(material != null) {
            this.material = material;
        }
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    /**
     * The delimiter is a regular expression as in String.split, so "a|b" with delimiter "\\|"
     * gives ["a", "b"]; the list is fixed-size.
     */
    public void setLore(String lore, String delimiter) {
        this.lore = Arrays.asList(lore.split(delimiter));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        data.put("CustomModelData", CustomModelData);
        data.put("material", material.name());
        JSONArray loreArr = new JSONArray();
        // A null lore is written as an empty array.
        if(lore != null) {
            for(String line : lore) {
                loreArr.put(line);
            }
        }
        data.put("lore", loreArr);
        data.put("name", name);
        JSONObject metaData = new JSONObject();
        for(String key : this.metaData.keySet()) {
            metaData.put(key, this.metaData.get(key));
        }
        data.put("metaData", metaData);
        return data;
    }

    /**
     * Compares the JSON forms, so two items are equal when every written field, including each
     * metadata entry, matches.
     */
    public boolean equals(CustomItem item) {
        return this.toJson().equals(item.toJson());
    }

    /**
     * Returns null, after logging a warning, when no material is set, so callers must check the
     * result.
     */
    public ItemStack getItemStack(int count) {
        if(material == null) {
            xnpc.getPlugin().getLogger().warning("Material is not defined in the item data");
            return null;
        }
        ItemStack item = new ItemStack(material, count);
        ItemMeta meta = item.getItemMeta();
        meta.setUnbreakable(false);
        if(name != null) {
            Component nameComponent = Component.text(this.name);
            meta.displayName(nameComponent);
        }
        if(lore != null && !lore.isEmpty()) {
            List<Component> loreComponent = new ArrayList<>();
            for(String line : lore) {
                loreComponent.add(Component.text(line));
            }
            meta.lore(loreComponent);
        }
        if(CustomModelData != 0) {
            meta.setCustomModelData(CustomModelData);
        }
        if(!metaData.isEmpty()) {
            for(String key : metaData.keySet()) {
                NamespacedKey nKey = new NamespacedKey(xnpc.getNamespaceKey(), key);
                Object value = metaData.get(key);
                // The chain is checked in order and a value matching none of these types is stored
                // nowhere.
                if(value instanceof Integer) {
                    meta.getPersistentDataContainer().set(nKey, PersistentDataType.INTEGER, (Integer)value);
                } else if(value instanceof String) {
                    meta.getPersistentDataContainer().set(nKey, PersistentDataType.STRING, (String)value);
                } else if(value instanceof Double) {
                    meta.getPersistentDataContainer().set(nKey, PersistentDataType.DOUBLE, (Double)value);
                } else if(value instanceof Float) {
                    meta.getPersistentDataContainer().set(nKey, PersistentDataType.FLOAT, (Float)value);
                } else if(value instanceof Long) {
                    meta.getPersistentDataContainer().set(nKey, PersistentDataType.LONG, (Long)value);
                } else if(value instanceof Short) {
                    meta.getPersistentDataContainer().set(nKey, PersistentDataType.SHORT, (Short)value);
                } else if(value instanceof Byte) {
                    meta.getPersistentDataContainer().set(nKey, PersistentDataType.BYTE, (Byte)value);
                } else if(value instanceof Boolean) {
                    // Booleans are stored as a BYTE, true as 1 and false as 0.
                    meta.getPersistentDataContainer().set(nKey, PersistentDataType.BYTE, (byte)(((Boolean)value) ? 1 : 0));
                }
            }
        }
        // The meta taken from the item is a copy, so none of the changes above reach the item
        // until it is set back here.
        item.setItemMeta(meta);
        return item;
    }
}
