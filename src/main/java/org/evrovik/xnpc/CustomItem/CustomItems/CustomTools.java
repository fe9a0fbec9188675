/*
 * A CustomItem that also carries enchantments, attack damage and attack speed, and adds them on
 * top of the base item in getItemStack. It is built only through the package-private constructor.
 * The enchantment map must be non-null because getItemStack reads it, and a damage or speed of
 * zero or less adds no attribute modifier.
 */
package org.evrovik.xnpc.CustomItem.CustomItems;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.evrovik.xnpc.CustomItem.CustomItem;

public class CustomTools extends CustomItem {
    /**
     * Maps each enchantment to its level; getItemStack calls isEmpty on it, so it must not be
     * null.
     */
    protected HashMap<Enchantment, Integer> enchantments;
    protected int damage;
    protected int attackSpeed;
    CustomTools(Material material, String name, List<String> lore, int customModelData, HashMap<String, Object> metaData, HashMap<Enchantment, Integer> enchantments, int damage, int attackSpeed) {
        super(material, name, lore, customModelData, metaData);
        this.damage = damage;
        this.attackSpeed = attackSpeed;
        this.enchantments = enchantments;
    }

    @Override
    public ItemStack getItemStack(int count) {
        // The base item is built first, so name, lore, model data and persistent data are in place
        // before the extra meta is added. With no material there is no item, as in the base class.
        ItemStack item =  super.getItemStack(count);
        if(item == null) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if(!enchantments.isEmpty()) {
            for(Enchantment enchantment : enchantments.keySet()) {
                // With ignoreLevelRestriction false, a level above the enchantment's maximum is
                // not applied.
                meta.addEnchant(enchantment, enchantments.get(enchantment), false);
            }
        }

        // ADD_NUMBER adds the value to the attribute, so a damage of 5 adds 5 to attack damage.
        if(damage > 0) {
            meta.addAttributeModifier(Attribute.GENERIC_ATTACK_DAMAGE,
                    new AttributeModifier("generic.attackDamage", damage, AttributeModifier.Operation.ADD_NUMBER)
            );
        }

        if(attackSpeed > 0) {
            meta.addAttributeModifier(Attribute.GENERIC_ATTACK_SPEED,
                    new AttributeModifier("generic.attackSpeed", attackSpeed, AttributeModifier.Operation.ADD_NUMBER)
            );
        }
        // As in the base class, the meta is a copy and must be set back for the enchantments and
        // modifiers to reach the item.
        item.setItemMeta(meta);
        return item;
    }

    public int getDamage() {
        return damage;
    }

    public int getAttackSpeed() {
        return attackSpeed;
    }

    public HashMap<Enchantment, Integer> getEnchantments() {
        return enchantments;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    public void setAttackSpeed(int attackSpeed) {
        this.attackSpeed = attackSpeed;
    }

    public void setEnchantments(HashMap<Enchantment, Integer> enchantments) {
        this.enchantments = enchantments;
    }
}
