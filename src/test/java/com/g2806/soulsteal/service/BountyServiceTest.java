/*
 * Drives BountyService together with a real SoulService, both over a SoulStealDataStore in a
 * temporary folder. The config is a mutable field read through supplier lambdas, so reassigning it
 * mid-test changes what both services see. Times are epoch milliseconds around T, and durations
 * are seconds. The tests cover the order of placement checks, claiming on a kill, clearing without
 * payment, and payouts on expiry.
 */
package com.g2806.soulsteal.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g2806.soulsteal.config.SoulStealConfig;
import com.g2806.soulsteal.data.SoulStealDataStore;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BountyServiceTest {
    /**
     * A fixed base time, passed explicitly as now, keeps results independent of the wall clock.
     */
    static final long T = 1_000_000L;
    @TempDir
    Path folder;
    /**
     * A placement cooldown of 0 lets a test place several bounties at the same T.
     */
    SoulStealConfig config = Fixtures.config("placement_cooldown_seconds: 60", "placement_cooldown_seconds: 0");
    SoulService souls;
    BountyService bounties;
    final UUID p = UUID.randomUUID();
    final UUID q = UUID.randomUUID();
    final UUID target = UUID.randomUUID();
    final UUID other = UUID.randomUUID();

    @BeforeEach
    void start() throws IOException {
        SoulStealDataStore store = Fixtures.store(folder);
        souls = new SoulService(() -> config, store);
        bounties = new BountyService(() -> config, store, souls);
    }

    /**
     * Uses fixed display names so that only the ids, amount, duration and time vary.
     */
    private BountyService.PlaceBountyResult place(UUID placer, UUID on, long amount, long seconds, long now) {
        return bounties.placeBounty(placer, "placer", on, "target", amount, seconds, now);
    }

    private void refused(String message, BountyService.PlaceBountyResult result) {
        assertFalse(result.success(), message);
        assertEquals(message, result.message());
    }

    @Test
    void placementChecksRunInOrderAndOnlySuccessTakesSouls() {
        souls.setSouls(p, 100);
        // Even a self-bounty of amount 0 reports the disabled system, so the enabled check runs
        // first.
        config = Fixtures.config("bounties:\n  enabled: true", "bounties:\n  enabled: false");
        refused("The bounty system is disabled.", place(p, p, 0, 0, T));
        // Fixtures rebuilds from the default text, so the cooldown is back to 60 seconds and both
        // caps become 1.
        config = Fixtures.config("max_active_per_target: 5", "max_active_per_target: 1", "max_active_per_placer: 3", "max_active_per_placer: 1");
        refused("You cannot place a bounty on yourself.", place(p, p, 0, 0, T));
        // The refusals pin inclusive ranges of 25 to 10000 souls and 600 to 86400 seconds. Each
        // refusal puts one value just outside its range with the other value valid, and 199 shows
        // the amount is checked before the duration.
        refused("The bounty amount is outside the configured range.", place(p, target, 24, 0, T));
        refused("The bounty amount is outside the configured range.", place(p, target, 10_001, 600, T));
        refused("The bounty duration is outside the configured range.", place(p, target, 25, 599, T));
        refused("The bounty duration is outside the configured range.", place(p, target, 10_000, 86_401, T));

        assertTrue(place(p, target, 25, 600, T).success());
        assertEquals(75, souls.balanceOf(p));
        // 60 seconds is 60000 ms after the placement time T.
        assertEquals(T + 60_000, bounties.nextPlacementTime(p), "the cooldown starts at placement");
        // At T+58500, 1500 ms remain, which is reported as 2 seconds, so the remaining time is
        // rounded up.
        refused("You must wait 2 more seconds before placing another bounty.", place(p, other, 10_000, 86_400, T + 58_500));
        // At exactly T+60000 the cooldown has ended, so the next check, the placer cap of 1,
        // refuses.
        refused("You already have the maximum number of active bounties.", place(p, other, 10_000, 86_400, T + 60_000));
        // q has no souls, yet the target cap is reported, so it is checked before funds.
        refused("That player already has the maximum number of active bounties.", place(q, target, 10_000, 86_400, T));
        refused("You do not have enough souls to fund that bounty.", place(q, other, 25, 600, T));
        assertEquals(75, souls.balanceOf(p));
        assertEquals(0, souls.balanceOf(q));
        assertEquals(1, bounties.activeBounties().size());
    }

    @Test
    void aKillClaimsEveryBountyOnTheTargetAndAClearPaysNobody() {
        souls.setSouls(p, 1000);
        souls.setSouls(q, 1000);
        place(p, target, 100, 600, T);
        place(q, target, 50, 600, T);
        place(p, other, 30, 600, T);

        // q claims its own bounty as well: 100 + 50 = 150, and q's balance is 1000 - 50 + 150 =
        // 1100.
        BountyService.ClaimBountyResult claim = bounties.claimForKill(q, target);
        assertEquals(150, claim.reward());
        assertEquals(2, claim.claimedBounties().size());
        assertEquals(1100, souls.balanceOf(q));
        assertEquals(0, bounties.activeBountiesForTarget(target).size());
        assertFalse(bounties.claimForKill(q, target).claimedAny());

        // Clearing removes the bounty without paying anyone. p keeps 1000 - 100 - 30 = 870.
        assertEquals(1, bounties.clearForTarget(other).size());
        assertEquals(0, bounties.activeBounties().size());
        assertEquals(870, souls.balanceOf(p), "no refund to the placer");
        assertEquals(0, souls.balanceOf(other));
    }

    @Test
    void expiredBountiesPayTheSurvivorTheRoundedPercent() {
        souls.setSouls(p, 1000);
        place(p, target, 101, 600, T);
        place(p, target, 25, 1200, T);

        // 600 seconds is 600000 ms, so one millisecond early nothing expires, and at exactly
        // T+600000 the first bounty does.
        assertEquals(0, bounties.processExpirations(T + 599_999).size());
        var first = bounties.processExpirations(T + 600_000);
        assertEquals(1, first.size());
        // The survivor receives half of the 101 souls, 50.5, rounded to 51.
        assertEquals(51, first.get(0).reward(), "50.5 rounds to 51");
        assertEquals(51, souls.balanceOf(target));
        assertEquals(1, bounties.activeBounties().size());

        // T+5000000 is past the 1200000 ms duration. Half of 25 is 12.5, rounded to 13, and the
        // target holds 51 + 13 = 64.
        assertEquals(13, bounties.processExpirations(T + 5_000_000).get(0).reward(), "12.5 rounds to 13");
        assertEquals(64, souls.balanceOf(target));
        assertEquals(0, bounties.activeBounties().size());
    }
}
