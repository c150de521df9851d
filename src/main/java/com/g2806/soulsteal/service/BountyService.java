/*
 * Places, pays out, clears and expires bounties held in the shared SoulStealData list, moving
 * souls through SoulService. Each mutating method changes the in-memory data first and then saves
 * the whole store. A failed save surfaces as UncheckedIOException, and the in-memory change
 * remains. Config is fetched through the supplier on each call, so reloaded limits apply to the
 * next operation.
 */
package com.g2806.soulsteal.service;

import com.g2806.soulsteal.config.SoulStealConfig;
import com.g2806.soulsteal.data.SoulStealData;
import com.g2806.soulsteal.data.SoulStealDataStore;
import com.g2806.soulsteal.data.StoredBounty;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

public final class BountyService {
    private final Supplier<SoulStealConfig> configSupplier;
    private final SoulStealDataStore dataStore;
    private final SoulService soulService;

    public BountyService(Supplier<SoulStealConfig> configSupplier, SoulStealDataStore dataStore, SoulService soulService) {
        this.configSupplier = configSupplier;
        this.dataStore = dataStore;
        this.soulService = soulService;
    }

    /**
     * Runs every rejection first: disabled system, self-target, amount and duration ranges,
     * placement cooldown, per-placer and per-target caps, then balance. Only after all of them
     * pass does it debit the placer, store the bounty and start the cooldown, so a rejected
     * request changes nothing. Range bounds are inclusive.
     */
    public PlaceBountyResult placeBounty(UUID placerUuid, String placerName, UUID targetUuid, String targetName, long amount, long durationSeconds, long nowEpochMillis) {
        SoulStealConfig.BountyConfig bountyConfig = this.configSupplier.get().bounty();
        if (!bountyConfig.enabled()) {
            return new PlaceBountyResult(false, "The bounty system is disabled.", null);
        }
        if (placerUuid.equals(targetUuid)) {
            return new PlaceBountyResult(false, "You cannot place a bounty on yourself.", null);
        }
        if (amount < bountyConfig.minValue() || amount > bountyConfig.maxValue()) {
            return new PlaceBountyResult(false, "The bounty amount is outside the configured range.", null);
        }
        if (durationSeconds < bountyConfig.minDurationSeconds() || durationSeconds > bountyConfig.maxDurationSeconds()) {
            return new PlaceBountyResult(false, "The bounty duration is outside the configured range.", null);
        }

        String placerKey = placerUuid.toString();
        SoulStealData data = this.dataStore.data();
        long cooldownUntil = data.bountyPlacementCooldowns().getOrDefault(placerKey, 0L);
        if (cooldownUntil > nowEpochMillis) {
            // Rounds the remaining time up to whole seconds, so 1,500 ms left reports (1500 + 999)
            // / 1000 = 2 seconds and never 0.
            long secondsRemaining = Math.max(1L, (cooldownUntil - nowEpochMillis + 999L) / 1000L);
            return new PlaceBountyResult(false, "You must wait " + secondsRemaining + " more seconds before placing another bounty.", null);
        }

        // The caps count only bounties still in the active list, so claimed, cleared or expired
        // bounties free their slot once removed.
        long placedByPlayer = data.activeBounties().stream()
            .filter(bounty -> bounty.placerUuid().equals(placerKey))
            .count();
        if (placedByPlayer >= bountyConfig.maxActivePerPlacer()) {
            return new PlaceBountyResult(false, "You already have the maximum number of active bounties.", null);
        }

        long activeAgainstTarget = data.activeBounties().stream()
            .filter(bounty -> bounty.targetUuid().equals(targetUuid.toString()))
            .count();
        if (activeAgainstTarget >= bountyConfig.maxActivePerTarget()) {
            return new PlaceBountyResult(false, "That player already has the maximum number of active bounties.", null);
        }

        if (!this.soulService.hasSouls(placerUuid, amount)) {
            return new PlaceBountyResult(false, "You do not have enough souls to fund that bounty.", null);
        }

        this.soulService.removeSouls(placerUuid, amount);
        // The new bounty gets a random id and expires at creation time plus the duration in
        // milliseconds; for example, 3,600 seconds after now gives now + 3,600,000.
        StoredBounty bounty = new StoredBounty(
            UUID.randomUUID().toString(),
            placerKey,
            placerName,
            targetUuid.toString(),
            targetName,
            amount,
            nowEpochMillis,
            nowEpochMillis + (durationSeconds * 1000L)
        );
        data.activeBounties().add(bounty);
        data.bountyPlacementCooldowns().put(placerKey, nowEpochMillis + (bountyConfig.placementCooldownSeconds() * 1000L));
        this.saveQuietly();
        return new PlaceBountyResult(true, "Bounty placed successfully.", bounty);
    }

    /**
     * Removes every active bounty on the target, whoever placed it, and pays the killer the summed
     * soul values in one credit. The store is saved and souls are credited only when the total is
     * above zero.
     */
    public ClaimBountyResult claimForKill(UUID killerUuid, UUID targetUuid) {
        List<StoredBounty> claimed = new ArrayList<>();
        Iterator<StoredBounty> iterator = this.dataStore.data().activeBounties().iterator();
        long reward = 0L;
        while (iterator.hasNext()) {
            StoredBounty bounty = iterator.next();
            if (!bounty.targetUuid().equals(targetUuid.toString())) {
                continue;
            }
            claimed.add(bounty);
            reward += bounty.soulValue();
            iterator.remove();
        }
        if (reward > 0L) {
            this.soulService.addSouls(killerUuid, reward);
            this.saveQuietly();
        }
        return new ClaimBountyResult(reward, claimed);
    }

    /**
     * Removes the target's bounties without paying anyone or refunding placers, and saves only if
     * something was removed.
     */
    public List<StoredBounty> clearForTarget(UUID targetUuid) {
        List<StoredBounty> removed = new ArrayList<>();
        Iterator<StoredBounty> iterator = this.dataStore.data().activeBounties().iterator();
        while (iterator.hasNext()) {
            StoredBounty bounty = iterator.next();
            if (!bounty.targetUuid().equals(targetUuid.toString())) {
                continue;
            }
            removed.add(bounty);
            iterator.remove();
        }
        if (!removed.isEmpty()) {
            this.saveQuietly();
        }
        return removed;
    }

    /**
     * Settles each bounty whose expiry is at or before now, paying the target a share of the
     * bounty for surviving.
     */
    public List<ExpiredBountyPayout> processExpirations(long nowEpochMillis) {
        SoulStealConfig.BountyConfig bountyConfig = this.configSupplier.get().bounty();
        List<ExpiredBountyPayout> payouts = new ArrayList<>();
        Iterator<StoredBounty> iterator = this.dataStore.data().activeBounties().iterator();
        while (iterator.hasNext()) {
            StoredBounty bounty = iterator.next();
            if (bounty.expiresAtEpochMillis() > nowEpochMillis) {
                continue;
            }
            // The share is soulValue times survivorRewardPercent, rounded to the nearest whole
            // soul; for example, 150 at 0.25 gives 37.5, which rounds to 38. A result of zero or
            // less pays nothing, but the bounty is still removed and reported.
            long payout = Math.max(0L, Math.round(bounty.soulValue() * bountyConfig.survivorRewardPercent()));
            if (payout > 0L) {
                this.soulService.addSouls(bounty.targetUuidAsUuid(), payout);
            }
            payouts.add(new ExpiredBountyPayout(bounty, payout));
            iterator.remove();
        }
        if (!payouts.isEmpty()) {
            this.saveQuietly();
        }
        return payouts;
    }

    /**
     * Returns a snapshot copy, so callers can iterate while bounties are added or removed.
     */
    public List<StoredBounty> activeBounties() {
        return List.copyOf(this.dataStore.data().activeBounties());
    }

    /**
     * Stream.toList returns an unmodifiable list.
     */
    public List<StoredBounty> activeBountiesForTarget(UUID targetUuid) {
        String targetKey = targetUuid.toString();
        return this.dataStore.data().activeBounties().stream()
            .filter(bounty -> bounty.targetUuid().equals(targetKey))
            .toList();
    }

    /**
     * Returns the epoch millisecond of the earliest allowed next placement, or 0 if the player has
     * never placed a bounty.
     */
    public long nextPlacementTime(UUID placerUuid) {
        return this.dataStore.data().bountyPlacementCooldowns().getOrDefault(placerUuid.toString(), 0L);
    }

    /**
     * Turns the store's checked IOException into UncheckedIOException so the public methods need
     * no throws clause.
     */
    private void saveQuietly() {
        try {
            this.dataStore.save();
        } catch (IOException exception) {
            throw new UncheckedIOException("Failed to persist Soul Steal data.", exception);
        }
    }

    public record PlaceBountyResult(boolean success, String message, StoredBounty bounty) {
    }

    public record ClaimBountyResult(long reward, List<StoredBounty> claimedBounties) {
        /**
         * True only when a positive reward was paid; bounties worth zero can be removed and still
         * leave this false.
         */
        public boolean claimedAny() {
            return this.reward > 0L && !this.claimedBounties.isEmpty();
        }
    }

    public record ExpiredBountyPayout(StoredBounty bounty, long reward) {
    }
}
