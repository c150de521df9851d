/*
 * Keeps each player's soul balance in the shared data store, keyed by the UUID's string form, and
 * reads the economy limits from the current config on every call. A player with no entry reads as
 * the configured starting amount until a change writes one. Additions are capped at the configured
 * maximum, removals are floored at zero, and setSouls does both. Every change then saves the data
 * store, so each call that changes a balance costs one save. Death penalties and transfers between
 * players are built from these same read and write steps.
 */
package com.g2806.soulsteal.service;

import com.g2806.soulsteal.config.SoulStealConfig;
import com.g2806.soulsteal.data.SoulStealData;
import com.g2806.soulsteal.data.SoulStealDataStore;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;
import java.util.function.Supplier;

public final class SoulService {

    /**
     * Read afresh on each call, so a supplier that returns a new config changes the limits right
     * away.
     */
    private final Supplier<SoulStealConfig> configSupplier;
    private final SoulStealDataStore dataStore;

    public SoulService(Supplier<SoulStealConfig> configSupplier, SoulStealDataStore dataStore) {
        this.configSupplier = configSupplier;
        this.dataStore = dataStore;
    }

    /**
     * The starting amount is only a default for missing entries and is not written back. A later
     * change to startingSouls therefore also changes the balance of players whose balance has
     * never been written.
     */
    public long balanceOf(UUID playerUuid) {
        SoulStealConfig.EconomyConfig economy = configSupplier.get().economy();
        return dataStore.data().souls().getOrDefault(key(playerUuid), economy.startingSouls());
    }

    public boolean hasSouls(UUID playerUuid, long amount) {
        // Negative amounts are treated as zero, so they pass for any balance of zero or more.
        return balanceOf(playerUuid) >= Math.max(0L, amount);
    }

    public long addSouls(UUID playerUuid, long amount) {
        // Zero or negative amounts change nothing and skip the save.
        if (amount <= 0L) {
            return balanceOf(playerUuid);
        }

        SoulStealConfig.EconomyConfig economy = configSupplier.get().economy();
        long current = balanceOf(playerUuid);
        // Example: 90 souls plus 25, with a maximum of 100, stores 100.
        long updated = Math.min(economy.maxSouls(), current + amount);
        updateBalance(playerUuid, updated);
        return updated;
    }

    public long removeSouls(UUID playerUuid, long amount) {
        if (amount <= 0L) {
            return balanceOf(playerUuid);
        }

        long current = balanceOf(playerUuid);
        // Example: 10 souls minus 25 stores 0, not -15.
        long updated = Math.max(0L, current - amount);
        updateBalance(playerUuid, updated);
        return updated;
    }

    public void setSouls(UUID playerUuid, long amount) {
        SoulStealConfig.EconomyConfig economy = configSupplier.get().economy();
        // Clamped to the range 0 to maxSouls, so 500 with a maximum of 100 stores 100 and -5
        // stores 0.
        updateBalance(playerUuid, Math.max(0L, Math.min(economy.maxSouls(), amount)));
    }

    public SoulChange applyDeathPenalty(UUID playerUuid) {
        long current = balanceOf(playerUuid);
        // A zero or negative balance returns a zero change and writes nothing.
        if (current <= 0L) {
            return new SoulChange(0L, 0L);
        }

        SoulStealConfig.DeathPenaltyConfig penalty = configSupplier.get().economy().deathPenalty();
        // Worked example: 200 souls, flat 5, percent 0.1 and minimum 30 give 5 + 20 = 25, which is
        // raised to 30. A maximum of 0 means no cap; any other maximum caps the loss. Finally the
        // loss is capped at the current balance.
        long computedLoss = penalty.flat() + Math.round(current * penalty.percent());
        long boundedLoss = Math.max(penalty.minimum(), computedLoss);
        if (penalty.maximum() > 0L) {
            boundedLoss = Math.min(boundedLoss, penalty.maximum());
        }
        boundedLoss = Math.min(boundedLoss, current);

        long newBalance = current - boundedLoss;
        updateBalance(playerUuid, newBalance);
        // The delta is negative: it is the amount lost.
        return new SoulChange(-boundedLoss, newBalance);
    }

    /**
     * Checks run in order: enabled, then minimum, then sender balance. Each failure still reports
     * both current balances.
     */
    public TransferResult transfer(UUID senderUuid, UUID receiverUuid, long amount) {
        SoulStealConfig.TransferConfig transferConfig = configSupplier.get().economy().transfer();
        if (!transferConfig.enabled()) {
            return new TransferResult(false, "Soul transfers are disabled on this server.", balanceOf(senderUuid), balanceOf(receiverUuid));
        }
        if (amount < transferConfig.minimum()) {
            return new TransferResult(false, "The amount is below the configured minimum transfer size.", balanceOf(senderUuid), balanceOf(receiverUuid));
        }

        if (!hasSouls(senderUuid, amount)) {
            return new TransferResult(false, "You do not have enough souls for that transfer.", balanceOf(senderUuid), balanceOf(receiverUuid));
        }

        // The sender is debited before the receiver is credited, and each step saves on its own.
        removeSouls(senderUuid, amount);
        addSouls(receiverUuid, amount);
        return new TransferResult(true, "Transferred souls successfully.", balanceOf(senderUuid), balanceOf(receiverUuid));
    }

    private void updateBalance(UUID playerUuid, long newBalance) {
        SoulStealData data = dataStore.data();
        data.souls().put(key(playerUuid), newBalance);
        saveQuietly();
    }

    /**
     * Turns a failed save into an UncheckedIOException. The map entry has already been changed in
     * memory when this is thrown.
     */
    private void saveQuietly() {
        try {
            dataStore.save();
        } catch (IOException exception) {
            throw new UncheckedIOException("Failed to persist Soul Steal data.", exception);
        }
    }

    private static String key(UUID playerUuid) {
        return playerUuid.toString();
    }

    public record SoulChange(long delta, long newBalance) {
    }

    public record TransferResult(boolean success, String message, long senderBalance, long receiverBalance) {
    }
}
