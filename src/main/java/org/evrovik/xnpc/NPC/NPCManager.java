/*
 * Holds the spawned NPCs and the players' conversation sessions, reached through a lazily created
 * singleton. The create and remove methods keep npcMap (NPC UUID to NPC) and npcNameMap (character
 * name to UUID) in step. playerSessionMap links a player's UUID to the NPC they are talking to,
 * and playersessionStatus holds an integer per player. NPCEvents reads these maps on chat, move
 * and purchase events, and removePlayerSessions ends a session and gives the villager its AI back.
 */
package org.evrovik.xnpc.NPC;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.evrovik.xnpc.NPC.NPCTypes.Trade.TradeNPC;
import org.evrovik.xnpc.xnpc;

public class NPCManager {
    private HashMap<UUID, NPC> npcMap = new HashMap<>();
    private HashMap<String, UUID> npcNameMap;
    private HashMap<UUID, UUID> playerSessionMap = new HashMap<>();
    private HashMap<UUID, Integer> playersessionStatus = new HashMap<>();
    private static NPCManager instance;
    /**
     * Set from xnpc.npc_range in the constructor, so it keeps the range as it stood when the
     * singleton was created.
     */
    private static Integer maxDistance;

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static NPCManager getInstance() {
        if (instance == null) {
            instance = new NPCManager();
        }
        return instance;
    }

    public NPCManager() {
        npcNameMap = new HashMap<>();
        maxDistance = xnpc.npc_range;
    }

    /**
     * Registers the NPC only when spawnVillager reports success, then turns on awareness and AI
     * and returns its UUID. On failure nothing is stored and null is returned. A second NPC with
     * the same character name replaces the earlier name entry, while both stay in npcMap.
     */
    public UUID createTradeNPC(String characterName, Player player, String profession) {
        TradeNPC tradeNPC = new TradeNPC(characterName, characterName, player, profession);
        if (tradeNPC.spawnVillager()) {
            npcMap.put(tradeNPC.getUUID(), tradeNPC);
            npcNameMap.put(tradeNPC.getCharacterName(), tradeNPC.getUUID());
            tradeNPC.setAware(true);
            tradeNPC.setAI(true);
            return tradeNPC.getUUID();
        } else {
            return null;
        }
    }

    /**
     * Same registration as the player-based overload, but at a given location, and it logs both
     * success and failure.
     */
    public UUID createTradeNPC(String characterName, Location location, String profession) {
        TradeNPC tradeNPC = new TradeNPC(characterName, characterName, location, profession);
        if (tradeNPC.spawnVillager()) {
            npcMap.put(tradeNPC.getUUID(), tradeNPC);
            npcNameMap.put(tradeNPC.getCharacterName(), tradeNPC.getUUID());
            tradeNPC.setAware(true);
            tradeNPC.setAI(true);
            xnpc.getPlugin().getLogger().log(Level.INFO, "(create Trade NPC) NPC created with UUID " + tradeNPC.getUUID() + " at location " + location);
            return tradeNPC.getUUID();
        } else {
            xnpc.getPlugin().getLogger().log(Level.WARNING, "(create Trade NPC) NPC failed to register");
            return null;
        }

    }

    /**
     * The name entry is removed first because it is found through the NPC still held in npcMap.
     * Only the two maps change; the villager entity stays in the world.
     */
    public void removeNPC(UUID npcId) {
        // check npcMap for npcId then remove
        if (npcMap.containsKey(npcId)) {
            npcNameMap.remove(npcMap.get(npcId).getCharacterName());
            npcMap.remove(npcId);
        }
    }

    /**
     * Despawns the villager only when its current name equals the given name, but drops the
     * registration whenever the name is known.
     */
    public void removeNPCbyName(String name) {
        if (npcNameMap.containsKey(name)) {
            UUID npcUUID = npcNameMap.get(name);
            NPC npc = npcMap.get(npcUUID);
            if (npc != null) {
                Villager villager = npc.getVillager();
                if (villager != null) {
                    if (villager.getName().equals(name)) {
                        villager.remove();
                    }
                }
            }
            removeNPC(npcUUID);
        }
    }

    /**
     * Removes the entry from a copy and swaps the copy in, so a map returned earlier by
     * getPlayerSessionMap still holds the old entry.
     */
    public void removePlayerSession(UUID playerUUID) {
        if (playerSessionMap.containsKey(playerUUID)) {
            HashMap<UUID, UUID> tempMap = new HashMap<>(playerSessionMap);
            tempMap.remove(playerUUID);
            playerSessionMap = tempMap;
        }
    }

    public void removePlayerSessionStatus(UUID playerUUID) {
        if (playersessionStatus.containsKey(playerUUID)) {
            HashMap<UUID, Integer> tempMap = new HashMap<>(playersessionStatus);
            tempMap.remove(playerUUID);
            playersessionStatus = tempMap;
        }
    }

    /**
     * Does nothing when the player has no session or its NPC is unregistered. Otherwise it clears
     * both session maps, plays the villager "no" sound at volume and pitch 10, and turns the
     * villager's AI and awareness back on.
     */
    public void removePlayerSessions(Player player) {
        NPC npc = npcMap.get(playerSessionMap.get(player.getUniqueId()));
        if (npc == null) {
            return;
        }
        Villager villager = npc.getVillager();
        xnpc.getPlugin().getLogger().log(Level.INFO, player.getName() + " moved away from npc: " + npc.getCharacterName());
        // Clear the player's session data
        removePlayerSessionStatus(player.getUniqueId());
        removePlayerSession(player.getUniqueId());

        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 10, 10);
        player.sendMessage(ChatColor.RED + "Conversation ended");
        villager.setAI(true);
        villager.setAware(true);

    }


    public NPC getNPC(UUID npcId) {
        if (npcMap.containsKey(npcId)) {
            return npcMap.get(npcId);
        }
        return null;
    }

    public NPC getNPCbyName(String npcName) {
        if (npcNameMap.containsKey(npcName)) {
            return npcMap.get(npcNameMap.get(npcName));
        }
        return null;
    }

    public HashMap<UUID, NPC> getNpcMap() {
        return npcMap;
    }

    public void setNpcMap(HashMap<UUID, NPC> npcMap) {
        this.npcMap = npcMap;
    }

    public boolean isNPC(UUID npcId) {
        return npcMap.containsKey(npcId);
    }

    public HashMap<UUID, UUID> getPlayerSessionMap() {
        return playerSessionMap;
    }

    public void setPlayerSessionMap(HashMap<UUID, UUID> playerSessionMap) {
        this.playerSessionMap = playerSessionMap;
    }

    public boolean isPlayerSession(UUID playerUUID) {
        return playerSessionMap.containsKey(playerUUID);
    }

    public void addPlayerSession(UUID playerUUID, UUID npcUUID) {
        playerSessionMap.put(playerUUID, npcUUID);
    }

    /**
     * getOrDefault with null works like get, so a player with no status gives null.
     */
    public Integer getPlayerSessionStatus(UUID playerUUID) {
        return playersessionStatus.getOrDefault(playerUUID, null);
    }

    public void setplayersessionStatus(HashMap<UUID, Integer> playersessionStatus) {
        this.playersessionStatus = playersessionStatus;
    }

    public boolean isPlayersessionStatus(UUID playerUUID) {
        return playersessionStatus.containsKey(playerUUID);
    }

    public void addPlayersessionStatus(UUID playerUUID, Integer sessionStatus) {
        this.playersessionStatus.put(playerUUID, sessionStatus);
    }

    public Integer getMaxDistance() {
       return maxDistance;
    }

    /**
     * The id must be registered; for an unknown id npcMap.get returns null and the call throws
     * NullPointerException.
     */
    public Location getLocation(UUID npcId) {
        return npcMap.get(npcId).getLocation();
    }

    /**
     * Returns the live key view of npcMap rather than a copy.
     */
    public Set<UUID> getNPCUUIDs() {
        return npcMap.keySet();
    }

    /**
     * Scans linearly for the nearest non-trade NPC in the player's world, skipping TradeNPCs and
     * NPCs in other worlds, and returns null when none qualify. For example, NPCs at 5 and 12
     * blocks give the one at 5. Because the comparison is strict, a tie keeps the NPC found first.
     */
    public NPC getClosestNPC(Player player) {
        NPC closestNPC = null;
        double closestDistance = Double.MAX_VALUE;
        for (UUID npcUUID : npcMap.keySet()) {
            NPC npc = npcMap.get(npcUUID);
            if (npc == null) {
                continue;
            }
            if (npc instanceof TradeNPC) {
                continue;
            }
            if (npc.getLocation().getWorld() != player.getLocation().getWorld()) {
                continue;
            }
            double distance = npc.getLocation().distance(player.getLocation());
            if (distance < closestDistance) {
                closestDistance = distance;
                closestNPC = npc;
            }
        }
        return closestNPC;
    }

    public HashMap<String, UUID> getNpcNameMap() {
        return npcNameMap;
    }
}
