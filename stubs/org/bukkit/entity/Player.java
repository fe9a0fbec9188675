// Stand-in for the Bukkit API (stubs/): a player typed in at the stand-in server's console.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openInventory;
    /** What this player was shown, colour codes stripped. */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    public Player(String name, UUID uuid, Location location) {
        super(uuid, location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        String line = ChatColor.stripColor(message);
        seen.add(line);
        System.out.println("[" + name + " sees] " + line);
    }

    public List<String> getSeen() {
        return seen;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Bukkit plays the sound for the player, whereas here only the calling thread is checked.
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("Sound played off the main thread");
        }
    }

    public boolean isOnline() {
        return Bukkit.getServer().getOnlinePlayers().contains(this);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return openInventory != null ? openInventory : new InventoryView(InventoryType.CRAFTING, new Inventory(5));
    }

    public void updateInventory() {
    }

    public void closeInventory() {
        openInventory = null;
    }

    public void openMerchant(Merchant merchant, boolean force) {
        // Bukkit opens a trade window, whereas here the offers are only listed as messages.
        openInventory = new InventoryView(InventoryType.MERCHANT, new MerchantInventory(merchant));
        sendMessage("Merchant opened: " + merchant.getTitle());
        for (int i = 0; i < merchant.getRecipes().size(); i++) {
            sendMessage("  " + i + ": " + merchant.getRecipes().get(i));
        }
    }

    public InetSocketAddress getAddress() {
        // Always null, unlike Bukkit for an online player.
        return null;
    }
}
