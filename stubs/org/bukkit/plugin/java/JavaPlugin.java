// Stand-in for the Bukkit API (stubs/): the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
    private Server server;
    private String name;
    private File dataFolder;
    private URL defaultConfig;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server before onEnable; defaultConfig is the config.yml beside the plugin.yml. */
    public final void init(Server server, String name, File dataFolder, URL defaultConfig) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.defaultConfig = defaultConfig;
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    public Server getServer() {
        return server;
    }

    /** Copies config.yml from the jar into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            try (InputStream in = defaultConfig.openStream()) {
                dataFolder.mkdirs();
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save config.yml for " + name, e);
            }
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    /** A plugin.yml command runs here unless another executor is set; false shows its usage. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
