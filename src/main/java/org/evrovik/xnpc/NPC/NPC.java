/*
 * Abstract base for an NPC shown as a villager standing at a fixed location. spawnVillager loads
 * the chunk, spawns the villager there with AI off, invulnerable, silent and named, and records
 * its UUID. setAware, setAI, getLocation and removeVillager act on that villager and, before a
 * spawn, only store flags or return null. Subclasses supply onInteract and chatNPC.
 */
package org.evrovik.xnpc.NPC;

import java.util.Arrays;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.jetbrains.annotations.Nullable;
import org.evrovik.xnpc.xnpc;

public abstract class NPC {
    private final String characterName;
    private final String displayName;
    /**
     * Null until spawnVillager succeeds.
     */
    private UUID uuid = null;
    /**
     * spawnVillager does not apply these stored flags; it always starts the villager with AI off.
     */
    private boolean isAware = false;
    private boolean isAI = false;
    private final Location villagerLocation;
    private final String profession;
    protected Villager villager = null;

    public NPC(String characterName, String displayName, Location villagerLocation, String profession) {
        this.characterName = characterName;
        this.displayName = displayName;
        this.villagerLocation = villagerLocation;
        this.profession = profession;
    }

    /**
     * Takes the player's location at construction, so later movement of the player does not move
     * the NPC.
     */
    public NPC(String characterName, String displayName, Player player, String profession) {
        this.characterName = characterName;
        this.displayName = displayName;
        this.villagerLocation = player.getLocation();
        this.profession = profession;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * setAware drives the villager's awareness and setAI its AI. The field is stored even when no
     * villager exists yet.
     */
    public void setAware(boolean isAware) {
        this.isAware = isAware;
        Villager villager = getVillager();
        if(villager != null) {
            villager.setAware(isAware);
        }
    }

    public void setAI(boolean isAI) {
        this.isAI = isAI;
        Villager villager = getVillager();
        if(villager != null) {
            villager.setAI(isAI);
        }
    }

    /**
     * Returns false and logs the error instead of throwing on any exception, for example when the
     * location has no world.
     */
    public boolean spawnVillager() {
        try {
            Location location = villagerLocation;
            // Chunk coordinates come from block coordinates shifted right by 4, dividing by 16 and
            // rounding down: block x 37 is chunk 2 and block x -1 is chunk -1.
            World world = location.getWorld();
            // Check if the chunk is loaded
            if (!world.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
                // If not, load it
                world.loadChunk(location.getBlockX() >> 4, location.getBlockZ() >> 4);
            }

            // Make sure the chunk is fully loaded into memory
            Chunk chunk = world.getChunkAt(location);
            if(!chunk.isLoaded()) {
                chunk.load();
            }
            // Each call spawns a new villager and replaces the stored reference; an earlier
            // villager is not removed here.
            villager = villagerLocation.getWorld().spawn(villagerLocation, Villager.class);
            // AI off keeps the villager in place, and no collision lets players walk through it.
            villager.setAI(false);
            villager.setInvulnerable(true);
            villager.setCustomName(displayName);
            villager.setCustomNameVisible(true);
            villager.setSilent(true);
            villager.setCollidable(false);
            this.uuid = villager.getUniqueId();
            xnpc.getPlugin().getLogger().log(Level.INFO, "(spawn NPC) NPC spawned: " + characterName + " with UUID: " + uuid + " at location: " + villagerLocation);
            return true;
        } catch (Exception e) {
            xnpc.getPlugin().getLogger().log(Level.SEVERE, "NPC spawn failed: " + characterName + " at location: " + villagerLocation + " with error: " + e.getMessage() + Arrays.toString(e.getStackTrace()));
            return false;
        }
    }

    @Nullable
    public Villager getVillager() {
        return this.villager;
    }

    /**
     * Removes the entity but keeps the reference and UUID, so getVillager still returns the
     * removed villager.
     */
    public void removeVillager() {
        Villager villager = getVillager();
        if(villager != null) {
            villager.remove();
        }
    }

    public abstract void onInteract(Player player);

    public abstract void chatNPC(Player player, String playerMessage);

    public String getProfession() {
        return profession;
    }

    /**
     * Gives the villager's current position, not the constructor location, and null before a
     * spawn.
     */
    public Location getLocation() {
        if(villager != null) {
            return villager.getLocation();
        }
        return null;
    }
}
