/*
 * Tests SoulService over a data store, with a config of 100 maximum souls and 7 starting souls. It
 * covers balance clamping, immediate saving, the death penalty formula and transfer refusals. The
 * config field is read through a supplier lambda, so tests can swap it mid-test.
 */
package com.g2806.soulsteal.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g2806.soulsteal.config.SoulStealConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoulServiceTest {
    @TempDir
    Path folder;
    SoulStealConfig config = Fixtures.config("max_souls: 1000000", "max_souls: 100", "starting_souls: 0", "starting_souls: 7");
    SoulService souls;
    final UUID a = UUID.randomUUID();
    final UUID b = UUID.randomUUID();

    @BeforeEach
    void start() throws IOException {
        souls = new SoulService(() -> config, Fixtures.store(folder));
    }

    @Test
    void balancesStayBetweenZeroAndMaxSouls() throws IOException {
        // Unknown players start at 7. Adding 95 gives 102, clamped to 100, and removing 150 from
        // 100 floors at 0.
        assertEquals(7, souls.balanceOf(a), "an unknown player has the starting souls");
        assertEquals(100, souls.addSouls(a, 95));
        assertEquals(0, souls.removeSouls(a, 150));
        souls.setSouls(a, 500);
        assertEquals(100, souls.balanceOf(a));
        souls.setSouls(a, -5);
        assertEquals(0, souls.balanceOf(a));
        souls.setSouls(a, 42);
        // A fresh store loaded from the same folder already holds 42.
        assertEquals(42L, Fixtures.store(folder).data().souls().get(a.toString()), "each change is saved at once");
    }

    @Test
    void deathPenaltyIsFlatPlusPercentWithinItsBounds() {
        // Raising the maximum to 5000 lets balances of 2000 stand. The default penalty is a flat
        // 15 plus 10 percent, between a minimum of 5 and a maximum of 100.
        config = Fixtures.config("max_souls: 1000000", "max_souls: 5000");
        assertEquals(new SoulService.SoulChange(-25, 75), penalty(100), "15 + 10% of 100");
        // 15 + 200 = 215, capped at 100, leaves 1900.
        assertEquals(new SoulService.SoulChange(-100, 1900), penalty(2000), "215 capped at the maximum 100");
        // 15 + 1 = 16 is more than the balance of 10, so only 10 is taken.
        assertEquals(new SoulService.SoulChange(-10, 0), penalty(10), "16 bounded by the balance");
        assertEquals(new SoulService.SoulChange(0, 0), penalty(0), "nothing at balance 0");
        // With the maximum and flat parts at 0: 10 percent of 2000 = 200 is taken uncapped, and 10
        // percent of 20 = 2 is raised to 5.
        config = Fixtures.config("max_souls: 1000000", "max_souls: 5000", "maximum: 100", "maximum: 0", "flat: 15", "flat: 0");
        assertEquals(new SoulService.SoulChange(-200, 1800), penalty(2000), "maximum 0 means no cap");
        assertEquals(new SoulService.SoulChange(-5, 15), penalty(20), "2 raised to the minimum 5");
    }

    /**
     * Sets the balance, applies the penalty, and checks that the stored balance matches the
     * reported one.
     */
    private SoulService.SoulChange penalty(long balance) {
        souls.setSouls(a, balance);
        SoulService.SoulChange change = souls.applyDeathPenalty(a);
        assertEquals(change.newBalance(), souls.balanceOf(a));
        return change;
    }

    @Test
    void refusedTransfersChangeNothingAndTheReceiverCapDestroysTheExcess() {
        souls.setSouls(a, 50);
        souls.setSouls(b, 90);
        // Fixtures needs each replaced text to occur exactly once, so the enabled key is chosen by
        // the "minimum: 1" line under it.
        config = Fixtures.config("enabled: true\n    minimum: 1", "enabled: false\n    minimum: 1");
        refused(souls.transfer(a, b, 10), "Soul transfers are disabled on this server.");
        // The rebuild restores the maximum of 100 and raises the transfer minimum to 10.
        config = Fixtures.config("max_souls: 1000000", "max_souls: 100", "minimum: 1", "minimum: 10");
        // 9 is under the minimum of 10, and 51 is more than a's 50.
        refused(souls.transfer(a, b, 9), "The amount is below the configured minimum transfer size.");
        refused(souls.transfer(a, b, 51), "You do not have enough souls for that transfer.");

        // a goes from 50 to 20. b would reach 90 + 30 = 120 and is capped at 100.
        SoulService.TransferResult result = souls.transfer(a, b, 30);
        assertTrue(result.success());
        assertEquals(20, result.senderBalance());
        assertEquals(100, result.receiverBalance(), "10 souls over the cap are lost");
        assertEquals(20, souls.balanceOf(a));
    }

    /**
     * Every refusal must leave both balances exactly as set at the start.
     */
    private void refused(SoulService.TransferResult result, String message) {
        assertFalse(result.success());
        assertEquals(message, result.message());
        assertEquals(50, souls.balanceOf(a));
        assertEquals(90, souls.balanceOf(b));
    }
}
