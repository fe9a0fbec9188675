// Stand-in for the Bukkit API (stubs/): a villager; only its AI and awareness flags are kept.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;

public class Villager extends Entity {
    private boolean ai = true;
    private boolean aware = true;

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

    /** Damage, sounds, name tags and pushing are not simulated, so these flags change nothing here. */
    public void setInvulnerable(boolean invulnerable) {
    }

    public void setCustomNameVisible(boolean customNameVisible) {
    }

    public void setSilent(boolean silent) {
    }

    public void setCollidable(boolean collidable) {
    }

    /** Turning the head shows nothing on the stand-in, which renders nothing; it is a main-thread call. */
    public void lookAt(Location location, float headRotationSpeed, float maxHeadPitch) {
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("Villager turned off the main thread");
        }
    }

    public void lookAt(Entity entity) {
    }
}
