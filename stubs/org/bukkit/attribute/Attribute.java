// Stand-in for the Bukkit API (stubs/): item attributes.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_ATTACK_DAMAGE, GENERIC_ATTACK_SPEED
}
