/*
 * Records player sessions and interface events for Mixpanel through one lazily created shared
 * instance. Join, quit, screen and click calls queue event messages into a single ClientDelivery,
 * and these go out only when deliver() runs, which sends the batch and starts a new one. Profile
 * set and increment updates skip that queue and are sent at once through sendMessage. Join stores
 * a start time per player UUID and quit removes it to work out the session length, so a quit with
 * no stored join sends only the quit event.
 */
package org.evrovik.xnpc.Utils;

import com.mixpanel.mixpanelapi.ClientDelivery;
import com.mixpanel.mixpanelapi.MessageBuilder;
import com.mixpanel.mixpanelapi.MixpanelAPI;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.json.JSONObject;

public class AnalyticsUtils {
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * built object.
     */
    private static volatile AnalyticsUtils instance;
    /**
     * Not final because deliver() swaps in an empty delivery after a successful send, so later
     * events start a new batch.
     */
    private ClientDelivery delivery = new ClientDelivery();
    MessageBuilder messageBuilder = new MessageBuilder(AnalyticsConstants.MIXPANEL_TOKEN_STAGING);
    MixpanelAPI mixpanel = new MixpanelAPI();
    /**
     * Keyed by the UUID string. Join writes the entry and quit removes it, so the map holds only
     * players with an open session.
     */
    private final HashMap<String, Long> playerJoinTimes = new HashMap<>();

    public static AnalyticsUtils getInstance() {
        if (instance == null) {
            synchronized (AnalyticsUtils.class) {
                if (instance == null) {
                    instance = new AnalyticsUtils();
                }
            }
        }
        return instance;
    }

    public void trackPlayerJoin(PlayerJoinEvent event) {
        String playerUUID = event.getPlayer().getUniqueId().toString();

        // Get the current time and add it to the hash map
        long currentTimeMillis = System.currentTimeMillis();
        // A second join before a quit overwrites the earlier time, so the session is measured from
        // the latest join.
        playerJoinTimes.put(playerUUID, currentTimeMillis);
        JSONObject obj = new JSONObject();

        String ip = getPlayerIP(event.getPlayer());
        obj.put(AnalyticsConstants.PROP_IP, ip);
        // Bukkit's getEventName supplies the event name, so joins and quits are labelled after
        // their Bukkit event types.
        trackEvent(playerUUID, event.getEventName(), obj);

        trackProfile(event.getPlayer(), ip);
    }

    public void trackPlayerQuit(PlayerQuitEvent event) {
        String playerUUID = event.getPlayer().getUniqueId().toString();

        // Get the current time when the player quits
        long quitTimeMillis = System.currentTimeMillis();

        // Get and remove the join time from the hash map
        JSONObject obj = new JSONObject();
        obj.put(AnalyticsConstants.PROP_IP, getPlayerIP(event.getPlayer()));
        // remove both reads and clears the entry. For example, a join at 1,000,000 ms and a quit
        // at 1,065,500 ms give 65,500 / 1000 = 65 seconds, because integer division drops the
        // remainder.
        Long joinTimeMillis = playerJoinTimes.remove(playerUUID);
        if (joinTimeMillis != null) {
            long duration = (quitTimeMillis - joinTimeMillis) / 1000; // Convert milliseconds to seconds
            obj.put(AnalyticsConstants.PROP_DURATION, duration);
            // The same obj is passed on to the quit event below, so that event also carries the
            // duration.
            trackEvent(playerUUID, AnalyticsConstants.EVENT_SESSION, obj);
            incrementTotalPlayerTime(playerUUID, duration);
        }
        // Track the player quit event
        trackEvent(playerUUID, event.getEventName(), obj);
    }

    /**
     * Adds the session seconds to the profile's running total instead of overwriting it.
     */
    private void incrementTotalPlayerTime(String distinctId, Long time) {
        Map<String, Long> props = new HashMap<>();
        props.put(AnalyticsConstants.PROFILE_TOTAL_TIME, time);
        JSONObject update = messageBuilder.increment(distinctId, props);
        sendMessage(update);
    }

    public void trackProfile(Player player, String ip) {
        JSONObject props = new JSONObject();
        props.put(AnalyticsConstants.PROFILE_PROP_NAME, player.getName());
        props.put(AnalyticsConstants.PROP_IP, ip);
        props.put(AnalyticsConstants.PROFILE_PROP_OS, "Java Plugin");

        JSONObject update = messageBuilder.set(player.getUniqueId().toString(), props);
        sendMessage(update);
    }

    public void trackScreen(String distinctId, String prop) {
        JSONObject props = new JSONObject();
        props.put(AnalyticsConstants.PROP_SCREEN, prop);
        trackEvent(distinctId, AnalyticsConstants.EVENT_SCREEN_FOCUSED, props);

    }

    public void trackEvent(String distinctId, String event, JSONObject object) {
        delivery.addMessage(messageBuilder.event(distinctId, event, object));
    }

    public void trackEventWithoutProps(String distinctId, String event) {
        delivery.addMessage(messageBuilder.event(distinctId, event, null));
    }

    public void trackClick(String distinctId, String prop) {
        JSONObject props = new JSONObject();
        props.put(AnalyticsConstants.PROP_CLICK_ACTION, prop);
        trackEvent(distinctId, AnalyticsConstants.EVENT_CLICK, props);
    }

    /**
     * An IOException is only printed, so callers never learn that a profile update failed.
     */
    private void sendMessage(JSONObject update) {
        try {
            mixpanel.sendMessage(update);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void deliver() {
        try {
            mixpanel.deliver(delivery, true);
            // This runs only after deliver succeeds. If it throws, the old delivery keeps its
            // messages and they are sent again with newer ones on the next call.
            delivery = new ClientDelivery();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when Bukkit has no address for the player. org.json then drops the $ip key,
     * because put with a null value removes it.
     */
    private String getPlayerIP(Player player) {
        InetSocketAddress socketAddress = player.getAddress();
        if (socketAddress != null) {
            return socketAddress.getAddress().getHostAddress();
        }
        return null;
    }

}
