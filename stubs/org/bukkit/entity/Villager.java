// Stand-in for the Bukkit API (stubs/): a villager, with the flags that the plug-in sets.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public class Villager extends Entity {
    private boolean ai = true;
    private boolean aware = true;
    private boolean invulnerable, customNameVisible, silent;
    private boolean collidable = true;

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

    /** Turning the head shows nothing on the stand-in, which renders nothing. */
    public void lookAt(Location location, float headRotationSpeed, float maxHeadPitch) {
    }

    public void lookAt(Entity entity) {
    }
}
