/*
 * Gives a killer a compass that points at their victim and keeps it up to date until it expires.
 * The victim's UUID, name and an absolute expiry time in epoch milliseconds are stored in the
 * stack's custom data. tick reads this data back from each online player's inventory at a
 * configured interval and removes compasses whose time has passed, or, if configured, whose target
 * is offline. Every other tracker compass has its name, lore and target position rewritten from
 * the target's current location. Because the state lives on the item itself, the service keeps no
 * per-compass records; tickCounter is its only mutable field.
 */
package com.g2806.soulsteal.service;

import com.g2806.soulsteal.config.SoulStealConfig;
import com.g2806.soulsteal.util.DurationFormatter;
import com.g2806.soulsteal.util.SoulTexts;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4208;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9291;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class TrackerCompassService {

    /**
     * Keys in the custom data tag, written by applyTrackerData and read by readTrackerState.
     * Renaming one makes compasses already in inventories unreadable as trackers.
     */
    private static final String TARGET_UUID_KEY = "SoulStealTargetUuid";
    private static final String TARGET_NAME_KEY = "SoulStealTargetName";
    private static final String EXPIRES_AT_KEY = "SoulStealTrackerExpiresAt";

    private final Supplier<SoulStealConfig> configSupplier;
    /**
     * Counts tick calls since the last scan. It is not reset while tracking is disabled.
     */
    private int tickCounter;

    public TrackerCompassService(Supplier<SoulStealConfig> configSupplier) {
        this.configSupplier = configSupplier;
    }

    public void giveTrackerCompass(class_3222 killer, class_3222 target) {
        SoulStealConfig.TrackerConfig trackerConfig = configSupplier.get().tracker();
        if (!trackerConfig.enabled()) {
            return;
        }

        // Example: a 300-second duration sets the expiry 300,000 ms after now.
        long expiresAt = System.currentTimeMillis() + trackerConfig.durationSeconds() * 1000L;
        class_1799 compass = new class_1799(class_1802.field_8251);
        applyTrackerData(compass, target, expiresAt);

        // A full inventory cannot take the compass, so it is dropped at the killer's feet.
        if (!killer.method_7270(compass)) {
            killer.method_7328(compass, false);
        }
        killer.method_7353(SoulTexts.info("You received a tracker compass for " + DurationFormatter.formatSeconds(trackerConfig.durationSeconds()) + "."), false);
    }

    /**
     * Scans only on every updateIntervalTicks-th call. With an interval of 20 the scan happens on
     * calls 20, 40, 60 and so on; an interval of 1 or less scans on every call.
     */
    public void tick(MinecraftServer server) {
        SoulStealConfig.TrackerConfig trackerConfig = configSupplier.get().tracker();
        if (!trackerConfig.enabled()) {
            return;
        }

        tickCounter++;
        if (tickCounter < trackerConfig.updateIntervalTicks()) {
            return;
        }
        tickCounter = 0;

        // A single time reading for the whole scan, so every compass in this pass is judged
        // against the same instant.
        long now = System.currentTimeMillis();
        for (class_3222 player : server.method_3760().method_14571()) {
            boolean removedExpiredCompass = false;

            class_1661 inventory = player.method_31548();
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                class_1799 stack = inventory.method_5438(slot);
                Optional<TrackerState> state = readTrackerState(stack);
                if (state.isEmpty()) {
                    continue;
                }

                TrackerState trackerState = state.get();
                // An expiry equal to now already counts as expired.
                if (trackerState.expiresAtEpochMillis() <= now) {
                    inventory.method_5447(slot, class_1799.field_8037);
                    removedExpiredCompass = true;
                    continue;
                }

                // Looked up by UUID among the players online now.
                class_3222 target = server.method_3760().method_14602(trackerState.targetUuid());
                if (target == null) {
                    // With expireIfTargetOffline off, the compass stays but is not refreshed, so
                    // it keeps its last position and lore text.
                    if (trackerConfig.expireIfTargetOffline()) {
                        inventory.method_5447(slot, class_1799.field_8037);
                        removedExpiredCompass = true;
                    }
                    continue;
                }

                // Rewritten with the unchanged expiry, so a refresh moves the target position and
                // updates the remaining-time text but does not extend the deadline.
                applyTrackerData(stack, target, trackerState.expiresAtEpochMillis());
            }

            // One method_5431 call and one warning per player, however many compasses were removed
            // in this pass.
            if (removedExpiredCompass) {
                inventory.method_5431();
                player.method_7353(SoulTexts.warning("A tracker compass expired and vanished from your inventory."), false);
            }
        }
    }

    /**
     * Used both for a new compass and for each refresh. It overwrites the name, lore, position
     * component and custom data keys every time.
     */
    private void applyTrackerData(class_1799 stack, class_3222 target, long expiresAtEpochMillis) {
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("Soul Tracker: " + target.method_5477().getString()).method_27692(class_124.field_1075));
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("Tracks your last victim while the timer lasts.").method_27692(class_124.field_1080),
                class_2561.method_43470("Expires in about " + DurationFormatter.formatSeconds(Math.max(1L, (expiresAtEpochMillis - System.currentTimeMillis()) / 1000L))).method_27692(class_124.field_1063)
        )));
        // Built from the target's method_27983 and method_24515 values at this moment, so the
        // stored position moves only when the compass is refreshed.
        stack.method_57379(class_9334.field_49614, new class_9291(
                Optional.of(class_4208.method_19443(target.method_51469().method_27983(), target.method_24515())),
                false
        ));
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> {
            nbt.method_10582(TARGET_UUID_KEY, target.method_5845());
            nbt.method_10582(TARGET_NAME_KEY, target.method_5477().getString());
            nbt.method_10544(EXPIRES_AT_KEY, expiresAtEpochMillis);
        });
    }

    /**
     * Only stacks that pass every check here are treated as trackers. Any other item, missing
     * custom data, a missing UUID or expiry key, a blank UUID, a non-positive expiry or an
     * unparsable UUID gives empty.
     */
    private Optional<TrackerState> readTrackerState(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_8251)) {
            return Optional.empty();
        }

        class_9279 customData = stack.method_58695(class_9334.field_49628, class_9279.field_49302);
        if (customData.method_57458()) {
            return Optional.empty();
        }

        class_2487 nbt = customData.method_57461();
        if (!nbt.method_10545(TARGET_UUID_KEY) || !nbt.method_10545(EXPIRES_AT_KEY)) {
            return Optional.empty();
        }

        // The fallbacks "" and 0 are rejected just below, so a wrongly typed value counts as no
        // tracker.
        String targetUuid = nbt.method_68564(TARGET_UUID_KEY, "");
        String targetName = nbt.method_68564(TARGET_NAME_KEY, "Unknown");
        long expiresAt = nbt.method_68080(EXPIRES_AT_KEY, 0L);
        if (targetUuid.isBlank() || expiresAt <= 0L) {
            return Optional.empty();
        }

        // UUID.fromString throws IllegalArgumentException on malformed text. That stack is treated
        // as a non-tracker rather than stopping the scan.
        try {
            return Optional.of(new TrackerState(UUID.fromString(targetUuid), targetName, expiresAt));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    private record TrackerState(UUID targetUuid, String targetName, long expiresAtEpochMillis) {
    }
}
