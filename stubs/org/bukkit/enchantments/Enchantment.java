// Stand-in for the Bukkit API (stubs/): enchantments with their level range.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();
    public static final Enchantment SHARPNESS = register("sharpness", 5);
    public static final Enchantment EFFICIENCY = register("efficiency", 5);
    public static final Enchantment UNBREAKING = register("unbreaking", 3);
    public static final Enchantment FORTUNE = register("fortune", 3);
    public static final Enchantment LOOTING = register("looting", 3);
    public static final Enchantment FIRE_ASPECT = register("fire_aspect", 2);
    public static final Enchantment KNOCKBACK = register("knockback", 2);
    public static final Enchantment PROTECTION = register("protection", 4);
    public static final Enchantment SILK_TOUCH = register("silk_touch", 1);
    public static final Enchantment MENDING = register("mending", 1);

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(NamespacedKey key, int maxLevel) {
        this.key = key;
        this.maxLevel = maxLevel;
    }

    private static Enchantment register(String name, int maxLevel) {
        Enchantment enchantment = new Enchantment(NamespacedKey.minecraft(name), maxLevel);
        BY_KEY.put(enchantment.key, enchantment);
        return enchantment;
    }

    /**
     * Only the ten constants above are registered, so any other vanilla key, such as
     * minecraft:smite, gives null here, while Bukkit resolves it.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    public int getStartLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
