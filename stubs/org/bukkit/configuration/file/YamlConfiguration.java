// Stand-in for the Bukkit API (stubs/): a configuration read from and saved to a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    /** Empty when the file is missing or cannot be read. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                if (new Yaml().load(reader) instanceof Map<?, ?> map) {
                    // Nested maps stay plain Map values under their top-level key, where Bukkit
                    // turns them into sections reachable by dotted paths.
                    map.forEach((key, value) -> config.values.put(String.valueOf(key), value));
                }
            } catch (IOException | YAMLException e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        Files.writeString(file.toPath(), new Yaml(options).dump(values));
    }
}
