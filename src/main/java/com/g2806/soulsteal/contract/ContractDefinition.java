/*
 * Holds one parsed contract and builds the menu text for its target ids and match names.
 */
package com.g2806.soulsteal.contract;

import java.util.List;
import java.util.stream.Collectors;

public record ContractDefinition(
        String id,
        String name,
        String iconItemId,
        ContractType type,
        List<String> targetIds,
        List<String> displayMatches,
        String targetName,
        String description,
        long amountRequired,
        long reward,
        boolean repeatable,
        long cooldownSeconds
) {
    public String primaryTarget() {
        return targetIds == null || targetIds.isEmpty() ? "" : targetIds.get(0);
    }

    /**
     * With zero or one target only targetName is shown; two or more append the count, e.g. "Iron
     * Ore (2 targets)".
     */
    public String targetSummary() {
        if (targetIds == null || targetIds.isEmpty()) {
            return targetName;
        }
        if (targetIds.size() == 1) {
            return targetName;
        }
        return targetName + " (" + targetIds.size() + " targets)";
    }

    /**
     * Joins with a comma and a space, e.g. "Iron Ore, Deepslate Iron Ore"; a null or empty list
     * gives an empty string.
     */
    public String displayMatchesSummary() {
        if (displayMatches == null || displayMatches.isEmpty()) {
            return "";
        }
        return displayMatches.stream().collect(Collectors.joining(", "));
    }
}
