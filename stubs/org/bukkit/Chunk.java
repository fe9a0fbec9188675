// Stand-in for the Bukkit API (stubs/): a 16x16 column of a world.
package org.bukkit;

public record Chunk(World world, int x, int z) {
    public boolean isLoaded() {
        return world.isChunkLoaded(x, z);
    }

    public void load() {
        world.loadChunk(x, z);
    }
}
