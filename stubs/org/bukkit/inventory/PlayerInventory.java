// Stand-in for the Bukkit API (stubs/): a player's 36 slots; slot 0 is the one in hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(36);
    }

    public ItemStack getItemInMainHand() {
        return getItem(0);
    }
}
