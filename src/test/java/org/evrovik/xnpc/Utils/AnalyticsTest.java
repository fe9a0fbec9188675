/*
 * Tests the two analytics paths. EventBatch collects events and sends them once it holds
 * batch_size of them, with a log line because debug is on. Joins and quits, meanwhile, go to
 * Mixpanel through AnalyticsUtils. The config sets batch_size to 2, so the second event sends the
 * batch. The Mixpanel test replaces the singleton's MixpanelAPI with one that posts to a local
 * HTTP server, which decodes each request body.
 */
package org.evrovik.xnpc.Utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mixpanel.mixpanelapi.MixpanelAPI;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kong.unirest.core.json.JSONObject;

import org.bukkit.Server;
import org.evrovik.xnpc.StandIn;
import org.evrovik.xnpc.xnpc;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnalyticsTest {
    static Server server;

    @BeforeAll
    static void start() {
        server = StandIn.start("server_url: URL\nnpc_range: 10\nbatch_size: 2\ndebug: true\ntest: true\n");
    }

    @Test
    void theBatchGoesToSegmentWhenItHoldsBatchSizeEvents() {
        EventBatch batch = xnpc.getEventBatch();
        batch.addEventToBatch("id-1", "Trade Accepted", new JSONObject());
        // One event is held and not yet sent.
        assertEquals(1, batch.distinctIDs.size());
        assertFalse(StandIn.log.contains("Sending 1 events to Segment: "));
        batch.addEventToBatch("id-2", "Trade Accepted", new JSONObject());
        // The second event reaches batch_size 2, so the batch is logged as sent and its ids are
        // cleared.
        assertTrue(StandIn.log.contains("Sending 2 events to Segment: "));
        assertTrue(batch.distinctIDs.isEmpty());
    }

    @Test
    void joinAndQuitReachAnalyticsAndAreDelivered() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer mixpanel = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mixpanel.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each request is a form whose data field holds URL-encoded Base64 JSON; this decodes
            // it back to JSON text.
            received.add(new String(Base64.getDecoder().decode(URLDecoder.decode(form.substring(form.indexOf("data=") + 5), StandardCharsets.UTF_8))));
            exchange.sendResponseHeaders(200, 1);
            // The body "1" is returned as a successful reply.
            exchange.getResponseBody().write('1');
            exchange.close();
        });
        mixpanel.start();
        String url = StandIn.url(mixpanel);
        // The singleton's MixpanelAPI is replaced with one whose track and engage endpoints point
        // at the local server.
        AnalyticsUtils.getInstance().mixpanel = new MixpanelAPI(url + "/track", url + "/engage");

        server.handle("join Eve");
        // The join sends one request at once, carrying the player's name.
        assertEquals(1, received.size());
        assertTrue(received.get(0).contains("\"$name\":\"Eve\""), received.get(0));
        // The quit triggers deliver, which sends the queued join, session and quit events.
        server.handle("quit Eve");
        mixpanel.stop(0);
        String delivered = String.join("\n", received);
        assertTrue(delivered.contains("\"event\":\"PlayerJoinEvent\""), delivered);
        assertTrue(delivered.contains("\"event\":\"Session\""), delivered);
        assertTrue(delivered.contains("\"event\":\"PlayerQuitEvent\""), delivered);
    }
}
