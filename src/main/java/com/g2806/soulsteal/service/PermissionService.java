/*
 * Answers permission checks and grants permission or group rewards, using optional libraries
 * reached only through reflection so that neither has to be present. A check first accepts a true
 * grant stored in the data store's `grantedPermissions` map. It then asks the Fabric permissions
 * API's `check` method if that class can be loaded and has a matching overload. Only when that
 * gives no answer does it fall back to a permission level or default value. Permission grants go
 * to LuckPerms when its API is present and can also be written to the stored map, which the checks
 * read back. Group grants go to LuckPerms only.
 */
package com.g2806.soulsteal.service;

import com.g2806.soulsteal.SoulStealMod;
import com.g2806.soulsteal.config.SoulStealConfig;
import com.g2806.soulsteal.data.SoulStealDataStore;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

public final class PermissionService {
    private final SoulStealDataStore dataStore;
    private final Supplier<SoulStealConfig.PermissionConfig> permissionConfigSupplier;

    public PermissionService(
        SoulStealDataStore dataStore,
        Supplier<SoulStealConfig.PermissionConfig> permissionConfigSupplier
    ) {
        this.dataStore = dataStore;
        this.permissionConfigSupplier = permissionConfigSupplier;
    }

    public SoulStealDataStore dataStore() {
        return this.dataStore;
    }

    public boolean isLuckPermsEnabled() {
        return permissionConfigSupplier.get().luckpermsEnabled();
    }

    /**
     * A stored grant can only allow; a missing or false entry never denies, and the Fabric API
     * result, true or false, is used when one is returned.
     */
    public boolean has(class_2168 source, String permission, int defaultLevel) {
        // The stored map is consulted only when `method_44023` gives a non-null value to take a
        // UUID from.
        if (source.method_44023() != null && hasStoredPermission(source.method_44023().method_5667(), permission)) {
            return true;
        }
        Boolean reflectedResult = invokePermissionsCheck(source, permission, defaultLevel);
        if (reflectedResult != null) {
            return reflectedResult;
        }
        // With no external lookup, the source's own permission level decides.
        return source.method_9259(defaultLevel);
    }

    /**
     * Null and blank names are skipped; the first one granted returns true, and an empty list
     * gives false.
     */
    public boolean hasAny(class_2168 source, int defaultLevel, String... permissions) {
        for (String permission : permissions) {
            if (permission != null && !permission.isBlank() && has(source, permission, defaultLevel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same order as the command-source variant, but the final fallback is the given default
     * instead of a level check.
     */
    public boolean has(class_3222 player, String permission, boolean defaultValue) {
        if (hasStoredPermission(player.method_5667(), permission)) {
            return true;
        }
        Boolean reflectedResult = invokePermissionsCheck(player, permission, defaultValue);
        if (reflectedResult != null) {
            return reflectedResult;
        }
        return defaultValue;
    }

    public boolean hasAny(class_3222 player, boolean defaultValue, String... permissions) {
        for (String permission : permissions) {
            if (permission != null && !permission.isBlank() && has(player, permission, defaultValue)) {
                return true;
            }
        }
        return false;
    }

    public GrantResult grantPersistentPermission(UUID playerUuid, String permission, boolean value, boolean storeFallback) {
        // LuckPerms is tried first whatever `storeFallback` is, and a failure there is logged or
        // silent but not thrown.
        boolean grantedViaLuckPerms = tryGrantWithLuckPerms(playerUuid, permission, value);
        boolean storedInternally = false;
        if (storeFallback) {
            Map<String, Boolean> storedPermissions = dataStore.data().grantedPermissions()
                .computeIfAbsent(key(playerUuid), ignored -> new HashMap<>());
            // A false value removes the stored entry rather than storing false, since checks only
            // look for true.
            if (value) {
                storedPermissions.put(permission, true);
            } else {
                storedPermissions.remove(permission);
            }
            // Saves whenever the fallback map was touched, even if the entry was already as
            // requested.
            saveQuietly();
            storedInternally = true;
        }

        // With LuckPerms absent and `storeFallback` true, the result is success with only
        // `storedInternally` set, plus the fallback message.
        if (!grantedViaLuckPerms && !storedInternally) {
            return new GrantResult(false, false, false, "No supported permissions backend was available for that reward.");
        }
        return new GrantResult(
            true,
            grantedViaLuckPerms,
            storedInternally,
            grantedViaLuckPerms ? "Permission granted successfully." : "Permission stored in Soul Steal fallback permissions."
        );
    }

    public RankGrantResult grantLuckPermsGroup(UUID playerUuid, String group, boolean storeFallback) {
        if (!isLuckPermsEnabled()) {
            return new RankGrantResult(false, false, "LuckPerms is disabled in config.");
        }
        // Unlike permission grants, a group grant fails as a whole when LuckPerms is missing or
        // the group is unknown.
        boolean granted = tryGrantLuckPermsGroup(playerUuid, group);
        if (!granted) {
            return new RankGrantResult(false, false, "No supported permissions backend was available for that rank.");
        }
        // `storeFallback` only triggers a save here; `storedInternally` is false in every returned
        // result.
        if (storeFallback) {
            saveQuietly();
        }
        return new RankGrantResult(true, false, "Rank granted successfully.");
    }

    private boolean hasStoredPermission(UUID playerUuid, String permission) {
        // An unknown player or permission reads as false.
        return dataStore.data().grantedPermissions()
            .getOrDefault(key(playerUuid), Map.of())
            .getOrDefault(permission, false);
    }

    private boolean tryGrantWithLuckPerms(UUID playerUuid, String permission, boolean value) {
        try {
            // A ClassNotFoundException here means the LuckPerms API is not loaded, which is
            // treated as a quiet false.
            Class<?> providerClass = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object api = providerClass.getMethod("get").invoke(null);
            Object userManager = api.getClass().getMethod("getUserManager").invoke(api);

            Class<?> permissionNodeClass = Class.forName("net.luckperms.api.node.types.PermissionNode");
            Object builder = permissionNodeClass.getMethod("builder", String.class).invoke(null, permission);
            builder = builder.getClass().getMethod("value", boolean.class).invoke(builder, value);
            Object builtNode = builder.getClass().getMethod("build").invoke(builder);
            Class<?> nodeClass = Class.forName("net.luckperms.api.node.Node");
            // The node is built before the user edit and only added inside the consumer passed to
            // `modifyUser`.
            Consumer<Object> consumer = user -> {
                try {
                    Object data = user.getClass().getMethod("data").invoke(user);
                    data.getClass().getMethod("add", nodeClass).invoke(data, builtNode);
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException reflectionException) {
                    throw new RuntimeException(reflectionException);
                }
            };

            userManager.getClass().getMethod("modifyUser", UUID.class, Consumer.class).invoke(userManager, playerUuid, consumer);
            return true;
        } catch (ClassNotFoundException ignored) {
            // Only the API being absent is silent; the other reflection failures below are logged.
            return false;
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException exception) {
            SoulStealMod.LOGGER.warn("Failed to grant LuckPerms permission {} to {}", permission, playerUuid, exception);
            return false;
        }
    }

    private boolean tryGrantLuckPermsGroup(UUID playerUuid, String group) {
        try {
            Class<?> providerClass = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object api = providerClass.getMethod("get").invoke(null);
            Object userManager = api.getClass().getMethod("getUserManager").invoke(api);
            Object groupManager = api.getClass().getMethod("getGroupManager").invoke(api);
            // A null group means LuckPerms does not know that name, so nothing is modified.
            Object lpGroup = groupManager.getClass().getMethod("getGroup", String.class).invoke(groupManager, group);
            if (lpGroup == null) {
                return false;
            }

            // The group's own name, as returned by LuckPerms, is used for the inheritance node
            // rather than the raw argument.
            String groupName = String.valueOf(lpGroup.getClass().getMethod("getName").invoke(lpGroup));
            Class<?> userClass = Class.forName("net.luckperms.api.model.user.User");
            Consumer<Object> consumer = user -> {
                try {
                    Object data = user.getClass().getMethod("data").invoke(user);
                    Class<?> nodeClass = Class.forName("net.luckperms.api.node.Node");
                    Class<?> inheritanceNodeClass = Class.forName("net.luckperms.api.node.types.InheritanceNode");
                    Object builder = inheritanceNodeClass.getMethod("builder", String.class).invoke(null, groupName);
                    Object builtNode = builder.getClass().getMethod("build").invoke(builder);
                    data.getClass().getMethod("add", nodeClass).invoke(data, builtNode);
                    // This path also calls `saveUser` after adding the node.
                    userManager.getClass().getMethod("saveUser", userClass).invoke(userManager, user);
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException reflectionException) {
                    throw new RuntimeException(reflectionException);
                }
            };
            userManager.getClass().getMethod("modifyUser", UUID.class, Consumer.class).invoke(userManager, playerUuid, consumer);
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException exception) {
            SoulStealMod.LOGGER.warn("Failed to grant LuckPerms group {} to {}", group, playerUuid, exception);
            return false;
        }
    }

    /**
     * Returns null whenever the answer must come from the caller's own fallback: the class is
     * absent, no overload fits, or the call fails.
     */
    private Boolean invokePermissionsCheck(Object subject, String permission, Object defaultValue) {
        try {
            Class<?> permissionsClass = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            Class<?> subjectType = subject.getClass();
            Method matchingMethod = null;
            // Picks the first public 3-argument `check` whose first parameter accepts the
            // subject's runtime class, whose second is String, and whose third accepts the
            // default, so an int level selects the int overload and a boolean default selects the
            // boolean one.
            for (Method method : permissionsClass.getMethods()) {
                if (!method.getName().equals("check") || method.getParameterCount() != 3) {
                    continue;
                }
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (!parameterTypes[0].isAssignableFrom(subjectType) || parameterTypes[1] != String.class) {
                    continue;
                }
                // The boxed default is tested against the wrapped parameter type, because
                // `isInstance` on a primitive class is always false.
                if (!wrap(parameterTypes[2]).isInstance(defaultValue)) {
                    continue;
                }
                matchingMethod = method;
                break;
            }
            if (matchingMethod == null) {
                return null;
            }
            return (Boolean) matchingMethod.invoke(null, subject, permission, defaultValue);
        } catch (ClassNotFoundException ignored) {
            return null;
        } catch (IllegalAccessException | InvocationTargetException exception) {
            SoulStealMod.LOGGER.warn("Failed to query Fabric permissions for {}", permission, exception);
            return null;
        }
    }

    private void saveQuietly() {
        try {
            dataStore.save();
        } catch (IOException exception) {
            throw new UncheckedIOException("Failed to persist permission reward data.", exception);
        }
    }

    private static String key(UUID playerUuid) {
        return playerUuid.toString();
    }

    /**
     * Only int, boolean and long are boxed; other primitive types come back unchanged and so never
     * match a boxed default.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        return type;
    }

    public record GrantResult(boolean success, boolean grantedViaLuckPerms, boolean storedInternally, String message) {
    }

    public record RankGrantResult(boolean success, boolean storedInternally, String message) {
    }
}
