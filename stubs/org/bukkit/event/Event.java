// Stand-in for the Bukkit API (stubs/): something that happened on the server.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
