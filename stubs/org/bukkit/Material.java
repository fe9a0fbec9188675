// Stand-in for the Bukkit API (stubs/): a plain enum of common materials.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, COBBLESTONE, DIRT, GRASS_BLOCK, SAND, GRAVEL, OAK_LOG, OAK_PLANKS, STICK, GLASS, WHITE_WOOL, BEDROCK,
    COAL, IRON_INGOT, GOLD_INGOT, COPPER_INGOT, DIAMOND, EMERALD, LAPIS_LAZULI, REDSTONE, QUARTZ, NETHERITE_INGOT,
    WHEAT, WHEAT_SEEDS, CARROT, POTATO, BAKED_POTATO, BEETROOT, PUMPKIN, MELON_SLICE, APPLE, GOLDEN_APPLE, BREAD,
    CAKE, COOKIE, SUGAR_CANE, SUGAR, EGG, MILK_BUCKET, COD, SALMON, BEEF, COOKED_BEEF, PORKCHOP, COOKED_PORKCHOP,
    CHICKEN, COOKED_CHICKEN, MUTTON, LEATHER, FEATHER, STRING, BONE, PAPER, BOOK, ENCHANTED_BOOK, SUNFLOWER,
    BUCKET, WATER_BUCKET, SHEARS, FISHING_ROD, BOW, ARROW, SHIELD, COMPASS, CLOCK, MAP, TORCH, CHEST, CRAFTING_TABLE,
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD,
    WOODEN_PICKAXE, STONE_PICKAXE, IRON_PICKAXE, GOLDEN_PICKAXE, DIAMOND_PICKAXE, NETHERITE_PICKAXE,
    IRON_AXE, DIAMOND_AXE, IRON_SHOVEL, DIAMOND_SHOVEL, IRON_HOE, DIAMOND_HOE,
    LEATHER_HELMET, IRON_HELMET, DIAMOND_HELMET, LEATHER_CHESTPLATE, IRON_CHESTPLATE, DIAMOND_CHESTPLATE,
    LEATHER_LEGGINGS, IRON_LEGGINGS, DIAMOND_LEGGINGS, LEATHER_BOOTS, IRON_BOOTS, DIAMOND_BOOTS,
    COMMAND_BLOCK, BARRIER, SPAWNER;

    /** The exact enum name, or null. */
    public static Material getMaterial(String name) {
        try {
            return name == null ? null : valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Any case, with or without the minecraft: prefix, spaces for underscores; null when nothing matches. */
    public static Material matchMaterial(String name) {
        // Each single space becomes one underscore, whereas Bukkit collapses runs of whitespace
        // and strips other non-word characters before the lookup.
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        return getMaterial(key.startsWith("MINECRAFT:") ? key.substring(10) : key);
    }
}
