// Stand-in for the Bukkit API (stubs/): numbered slots of item stacks.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    /** Null for an empty slot. */
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return item == null || item.getType() == org.bukkit.Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /** A main-thread call. */
    public ItemStack[] getContents() {
        if (!org.bukkit.Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("Inventory read off the main thread");
        }
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    /** Fills similar stacks up to 64, then empty slots; returns what does not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            ItemStack item = items[n];
            int left = item.getAmount();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int i = 0; i < slots.length && left > 0; i++) {
                    ItemStack slot = getItem(i);
                    if (pass == 0 ? slot != null && slot.isSimilar(item) : slot == null) {
                        int has = slot == null ? 0 : slot.getAmount();
                        int put = Math.min(64 - has, left);
                        if (slot == null) {
                            slot = item.clone();
                            slots[i] = slot;
                        }
                        slot.setAmount(has + put);
                        left -= put;
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(n, rest);
            }
        }
        return leftover;
    }

    /** Empties every slot that holds a stack equal to this one. */
    public void remove(ItemStack item) {
        for (int i = 0; i < slots.length; i++) {
            if (item.equals(slots[i])) {
                slots[i] = null;
            }
        }
    }
}
