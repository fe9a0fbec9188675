// Stand-in for the Bukkit API (stubs/): what the server knows of a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    String getName();

    Logger getLogger();

    File getDataFolder();
}
