/*
 * Holds a plugin reference given through its package-private constructor.
 */
package org.evrovik.xnpc.Utils;

import org.bukkit.plugin.Plugin;

public class DebugUtil {
    Plugin plugin;

    DebugUtil(Plugin plugin) {
        this.plugin = plugin;
    }

}
