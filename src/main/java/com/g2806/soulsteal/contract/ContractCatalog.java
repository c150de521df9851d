/*
 * Builds the list of contract definitions from a parsed YAML tree and answers lookups by id and by
 * type. fromMap walks the contracts key and hands each raw entry to addContract, which checks it,
 * fills defaults, clamps numbers and appends a ContractDefinition. Entries that fail a check are
 * dropped without any error. The enabled, auto-claim and HUD settings come from the separate
 * ContractConfig, not from the YAML root.
 */
package com.g2806.soulsteal.contract;

import com.g2806.soulsteal.config.SoulStealConfig;
import com.g2806.soulsteal.config.YamlConfigHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public record ContractCatalog(
        boolean enabled,
        boolean autoClaim,
        boolean hudEnabled,
        String hudTitle,
        List<ContractDefinition> contracts
) {
    public static ContractCatalog fromMap(Map<String, Object> root, SoulStealConfig.ContractConfig config) {
        List<ContractDefinition> contracts = new ArrayList<>();
        Object rawContracts = root.get("contracts");
        // Two layouts are accepted: a flat list of contract maps, or a map of named sections that
        // each hold a list. Section names are ignored, so the type inside each entry decides its
        // category. A section that is not a list, or a contracts value of any other shape, adds
        // nothing.
        if (rawContracts instanceof List<?> rawList) {
            for (Object rawContract : rawList) {
                addContract(contracts, rawContract, config);
            }
        } else if (rawContracts instanceof Map<?, ?> rawSections) {
            for (Map.Entry<?, ?> sectionEntry : rawSections.entrySet()) {
                if (sectionEntry.getValue() instanceof List<?> rawList) {
                    for (Object rawContract : rawList) {
                        addContract(contracts, rawContract, config);
                    }
                }
            }
        }
        return new ContractCatalog(
                config.enabled(),
                config.autoClaim(),
                config.hud().enabled(),
                config.hud().title(),
                contracts
        );
    }

    /**
     * Ids match ignoring case and the first hit wins, so of two entries differing only in case the
     * earlier parsed one is returned; no match gives an empty Optional.
     */
    public Optional<ContractDefinition> contract(String id) {
        return contracts.stream().filter(contract -> contract.id().equalsIgnoreCase(id)).findFirst();
    }

    public List<ContractDefinition> contractsOfType(ContractType type) {
        return contracts.stream().filter(contract -> contract.type() == type).toList();
    }

    public static String defaultYaml() {
        return """
                contracts:
                  mining:
                    - id: "iron_miner"
                      name: "Mining Contracts"
                      icon: "minecraft:iron_pickaxe"
                      type: "mining"
                      targets:
                        - "minecraft:iron_ore"
                        - "minecraft:deepslate_iron_ore"
                      target_name: "Iron Ore"
                      amount: 20
                      reward: 200
                      repeatable: true
                      cooldown: 10
                      matches:
                        - "Iron Ore"
                        - "Deepslate Iron Ore"
                  hunting:
                    - id: "zombie_hunter"
                      name: "Zombie Hunter"
                      icon: "minecraft:zombie_head"
                      type: "hunting"
                      target: "minecraft:zombie"
                      target_name: "Zombie"
                      description: "Hunt zombies to earn souls."
                      amount: 20
                      reward: 200
                      repeatable: true
                """;
    }

    /**
     * Keys become strings through String.valueOf and null keys are dropped, so a numeric YAML key
     * is looked up by its text. If two keys give the same string, the later one overwrites.
     */
    private static Map<String, Object> toStringMap(Map<?, ?> rawMap) {
        Map<String, Object> converted = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : rawMap.entrySet()) {
            if (entry.getKey() != null) {
                converted.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return converted;
    }

    private static void addContract(List<ContractDefinition> contracts, Object rawContract, SoulStealConfig.ContractConfig config) {
        if (!(rawContract instanceof Map<?, ?> rawMap)) {
            return;
        }
        Map<String, Object> map = toStringMap(rawMap);
        String id = YamlConfigHelper.string(map, "id", "").trim();
        if (id.isBlank()) {
            return;
        }
        // Type defaults to mining and is upper-cased with Locale.ROOT, so "Hunting" maps to
        // HUNTING; an unknown name such as "fishing" makes valueOf throw and the entry is skipped.
        String typeName = YamlConfigHelper.string(map, "type", "mining").trim().toUpperCase(Locale.ROOT);
        ContractType type;
        try {
            type = ContractType.valueOf(typeName);
        } catch (IllegalArgumentException ignored) {
            return;
        }
        // The targets list takes priority and target is read only when that list is empty. A
        // targets list holding only blank strings is not empty at this check, so target is not
        // read and the contract ends up with no targets.
        List<String> targets = YamlConfigHelper.stringList(map, "targets");
        if (targets.isEmpty()) {
            String single = YamlConfigHelper.string(map, "target", "").trim();
            if (!single.isBlank()) {
                targets = List.of(single);
            }
        }
        targets = targets.stream()
                .map(String::trim)
                .filter(target -> !target.isBlank())
                .distinct()
                .toList();
        List<String> matches = YamlConfigHelper.stringList(map, "matches").stream()
                .map(String::trim)
                .filter(match -> !match.isBlank())
                .distinct()
                .toList();
        // cooldown wins over cooldown_seconds, which wins over the configured default; negatives
        // clamp to 0, so cooldown: -5 gives 0.
        long cooldown = Math.max(0L, YamlConfigHelper.longValue(map, "cooldown", YamlConfigHelper.longValue(map, "cooldown_seconds", config.defaultRepeatCooldownSeconds())));

        // Name falls back to id, the icon depends on type, and target_name falls back to the raw
        // target string and then to id. Amount is at least 1 and reward at least 0, so amount: 0
        // becomes 1.
        contracts.add(new ContractDefinition(
                id,
                YamlConfigHelper.string(map, "name", id),
                YamlConfigHelper.string(map, "icon", type == ContractType.MINING ? "minecraft:iron_pickaxe" : "minecraft:zombie_head"),
                type,
                targets,
                matches,
                YamlConfigHelper.string(map, "target_name", YamlConfigHelper.string(map, "target", id)),
                YamlConfigHelper.string(map, "description", ""),
                Math.max(1L, YamlConfigHelper.longValue(map, "amount", 1L)),
                Math.max(0L, YamlConfigHelper.longValue(map, "reward", 0L)),
                YamlConfigHelper.bool(map, "repeatable", true),
                cooldown
        ));
    }
}
