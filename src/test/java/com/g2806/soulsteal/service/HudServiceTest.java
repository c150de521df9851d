/*
 * Builds leaderboard pages from a data store with a page size of 2. Display names come from the
 * store's playerNames map, and balances from SoulService.
 */
package com.g2806.soulsteal.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.g2806.soulsteal.config.SoulStealConfig;
import com.g2806.soulsteal.data.SoulStealDataStore;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudServiceTest {
    @TempDir
    Path folder;

    @Test
    void leaderboardSortsBySoulsThenNameAndClampsThePage() throws IOException {
        SoulStealConfig config = Fixtures.config("page_size: 10", "page_size: 2");
        SoulStealDataStore store = Fixtures.store(folder);
        SoulService souls = new SoulService(() -> config, store);
        HudService hud = new HudService(() -> config, store, souls, null, null);
        // An empty board is page 1 of 1, not zero pages.
        assertEquals(new HudService.LeaderboardPage(1, 1, List.of()), hud.leaderboard(5), "an empty board is page 1 of 1");

        UUID unnamed = UUID.randomUUID();
        souls.setSouls(unnamed, 10);
        souls.setSouls(named(store, "Bob"), 50);
        souls.setSouls(named(store, "carl"), 80);
        souls.setSouls(named(store, "alice"), 50);
        // dave has a name but no balance and still appears with 0, so five players fill ceil(5 /
        // 2) = 3 pages.
        named(store, "dave");
        // Page -4 is clamped to 1. alice and Bob tie at 50, and alice comes first, so names
        // compare without regard to case. The player with no name is listed under the UUID string.
        assertEquals(new HudService.LeaderboardPage(1, 3, List.of(entry("carl", 80), entry("alice", 50))), hud.leaderboard(-4));
        assertEquals(new HudService.LeaderboardPage(2, 3, List.of(entry("Bob", 50), entry(unnamed.toString(), 10))), hud.leaderboard(2));
        // Page 99 is clamped to the last page, 3.
        assertEquals(new HudService.LeaderboardPage(3, 3, List.of(entry("dave", 0))), hud.leaderboard(99));
    }

    /**
     * Registers a display name only; the balance is left to the caller.
     */
    private static UUID named(SoulStealDataStore store, String name) {
        UUID uuid = UUID.randomUUID();
        store.data().playerNames().put(uuid.toString(), name);
        return uuid;
    }

    private static HudService.LeaderboardEntry entry(String name, long souls) {
        return new HudService.LeaderboardEntry(name, souls);
    }
}
