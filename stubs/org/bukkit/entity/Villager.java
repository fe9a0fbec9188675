// Stand-in for the Bukkit API (stubs/): a villager, with the flags that the plug-in sets.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public class Villager extends Entity {
    private boolean ai = true;
    private boolean aware = true;
    private boolean invulnerable, customNameVisible, silent;
    private boolean collidable = true;
    private Location lookingAt;

    public Villager(Location location) {
        super(UUID.randomUUID(), location);
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    public boolean hasAI() {
        return ai;
    }

    public void setAware(boolean aware) {
        this.aware = aware;
    }

    public boolean isAware() {
        return aware;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public void lookAt(Location location, float headRotationSpeed, float maxHeadPitch) {
        this.lookingAt = location.clone();
    }

    public void lookAt(Entity entity) {
        lookAt(entity.getLocation(), 10, 10);
    }

    public Location getLookingAt() {
        return lookingAt;
    }
}
