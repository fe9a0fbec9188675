package org.evrovik.xnpc.Trade;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kong.unirest.core.json.JSONArray;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.evrovik.xnpc.xnpc;

/**
 * Opens a trade window for one player from a JSON trade list and keeps reopening it on a timer.
 */
public class TradeMenuHandler {

    public void openTradeMenuForPlayerWithArray(Player player, JSONArray tradesArray, String title) {
        int defaultTradeLimit = 1000; // Set the default trade limit
        // Trades are parsed once. Every timer run reuses this same list.
        List<MerchantTrade> trades = MerchantTrade.createSanitizedTradesFromJSONArray(tradesArray, defaultTradeLimit);

        // The first run has delay 0, so the menu opens at once. It then reopens every 12000 ticks
        // with a fresh merchant.
        Bukkit.getScheduler().runTaskTimer(xnpc.getPlugin(), () -> {
            // Shuffles the shared list in place, so each run starts from the order left by the
            // previous run.
            Collections.shuffle(trades);

            List<MerchantRecipe> recipes = trades.stream()
                    .map(MerchantTrade::toMerchantRecipe)
                    .collect(Collectors.toList());

            Merchant merchant = Bukkit.createMerchant(Component.text(title));
            merchant.setRecipes(recipes);

            player.openMerchant(merchant, true);
        }, 0, 12000L); // 12000 ticks = 10 minutes
    }
}
