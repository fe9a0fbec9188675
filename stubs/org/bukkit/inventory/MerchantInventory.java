// Stand-in for the Bukkit API (stubs/): a merchant window's two ingredient slots and result slot.
package org.bukkit.inventory;

public class MerchantInventory extends Inventory {
    private final Merchant merchant;

    public MerchantInventory(Merchant merchant) {
        super(3);
        this.merchant = merchant;
    }

    public Merchant getMerchant() {
        return merchant;
    }
}
