// Stand-in for the Bukkit API (stubs/): the window a player has open.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final InventoryType type;
    private final Inventory topInventory;

    public InventoryView(InventoryType type, Inventory topInventory) {
        this.type = type;
        this.topInventory = topInventory;
    }

    public InventoryType getType() {
        return type;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }
}
