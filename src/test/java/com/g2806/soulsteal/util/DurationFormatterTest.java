/*
 * Checks that formatSeconds writes units largest first, leaves out zero units and gives "0s" for
 * zero or negative input.
 */
package com.g2806.soulsteal.util;

import static com.g2806.soulsteal.util.DurationFormatter.formatSeconds;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DurationFormatterTest {
    @Test
    void formatsLargestUnitsFirstAndLeavesOutZeroUnits() {
        assertEquals("0s", formatSeconds(0));
        assertEquals("0s", formatSeconds(-5));
        assertEquals("45s", formatSeconds(45));
        assertEquals("1m", formatSeconds(60));
        // 3725 = 3600 + 120 + 5, giving 1h 2m 5s.
        assertEquals("1h 2m 5s", formatSeconds(3725));
        assertEquals("2h", formatSeconds(7200));
        // There is no day unit, so 86400 stays 24h.
        assertEquals("24h", formatSeconds(86400));
    }
}
