// Stand-in for the remote trade service (stubs/): answers POST /xtrade/trade on a loopback port from the
// request alone; every other path answers 404. Run: TradeService <port>.
package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import kong.unirest.core.json.JSONArray;
import kong.unirest.core.json.JSONObject;

public class TradeService {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Trade service stand-in: http://localhost:" + server.getAddress().getPort() + "/xtrade/trade");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            boolean trade = "POST".equals(exchange.getRequestMethod()) && "/xtrade/trade".equals(exchange.getRequestURI().getPath());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = (trade ? trade(new JSONObject(body)).toString() : "{\"error\":\"not found\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(trade ? 200 : 404, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The NPC buys what the player holds of its buy list, and sells what of its sell list the goal names. */
    static JSONObject trade(JSONObject request) {
        JSONObject tradeData = request.getJSONObject("trade_data");
        JSONArray buyItems = tradeData.getJSONArray("buy_items");
        JSONArray sellItems = tradeData.getJSONArray("sell_items");
        Map<String, Integer> held = new HashMap<>();
        JSONArray inventory = request.getJSONArray("inventory");
        for (int i = 0; i < inventory.length(); i++) {
            held.merge(inventory.getJSONObject(i).getString("material"), inventory.getJSONObject(i).getInt("amount"), Integer::sum);
        }
        String goal = request.optString("goal", "").toLowerCase(Locale.ROOT);
        JSONArray menu = new JSONArray();
        for (int i = 0; i < buyItems.length(); i++) {
            String material = buyItems.getJSONObject(i).getString("material");
            if (held.containsKey(material)) {
                menu.put(entry("EMERALD", buyItems.getJSONObject(i).getInt("amount"), material, held.get(material), "I_BUY_WHAT_YOU_HAVE"));
            }
        }
        for (int i = 0; i < sellItems.length(); i++) {
            String material = sellItems.getJSONObject(i).getString("material");
            if (goal.contains(material.toLowerCase(Locale.ROOT).replace('_', ' '))) {
                menu.put(entry(material, 1, "EMERALD", sellItems.getJSONObject(i).getInt("amount"), "YOU_ASKED_FOR_IT"));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("trade_menu", menu);
        reply.put("reason", buyItems.isEmpty() && sellItems.isEmpty() ? "NO_TRADE" : menu.isEmpty() ? "NO_COMMON" : "OK");
        if (!menu.isEmpty()) {
            reply.put("trade_suggested", menu.getJSONObject(0));
        }
        return reply;
    }

    private static JSONObject entry(String give, int giveQuantity, String take, int takeQuantity, String reason) {
        JSONObject entry = new JSONObject();
        entry.put("give_item", "minecraft:" + give.toLowerCase(Locale.ROOT));
        entry.put("give_quantity", giveQuantity);
        entry.put("take_item", "minecraft:" + take.toLowerCase(Locale.ROOT));
        entry.put("take_quantity", takeQuantity);
        entry.put("reason", reason);
        return entry;
    }
}
