/*
 * Holds all persisted Soul Steal state in plain collections that the data store writes to and
 * reads from JSON with Gson. Most maps are keyed by a player's UUID string. The getters hand out
 * the live collections, so services such as BountyService and ContractService change them in place
 * and then ask the store to save; nothing here copies or locks. normalize must run after
 * deserialization so that no getter returns null.
 */
package com.g2806.soulsteal.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SoulStealData {
    private Map<String, Long> souls = new HashMap<>();
    private List<StoredBounty> activeBounties = new ArrayList<>();
    private Map<String, Set<String>> unlockedEntries = new HashMap<>();
    private Map<String, Map<String, Long>> purchaseCooldowns = new HashMap<>();
    private Map<String, Map<String, Boolean>> grantedPermissions = new HashMap<>();
    private Map<String, Integer> grantedRankPriorities = new HashMap<>();
    /**
     * Maps a placer's UUID string to the epoch millisecond before which that placer may not place
     * another bounty; a missing entry reads as 0, which means no cooldown.
     */
    private Map<String, Long> bountyPlacementCooldowns = new HashMap<>();
    private Map<String, String> playerNames = new HashMap<>();
    private Map<String, Boolean> scoreboardVisibility = new HashMap<>();
    /**
     * Maps a player's UUID string to the id of the one contract that player is working on, so each
     * player has at most one selection.
     */
    private Map<String, String> selectedContracts = new HashMap<>();
    /**
     * Maps a player's UUID string, then a contract id, to the number of matching events counted so
     * far.
     */
    private Map<String, Map<String, Long>> contractProgress = new HashMap<>();
    /**
     * Ids of non-repeatable contracts each player has finished; these contracts can never be
     * selected again.
     */
    private Map<String, Set<String>> completedContracts = new HashMap<>();
    /**
     * Maps a player's UUID string, then a contract id, to the epoch millisecond at which a
     * repeatable contract becomes available again.
     */
    private Map<String, Map<String, Long>> contractCooldowns = new HashMap<>();
    private Set<String> playerPlacedMiningTargets = new HashSet<>();

    /**
     * Replaces each null collection field, as when the JSON holds an explicit null for it, with a
     * new empty one. It returns this so the store can chain it onto the parsed result.
     */
    public SoulStealData normalize() {
        if (souls == null) souls = new HashMap<>();
        if (activeBounties == null) activeBounties = new ArrayList<>();
        if (unlockedEntries == null) unlockedEntries = new HashMap<>();
        if (purchaseCooldowns == null) purchaseCooldowns = new HashMap<>();
        if (grantedPermissions == null) grantedPermissions = new HashMap<>();
        if (grantedRankPriorities == null) grantedRankPriorities = new HashMap<>();
        if (bountyPlacementCooldowns == null) bountyPlacementCooldowns = new HashMap<>();
        if (playerNames == null) playerNames = new HashMap<>();
        if (scoreboardVisibility == null) scoreboardVisibility = new HashMap<>();
        if (selectedContracts == null) selectedContracts = new HashMap<>();
        if (contractProgress == null) contractProgress = new HashMap<>();
        if (completedContracts == null) completedContracts = new HashMap<>();
        if (contractCooldowns == null) contractCooldowns = new HashMap<>();
        if (playerPlacedMiningTargets == null) playerPlacedMiningTargets = new HashSet<>();
        return this;
    }

    public Map<String, Long> souls() {
        return souls;
    }

    public List<StoredBounty> activeBounties() {
        return activeBounties;
    }

    public Map<String, Set<String>> unlockedEntries() {
        return unlockedEntries;
    }

    public Map<String, Map<String, Long>> purchaseCooldowns() {
        return purchaseCooldowns;
    }

    public Map<String, Map<String, Boolean>> grantedPermissions() {
        return grantedPermissions;
    }

    public Map<String, Integer> grantedRankPriorities() {
        return grantedRankPriorities;
    }

    public Map<String, Long> bountyPlacementCooldowns() {
        return bountyPlacementCooldowns;
    }

    public Map<String, String> playerNames() {
        return playerNames;
    }

    public Map<String, Boolean> scoreboardVisibility() {
        return scoreboardVisibility;
    }

    public Map<String, String> selectedContracts() {
        return selectedContracts;
    }

    public Map<String, Map<String, Long>> contractProgress() {
        return contractProgress;
    }

    public Map<String, Set<String>> completedContracts() {
        return completedContracts;
    }

    public Map<String, Map<String, Long>> contractCooldowns() {
        return contractCooldowns;
    }

    public Set<String> playerPlacedMiningTargets() {
        return playerPlacedMiningTargets;
    }
}
