// Stand-in for the Bukkit API (stubs/): one offer: ingredients for a result, a number of times.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Bukkit, keeps no uses count, experience reward or price data.
 */
public class MerchantRecipe {
    private final ItemStack result;
    private final int maxUses;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public MerchantRecipe(ItemStack result, int maxUses) {
        this.result = result;
        this.maxUses = maxUses;
    }

    public void addIngredient(ItemStack item) {
        if (ingredients.size() == 2) {
            throw new IllegalArgumentException("A recipe takes two ingredients at most");
        }
        ingredients.add(item.clone());
    }

    public List<ItemStack> getIngredients() {
        List<ItemStack> copy = new ArrayList<>();
        ingredients.forEach(item -> copy.add(item.clone()));
        return copy;
    }

    public ItemStack getResult() {
        return result;
    }

    public int getMaxUses() {
        return maxUses;
    }

    @Override
    public String toString() {
        return ingredients + " -> " + result;
    }
}
