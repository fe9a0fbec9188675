// Stand-in for the Bukkit API (stubs/): a namespace:key pair.
package org.bukkit;

/**
 * Accessors are namespace() and key() here, unlike Bukkit's getNamespace() and getKey().
 */
public record NamespacedKey(String namespace, String key) {
    public NamespacedKey {
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9._/-]+")) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
