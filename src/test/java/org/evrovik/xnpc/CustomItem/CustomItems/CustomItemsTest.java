/*
 * Tests CustomItem in both directions: JSON becomes an ItemStack whose material, amount, name,
 * lore, model data and persistent data match the input, and the item converts back to JSON that
 * builds an equal CustomItem. A second test checks that CustomTools keeps only enchantments within
 * their level range and adds attribute modifiers only for positive values. StandIn.start(null)
 * runs once before both tests, so the plug-in is loaded with its default config.
 */
package org.evrovik.xnpc.CustomItem.CustomItems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kong.unirest.core.json.JSONObject;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.evrovik.xnpc.CustomItem.CustomItem;
import org.evrovik.xnpc.CustomItem.CustomItemHelper;
import org.evrovik.xnpc.StandIn;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CustomItemsTest {
    @BeforeAll
    static void start() {
        StandIn.start(null);
    }

    /**
     * Metadata keys are expected under the namespace "xnpc", the plug-in's name in lower case as
     * xnpc.getNamespaceKey gives it.
     */
    static NamespacedKey key(String key) {
        return new NamespacedKey("xnpc", key);
    }

    @Test
    void customItemFromJsonToItemStackAndBack() {
        // metaData holds one value of each JSON kind: an int, a string, a decimal, a number too
        // large for an int, a boolean and an object.
        JSONObject json = new JSONObject("{\"material\":\"DIAMOND\",\"name\":\"Gem\",\"lore\":[\"shiny\",\"rare\"],\"CustomModelData\":7,"
                + "\"metaData\":{\"level\":3,\"owner\":\"Steve\",\"ratio\":1.5,\"big\":12345678901,\"flag\":true,\"nested\":{}}}");
        CustomItem item = new CustomItem(json);
        ItemStack stack = item.getItemStack(2);
        ItemMeta meta = stack.getItemMeta();
        assertEquals(Material.DIAMOND, stack.getType());
        assertEquals(2, stack.getAmount());
        assertEquals("Gem", meta.getDisplayName());
        assertEquals(List.of("shiny", "rare"), meta.getLore());
        assertEquals(7, meta.getCustomModelData());
        PersistentDataContainer data = meta.getPersistentDataContainer();
        // Each value is expected under a data type chosen by its JSON kind: 3 as INTEGER, 1.5 as
        // DOUBLE, and 12345678901 as LONG because it exceeds Integer.MAX_VALUE (2147483647).
        assertEquals(3, data.get(key("level"), PersistentDataType.INTEGER));
        assertEquals("Steve", data.get(key("owner"), PersistentDataType.STRING));
        assertEquals(1.5, data.get(key("ratio"), PersistentDataType.DOUBLE));
        assertEquals(12345678901L, data.get(key("big"), PersistentDataType.LONG));
        // The boolean true is expected to be stored as the byte 1.
        assertEquals((byte) 1, data.get(key("flag"), PersistentDataType.BYTE));
        // The nested object is expected not to be stored as a string value.
        assertEquals(null, data.get(key("nested"), PersistentDataType.STRING));

        JSONObject back = item.toJson();
        assertEquals("DIAMOND", back.getString("material"));
        assertEquals("Gem", back.getString("name"));
        assertEquals(7, back.getInt("CustomModelData"));
        assertEquals(2, back.getJSONArray("lore").length());
        assertEquals(3, back.getJSONObject("metaData").getInt("level"));
        // The round trip must keep every field that equals compares.
        assertTrue(item.equals(new CustomItem(back)));
    }

    @Test
    void customToolsAddEnchantmentsWithinTheirLevelsAndPositiveModifiers() {
        // Sharpness 3 is within its vanilla maximum of 5; unbreaking 9 exceeds its maximum of 3,
        // so only sharpness is expected to survive.
        HashMap<Enchantment, Integer> enchantments = CustomItemHelper.getEnchantments(new JSONObject("{\"enchantments\":{\"sharpness\":3,\"unbreaking\":9}}"));
        // Going by the assertions below, the 5 becomes the attack damage modifier, and the 0 adds
        // no attack speed modifier because it is not positive.
        CustomTools tool = new CustomTools(Material.IRON_SWORD, "Blade", null, 0, new HashMap<>(), enchantments, 5, 0);
        ItemMeta meta = tool.getItemStack(1).getItemMeta();
        assertEquals(Map.of(Enchantment.SHARPNESS, 3), meta.getEnchants());
        List<AttributeModifier> damage = meta.getAttributeModifiers(Attribute.GENERIC_ATTACK_DAMAGE);
        assertEquals(1, damage.size());
        // The 5 is added flat (ADD_NUMBER), not scaled.
        assertEquals(5, damage.get(0).getAmount());
        assertEquals(AttributeModifier.Operation.ADD_NUMBER, damage.get(0).getOperation());
        assertTrue(meta.getAttributeModifiers(Attribute.GENERIC_ATTACK_SPEED).isEmpty());
    }
}
