/*
 * Sends JSON bodies by HTTP POST to endpoints under the configured "server_url" and returns each
 * reply body as a string. Each endpoint method builds its URL and delegates to serverRequest,
 * which turns failures into "{}". Request and reply logging is switched on by xnpc.test. The
 * constructor resets the global Unirest configuration and sets the timeouts, so creating a Server
 * changes settings for every Unirest call in the process.
 */
package org.evrovik.xnpc.External;

import java.net.SocketTimeoutException;
import java.util.logging.Level;

import kong.unirest.core.HttpResponse;
import kong.unirest.core.JsonNode;
import kong.unirest.core.Unirest;
import kong.unirest.core.UnirestException;
import kong.unirest.core.json.JSONObject;

import org.bukkit.plugin.Plugin;
import org.evrovik.xnpc.xnpc;

public class Server {
    private final Plugin plugin;
    private final String serverUrl;

    public Server(Plugin plugin) {
        this.plugin = plugin;
        // Read once at construction, so later config changes are not seen; endpoint paths start
        // with "/", giving "<server_url>/xtrade/trade" and so on.
        this.serverUrl = xnpc.getPlugin().getConfig().getString("server_url");
        Unirest.config().reset();
        // Both values are milliseconds, so 12000 is 12 seconds for connecting and for the whole
        // request.
        Unirest.config().connectTimeout(12000)
                .requestTimeout(12000);
    }

    /**
     * Never throws for HTTP failures. A non-200 status, a body that is not JSON and a
     * UnirestException all return "{}", so callers always get parseable JSON and never null.
     */
    public String serverRequest(String message, String url, boolean printReq, boolean printRes) {
        try {
            if(printReq) {
                plugin.getLogger().info("Sent : " + message);
            }

            HttpResponse<JsonNode> response = Unirest.post(url)
                    .header("Content-Type", "application/json")
                    .body(message)
                    .asJson();
            if (response.getStatus() == 200) {
                // A 200 reply with a null body is also mapped to "{}".
                String reply = response.getBody() == null ? "{}" : response.getBody().toString();
                if(xnpc.test) {
                    plugin.getLogger().info("Received :" + reply);
                }
                return reply;
            } else {
                xnpc.getPlugin().getLogger().log(Level.SEVERE, "Non-200 Response: " + response.getStatus());
                return "{}";
            }
        } catch (UnirestException e) {
            // A timeout is told apart from other failures only by the exception's cause.
            if(e.getCause() instanceof SocketTimeoutException) {
                xnpc.getPlugin().getLogger().log(Level.SEVERE, "Socket timeout: ");
            } else {
                xnpc.getPlugin().getLogger().log(Level.SEVERE, "HTTP request failed: " + e.getMessage());
            }
        }

        // Reached only after a caught UnirestException.
        return "{}";
    }

    public String trade(String json) {
        String url = serverUrl + "/xtrade/trade";
        // Both print flags follow xnpc.test, so requests are logged only in test mode.
        return serverRequest(json, url, xnpc.test, xnpc.test);
    }
    public String checkVersion(String json) {
        String url = serverUrl + "/xtrade/check_version";
        return serverRequest(json, url, xnpc.test, xnpc.test);
    }
    public String feedback(String json) {
        String url = serverUrl + "/xtrade/feedback";
        return serverRequest(json, url, xnpc.test, xnpc.test);
    }
    public String verify(JSONObject json) {
        plugin.getLogger().info("Verifying");
        String url = serverUrl + "/r/verify";
        return serverRequest(json.toString(), url, xnpc.test, xnpc.test);
    }

    public String loadAll(JSONObject json) {
        plugin.getLogger().info("Loading all data");
        String url = serverUrl + "/r/get_npc";
        return serverRequest(json.toString(), url, xnpc.test, xnpc.test);
    }

}
