/*
 * Routes player actions to the NPCs registered in NPCManager, as a Bukkit event listener.
 * Right-clicking a coin item pays its stored value through the console eco command. Right-clicking
 * a registered villager hands the player to a TradeNPC. Whether a player is in a conversation is
 * read from NPCManager's player-to-NPC session map. While such a session exists, chat goes to the
 * NPC and moving past the manager's maximum distance ends the session. Purchases are cancelled and
 * redone by manuallyHandleTrade, which checks the merchant slots, takes the ingredients, gives the
 * result and records a batch event; onPlayerTrade then handles the one-time unique trade.
 */
package org.evrovik.xnpc.NPC;

import io.papermc.paper.event.player.PlayerPurchaseEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import kong.unirest.core.json.JSONArray;
import kong.unirest.core.json.JSONObject;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.evrovik.xnpc.NPC.NPCTypes.Trade.TradeNPC;
import org.evrovik.xnpc.Trade.MerchantTrade;
import org.evrovik.xnpc.xnpc;

public class NPCEvents implements Listener {
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Check if the item is a SUNFLOWER and has a custom model data
        if (event.getItem() != null && event.getItem().getType() == Material.SUNFLOWER) {
            ItemStack item = event.getItem();
            ItemMeta meta = item.getItemMeta();

            if (meta != null && meta.getCustomModelData() == MerchantTrade.CUSTOM_MODEL_DATA) {
                // The coin amount is read from the coin's persistent data, not from its display
                // name, which a player can change in an anvil
                String valueString = String.valueOf(meta.getPersistentDataContainer().get(MerchantTrade.coinKey(), PersistentDataType.INTEGER));

                try {
                    // If the coin has no integer stored under coinKey, String.valueOf gives "null"
                    // and parseInt throws. The catch below only prints the trace, so nothing is
                    // paid and the coin stays where it is.
                    int value = Integer.parseInt(valueString);
                    if (value == 0) {
                        Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), "eco give " + event.getPlayer().getName() + " " + 20000);
                        event.getItem().setAmount(0);
                        event.getPlayer().getInventory().remove(item);
                    }
                    // The payout runs as a console command; for example, a coin storing 500
                    // dispatches "eco give <name> 500".
                    Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), "eco give " + event.getPlayer().getName() + " " + value);
                    // Remove the item
                    event.getItem().setAmount(0);
                    event.getPlayer().getInventory().remove(item);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        Entity interactedEntity = event.getRightClicked();

        // Only villagers that NPCManager has registered under their entity UUID count. The event
        // is never cancelled here, so other villagers keep their vanilla behaviour.
        if (interactedEntity instanceof Villager villager) {
            NPC npc = NPCManager.getInstance().getNPC(villager.getUniqueId());
            if (npc != null) {
                xnpc.getPlugin().getLogger().info("interacted with " + npc.getDisplayName());
                // Every registered NPC is logged, but only TradeNPC instances get onInteract.
                if (npc instanceof TradeNPC) {
                    npc.onInteract(player);
                }
            }
        }
    }



    @EventHandler
    public void onPlayerChat(PlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();

        // Chat is cancelled as soon as a session exists, even if its NPC is no longer registered,
        // so the message never reaches public chat.
        if (NPCManager.getInstance().isPlayerSession(playerUUID)) {
            event.setCancelled(true);
            UUID npcUUID = NPCManager.getInstance().getPlayerSessionMap().get(playerUUID);
            NPC npc = NPCManager.getInstance().getNPC(npcUUID);

            if (npc != null) {
                event.setCancelled(true);
                // The message reaches an NPC only through chatNPC, and only for a TradeNPC.
                if (npc instanceof TradeNPC) {
                    npc.chatNPC(player, event.getMessage());
                }
            }
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();

        // Only players in a session are checked, so other movement costs a single map lookup.
        if (NPCManager.getInstance().isPlayerSession(playerUUID)) {
            UUID npcUUID = NPCManager.getInstance().getPlayerSessionMap().get(playerUUID);
            NPC npc = NPCManager.getInstance().getNPC(npcUUID);

            if (npc != null) {
                // check distance between player and npc; a player in another world is out of range
                if (event.getTo().getWorld() != npc.getVillager().getLocation().getWorld()
                        || event.getTo().distance(npc.getVillager().getLocation()) > NPCManager.getInstance().getMaxDistance()) {
                    // The world check comes first because Location.distance throws for locations
                    // in different worlds. For example, with a maximum distance of 10, stepping to
                    // 10.5 blocks away ends the session. removePlayerSessions sends its own sound
                    // and message before the one naming the NPC below.
                    NPCManager.getInstance().removePlayerSessions(player);
                    NPCManager.getInstance().removePlayerSessionStatus(playerUUID);
                    player.sendMessage("You have moved too far away from " + npc.getCharacterName());
                    Villager villager = npc.getVillager();
                    villager.setAI(true);
                    villager.setAware(true);

                }
            }
        }
    }

    @EventHandler
    public void onPlayerTrade(PlayerPurchaseEvent event) {
        Player player = event.getPlayer();

        // Purchases made outside a session are left to vanilla merchant handling; only session
        // purchases with a TradeNPC are taken over.
        if (!NPCManager.getInstance().isPlayerSession(player.getUniqueId())) {
            return;
        }
        // The NPC comes from the session map, not from the merchant window, so the purchase is
        // tied to the NPC the player is talking to.
        NPC npc = NPCManager.getInstance().getNPC(NPCManager.getInstance().getPlayerSessionMap().get(player.getUniqueId()));

        if (npc == null) {
            xnpc.getPlugin().getLogger().log(Level.INFO, "npc is null");
            return;
        }
        if (!(npc instanceof TradeNPC)) {
            return;
        }
        // manuallyHandleTrade cancels the vanilla purchase before any check. A false result
        // therefore means nothing was traded, and the unique-trade step is skipped.
        boolean result = manuallyHandleTrade(player, event);
        if (!result) {
            return;
        }
        // Get trade details
        MerchantRecipe trade = event.getTrade();
        List<ItemStack> tradedItems = trade.getIngredients();
        ItemStack tradeResult = trade.getResult();

        // Convert trade details to JSON
        JSONArray itemsJsonArray = new JSONArray();
        for (ItemStack item : tradedItems) {
            JSONObject itemJson = new JSONObject();
            itemJson.put("type", item.getType().toString());
            itemJson.put("amount", item.getAmount());
            itemsJsonArray.put(itemJson);
        }
        JSONObject resultJson = new JSONObject();
        resultJson.put("type", tradeResult.getType().toString());
        resultJson.put("amount", tradeResult.getAmount());
        ItemMeta meta = tradeResult.getItemMeta();
        if (meta != null && meta.hasLore()) {
            resultJson.put("lore", meta.lore());
        }
        // check if the player still has the npc's unique trade
        if (((TradeNPC) npc).getSuggestedTradePlayers().contains(player.getUniqueId().toString())) {
            // remove the unique trade from the npc
            ((TradeNPC) npc).getSuggestedTradePlayers().remove(player.getUniqueId().toString());

            // Record the event in the event batch
            JSONObject json = new JSONObject();
            // The suggested-trade list holds UUID strings, and this player's entry has just been
            // removed. A later trade with the same NPC therefore takes the else branch and is only
            // logged. In the payload, names starting with a dot are tagged bedrock and all others
            // java.
            json.put("username", player.getName());
            if (player.getName().startsWith(".")) {
                json.put("type", "bedrock");
            } else {
                json.put("type", "java");
            }
            String server = xnpc.getPlugin().getServer().getName();
            json.put("server", server);
            xnpc.getPlugin().getLogger().log(Level.INFO, player.getName() + " unique trade event " + npc.getCharacterName());
            xnpc.getEventBatch().addEventToBatch(player.getUniqueId().toString(), "Unique Trade", json);
            // %player% in the configured command is replaced by the player name and run from the
            // console. With no command configured, the method returns once the event is recorded.
            String command = xnpc.getOnTradeCommand();
            if (command == null) {
                return;
            }
            String modCommand = command.replace("%player%", player.getName());
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), modCommand);
        }else{
            xnpc.getPlugin().getLogger().log(Level.INFO, player.getName() + " already traded with npc: " + npc.getCharacterName());

        }

    }

    /**
     * Subtracts each ingredient's amount from the merchant slot with the same index, where slots 0
     * and 1 hold the inputs. For example, 10 emeralds in slot 0 against a recipe needing 3 leaves
     * 7, while a need of 10 or more empties the slot to AIR. Nothing happens unless the open view
     * is a merchant.
     */
    private void clearTradeIngredientsInterface(Player player, MerchantRecipe trade) {
        InventoryView tradeView = player.getOpenInventory();
        if (tradeView.getType() == InventoryType.MERCHANT) {
            Inventory tradeInventory = tradeView.getTopInventory();

            for (int i = 0; i < trade.getIngredients().size(); i++) {
                ItemStack ingredientSlotItem = tradeInventory.getItem(i);
                ItemStack tradeIngredient = trade.getIngredients().get(i);

                // An empty slot or a null ingredient is skipped rather than counted as zero.
                if (ingredientSlotItem != null && tradeIngredient != null) {
                    int newAmount = ingredientSlotItem.getAmount() - tradeIngredient.getAmount();
                    if (newAmount > 0) {
                        ingredientSlotItem.setAmount(newAmount);
                        tradeInventory.setItem(i, ingredientSlotItem);
                    } else {
                        tradeInventory.setItem(i, new ItemStack(Material.AIR));
                    }
                }
            }

            // Update player inventory
            player.updateInventory();
        }
    }

    /**
     * Takes the place of the vanilla purchase. It validates the slots against the recipe, removes
     * the ingredients through clearTradeIngredientsInterface, gives the result, fires XTradeEvent
     * when available and records a "Trade Accepted" batch event. It returns true only after all of
     * that has run. Every false return leaves inventories untouched, but the purchase is still
     * cancelled.
     */
    private boolean manuallyHandleTrade(Player player, PlayerPurchaseEvent event) {
        // Cancel the original event to prevent default behavior
        event.setCancelled(true);

        // Validate if the trade view is active
        InventoryView tradeView = player.getOpenInventory();
        // A purchase without an open merchant view is rejected with no message to the player.
        if (tradeView.getType() != InventoryType.MERCHANT) {
            return false;
        }

        // Retrieve the top inventory, representing the trade window
        Inventory tradeInventory = tradeView.getTopInventory();

        // Check if the first trade slot (usually index 0) is empty or not
        ItemStack firstSlotItem = tradeInventory.getItem(0);
        if (firstSlotItem == null || firstSlotItem.getType() == Material.AIR) {
            // If the first slot is empty, cancel the trade
            player.sendMessage(ChatColor.RED + "Trade cancelled. The first trade slot cannot be empty.");
            return false;
        }

        // Get the merchant recipe from the event and validate trade parameters
        MerchantRecipe trade = event.getTrade();
        List<ItemStack> ingredients = trade.getIngredients();

        // Check if all required ingredients are in the correct slots
        for (int i = 0; i < ingredients.size(); i++) {
            ItemStack requiredItem = ingredients.get(i);
            ItemStack providedItem = tradeInventory.getItem(i);

            // isSimilar compares type and meta but not amount, so the amount is checked on its
            // own. Offering more than required passes, and the surplus stays in the slot after
            // clearing.
            if (providedItem == null || !providedItem.isSimilar(requiredItem) || providedItem.getAmount() < requiredItem.getAmount()) {
                player.sendMessage(ChatColor.RED + "Trade cancelled. Required items are missing or insufficient.");
                return false;
            }
        }

        clearTradeIngredientsInterface(player, trade);

        // Process the trade result manually: a custom item such as a coin keeps its data; any other
        // result is handed on plain, without the offer's reason lore. What does not fit is dropped.
        ItemStack tradeResult = trade.getResult();
        ItemStack defaultTradeResult = tradeResult.getItemMeta() != null && tradeResult.getItemMeta().hasCustomModelData()
                ? tradeResult.clone() : new ItemStack(tradeResult.getType(), tradeResult.getAmount());

        // addItem returns the stacks it could not fit, and each of them is dropped at the player's
        // location.
        player.getInventory().addItem(defaultTradeResult).values()
                .forEach(leftover -> player.getWorld().dropItemNaturally(player.getLocation(), leftover));

        // Refresh the player's inventory to visually represent the changes
        player.updateInventory();

        // Fire XTradeEvent when SharedEvents is present
        if (Bukkit.getPluginManager().isPluginEnabled("SharedEvents")) {
            // Reflection keeps SharedEvents optional: the class is looked up only while that
            // plugin is enabled. Any lookup, construction or type failure is logged as a warning
            // and does not stop the trade. The event gets the recipe's own result, not the copy
            // handed to the player, along with the first ingredient.
            try {
                // Dynamically load the XTradeEvent class
                Class<?> xTradeEventClass = Class.forName("org.evrovik.sharedevents.XTradeEvent");

                // Create an instance of XTradeEvent
                Constructor<?> constructor = xTradeEventClass.getConstructor(Player.class, ItemStack.class, ItemStack.class);
                Object xTradeEventObject = constructor.newInstance(player, tradeResult, ingredients.get(0));

                // Cast to the Event class and call the plugin manager to trigger the event
                if (xTradeEventObject instanceof Event) {
                    Event xTradeEvent = (Event) xTradeEventObject;
                    Bukkit.getServer().getPluginManager().callEvent(xTradeEvent);
                } else {
                    throw new ClassCastException("XTradeEvent does not extend org.bukkit.event.Event");
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException | ClassCastException e) {
                Bukkit.getServer().getLogger().log(Level.WARNING, "SharedEvents is enabled but there was an error creating or calling XTradeEvent.", e);
            }
        }
        // Record the event in the event batch
        JSONObject json = new JSONObject();
        json.put("username", player.getName());
        // Same bedrock/java tagging and server name as the unique-trade payload in onPlayerTrade.
        json.put("type", player.getName().startsWith(".") ? "bedrock" : "java");
        json.put("server", xnpc.getPlugin().getServer().getName());
        xnpc.getPlugin().getLogger().log(Level.INFO, player.getName() + " traded " + tradeResult.getType() + " for " + ingredients);

        xnpc.getEventBatch().addEventToBatch(player.getUniqueId().toString(), "Trade Accepted", json);

        return true;
    }


}
