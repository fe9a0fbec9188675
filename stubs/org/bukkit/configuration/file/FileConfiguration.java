// Stand-in for the Bukkit API (stubs/): top-level settings of a configuration file.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FileConfiguration {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    /** The top-level keys; nested sections are not read. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    /** 0 for a missing value or one that is not a number. */
    public int getInt(String path) {
        return values.get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return values.get(path) instanceof Boolean bool && bool;
    }

    public void set(String path, Object value) {
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }
}
