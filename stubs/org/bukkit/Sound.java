// Stand-in for the Bukkit API (stubs/): the sounds that the plug-in plays.
package org.bukkit;

public enum Sound {
    ENTITY_VILLAGER_AMBIENT, ENTITY_VILLAGER_CELEBRATE, ENTITY_VILLAGER_NO
}
