// Stand-in for the Bukkit API (stubs/): a stack of one material with its meta.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A copy: changes show only after setItemMeta. Null for air. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : new ItemMeta(meta);
    }

    /**
     * Always true, even for air; Bukkit returns false when the meta does not suit the material.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : new ItemMeta(meta);
        return true;
    }

    /** Same material and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && new ItemMeta(meta).equals(new ItemMeta(other.meta));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && other.amount == amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /**
     * The format differs from Bukkit's ItemStack{TYPE x amount} text.
     */
    @Override
    public String toString() {
        return amount + " " + type + (meta == null ? "" : " " + meta);
    }
}
