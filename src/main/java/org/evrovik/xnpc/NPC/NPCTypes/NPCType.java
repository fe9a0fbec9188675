package org.evrovik.xnpc.NPC.NPCTypes;

/**
 * Enum representing different types of NPCs.
 */
public enum NPCType {
    /**
     * Quest kinds an NPC can carry; BOTH_QUEST stands for kill and collect together.
     */
    KILL_QUEST, COLLECT_QUEST, BOTH_QUEST
}
