// Stand-in for the Bukkit API (stubs/): kinds of window.
package org.bukkit.event.inventory;

public enum InventoryType {
    CRAFTING, MERCHANT
}
