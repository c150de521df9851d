/*
 * Builds a ContractCatalog from YAML text parsed by SnakeYAML, together with the contracts section
 * of a SoulStealConfig that supplies defaults. The tests cover the default catalog, the list and
 * section forms, case-insensitive type and id handling, and the precedence rules for targets and
 * cooldowns.
 */
package com.g2806.soulsteal.contract;

import static com.g2806.soulsteal.contract.ContractType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.g2806.soulsteal.config.SoulStealConfig;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class ContractCatalogTest {
    /**
     * The config text is parsed separately, and its contracts section supplies defaults such as
     * the repeat cooldown. "{}" gives a config built from an empty map.
     */
    static ContractCatalog catalog(String yaml, String config) {
        return ContractCatalog.fromMap(new Yaml().load(yaml), SoulStealConfig.fromMap(new Yaml().load(config)).contracts());
    }

    /**
     * Projects one field of every contract, in catalog order.
     */
    static List<Object> all(ContractCatalog c, java.util.function.Function<ContractDefinition, Object> field) {
        return c.contracts().stream().map(field).toList();
    }

    @Test
    void defaultCatalogHasIronMinerAndZombieHunter() {
        ContractCatalog c = catalog(ContractCatalog.defaultYaml(), SoulStealConfig.defaultYaml());
        assertTrue(c.enabled() && c.autoClaim() && c.hudEnabled());
        assertEquals("Active Contract", c.hudTitle());
        // The default text yields exactly these two contracts. Equality is on the whole
        // ContractDefinition, so any changed default field breaks this assertion.
        assertEquals(List.of(
                new ContractDefinition("iron_miner", "Mining Contracts", "minecraft:iron_pickaxe", MINING,
                        List.of("minecraft:iron_ore", "minecraft:deepslate_iron_ore"), List.of("Iron Ore", "Deepslate Iron Ore"),
                        "Iron Ore", "", 20, 200, true, 10),
                new ContractDefinition("zombie_hunter", "Zombie Hunter", "minecraft:zombie_head", HUNTING,
                        List.of("minecraft:zombie"), List.of(), "Zombie", "Hunt zombies to earn souls.", 20, 200, true, 0)),
                c.contracts());
    }

    @Test
    void listAndSectionFormsSkipUnknownTypesAndBlankIdsAndLookupIgnoresCase() {
        // Trace: "a" is kept with type Hunting matched case-insensitively. The blank id and the
        // missing id are dropped, "fishing" is an unknown type and is dropped, and the bare 5 is
        // not a map and is dropped. "c" has no type and comes out as MINING.
        ContractCatalog list = catalog("contracts: [{id: a, type: Hunting}, {id: ' ', type: mining}, {type: mining},"
                + " {id: b, type: fishing}, {id: c}, 5]", "{}");
        assertEquals(List.of("a", "c"), all(list, ContractDefinition::id));
        assertEquals(List.of(HUNTING, MINING), all(list, ContractDefinition::type));
        assertEquals("a", list.contract("A").orElseThrow().id());
        assertTrue(list.contract("b").isEmpty());
        // In the section form, each list value contributes its entries, so x gives "a" and w gives
        // "b". The single map under y contributes nothing.
        ContractCatalog sections = catalog("contracts: {x: [{id: a}], y: {id: z}, w: [{id: b, type: hunting}]}", "{}");
        assertEquals(List.of("a", "b"), all(sections, ContractDefinition::id));
        assertEquals(List.of(), catalog("contracts: 5", "{}").contracts());
        // Under tr-TR a locale-sensitive upper-casing of "mining" gives a dotted capital I, so it
        // would not match MINING. The finally block restores the default locale so other tests are
        // unaffected.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("tr-TR"));
        try {
            assertEquals(List.of(MINING), all(catalog("contracts: [{id: t, type: mining}]", "{}"), ContractDefinition::type));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void targetsWinOverTargetAndAreTrimmedAndDeduplicated() {
        // For "a", ' x ' and x collapse to one after trimming, '' is dropped, and the target z is
        // ignored because targets is present. For "b", the empty list falls back to the trimmed
        // target. For "c", a scalar w becomes a list of one. For "d", nothing gives an empty list.
        ContractCatalog c = catalog("contracts: [{id: a, targets: [' x ', x, '', y], target: z},"
                + " {id: b, targets: [], target: ' z '}, {id: c, targets: w}, {id: d}]", "{}");
        assertEquals(List.of(List.of("x", "y"), List.of("z"), List.of("w"), List.of()), all(c, ContractDefinition::targetIds));
    }

    @Test
    void cooldownWinsOverCooldownSecondsWhichWinsOverConfigDefault() {
        // Trace: 5 beats 9, 9 beats the config default, "c" takes the config's 30, and the
        // negative -4 comes out as 0.
        ContractCatalog c = catalog("contracts: [{id: a, cooldown: 5, cooldown_seconds: 9}, {id: b, cooldown_seconds: 9},"
                + " {id: c}, {id: d, cooldown: -4}]", "contracts: {default_repeat_cooldown_seconds: 30}");
        assertEquals(List.of(5L, 9L, 30L, 0L), all(c, ContractDefinition::cooldownSeconds));
    }
}
