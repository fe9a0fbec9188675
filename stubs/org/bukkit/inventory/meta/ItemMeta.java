// Stand-in for the Bukkit/Paper API (stubs/): an item's name, lore, model data, persistent data, enchantments and attributes.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private int customModelData;
    private boolean unbreakable;
    private final PersistentDataContainer data;
    private final Map<Enchantment, Integer> enchants = new HashMap<>();
    private final Map<Attribute, List<AttributeModifier>> attributes = new HashMap<>();

    /** A copy of other, or empty meta when other is null. */
    public ItemMeta(ItemMeta other) {
        data = new PersistentDataContainer(other == null ? null : other.data);
        if (other != null) {
            displayName = other.displayName;
            lore = other.lore == null ? null : new ArrayList<>(other.lore);
            customModelData = other.customModelData;
            unbreakable = other.unbreakable;
            enchants.putAll(other.enchants);
            other.attributes.forEach((attribute, list) -> attributes.put(attribute, new ArrayList<>(list)));
        }
    }

    /**
     * Only a text component's plain content is kept, so style, colour and children are lost,
     * unlike Paper's full components.
     */
    private static String plain(Component component) {
        return component instanceof TextComponent text ? text.content() : String.valueOf(component);
    }

    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName == null ? null : plain(displayName);
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public List<Component> lore() {
        return lore == null ? null : lore.stream().map(line -> (Component) Component.text(line)).toList();
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore.stream().map(ItemMeta::plain).toList());
    }

    /**
     * Zero counts as unset, so a model data of 0 reads as none; Bukkit treats any set value, 0
     * included, as present.
     */
    public boolean hasCustomModelData() {
        return customModelData != 0;
    }

    /** 0 when none is set. */
    public int getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData == null ? 0 : customModelData;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** Outside the enchantment's level range it is added only when restrictions are ignored. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < enchantment.getStartLevel() || level > enchantment.getMaxLevel())) {
            return false;
        }
        // Returns true even when the same level was already there, where Bukkit returns false.
        enchants.put(enchantment, level);
        return true;
    }

    public Map<Enchantment, Integer> getEnchants() {
        return new HashMap<>(enchants);
    }

    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        // Never rejects a duplicate modifier, which Bukkit refuses with an
        // IllegalArgumentException.
        attributes.computeIfAbsent(attribute, a -> new ArrayList<>()).add(modifier);
        return true;
    }

    public List<AttributeModifier> getAttributeModifiers(Attribute attribute) {
        return attributes.getOrDefault(attribute, List.of());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
                && customModelData == m.customModelData && unbreakable == m.unbreakable && data.equals(m.data)
                && enchants.equals(m.enchants) && attributes.equals(m.attributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData);
    }

    @Override
    public String toString() {
        return (displayName == null ? "" : "'" + org.bukkit.ChatColor.stripColor(displayName) + "'")
                + (customModelData == 0 ? "" : " model " + customModelData)
                + (hasLore() ? " " + org.bukkit.ChatColor.stripColor(String.join(" / ", lore)) : "");
    }
}
