// Stand-in for the Bukkit API (stubs/): a trader with a title and its offers.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

public class Merchant {
    private final Component title;
    private List<MerchantRecipe> recipes = new ArrayList<>();

    public Merchant(Component title) {
        this.title = title;
    }

    public String getTitle() {
        return title instanceof TextComponent text ? text.content() : String.valueOf(title);
    }

    public List<MerchantRecipe> getRecipes() {
        return recipes;
    }

    public void setRecipes(List<MerchantRecipe> recipes) {
        this.recipes = new ArrayList<>(recipes);
    }
}
