/*
 * Tracks each player's single selected contract and turns matching mining and hunting events into
 * progress, rewards and completion state in SoulStealData. Contract definitions come from the
 * catalog supplier on each call. Selections, per-contract counters, completed ids and cooldowns
 * live in the shared data store and are saved after each change. A player must select a contract
 * before record counts anything, and selecting or clearing wipes all stored progress for that
 * player.
 */
package com.g2806.soulsteal.service;

import com.g2806.soulsteal.contract.ContractCatalog;
import com.g2806.soulsteal.contract.ContractDefinition;
import com.g2806.soulsteal.contract.ContractType;
import com.g2806.soulsteal.data.SoulStealDataStore;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class ContractService {
    private final Supplier<ContractCatalog> catalogSupplier;
    private final SoulStealDataStore dataStore;
    private final SoulService soulService;

    public ContractService(Supplier<ContractCatalog> catalogSupplier, SoulStealDataStore dataStore, SoulService soulService) {
        this.catalogSupplier = catalogSupplier;
        this.dataStore = dataStore;
        this.soulService = soulService;
    }

    /**
     * Returns empty both when nothing is selected and when the stored id no longer exists in the
     * current catalog.
     */
    public Optional<ContractDefinition> selectedContract(UUID playerUuid) {
        String contractId = this.dataStore.data().selectedContracts().get(playerUuid.toString());
        if (contractId == null) {
            return Optional.empty();
        }
        return this.catalogSupplier.get().contract(contractId);
    }

    /**
     * Refuses unknown ids and unavailable contracts. On success it replaces any previous selection
     * and drops the player's whole progress map, so switching contracts restarts counting from
     * zero.
     */
    public boolean selectContract(class_3222 player, String contractId) {
        Optional<ContractDefinition> contract = this.catalogSupplier.get().contract(contractId);
        if (contract.isEmpty()) {
            return false;
        }
        if (!isContractAvailable(player.method_5667(), contract.get())) {
            return false;
        }
        this.dataStore.data().selectedContracts().put(player.method_5667().toString(), contract.get().id());
        this.dataStore.data().contractProgress().remove(player.method_5667().toString());
        this.saveQuietly();
        return true;
    }

    public void clearContract(UUID playerUuid) {
        this.dataStore.data().selectedContracts().remove(playerUuid.toString());
        this.dataStore.data().contractProgress().remove(playerUuid.toString());
        this.saveQuietly();
    }

    /**
     * Sums the counters across all contracts in the player's progress map, returning 0 when there
     * is no map.
     */
    public long progress(UUID playerUuid) {
        return this.dataStore.data().contractProgress().getOrDefault(playerUuid.toString(), Map.of()).values()
            .stream().mapToLong(Long::longValue).sum();
    }

    public long progress(UUID playerUuid, String contractId) {
        return this.dataStore.data().contractProgress().getOrDefault(playerUuid.toString(), Map.of()).getOrDefault(contractId, 0L);
    }

    public boolean hasCompletedContract(UUID playerUuid, String contractId) {
        return this.dataStore.data().completedContracts().getOrDefault(playerUuid.toString(), Set.of()).contains(contractId);
    }

    /**
     * Non-repeatable contracts stay available until completed. Repeatable ones with a positive
     * cooldown become available once the wall clock reaches the stored time, which defaults to 0
     * when none is stored.
     */
    public boolean isContractAvailable(UUID playerUuid, ContractDefinition contract) {
        String playerKey = playerUuid.toString();
        if (!contract.repeatable() && hasCompletedContract(playerUuid, contract.id())) {
            return false;
        }
        if (contract.repeatable() && contract.cooldownSeconds() > 0) {
            return System.currentTimeMillis() >= this.dataStore.data().contractCooldowns()
                .getOrDefault(playerKey, Map.of())
                .getOrDefault(contract.id(), 0L);
        }
        return true;
    }

    public void recordMining(class_3222 player, String blockId) {
        record(player, ContractType.MINING, blockId);
    }

    public void recordHunting(class_3222 player, String entityId) {
        record(player, ContractType.HUNTING, entityId);
    }

    /**
     * Turns the block into a string id through class_7923.field_41175.method_10221 and checks it
     * against the targets of all mining contracts in the catalog, not only selected ones. The
     * check ignores case, skips contracts without target lists, and returns false while the
     * catalog is disabled.
     */
    public boolean matchesMiningTarget(class_2248 block) {
        if (!this.catalogSupplier.get().enabled()) {
            return false;
        }
        String blockId = class_7923.field_41175.method_10221(block).toString();
        return this.catalogSupplier.get().contractsOfType(ContractType.MINING).stream()
            .map(ContractDefinition::targetIds)
            .filter(targetIds -> targetIds != null)
            .flatMap(Collection::stream)
            .anyMatch(target -> target.equalsIgnoreCase(blockId));
    }

    private void record(class_3222 player, ContractType type, String targetId) {
        Optional<ContractDefinition> selected = selectedContract(player.method_5667());
        if (selected.isEmpty() || !this.catalogSupplier.get().enabled()) {
            return;
        }
        ContractDefinition contract = selected.get();
        if (contract.type() != type) {
            return;
        }
        // A contract with no target list never matches, and the comparison ignores case.
        boolean matches = contract.targetIds() != null && contract.targetIds().stream().anyMatch(target -> target.equalsIgnoreCase(targetId));
        if (!matches) {
            return;
        }

        String playerKey = player.method_5667().toString();
        Map<String, Long> progressMap = this.dataStore.data().contractProgress().computeIfAbsent(playerKey, ignored -> new HashMap<>());
        // Counts one per matching event; for example, with amountRequired 3 and a stored count of
        // 2, updated becomes 3 and the contract completes.
        long updated = progressMap.getOrDefault(contract.id(), 0L) + 1L;

        if (updated >= contract.amountRequired()) {
            progressMap.remove(contract.id());
            this.soulService.addSouls(player.method_5667(), contract.reward());
            player.method_7353(class_2561.method_43470("Contract complete: " + contract.name() + " (+" + contract.reward() + " souls)").method_27692(class_124.field_1060), false);

            // On completion, non-repeatable contracts are deselected and recorded as completed.
            // Repeatable ones with a cooldown are deselected and locked until now plus
            // cooldownSeconds. Repeatable ones without a cooldown stay selected with the counter
            // reset to 0.
            if (!contract.repeatable()) {
                this.dataStore.data().selectedContracts().remove(playerKey);
                this.dataStore.data().completedContracts().computeIfAbsent(playerKey, ignored -> new HashSet<>()).add(contract.id());
            } else if (contract.cooldownSeconds() > 0) {
                this.dataStore.data().selectedContracts().remove(playerKey);
                this.dataStore.data().contractCooldowns().computeIfAbsent(playerKey, ignored -> new HashMap<>()).put(contract.id(), System.currentTimeMillis() + contract.cooldownSeconds() * 1000L);
            } else {
                progressMap.put(contract.id(), 0L);
            }
        } else {
            progressMap.put(contract.id(), updated);
        }
        // Saves on every counted event, whether or not it completed the contract.
        this.saveQuietly();
    }

    /**
     * Wraps save failures as UncheckedIOException; in-memory changes made before the save are
     * kept.
     */
    private void saveQuietly() {
        try {
            this.dataStore.save();
        } catch (IOException exception) {
            throw new UncheckedIOException("Failed to persist contract data.", exception);
        }
    }
}
