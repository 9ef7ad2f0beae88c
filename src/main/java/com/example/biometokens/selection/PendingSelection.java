package com.example.biometokens.selection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The selection menu each player has open, from a token's use until a pick or cancel. A new menu
 * replaces the player's earlier one.
 */
public class PendingSelection {

    /** The lists are in menu order: menu number n is index n - 1. */
    public record SelectionEntry(List<Object> candidates, List<String> displayNames, String bucketName, boolean shiny) {}

    private static final Map<UUID, SelectionEntry> PENDING = new HashMap<>();

    public static void set(UUID player, SelectionEntry entry) {
        PENDING.put(player, entry);
    }

    /** Null when the player has no menu open. */
    public static SelectionEntry get(UUID player) {
        return PENDING.get(player);
    }

    public static boolean hasPending(UUID player) {
        return PENDING.containsKey(player);
    }

    public static void clear(UUID player) {
        PENDING.remove(player);
    }
}
