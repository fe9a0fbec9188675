// Stand-in for the Bukkit API (stubs/): typed values under namespaced keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

/**
 * Has only set and get; Bukkit's has, remove and getKeys are absent.
 */
public class PersistentDataContainer {
    private record Entry(PersistentDataType<?> type, Object value) {
    }

    private final Map<NamespacedKey, Entry> entries = new HashMap<>();

    public PersistentDataContainer(PersistentDataContainer other) {
        if (other != null) {
            entries.putAll(other.entries);
        }
    }

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        // A null value is stored here; Bukkit rejects it.
        entries.put(key, new Entry(type, type.getComplexType().cast(value)));
    }

    /** Null when nothing is stored under the key; a value of another type throws. */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        Entry entry = entries.get(key);
        if (entry != null && entry.type() != type) {
            throw new IllegalArgumentException(key + " does not hold a " + type.getComplexType().getSimpleName());
        }
        return entry == null ? null : type.getComplexType().cast(entry.value());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PersistentDataContainer other && other.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }
}
