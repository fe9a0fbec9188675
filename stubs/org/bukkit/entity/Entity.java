// Stand-in for the Bukkit API (stubs/): something with a place and a UUID in the world.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public abstract class Entity {
    private final UUID uuid;
    protected Location location;
    private String customName;

    protected Entity(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public org.bukkit.World getWorld() {
        return location.getWorld();
    }

    /**
     * Bukkit's teleport returns a boolean for success, whereas this one returns nothing and always
     * moves.
     */
    public void teleport(Location location) {
        this.location = location.clone();
    }

    public String getName() {
        return customName != null ? customName : getClass().getSimpleName();
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void remove() {
        location.getWorld().getEntities().remove(this);
    }

    public boolean isValid() {
        return location.getWorld().getEntities().contains(this);
    }
}
