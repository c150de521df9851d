/*
 * giveTrackerCompass puts a tracked compass in the killer's inventory. tick refreshes compasses at
 * the configured interval and removes expired ones, or ones whose target is offline when
 * configured, printing one warning per refresh. Printed lines are captured in out. The config
 * field is read through a supplier lambda, so reassignments apply on the next call.
 */
package com.g2806.soulsteal.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.g2806.soulsteal.config.SoulStealConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackerCompassServiceTest {
    /**
     * The expiry warning as delivered to Killer, prefixed with the recipient's name.
     */
    static final String WARNING = "Killer: [Soul Steal] A tracker compass expired and vanished from your inventory.";
    @TempDir
    Path folder;
    final List<String> out = new ArrayList<>();
    SoulStealConfig config;
    final TrackerCompassService tracker = new TrackerCompassService(() -> config);
    MinecraftServer server;
    class_3222 killer;
    class_3222 target;

    @BeforeEach
    void start() {
        server = MinecraftServer.start(folder, out::add);
        killer = server.join("Killer");
        target = server.join("Target");
    }

    /**
     * Scans slots 0 to 35 of killer.method_31548() for stacks matching class_1802.field_8251.
     */
    private List<class_1799> compasses() {
        return IntStream.range(0, 36).mapToObj(killer.method_31548()::method_5438)
                .filter(stack -> stack.method_31574(class_1802.field_8251)).toList();
    }

    /** Refreshes and returns what was printed meanwhile. */
    private List<String> refresh() {
        // Records where out ends now, so only lines added by this tick are returned.
        int from = out.size();
        tracker.tick(server);
        return List.copyOf(out.subList(from, out.size()));
    }

    @Test
    void expiredCompassesVanishOnTheNextRefreshWithOneWarning() {
        config = Fixtures.config("update_interval_ticks: 20", "update_interval_ticks: 2");
        for (int i = 0; i < 3; i++) {
            tracker.giveTrackerCompass(killer, target);
        }
        assertEquals(3, compasses().size());
        // The first two compasses get SoulStealTrackerExpiresAt set to 1, which the next refresh
        // treats as expired.
        compasses().subList(0, 2).forEach(stack ->
                class_9279.method_57452(class_9334.field_49628, stack, nbt -> nbt.method_10544("SoulStealTrackerExpiresAt", 1L)));
        // With an interval of 2, the first tick does no refresh and the second one does.
        assertEquals(List.of(), refresh());
        assertEquals(3, compasses().size(), "no refresh before the interval");
        // Two compasses removed in one refresh produce a single warning, and the third compass
        // stays.
        assertEquals(List.of(WARNING), refresh(), "one warning for two compasses");
        assertEquals(1, compasses().size());
    }

    @Test
    void anOfflineTargetRemovesTheCompassOnlyWhenConfigured() {
        // An interval of 1 refreshes on every tick. By default an offline target leaves the
        // compass in place.
        config = Fixtures.config("update_interval_ticks: 20", "update_interval_ticks: 1");
        tracker.giveTrackerCompass(killer, target);
        server.leave(target);
        assertEquals(List.of(), refresh());
        assertEquals(1, compasses().size());
        // The rebuild keeps the interval at 1 and turns on expiry for offline targets.
        config = Fixtures.config("update_interval_ticks: 20", "update_interval_ticks: 1",
                "expire_if_target_offline: false", "expire_if_target_offline: true");
        assertEquals(List.of(WARNING), refresh());
        assertEquals(0, compasses().size());
    }

    @Test
    void aDisabledTrackerGivesNothing() {
        // When the tracker is disabled, no compass is given and nothing is printed to Killer.
        config = Fixtures.config("tracker:\n  enabled: true", "tracker:\n  enabled: false");
        tracker.giveTrackerCompass(killer, target);
        assertEquals(List.of(), compasses());
        assertEquals(List.of(), out.stream().filter(line -> line.startsWith("Killer:")).toList());
    }
}
