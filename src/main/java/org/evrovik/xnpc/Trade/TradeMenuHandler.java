package org.evrovik.xnpc.Trade;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kong.unirest.core.json.JSONArray;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.evrovik.xnpc.xnpc;

/**
 * Opens a trade window for one player from a JSON trade list and keeps reopening it on a timer
 * while the player keeps it open.
 */
public class TradeMenuHandler {

    public void openTradeMenuForPlayerWithArray(Player player, JSONArray tradesArray, String title) {
        int defaultTradeLimit = 1000; // Set the default trade limit
        // Trades are parsed once. Every timer run reuses this same list.
        List<MerchantTrade> trades = MerchantTrade.createSanitizedTradesFromJSONArray(tradesArray, defaultTradeLimit);

        // The first run has delay 0, so the menu opens at once. It then reopens every 12000 ticks
        // with a fresh merchant, until the player has logged out or no longer has this menu open.
        AtomicReference<Merchant> opened = new AtomicReference<>();
        Bukkit.getScheduler().runTaskTimer(xnpc.getPlugin(), task -> {
            if (opened.get() != null && !(player.isOnline() && player.getOpenInventory().getTopInventory() instanceof MerchantInventory open
                    && open.getMerchant() == opened.get())) {
                task.cancel();
                return;
            }
            // Shuffles the shared list in place, so each run starts from the order left by the
            // previous run.
            Collections.shuffle(trades);

            List<MerchantRecipe> recipes = trades.stream()
                    .map(MerchantTrade::toMerchantRecipe)
                    .collect(Collectors.toList());

            Merchant merchant = Bukkit.createMerchant(Component.text(title));
            merchant.setRecipes(recipes);

            opened.set(merchant);
            player.openMerchant(merchant, true);
        }, 0, 12000L); // 12000 ticks = 10 minutes
    }
}
