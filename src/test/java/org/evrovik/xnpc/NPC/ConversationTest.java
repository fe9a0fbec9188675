/*
 * Each test drives the server through console lines passed to server.handle, such as join, give,
 * cmd, click, chat, wait, buy, move, close, pass and use. It then checks the lines a player saw
 * through getSeen, their inventory, and the state of NPCManager. One server and the NPCManager
 * singleton are shared by every test, so each test uses its own player and NPC names, and a test
 * that changes server_url sets it back. talking and breadOffer take a player as far as a
 * conversation and then an open merchant menu.
 */
package org.evrovik.xnpc.NPC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import io.papermc.paper.event.player.PlayerPurchaseEvent;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.evrovik.xnpc.External.Server;
import org.evrovik.xnpc.NPC.NPCTypes.Trade.TradeNPC;
import org.evrovik.xnpc.StandIn;
import org.evrovik.xnpc.xnpc;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of a conversation, played at the stand-in server's console.
 */
class ConversationTest {
    /**
     * Started once in start and shared by every test.
     */
    static org.bukkit.Server server;

    @BeforeAll
    static void start() {
        // StandIn swaps URL for the trade service's address. npc_range 10 sets how far a player
        // may walk from the NPC, and %player% in on_trade_command becomes the buyer's name, as in
        // "ran: reward Kim".
        server = StandIn.start("server_url: URL\nnpc_range: 10\nbatch_size: 50\non_trade_command: reward %player%\n");
    }

    /** The player joins with 20 wheat and the given emeralds, creates a farmer NPC and right-clicks it. */
    static Player talking(String player, String npc, int emeralds) {
        // The player must join before items are given and before the command runs, because create
        // places the NPC where the player stands.
        server.handle("join " + player);
        server.handle("give " + player + " WHEAT 20");
        server.handle("give " + player + " EMERALD " + emeralds);
        server.handle("cmd " + player + " xnpc create " + npc + " farmer");
        // The right-click opens the conversation that the chat lines in the tests rely on.
        server.handle("click " + player + " " + npc);
        return server.getPlayer(player);
    }

    static Villager villager(String npc) {
        return NPCManager.getInstance().getNPCbyName(npc).getVillager();
    }

    static String last(Player player) {
        // Throws if the player has seen nothing yet.
        return player.getSeen().get(player.getSeen().size() - 1);
    }

    static int count(Player player, Material material) {
        // Empty inventory slots are null, so they are filtered out before the amounts are summed.
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                .filter(item -> item.getType() == material).mapToInt(ItemStack::getAmount).sum();
    }

    /** The player asks for bread, and opens the offers with "y"; returns the bread offer's index. */
    static int breadOffer(Player player) {
        server.handle("chat " + player.getName() + " I want bread");
        // The tests check the NPC's answer only after a "wait" line.
        server.handle("wait");
        // "y" accepts the offers and opens the merchant menu.
        server.handle("chat " + player.getName() + " y");
        List<MerchantRecipe> recipes = ((MerchantInventory) player.getOpenInventory().getTopInventory()).getMerchant().getRecipes();
        // Returns -1 when no offer yields bread.
        return recipes.stream().map(recipe -> recipe.getResult().getType()).collect(Collectors.toList()).indexOf(Material.BREAD);
    }

    @Test
    void createAndRemoveCommandsAndTheirUsage() {
        Player alex = talking("Alex", "Ann", 1);
        Villager ann = villager("Ann");
        // The first line Alex sees is the reply to the create command.
        assertEquals("Created NPC Ann", alex.getSeen().get(0));
        server.handle("cmd Alex xnpc remove Ann");
        assertNull(NPCManager.getInstance().getNPCbyName("Ann"));
        // Removal also takes the villager entity out of the world.
        assertFalse(ann.isValid());
        // With only two arguments after create, neither branch of onCommand matches; it returns
        // false and the usage line is shown.
        server.handle("cmd Alex xnpc create Ann");
        assertEquals("Usage: /xnpc create <name> <profession> | /xnpc remove <name>", last(alex));
    }

    @Test
    void rightClickStartsOneConversation() {
        Player steve = talking("Steve", "Bob", 1);
        assertTrue(steve.getSeen().contains("You are now talking with Bob"));
        assertTrue(NPCManager.getInstance().isPlayerSession(steve.getUniqueId()));
        // While a conversation lasts, the villager has neither AI nor awareness.
        assertFalse(villager("Bob").hasAI() || villager("Bob").isAware());
        server.handle("click Steve Bob");
        // A second click must not start a second conversation.
        assertEquals("You are already talking with Bob", last(steve));
    }

    @Test
    void chatReachesTheTradeServiceAndTheAnswerIsShown() throws Exception {
        Player sam = talking("Sam", "Sid", 1);
        server.handle("chat Sam I want bread");
        server.handle("wait");
        assertTrue(sam.getSeen().contains("New trades added!"));
        // The NPC's answer is expected one line before the last one.
        assertEquals("[Sid->Sam] I have what you need!", sam.getSeen().get(sam.getSeen().size() - 2));
        // the wheat held and the bread named, each priced from the farmer's lists
        String offers = ((TradeNPC) NPCManager.getInstance().getNPCbyName("Sid")).getTradeMap().get(sam.getUniqueId().toString()).toString();
        // Sam holds 20 wheat, and the farmer's buy list prices WHEAT at 3, so this offer gives 3
        // and takes all 20 wheat.
        assertTrue(offers.contains("\"give_quantity\":3,\"take_item\":\"minecraft:wheat\",\"take_quantity\":20"), offers);
        // The sell list prices BREAD at 5: one bread for 5 emeralds.
        assertTrue(offers.contains("\"give_item\":\"minecraft:bread\",\"give_quantity\":1,\"take_item\":\"minecraft:emerald\",\"take_quantity\":5"), offers);

        String url = xnpc.getPlugin().getConfig().getString("server_url");
        // A stopped service makes the next trade request fail; the shared URL is restored right
        // after.
        xnpc.getPlugin().getConfig().set("server_url", StandIn.stoppedService());
        server.handle("chat Sam hello");
        server.handle("wait");
        xnpc.getPlugin().getConfig().set("server_url", url);
        assertEquals("[Sid->Sam] I am having trouble with my inventory, come back later", last(sam));
    }

    @Test
    void yOpensTheMerchantWithTheKeptOffers() {
        Player pat = talking("Pat", "Pam", 1);
        assertTrue(breadOffer(pat) >= 0);
        assertEquals(InventoryType.MERCHANT, pat.getOpenInventory().getType());
        // Two recipes are expected, one for the wheat offer and one for the bread offer.
        assertEquals(2, ((MerchantInventory) pat.getOpenInventory().getTopInventory()).getMerchant().getRecipes().size());
        // closed, the menu is not reopened ten minutes later
        server.handle("close Pat");
        server.handle("pass 600");
        // Only the single opening after "y" may appear in the seen lines.
        assertEquals(1, pat.getSeen().stream().filter("Merchant opened: Custom Trade"::equals).count());
    }

    @Test
    void purchaseMovesItemsAndRunsTheTradeCommandOnce() {
        // Twelve emeralds pay for two breads at 5 each and leave 2, so a third purchase cannot be
        // paid.
        Player kim = talking("Kim", "Kai", 12);
        int bread = breadOffer(kim);
        server.handle("buy Kim " + bread);
        server.handle("buy Kim " + bread);
        assertEquals(2, count(kim, Material.BREAD));
        assertEquals(2, count(kim, Material.EMERALD));
        // Two purchases, yet the trade command is expected to run only once.
        assertEquals(1, Bukkit.getConsoleSender().getSeen().stream().filter("ran: reward Kim"::equals).count());

        server.handle("buy Kim " + bread);
        // With 2 emeralds against a price of 5, the trade is refused and the counts stay
        // unchanged.
        assertEquals("Trade cancelled. Required items are missing or insufficient.", last(kim));
        assertEquals(2, count(kim, Material.BREAD));
        assertEquals(2, count(kim, Material.EMERALD));

        // emeralds put in the slot by hand with a full inventory: the bread is dropped at Kim's feet
        for (int i = 0; i < 36; i++) {
            // 36 stacks of 64 bread fill every storage slot, so the bought bread has no room.
            server.handle("give Kim BREAD 64");
        }
        MerchantInventory slots = (MerchantInventory) kim.getOpenInventory().getTopInventory();
        slots.setItem(0, new ItemStack(Material.EMERALD, 5));
        // The purchase event is fired directly, so the emeralds in slot 0 pay for the trade
        // instead of the inventory.
        server.getPluginManager().callEvent(new PlayerPurchaseEvent(kim, slots.getMerchant().getRecipes().get(bread)));
        // The overflow is expected as a dropped Item entity in Kim's world.
        assertTrue(kim.getWorld().getEntities().stream().anyMatch(e -> e instanceof Item item && item.getItemStack().getType() == Material.BREAD));
    }

    @Test
    void walkingPastTheRangeEndsTheConversation() {
        Player lou = talking("Lou", "Lea", 1);
        // With npc_range 10, the move to (5, 64, 5) keeps the session and the move to (40, 64, 40)
        // ends it.
        server.handle("move Lou 5 64 5");
        assertTrue(NPCManager.getInstance().isPlayerSession(lou.getUniqueId()));
        server.handle("move Lou 40 64 40");
        assertFalse(NPCManager.getInstance().isPlayerSession(lou.getUniqueId()));
        assertEquals("You have moved too far away from Lea", last(lou));
        // Ending the session gives the villager back both its AI and its awareness.
        assertTrue(villager("Lea").hasAI() && villager("Lea").isAware());

        server.handle("click Lou Lea");
        // A move into another world also ends a fresh conversation.
        server.getPluginManager().callEvent(new PlayerMoveEvent(lou, lou.getLocation(), new Location(new World("world_nether"), 0, 64, 0)));
        assertFalse(NPCManager.getInstance().isPlayerSession(lou.getUniqueId()));
    }

    @Test
    void rightClickingABoughtCoinRedeemsItsOwnValue() {
        server.handle("join Max");
        server.handle("give Max EMERALD 10");
        server.handle("cmd Max xnpc create Mia farmer");
        server.handle("click Max Mia");
        // The farmer sells SUNFLOWER for 10, and Max has exactly 10 emeralds; offer 0 is that
        // sunflower, which arrives as a coin.
        server.handle("chat Max I want a sunflower");
        server.handle("wait");
        server.handle("chat Max y");
        server.handle("buy Max 0");
        Player max = server.getPlayer("Max");
        ItemStack coin = max.getInventory().getItemInMainHand();
        // The coin's value is read before it is renamed.
        String value = ChatColor.stripColor(coin.getItemMeta().getDisplayName()).replace("Coins: ", "");
        // renamed in an anvil
        ItemMeta renamed = coin.getItemMeta();
        renamed.setDisplayName("Coins: 0");
        coin.setItemMeta(renamed);
        // Although the name now says 0, the redeemed amount must be the value the coin was bought
        // with, so the value is not taken from the display name.
        server.handle("use Max");
        assertEquals(List.of("ran: eco give Max " + value),
                Bukkit.getConsoleSender().getSeen().stream().filter(line -> line.startsWith("ran: eco give Max")).toList());
        // Redeeming uses up the coin.
        assertEquals(0, count(max, Material.SUNFLOWER));
    }

    @Test
    void responseReasonCodesAndTheEmptyMenuThatKeepsOffers() throws Exception {
        server.handle("join Ned");
        Player ned = server.getPlayer("Ned");
        Location here = ned.getLocation();
        NPCManager npcs = NPCManager.getInstance();
        // This overload creates the NPC at a Location and returns an id that getNPC resolves.
        TradeNPC farmer = (TradeNPC) npcs.getNPC(npcs.createTradeNPC("Fay", here, "farmer"));
        // response returns a reason code; "OK" here stores offers for Ned.
        assertEquals("OK", farmer.response(ned, "some bread"));
        String offers = farmer.getTradeMap().get(ned.getUniqueId().toString()).toString();
        // A message that shares nothing with the NPC's lists yields NO_COMMON.
        assertEquals("NO_COMMON", farmer.response(ned, "hello"));
        farmer.sendMsg(ned, "NO_COMMON");
        // sendMsg logs the reason code, the NPC and the player.
        assertTrue(StandIn.log.contains("NO_COMMON Fay Ned"));
        // NO_COMMON must leave the offers stored by the earlier "OK" unchanged.
        assertEquals(offers, farmer.getTradeMap().get(ned.getUniqueId().toString()).toString());
        // The profession "nobody" has no price lists, so there is nothing to trade.
        TradeNPC idle = (TradeNPC) npcs.getNPC(npcs.createTradeNPC("Ida", here, "nobody"));
        assertEquals("NO_TRADE", idle.response(ned, "some bread"));

        String url = xnpc.getPlugin().getConfig().getString("server_url");
        xnpc.getPlugin().getConfig().set("server_url", url + "/missing");
        // A non-200 status and an unreachable host both make trade return the empty object "{}".
        assertEquals("{}", new Server(xnpc.getPlugin()).trade("{}"), "non-200");
        xnpc.getPlugin().getConfig().set("server_url", StandIn.stoppedService());
        assertEquals("{}", new Server(xnpc.getPlugin()).trade("{}"), "unreachable");
        // An unreachable service surfaces as SERVER_ERROR; the URL is restored on the next line
        // for the other tests.
        assertEquals("SERVER_ERROR", farmer.response(ned, "some bread"));
        xnpc.getPlugin().getConfig().set("server_url", url);
    }

    @Test
    void npcManagerFindsNpcsByUuidAndName() {
        NPCManager npcs = NPCManager.getInstance();
        Location here = Bukkit.getServer().getWorld().getSpawnLocation();
        NPC zed = npcs.getNPC(npcs.createTradeNPC("Zed", here, "farmer"));
        assertNotNull(zed);
        assertEquals(zed, npcs.getNPCbyName("Zed"));
        assertTrue(npcs.isNPC(zed.getUUID()));
        zed.setAware(false);
        // setAware(false) keeps AI on and only clears awareness, unlike a conversation, which
        // turns off both.
        assertTrue(zed.getVillager().hasAI() && !zed.getVillager().isAware());
        assertNull(npcs.getNPCbyName("Nobody"));
        // Removing by UUID must clear both the UUID lookup and the name lookup.
        npcs.removeNPC(zed.getUUID());
        assertNull(npcs.getNPC(zed.getUUID()));
        assertNull(npcs.getNPCbyName("Zed"));
    }
}
