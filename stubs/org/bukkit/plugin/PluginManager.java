// Stand-in for the Bukkit API (stubs/): enables plug-ins, registers their @EventHandler methods and calls them.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method, Plugin plugin) {
    }

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, JavaPlugin> enabled = new ConcurrentHashMap<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned; Bukkit also registers non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, method, plugin));
            }
        }
    }

    /** Each handler whose parameter takes this event, in the order registered; a handler's exception is logged. */
    public void callEvent(Event event) {
        // EventPriority and ignoreCancelled are ignored: handlers run in registration order,
        // cancelled events included.
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                            + " to " + handler.plugin().getName(), e.getCause() != null ? e.getCause() : e);
                }
            }
        }
    }

    public boolean isPluginEnabled(String name) {
        return enabled.containsKey(name);
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getName());
        try {
            plugin.onEnable();
            enabled.put(plugin.getName(), plugin);
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
        }
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : enabled.values()) {
            plugin.getLogger().info("Disabling " + plugin.getName());
            plugin.onDisable();
        }
        enabled.clear();
        handlers.clear();
    }
}
