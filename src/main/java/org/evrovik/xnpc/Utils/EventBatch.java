package org.evrovik.xnpc.Utils;

import java.util.ArrayList;

import kong.unirest.core.json.JSONObject;

/**
 * The three lists run in parallel, so index i of each describes the same event.
 */
public class EventBatch {
    ArrayList<String> distinctIDs = new ArrayList<>();
    ArrayList<String> eventNames = new ArrayList<>();
    ArrayList<JSONObject> properties = new ArrayList<>();
    private final int batchSize;

    public EventBatch(int batchSize) {
        this.batchSize = batchSize;
    }

    public void sendEvents(){

        // Copies are sent and the live lists are cleared. New events then go into empty lists
        // while the copies are sent.
        ArrayList<String> distinctIDClone = new ArrayList<>(distinctIDs);
        ArrayList<String> eventNamesClone = new ArrayList<>(eventNames);
        ArrayList<JSONObject> propertiesClone = new ArrayList<>(properties);

        distinctIDs.clear();
        eventNames.clear();
        properties.clear();

        SegmentUtils.sendBatchEventsToSegment(distinctIDClone, eventNamesClone, propertiesClone);
    }

    // Synchronized, as events are added from async tasks too and the lists must stay parallel
    public synchronized void addEventToBatch(String distinctId, String eventName, JSONObject property) {
        distinctIDs.add(distinctId);
        eventNames.add(eventName);
        properties.add(property);
        // A flush happens when the batch holds batchSize events. For example, batch size 50 sends
        // on the 50th add.
        if (distinctIDs.size() >= batchSize) {
            sendEvents();
        }
    }
}
