/*
 * Sends track and identify calls to Segment on Bukkit async tasks, so the server thread does not
 * wait on the network. Each call builds its own Analytics client from the configured key, enqueues
 * its messages and shuts that client down when it is done. Every method returns without sending
 * when the key is null or empty. The two track methods also return when the plugin's test flag is
 * set.
 */
package org.evrovik.xnpc.Utils;

import com.segment.analytics.Analytics;
import com.segment.analytics.messages.IdentifyMessage;
import com.segment.analytics.messages.TrackMessage;

import java.util.ArrayList;
import java.util.logging.Level;

import kong.unirest.core.json.JSONObject;

import org.bukkit.Bukkit;
import org.evrovik.xnpc.xnpc;

public class SegmentUtils {

    public static void sendEventToSegment(String distinctId, String eventName, JSONObject properties) {
        String segmentKey = xnpc.getSegmentkey();

        if (segmentKey == null || segmentKey.isEmpty()) {
            return;
        }
        // The key check comes first here, so a missing key returns silently even in test mode.
        if(xnpc.test) {
            return;
        }

        if(xnpc.debug) {
            xnpc.getPlugin().getLogger().info("Sending event to Segment: " + eventName);

        }
        Bukkit.getScheduler().runTaskAsynchronously(xnpc.getPlugin(), () -> {
            Analytics analytics = Analytics.builder(segmentKey).build();

            // toMap turns the JSON properties into the map that the Segment builder accepts.
            analytics.enqueue(TrackMessage.builder(eventName)
                    .userId(distinctId)
                    .properties(properties.toMap())
            );

            analytics.shutdown();
        });
    }


    /**
     * The three lists are parallel: index i of each describes one event. eventNames and properties
     * must be at least as long as distinctIDs, because only distinctIDs bounds the loop.
     */
    public static void sendBatchEventsToSegment(ArrayList<String> distinctIDs, ArrayList<String> eventNames, ArrayList<JSONObject> properties) {
        String segmentKey = xnpc.getSegmentkey();
        if(xnpc.debug) {
            // This log runs before the test and key checks, so it appears even when nothing is
            // sent.
            xnpc.getPlugin().getLogger().info("Sending " + distinctIDs.size() + " events to Segment: ");
        }
        if(xnpc.test) {
            return;
        }
        if (segmentKey == null || segmentKey.isEmpty()) {
            // Only this method logs a missing key. The single-event and identify methods return
            // silently.
            xnpc.getPlugin().getLogger().log(Level.SEVERE, "Segment key is not set in the config file.");
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(xnpc.getPlugin(), () -> {
            Analytics analytics = Analytics.builder(segmentKey).build();
            // For example, three entries in each list enqueue three track messages, in list order,
            // on one client.
            for (int i = 0; i < distinctIDs.size(); i++) {
                String distinctId = distinctIDs.get(i);
                String eventName = eventNames.get(i);
                JSONObject eventProperties = properties.get(i);

                analytics.enqueue(TrackMessage.builder(eventName)
                        .userId(distinctId)
                        .properties(eventProperties.toMap())
                );
            }
            analytics.shutdown();
            if(xnpc.debug) {
                xnpc.getPlugin().getLogger().info("Sent " + distinctIDs.size() + " events");
            }


        });
    }

    /**
     * Takes an org.json object, unlike the track methods, which take the unirest JSONObject.
     */
    public static void identifyUser(String userId, org.json.JSONObject traits) {
        String segmentKey = xnpc.getSegmentkey();

        if (segmentKey == null || segmentKey.isEmpty()) {
            return;
        }

        Bukkit.getScheduler().runTaskAsynchronously(xnpc.getPlugin(), () -> {
            try {
                Analytics analytics = Analytics.builder(segmentKey).build();

                analytics.enqueue(IdentifyMessage.builder()
                        .userId(userId)
                        .traits(traits.toMap())
                );

                analytics.shutdown();
            } catch (Exception e) {
                xnpc.getPlugin().getLogger().log(Level.SEVERE, "Error sending identify call to Segment: ", e);
            }
        });
    }
}
