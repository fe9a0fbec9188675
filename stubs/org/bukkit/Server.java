// Stand-in for the Paper server (stubs/): one world, the plug-ins whose plugin.yml is on the classpath,
// and players played from the console, one action a line (see README.md).
package org.bukkit;

import io.papermc.paper.event.player.PlayerPurchaseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface that the running game implements. This class is instead a
 * console program, where each typed line is one player action and plug-ins are found on the
 * classpath rather than as jars in a plugins folder.
 */
public class Server {
    private static final String ACTIONS = "join quit give use cmd click chat move buy close inv wait pass stop";
    private final File pluginsFolder;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Logger logger = Logger.getLogger("Server");
    private final Thread primaryThread = Thread.currentThread();

    /** A server whose plug-ins keep their data under root/plugins. */
    public Server(File root) {
        this.pluginsFolder = new File(root, "plugins");
        Bukkit.server = this;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File(args.length > 0 ? args[0] : "."));
        server.loadPlugins();
        server.logger.info("Ready; actions: " + ACTIONS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                System.out.println("Cannot do '" + line + "': " + e);
            }
        }
        server.stop();
    }

    /** Loads and enables every plug-in whose plugin.yml is on the classpath. */
    public void loadPlugins() throws IOException {
        // Plug-ins load and enable in classpath order, and only name, main, commands and usage are
        // read; the depend, softdepend, aliases and permissions entries that Bukkit uses are
        // ignored.
        for (URL url : Collections.list(Server.class.getClassLoader().getResources("plugin.yml"))) {
            Map<String, Object> description;
            try (InputStream in = url.openStream()) {
                description = new Yaml().load(in);
            }
            String name = (String) description.get("name");
            JavaPlugin plugin;
            try {
                plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IOException("Cannot load plug-in " + name, e);
            }
            plugin.init(this, name, new File(pluginsFolder, name), new URL(url, "config.yml"));
            Object declared = description.get("commands");
            if (declared instanceof Map<?, ?> map) {
                map.forEach((command, settings) -> commands.put(command.toString(), new Command(
                        settings instanceof Map<?, ?> s && s.get("usage") != null ? s.get("usage").toString() : null, plugin)));
            }
            pluginManager.enablePlugin(plugin);
        }
    }

    public void stop() {
        pluginManager.disablePlugins();
        scheduler.shutdown();
    }

    public String getName() {
        return "StandIn";
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public World getWorld() {
        return world;
    }

    /** The thread that created the server runs the console actions and the main-thread tasks. */
    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player getPlayer(String name) {
        Player player = players.get(name);
        // Bukkit's getPlayer returns null for an absent player and also matches name prefixes,
        // whereas this one throws and matches only the exact name.
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " is online");
        }
        return player;
    }

    /** Runs a plug-in's command; a console command that no plug-in owns is printed as run. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command != null) {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        // Bukkit would try its own server commands and return false when none matches, whereas
        // here a console line that no plug-in owns is only echoed and reported as run.
        sender.sendMessage(sender == console ? "ran: " + commandLine : "Unknown command: " + words[0]);
        return sender == console;
    }

    /** One console action (see ACTIONS); then the main-thread tasks that are due run. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+", line.trim().startsWith("give") ? 6 : 3);
        switch (words[0]) {
            case "" -> { }
            case "join" -> {
                Player player = new Player(words[1], UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8)),
                        world.getSpawnLocation());
                players.put(words[1], player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(getPlayer(words[1])));
                players.remove(words[1]);
            }
            case "give" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()), Integer.parseInt(words[3]));
                if (words.length > 4) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setCustomModelData(Integer.parseInt(words[4]));
                    meta.setDisplayName(words.length > 5 ? words[5] : null);
                    item.setItemMeta(meta);
                }
                getPlayer(words[1]).getInventory().addItem(item);
            }
            case "use" -> pluginManager.callEvent(new PlayerInteractEvent(getPlayer(words[1]), getPlayer(words[1]).getInventory().getItemInMainHand()));
            case "cmd" -> dispatchCommand(getPlayer(words[1]), words[2]);
            case "click" -> {
                Entity villager = world.getEntities().stream().filter(e -> e instanceof Villager && words[2].equals(e.getName()))
                        .findFirst().orElseThrow(() -> new IllegalArgumentException("No villager " + words[2]));
                pluginManager.callEvent(new PlayerInteractEntityEvent(getPlayer(words[1]), villager));
            }
            case "chat" -> {
                PlayerChatEvent event = new PlayerChatEvent(getPlayer(words[1]), words[2]);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    // Bukkit sends the event's possibly changed message, in its format, to the
                    // event's recipients, whereas here the typed text goes to every online player
                    // in a fixed form.
                    players.values().forEach(p -> p.sendMessage("<" + words[1] + "> " + words[2]));
                }
            }
            case "move" -> {
                Player player = getPlayer(words[1]);
                double[] xyz = Arrays.stream(words[2].split("\\s+")).mapToDouble(Double::parseDouble).toArray();
                PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), new Location(world, xyz[0], xyz[1], xyz[2]));
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    player.teleport(event.getTo());
                }
            }
            case "buy" -> buy(getPlayer(words[1]), Integer.parseInt(words[2]));
            case "close" -> getPlayer(words[1]).closeInventory();
            case "inv" -> {
                ItemStack[] contents = getPlayer(words[1]).getInventory().getContents();
                System.out.println("[" + words[1] + "'s inventory]");
                for (int i = 0; i < contents.length; i++) {
                    if (contents[i] != null) {
                        System.out.println("  " + i + ": " + contents[i]);
                    }
                }
            }
            case "wait" -> scheduler.awaitAsyncTasks(15_000);
            case "pass" -> scheduler.pass(Long.parseLong(words[1]) * 20);
            default -> System.out.println("Actions: " + ACTIONS);
        }
        // Main-thread tasks run only after a console action, not on a clock as in Bukkit, where
        // the server ticks 20 times a second.
        scheduler.runDueTasks();
    }

    /** Puts the ingredients of the open merchant's n-th offer into the trade slots and takes the result. */
    private void buy(Player player, int n) {
        if (player.getOpenInventory().getType() != InventoryType.MERCHANT) {
            throw new IllegalStateException(player.getName() + " has no merchant open");
        }
        Inventory slots = player.getOpenInventory().getTopInventory();
        MerchantRecipe recipe = ((MerchantInventory) slots).getMerchant().getRecipes().get(n);
        List<ItemStack> ingredients = recipe.getIngredients();
        for (int i = 0; i < ingredients.size(); i++) {
            ItemStack moved = null;
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && item.isSimilar(ingredients.get(i))) {
                    if (moved == null) {
                        moved = item.clone();
                        moved.setAmount(0);
                    }
                    int take = Math.min(item.getAmount(), 64 - moved.getAmount());
                    moved.setAmount(moved.getAmount() + take);
                    item.setAmount(item.getAmount() - take);
                }
            }
            slots.setItem(i, moved);
        }
        PlayerPurchaseEvent event = new PlayerPurchaseEvent(player, recipe);
        pluginManager.callEvent(event);
        boolean enough = true;
        for (int i = 0; i < ingredients.size(); i++) {
            enough &= ingredients.get(i).isSimilar(slots.getItem(i)) && slots.getItem(i).getAmount() >= ingredients.get(i).getAmount();
        }
        if (!event.isCancelled() && enough) {
            for (int i = 0; i < ingredients.size(); i++) {
                slots.getItem(i).setAmount(slots.getItem(i).getAmount() - ingredients.get(i).getAmount());
            }
            player.getInventory().addItem(recipe.getResult().clone());
        }
        for (int i = 0; i < 2; i++) {
            if (slots.getItem(i) != null) {
                player.getInventory().addItem(slots.getItem(i));
            }
            slots.setItem(i, null);
        }
    }
}
