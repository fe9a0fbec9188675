// Stand-in for the Bukkit API (stubs/): the one world, its loaded chunks and its entities.
package org.bukkit;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Set<Long> loadedChunks = new HashSet<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    public boolean isChunkLoaded(int x, int z) {
        return loadedChunks.contains(((long) x << 32) ^ (z & 0xffffffffL));
    }

    public void loadChunk(int x, int z) {
        loadedChunks.add(((long) x << 32) ^ (z & 0xffffffffL));
    }

    public Chunk getChunkAt(Location location) {
        return new Chunk(this, location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    /** Only villagers can be spawned here, and only in a loaded chunk. */
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        if (!getChunkAt(location).isLoaded()) {
            throw new IllegalStateException("Chunk not loaded at " + location);
        }
        // Whatever type is asked for, a Villager is built, so another class fails the cast, where
        // Bukkit spawns the type requested.
        Villager villager = new Villager(location.clone());
        entities.add(villager);
        return type.cast(villager);
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item drop = new Item(location.clone(), item.clone());
        entities.add(drop);
        return drop;
    }

    public List<Entity> getEntities() {
        return entities;
    }
}
