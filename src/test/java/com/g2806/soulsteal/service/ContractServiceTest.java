/*
 * Runs ContractService against a three-contract catalog, a real SoulService and data store, and a
 * class_3222 named Alice on a MinecraftServer started in a temporary folder. Every line sent to
 * the player is collected in out. The catalog supplier reads the field on each call. The tests
 * cover a repeatable contract without cooldown, a one-time contract, and a repeatable contract
 * with a cooldown.
 */
package com.g2806.soulsteal.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g2806.soulsteal.contract.ContractCatalog;
import com.g2806.soulsteal.contract.ContractDefinition;
import com.g2806.soulsteal.data.SoulStealDataStore;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class ContractServiceTest {
    /**
     * loop needs two zombie kills, pays 7 and repeats. once needs two stone, pays 10 and does not
     * repeat. cool gives no amount, and one mined stone completes it below; it then has a
     * 300-second cooldown.
     */
    static final String CATALOG = """
            contracts:
              - {id: loop, type: hunting, target: "minecraft:zombie", amount: 2, reward: 7}
              - {id: once, type: mining, target: "minecraft:stone", amount: 2, reward: 10, repeatable: false}
              - {id: cool, type: mining, target: "minecraft:stone", reward: 5, cooldown: 300}
            """;
    @TempDir
    Path folder;
    /**
     * Collected lines start with the recipient's name, as in "Alice: ...".
     */
    final List<String> out = new ArrayList<>();
    ContractCatalog catalog;
    SoulStealDataStore store;
    SoulService souls;
    ContractService contracts;
    class_3222 player;
    UUID uuid;

    @BeforeEach
    void start() throws IOException {
        var config = Fixtures.config();
        catalog = ContractCatalog.fromMap(new Yaml().load(CATALOG), config.contracts());
        store = Fixtures.store(folder);
        souls = new SoulService(() -> config, store);
        contracts = new ContractService(() -> catalog, store, souls);
        player = new class_3222(MinecraftServer.start(folder, out::add), "Alice");
        uuid = player.method_5667();
    }

    @Test
    void aRepeatableContractWithoutCooldownPaysOnceAndStartsAgainFromZero() {
        // Without a selected contract this kill counts for nothing.
        contracts.recordHunting(player, "minecraft:zombie");
        assertEquals(0, contracts.progress(uuid), "no selection, no progress");
        assertTrue(contracts.selectContract(player, "loop"));
        // Only the hunting record with the zombie id counts. A skeleton is the wrong target, and a
        // mining record with the zombie id is the wrong type.
        contracts.recordHunting(player, "minecraft:zombie");
        contracts.recordHunting(player, "minecraft:skeleton");
        contracts.recordMining(player, "minecraft:zombie");
        assertEquals(1, contracts.progress(uuid, "loop"), "wrong target or type counts nothing");

        // The upper-case id still matches, so target comparison ignores case. This is the second
        // kill, which reaches 2 and pays 7.
        contracts.recordHunting(player, "MINECRAFT:ZOMBIE");
        assertEquals(7, souls.balanceOf(uuid));
        assertTrue(out.contains("Alice: Contract complete: loop (+7 souls)"));
        // A repeatable contract stays selected after completion, with its progress back at 0.
        assertEquals("loop", contracts.selectedContract(uuid).orElseThrow().id());
        assertEquals(0, contracts.progress(uuid, "loop"));
        contracts.recordHunting(player, "minecraft:zombie");
        assertEquals(1, contracts.progress(uuid, "loop"));
        // Selecting the same contract again resets progress from 1 to 0 and pays nothing.
        assertTrue(contracts.selectContract(player, "loop"));
        assertEquals(0, contracts.progress(uuid, "loop"), "selecting again wipes progress");
        assertEquals(7, souls.balanceOf(uuid));
    }

    @Test
    void aOneTimeContractIsCompletedAndClosed() {
        assertTrue(contracts.selectContract(player, "once"));
        contracts.recordMining(player, "minecraft:stone");
        contracts.recordMining(player, "minecraft:stone");
        // The third stone comes after completion and pays nothing more, because the selection has
        // already been cleared.
        contracts.recordMining(player, "minecraft:stone");
        assertEquals(10, souls.balanceOf(uuid), "paid once");
        assertEquals(Optional.empty(), contracts.selectedContract(uuid));
        assertTrue(contracts.hasCompletedContract(uuid, "once"));
        assertFalse(contracts.isContractAvailable(uuid, catalog.contract("once").orElseThrow()));
        assertFalse(contracts.selectContract(player, "once"));
        // With no selection the progress reads 0.
        assertEquals(0, contracts.progress(uuid));
    }

    @Test
    void aRepeatableContractWithCooldownIsHiddenUntilTheCooldownEnds() {
        assertTrue(contracts.selectContract(player, "cool"));
        // The expiry is checked against a window, because the service reads the clock between
        // before and the assertion: before + 300000 up to now + 300000.
        long before = System.currentTimeMillis();
        contracts.recordMining(player, "minecraft:stone");
        assertEquals(5, souls.balanceOf(uuid));
        assertEquals(Optional.empty(), contracts.selectedContract(uuid));
        // Cooldowns are keyed by the UUID string and then by the contract id, and hold expiry
        // times in epoch milliseconds. The map is the store's own, so writing to it changes what
        // the service sees.
        Map<String, Long> cooldowns = store.data().contractCooldowns().get(uuid.toString());
        assertTrue(cooldowns.get("cool") >= before + 300_000 && cooldowns.get("cool") <= System.currentTimeMillis() + 300_000);
        ContractDefinition cool = catalog.contract("cool").orElseThrow();
        assertFalse(contracts.isContractAvailable(uuid, cool));
        assertFalse(contracts.selectContract(player, "cool"));

        // An expiry equal to the current time counts as ended.
        cooldowns.put("cool", System.currentTimeMillis());
        assertTrue(contracts.isContractAvailable(uuid, cool));
        assertTrue(contracts.selectContract(player, "cool"));
        // Completing a contract with a cooldown does not mark it as completed, unlike the one-time
        // contract.
        assertFalse(contracts.hasCompletedContract(uuid, "cool"));
    }
}
