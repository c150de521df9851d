/*
 * Exercises the fallback paths of PermissionService: permissions stored in the data store are
 * checked first, and otherwise a source's level decides. The tests also cover grant and revoke
 * results and group grants. The config field is read through a supplier lambda, so reassigning it
 * changes later answers.
 */
package com.g2806.soulsteal.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g2806.soulsteal.config.SoulStealConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs without LuckPerms and without the Fabric permissions API, so only the fallbacks answer. */
class PermissionServiceTest {
    @TempDir
    Path folder;
    SoulStealConfig config = Fixtures.config();

    @Test
    void storedPermissionsWinAndTheFallbackGoesBySourceAndLevel() throws IOException {
        MinecraftServer server = MinecraftServer.start(folder, line -> { });
        PermissionService permissions = new PermissionService(Fixtures.store(folder), () -> config.permissions());
        class_3222 player = new class_3222(server, "Alice");
        class_2168 source = player.method_64396();
        UUID uuid = player.method_5667();

        // The console source passes even at level 4.
        assertTrue(permissions.has(server.method_3739(), "x.node", 4), "the console passes");
        // Alice's source passes a required level of 0 but not 2 while nothing is stored.
        assertTrue(permissions.has(source, "x.node", 0));
        assertFalse(permissions.has(source, "x.node", 2));
        // null, "" and " " are all skipped, leaving no name to check, so even level 0 gives false.
        assertFalse(permissions.hasAny(source, 0, null, "", " "), "blank names are skipped");

        // With the last argument true the grant is stored in the data store, and the result
        // reports the fallback message.
        assertEquals(new PermissionService.GrantResult(true, false, true, "Permission stored in Soul Steal fallback permissions."),
                permissions.grantPersistentPermission(uuid, "x.node", true, true));
        // The stored grant now passes at level 2. hasAny skips the blank name and matches x.node.
        assertTrue(permissions.has(source, "x.node", 2));
        assertTrue(permissions.hasAny(source, 2, " ", "x.node"));
        assertTrue(permissions.has(player, "x.node", false));

        // Revoking succeeds, and the player's map stays in the store but is empty.
        assertTrue(permissions.grantPersistentPermission(uuid, "x.node", false, true).success());
        assertFalse(permissions.has(source, "x.node", 2));
        assertEquals(Map.of(), permissions.dataStore().data().grantedPermissions().get(uuid.toString()), "revoking deletes the entry");

        // With the last argument false no fallback store is used, so the grant fails and y.node
        // stays unset.
        assertEquals(new PermissionService.GrantResult(false, false, false, "No supported permissions backend was available for that reward."),
                permissions.grantPersistentPermission(uuid, "y.node", true, false));
        assertFalse(permissions.has(player, "y.node", false));
    }

    @Test
    void groupGrantsNeedLuckPermsEnabledAndPresent() throws IOException {
        PermissionService permissions = new PermissionService(Fixtures.store(folder), () -> config.permissions());
        UUID uuid = UUID.randomUUID();
        // With LuckPerms absent the backend is reported missing. Once the config disables it, the
        // config message is reported instead, so the config check runs first.
        assertEquals(new PermissionService.RankGrantResult(false, false, "No supported permissions backend was available for that rank."),
                permissions.grantLuckPermsGroup(uuid, "vip", true));
        config = Fixtures.config("luckperms_enabled: true", "luckperms_enabled: false");
        assertEquals(new PermissionService.RankGrantResult(false, false, "LuckPerms is disabled in config."),
                permissions.grantLuckPermsGroup(uuid, "vip", true));
    }
}
