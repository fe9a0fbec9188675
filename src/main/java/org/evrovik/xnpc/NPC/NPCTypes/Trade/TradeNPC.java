/*
 * Runs a trading villager NPC. Right-clicking the villager opens a chat session, and each chat
 * line after that takes one of two paths. The exact text y opens a trade menu from the offers
 * stored for that player. Any other text is sent to the trade server together with the player's
 * inventory and the NPC's trade group. The server call runs on an async task, while inventory
 * reads, replies, sounds and villager turns are scheduled onto the main thread. The reply's reason
 * code picks the chat line shown by sendMsg, and any trade_menu array is stored per player UUID in
 * tradeMap, where the next y reads it.
 */
package org.evrovik.xnpc.NPC.NPCTypes.Trade;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import kong.unirest.core.json.JSONArray;
import kong.unirest.core.json.JSONObject;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.evrovik.xnpc.External.Server;
import org.evrovik.xnpc.NPC.NPC;
import org.evrovik.xnpc.NPC.NPCManager;
import org.evrovik.xnpc.Trade.TradeGroup;
import org.evrovik.xnpc.Trade.TradeMenuHandler;
import org.evrovik.xnpc.xnpc;

public class TradeNPC extends NPC {
    /**
     * Offers from the last server reply, keyed by player UUID string. A later non-empty reply
     * replaces the stored one, and an empty reply leaves it in place. Replies are stored from async
     * tasks, so the map is a concurrent one.
     */
    private Map<String, JSONArray> tradeMap = new ConcurrentHashMap<>();
    /**
     * UUID strings of players who got a suggested trade. Because this is a set, repeat suggestions
     * are ignored. It is added to from async tasks, so the set is a concurrent one.
     */
    private Set<String> suggestedTradePlayers = ConcurrentHashMap.newKeySet();
    /**
     * Buy and sell lists for this NPC's profession, serialized into the trade_data of every server
     * request made by response.
     */
    private TradeGroup tradeGroup;
    /**
     * The profession is also used as the trade group name, so the lists are loaded from
     * npc/<profession>/buy_list.yml and npc/<profession>/sell_list.yml.
     */
    public TradeNPC(String characterName, String displayName, Player player, String profession) {
        super(characterName, displayName, player, profession);
        this.tradeGroup = new TradeGroup(xnpc.getPlugin(), profession);
    }
    public TradeNPC(String characterName, String displayName, Location location, String profession) {
        super(characterName, displayName, location, profession);
        this.tradeGroup = new TradeGroup(xnpc.getPlugin(), profession);
    }
    public Set<String> getSuggestedTradePlayers() {
        return suggestedTradePlayers;
    }
    /**
     * The replacement set is added to from the same async tasks as the field it replaces.
     */
    public void setSuggestedTradePlayers(Set<String> suggestedTradePlayers) {
        this.suggestedTradePlayers = suggestedTradePlayers;
    }
    public void addSuggestedTradePlayer(String uuid) {
        this.suggestedTradePlayers.add(uuid);
    }

    public Map<String, JSONArray> getTradeMap() {
        return tradeMap;
    }
    /**
     * Replaces any offers already held for the key; response calls this with the player's UUID
     * string.
     */
    public void addTradeMap(String key, JSONArray value) {
        tradeMap.put(key, value);
    }
    /**
     * The replacement map is written to from the async tasks in response, just as the field it
     * replaces is.
     */
    public void setTradeMap(Map<String, JSONArray> tradeMap) {
        this.tradeMap = tradeMap;
    }


    /**
     * Maps a reason code from response to one chat line, prefixed with the NPC and player names.
     * Each code except OK is also logged at INFO. OK instead prompts for y, plays the villager
     * sound and turns the villager toward the player. Unlisted codes fall to default, which shows
     * the busy line and logs NO_REASON_RECEIVED; this includes NO_VALUE, returned when the reply
     * has no reason. Callers run this on the main thread, as talk does.
     */
    public void sendMsg(Player player, String reason) {
        switch (reason) {
            case "NO_COMMON":
                player.sendMessage(org.bukkit.ChatColor.YELLOW + "[" + org.bukkit.ChatColor.GREEN
                        + super.getCharacterName() + org.bukkit.ChatColor.YELLOW + "->" + org.bukkit.ChatColor.GREEN +
                        player.getName() + org.bukkit.ChatColor.YELLOW + "] " + org.bukkit.ChatColor.WHITE
                        + "You do not have anything I want to buy");
                //log message based on reason
                xnpc.getPlugin().getLogger().log(java.util.logging.Level.INFO, reason + " " + super.getCharacterName() + " " + player.getName()

                );
                break;
            case "NO_SIMILAR_ITEMS":
                player.sendMessage(org.bukkit.ChatColor.YELLOW + "[" + org.bukkit.ChatColor.GREEN
                        + super.getCharacterName() + org.bukkit.ChatColor.YELLOW + "->" + org.bukkit.ChatColor.GREEN +
                        player.getName() + org.bukkit.ChatColor.YELLOW + "] " + org.bukkit.ChatColor.WHITE
                        + "I don't have anything for you");
                //log message based on reason
                xnpc.getPlugin().getLogger().log(java.util.logging.Level.INFO, reason + " " + super.getCharacterName() + " " + player.getName()

                );
                break;
            case "NO_TRADE":
                player.sendMessage(org.bukkit.ChatColor.YELLOW + "[" + org.bukkit.ChatColor.GREEN
                        + super.getCharacterName() + org.bukkit.ChatColor.YELLOW + "->" + org.bukkit.ChatColor.GREEN +
                        player.getName() + org.bukkit.ChatColor.YELLOW + "] " + org.bukkit.ChatColor.WHITE
                        + "I am busy right now, come back later");
                //log message based on reason
                xnpc.getPlugin().getLogger().log(java.util.logging.Level.INFO, reason + " " + super.getCharacterName() + " " + player.getName()

                );
                break;
            case "SERVER_ERROR":
                player.sendMessage(org.bukkit.ChatColor.YELLOW + "[" + org.bukkit.ChatColor.GREEN
                        + super.getCharacterName() + org.bukkit.ChatColor.YELLOW + "->" + org.bukkit.ChatColor.GREEN +
                        player.getName() + org.bukkit.ChatColor.YELLOW + "] " + org.bukkit.ChatColor.WHITE
                        + "I am having trouble with my inventory, come back later");
                //log message based on reason
                xnpc.getPlugin().getLogger().log(java.util.logging.Level.INFO, reason + " " + super.getCharacterName() + " " + player.getName()

                );
                break;
            case "OK":
                player.sendMessage(org.bukkit.ChatColor.YELLOW + "[" + org.bukkit.ChatColor.GREEN
                        + super.getCharacterName() + org.bukkit.ChatColor.YELLOW + "->" + org.bukkit.ChatColor.GREEN +
                        player.getName() + org.bukkit.ChatColor.YELLOW + "] " + org.bukkit.ChatColor.WHITE
                        + "I have what you need!");
                player.sendMessage(org.bukkit.ChatColor.YELLOW
                        + "Type y in chat to open trade menu");

                player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_VILLAGER_AMBIENT, 10.0f, 10.0f);
                super.getVillager().lookAt(player.getLocation(), 1.0f, 1.0f);
                break;
            default:
                player.sendMessage(org.bukkit.ChatColor.YELLOW + "[" + org.bukkit.ChatColor.GREEN
                        + super.getCharacterName() + org.bukkit.ChatColor.YELLOW + "->" + org.bukkit.ChatColor.GREEN +
                        player.getName() + org.bukkit.ChatColor.YELLOW + "] " + org.bukkit.ChatColor.WHITE
                        + "I am busy right now, come back later");
                //log message based on reason
                xnpc.getPlugin().getLogger().log(java.util.logging.Level.INFO, "NO_REASON_RECEIVED " + super.getCharacterName() + " " + player.getName()

                );
                break;
        }
    }

    // Talking to NPC
    public void talk(Player player, String message) {
        player.sendMessage(org.bukkit.ChatColor.YELLOW + "[" + org.bukkit.ChatColor.GREEN + player.getName()
                + org.bukkit.ChatColor.YELLOW + "->" + org.bukkit.ChatColor.GREEN + super.getCharacterName()
                + org.bukkit.ChatColor.YELLOW + "] " + org.bukkit.ChatColor.WHITE + message);
        // chatNPC runs talk() off the main thread, so the sound, the villager's turn and the reply
        // are handed to the main thread.
        Bukkit.getScheduler().runTask(xnpc.getPlugin(), () -> {
            player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_VILLAGER_AMBIENT, 1.0f, 1.0f);
            super.getVillager().lookAt(player.getLocation(), 1.0f, 1.0f);
        });

        // The player's own line is echoed first, then this waits for the server reply.
        String reason = response(player, message);
        // The reason is captured after the server call has returned, so the NPC's reply is sent
        // only once the exchange is done. sendMsg is scheduled on the main thread because it
        // messages the player and turns the villager.
        Bukkit.getScheduler().runTask(xnpc.getPlugin(), () -> sendMsg(player, reason));
    }

    // Asks the trade server for offers and returns its reason code
    public String response(Player player, String message) {
        JSONArray inventoryJson = new JSONArray();
        // Off the main thread, as from talk(), the inventory is read on the main thread.
        org.bukkit.inventory.ItemStack[] contents = Bukkit.isPrimaryThread() ? player.getInventory().getContents()
                : CompletableFuture.supplyAsync(() -> player.getInventory().getContents(),
                        task -> Bukkit.getScheduler().runTask(xnpc.getPlugin(), task)).join();

        // Each non-null slot becomes one {material, amount} object, and slots are not merged. Two
        // stacks of 64 cobblestone therefore give two entries of 64 rather than one of 128.
        for (org.bukkit.inventory.ItemStack item : contents) {
            if (item != null) {
                String type = item.getType().name();
                int amount = item.getAmount();

                JSONObject itemJson = new JSONObject();
                itemJson.put("material", type);
                itemJson.put("amount", amount);

                inventoryJson.put(itemJson);
            }
        }
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        // Built fresh on each call instead of reusing the group's stored snapshot, so buy and sell
        // changes made since the group was created are included in the request.
        JSONObject trade_data = tradeGroup.toJson();

        // The player's free text goes to the server as goal, next to the player's identity, the
        // inventory and the NPC's trade lists.
        data.put("username", player.getName());
        data.put("UUID", player.getUniqueId().toString());
        data.put("goal", message);
        data.put("inventory", inventoryJson);
        data.put("npc_name", super.getCharacterName());
        data.put("trade_data", trade_data);

        // The reply comes back as a JSON string that this thread waits for, which is why chatNPC
        // runs talk asynchronously.
        Server server = new Server(xnpc.getPlugin());
        String reply = server.trade(data.toString());
        JSONObject replyJson = new JSONObject(reply);

        // A reply of exactly {} is reported as SERVER_ERROR before any reason or menu is read.
        if ("{}".equals(reply)) {
            return "SERVER_ERROR";
        }

        // Without a reason key the code becomes NO_VALUE, which sendMsg answers with its default
        // busy line.
        String reason = replyJson.optString("reason", "NO_VALUE");
        JSONArray tradeArr = new JSONArray();

        // Offers are stored and the exchange is batched only when the reply carries trade_menu.
        // Otherwise the reason is returned with no other effect.
        if (replyJson.has("trade_menu") && replyJson.get("trade_menu") != null) {
            tradeArr = replyJson.getJSONArray("trade_menu");
            xnpc.getPlugin().getLogger().info("TradeJSON: " + tradeArr.toString());

            if (!tradeArr.isEmpty()) {
                addTradeMap(player.getUniqueId().toString(), tradeArr);
            }


            json.put("username", player.getName());
            json.put("npc", this.getUUID());
            json.put("message", message);
            json.put("trade", tradeArr.toString());
            json.put("type", "chat");



//        Check for a suggested trade
            if (replyJson.has("trade_suggested") && replyJson.get("trade_suggested") != null) {

                // A trade_suggested key adds this player to suggestedTradePlayers and tells them
                // that new trades were added. The menu the player can open is still the trade_menu
                // stored above.
                this.addSuggestedTradePlayer(player.getUniqueId().toString());

                xnpc.getPlugin().getLogger().log(java.util.logging.Level.INFO,
                        "player added to boolTrade " + super.getCharacterName()

                );
                xnpc.getPlugin().getLogger().info("Trade Offer Received");
                JSONObject offerJSON = new JSONObject();

                offerJSON.put("username", player.getName());
                offerJSON.put("npc", super.getCharacterName());

                if (replyJson.has("trade_menu")) {
                    offerJSON.put("trade-menu", replyJson.getJSONArray("trade_menu").toString());
                } else {
                    offerJSON.put("trade-menu", "[]");
                }

                if (replyJson.has("trade_suggested")) {
                    offerJSON.put("trade-suggested", replyJson.get("trade_suggested").toString());
                } else {
                    offerJSON.put("trade-suggested", "{}");
                }

                offerJSON.put("inventory", inventoryJson);


                player.sendMessage(ChatColor.YELLOW + "New trades added!");

            }
            // The batch event is keyed by player UUID and records the message with the menu as a
            // string. It is added whenever trade_menu is present, even when the menu is empty and
            // so was not stored.
            JSONObject segmentJSON = new JSONObject();
            segmentJSON.put("username", player.getName());
            segmentJSON.put("message", message);
            segmentJSON.put("trade", tradeArr.toString());
            xnpc.getEventBatch().addEventToBatch(player.getUniqueId().toString(), "Trade Offer Received", segmentJSON);

            return reason;
        } else {
            return reason;
        }
    }

    /**
     * Starts a chat session between the player and this NPC. A player whose session already points
     * at this NPC gets a reminder and nothing more. Otherwise a session with status 0 is recorded,
     * a fixed greeting is shown, and the villager is frozen facing the player.
     */
    @Override
    public void onInteract(Player player) {
        xnpc.getPlugin().getLogger().log(java.util.logging.Level.INFO,
                "player interacted with " + super.getCharacterName()
        );

        if (NPCManager.getInstance().isPlayerSession(player.getUniqueId()) && NPCManager.getInstance().getPlayerSessionMap().get(player.getUniqueId()) == super.getUUID()) {
            player.sendMessage(org.bukkit.ChatColor.YELLOW + "You are already talking with " + super.getCharacterName());
            return;
        }

        player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_VILLAGER_CELEBRATE, 10.0f, 10.0f);

        player.sendMessage(org.bukkit.ChatColor.GREEN + "You are now talking with " + super.getCharacterName());

        NPCManager.getInstance().addPlayerSession(player.getUniqueId(), super.getUUID());
        NPCManager.getInstance().addPlayersessionStatus(player.getUniqueId(), 0);

        String message = "Hey! What do you want to do today?";

        player.sendMessage(org.bukkit.ChatColor.YELLOW + "[" + org.bukkit.ChatColor.GREEN + player.getName()
                + org.bukkit.ChatColor.YELLOW + "->" + org.bukkit.ChatColor.GREEN + super.getCharacterName()
                + org.bukkit.ChatColor.YELLOW + "] " + org.bukkit.ChatColor.YELLOW + message);

        JSONObject interactjson = new JSONObject();
        interactjson.put("username", player.getName());
        interactjson.put("npc", super.getCharacterName());
        // A player name starting with a dot is tagged as bedrock; any other name is tagged as
        // java.
        if (player.getName().startsWith(".")) {
            interactjson.put("device", "bedrock");
        } else {
            interactjson.put("device", "java");
        }
        interactjson.put("type", "interact");

        Villager villager = super.getVillager();
        // AI and awareness are switched off so the villager neither wanders nor reacts while it
        // faces the player.
        villager.setAI(false);
        villager.setAware(false);
        villager.lookAt(player);

    }

    /**
     * Routes one chat line from a player. Only the exact, case-sensitive text y opens the menu.
     * Any other text, including Y, is sent to the trade server as the player's goal.
     */
    @Override
    public void chatNPC(Player player, String playerMessage) {
        xnpc.getPlugin().getLogger().log(java.util.logging.Level.INFO,
                "player typed in chat : " + playerMessage
        );
        if (playerMessage.equals("y")) {

            // The menu is opened on the main thread. A player with no stored offers gets a menu
            // built from an empty array.
            new org.bukkit.scheduler.BukkitRunnable() {
                @Override
                public void run() {
                    xnpc.getPlugin().getLogger().log(java.util.logging.Level.INFO,
                            "npc uuid: " + TradeNPC.super.getUUID()
                    );
                    xnpc.getPlugin().getLogger().log(java.util.logging.Level.INFO,
                            "player uuid: " + player.getUniqueId()
                    );

                    TradeMenuHandler tradeMenuHandler = new TradeMenuHandler();
                    tradeMenuHandler.openTradeMenuForPlayerWithArray(player, tradeMap.getOrDefault(player.getUniqueId().toString(), new JSONArray()), "Custom Trade");

                    xnpc.getPlugin().getLogger().log(java.util.logging.Level.INFO,
                            "Trade menu opened for player.");
                }
            }.runTask(xnpc.getPlugin());
        }
        else {
            // The server round trip runs asynchronously so chat does not stall the main thread.
            // talk() hands the player and villager calls back to the main thread.
            Bukkit.getScheduler().runTaskAsynchronously(xnpc.getPlugin(), () -> {
                this.talk(player, playerMessage);
            });
        }
    }

    public TradeGroup getTradeGroup() {
        return this.tradeGroup;
    }
}
