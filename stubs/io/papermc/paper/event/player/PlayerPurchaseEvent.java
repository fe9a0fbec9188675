// Stand-in for the Paper API (stubs/): a player taking a merchant's offer; the trade happens unless cancelled.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.MerchantRecipe;

public class PlayerPurchaseEvent extends PlayerEvent {
    private final MerchantRecipe trade;

    public PlayerPurchaseEvent(Player player, MerchantRecipe trade) {
        super(player);
        this.trade = trade;
    }

    public MerchantRecipe getTrade() {
        return trade;
    }
}
