/*
 * Checks, grants and describes shop rewards of five kinds: items, status effects, permission
 * nodes, rank commands and plain commands. Each public method walks a reward list with a pattern
 * switch over the reward type, so validateRewards, grantRewards and describeRewards each need a
 * case for every kind. grantRewards resolves ids with the same lookups that validation uses and
 * hands permission rewards to PermissionService. It runs rank and command rewards through the
 * server's command dispatcher after filling in placeholders, one of which reads the player's soul
 * balance from SoulService. Rank rewards also keep a per-player priority in PermissionService's
 * data store, so a rank at or below one already granted is refused.
 */
package com.g2806.soulsteal.service;

import com.g2806.soulsteal.shop.CommandRewardDefinition;
import com.g2806.soulsteal.shop.EffectRewardDefinition;
import com.g2806.soulsteal.shop.ItemRewardDefinition;
import com.g2806.soulsteal.shop.PermissionRewardDefinition;
import com.g2806.soulsteal.shop.RankRewardDefinition;
import com.g2806.soulsteal.shop.RewardDefinition;
import com.g2806.soulsteal.shop.StackMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_124;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class RewardService {

    /**
     * Grants persistent permission nodes and gives access to the data store that holds granted
     * rank priorities.
     */
    private final PermissionService permissionService;
    /**
     * Used only to fill the %souls% placeholder in reward commands.
     */
    private final SoulService soulService;

    public RewardService(PermissionService permissionService, SoulService soulService) {
        this.permissionService = permissionService;
        this.soulService = soulService;
    }

    /**
     * Stops at the first invalid reward and returns its message, and an empty list passes. Only
     * ids and blank strings are checked here. A list that validates can still fail in
     * grantRewards, for instance when the permission service refuses a node or a rank priority is
     * too low.
     */
    public ValidationResult validateRewards(List<RewardDefinition> rewards) {
        for (RewardDefinition reward : rewards) {
            // The switch has no default, so it compiles only while these five cases cover every
            // RewardDefinition type. A new reward type needs a case here, in grantRewards and in
            // describeRewards.
            switch (reward) {
                case ItemRewardDefinition itemReward -> {
                    if (resolveItem(itemReward.itemId()) == null) {
                        return new ValidationResult(false, "Unknown item id: " + itemReward.itemId());
                    }
                }
                case EffectRewardDefinition effectReward -> {
                    if (resolveStatusEffect(effectReward.effectId()) == null) {
                        return new ValidationResult(false, "Unknown status effect id: " + effectReward.effectId());
                    }
                }
                case PermissionRewardDefinition permissionReward -> {
                    if (permissionReward.node().isBlank()) {
                        return new ValidationResult(false, "Permission rewards require a non-empty node.");
                    }
                }
                case RankRewardDefinition rankReward -> {
                    if (rankReward.command().isBlank()) {
                        return new ValidationResult(false, "Rank rewards require a non-empty command.");
                    }
                }
                case CommandRewardDefinition commandReward -> {
                    if (commandReward.command().isBlank()) {
                        return new ValidationResult(false, "Command rewards require a non-empty command string.");
                    }
                }
            }
        }
        return new ValidationResult(true, "Rewards validated successfully.");
    }

    /**
     * Grants rewards in list order and stops at the first failure. Rewards handed out before the
     * failure are not rolled back, and the returned list names them so the caller can report what
     * the player already received.
     */
    public GrantResult grantRewards(class_3222 player, List<RewardDefinition> rewards) {
        List<String> granted = new ArrayList<>();

        for (RewardDefinition reward : rewards) {
            switch (reward) {
                case ItemRewardDefinition itemReward -> {
                    class_1792 item = resolveItem(itemReward.itemId());
                    // The id is resolved again instead of relying on an earlier validateRewards
                    // call, so a bad id still stops the grant here.
                    if (item == null) {
                        return new GrantResult(false, "Unknown item id: " + itemReward.itemId(), granted);
                    }

                    giveItems(player, item, itemReward.amount());
                    // Example entry: an amount of 16 with display name Golden Key records "16x
                    // Golden Key".
                    granted.add(itemReward.amount() + "x " + rewardDisplayName(itemReward));
                }
                case EffectRewardDefinition effectReward -> {
                    class_6880<class_1291> effectEntry = resolveStatusEffect(effectReward.effectId());
                    if (effectEntry == null) {
                        return new GrantResult(false, "Unknown status effect id: " + effectReward.effectId(), granted);
                    }

                    applyEffectReward(player, effectEntry, effectReward);
                    granted.add(rewardDisplayName(effectReward));
                }
                case PermissionRewardDefinition permissionReward -> {
                    // The storeFallback flag is passed straight through, and its handling is left
                    // to PermissionService.
                    PermissionService.GrantResult result = permissionService.grantPersistentPermission(
                            player.method_5667(),
                            permissionReward.node(),
                            permissionReward.value(),
                            permissionReward.storeFallback()
                    );

                    if (!result.success()) {
                        return new GrantResult(false, result.message(), granted);
                    }
                    granted.add(rewardDisplayName(permissionReward));
                }
                case RankRewardDefinition rankReward -> {
                    // A refused rank or a failed save ends the whole grant with the rank's own
                    // message.
                    GrantResult rankResult = grantRankReward(player, rankReward);
                    if (!rankResult.success()) {
                        return new GrantResult(false, rankResult.message(), granted);
                    }
                    granted.add(rewardDisplayName(rankReward));
                }
                case CommandRewardDefinition commandReward -> {
                    // No result comes back from a command reward, so it is counted as granted
                    // whatever the command does.
                    executeCommandReward(player, commandReward);
                    granted.add(rewardDisplayName(commandReward));
                }
            }
        }

        return new GrantResult(true, "Rewards granted successfully.", granted);
    }

    /**
     * Builds one formatted line per reward in list order. Item lines carry the amount and effect
     * lines the duration in seconds, for example "Reward: Speed for 30s".
     */
    public List<class_2561> describeRewards(List<RewardDefinition> rewards) {
        List<class_2561> lines = new ArrayList<>();
        for (RewardDefinition reward : rewards) {
            switch (reward) {
                case ItemRewardDefinition itemReward -> lines.add(class_2561.method_43470("Reward: " + itemReward.amount() + "x " + rewardDisplayName(itemReward)).method_27692(class_124.field_1080));
                case EffectRewardDefinition effectReward -> lines.add(class_2561.method_43470("Reward: " + rewardDisplayName(effectReward) + " for " + effectReward.durationSeconds() + "s").method_27692(class_124.field_1080));
                case PermissionRewardDefinition permissionReward -> lines.add(class_2561.method_43470("Reward: " + rewardDisplayName(permissionReward)).method_27692(class_124.field_1080));
                case RankRewardDefinition rankReward -> lines.add(class_2561.method_43470("Reward: " + rewardDisplayName(rankReward)).method_27692(class_124.field_1080));
                case CommandRewardDefinition commandReward -> lines.add(class_2561.method_43470("Reward: " + rewardDisplayName(commandReward)).method_27692(class_124.field_1080));
            }
        }
        return lines;
    }

    /**
     * True only for a non-empty list made up entirely of item rewards, the only kind
     * scaleItemRewards multiplies. An empty list returns false even though allMatch alone would
     * give true.
     */
    public boolean supportsCustomAmount(List<RewardDefinition> rewards) {
        return !rewards.isEmpty() && rewards.stream().allMatch(ItemRewardDefinition.class::isInstance);
    }

    /**
     * A multiplier of 1 or less returns the same list object unchanged, so callers must not assume
     * they get a copy.
     */
    public List<RewardDefinition> scaleItemRewards(List<RewardDefinition> rewards, int multiplier) {
        if (multiplier <= 1) {
            return rewards;
        }

        List<RewardDefinition> scaledRewards = new ArrayList<>(rewards.size());
        for (RewardDefinition reward : rewards) {
            if (reward instanceof ItemRewardDefinition itemReward) {
                // The product is taken as a long so it cannot wrap, then clamped: 2,000,000,000
                // times 2 is 4,000,000,000, which becomes Integer.MAX_VALUE.
                long scaledAmount = (long) itemReward.amount() * multiplier;
                scaledRewards.add(new ItemRewardDefinition(
                        itemReward.itemId(),
                        (int) Math.min(Integer.MAX_VALUE, scaledAmount),
                        itemReward.displayName()
                ));
            } else {
                // Non-item rewards are kept as the same objects, unscaled.
                scaledRewards.add(reward);
            }
        }
        return scaledRewards;
    }

    /**
     * An unknown or unparsable item id falls back to class_1802.field_8407 instead of failing, so
     * a preview stack is returned for any id.
     */
    public class_1799 createPreviewStack(String itemId, String displayName, List<class_2561> loreLines) {
        class_1792 item = Objects.requireNonNullElse(resolveItem(itemId), class_1802.field_8407);
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(displayName).method_27692(class_124.field_1065));
        // An empty lore list leaves that component off the stack.
        if (!loreLines.isEmpty()) {
            stack.method_57379(class_9334.field_49632, new class_9290(loreLines));
        }
        return stack;
    }

    /**
     * Splits the amount into stacks no larger than the item's method_7882 limit. For example, 150
     * with a limit of 64 gives 64, 64 and 22.
     */
    private void giveItems(class_1657 player, class_1792 item, int amount) {
        int remaining = amount;
        while (remaining > 0) {
            int stackSize = Math.min(item.method_7882(), remaining);
            class_1799 stack = new class_1799(item, stackSize);
            boolean added = player.method_7270(stack);
            // Any part of the stack the inventory did not take is handed to method_7328, the same
            // fallback the tracker compass uses for a full inventory.
            if (!added || !stack.method_7960()) {
                player.method_7328(stack, false);
            }
            // The whole stackSize is counted as given even when part of it was dropped, so the
            // loop advances by whole stacks.
            remaining -= stackSize;
        }
    }

    private void applyEffectReward(class_3222 player, class_6880<class_1291> effectEntry, EffectRewardDefinition definition) {
        // Seconds become ticks at 20 per second, so 30 seconds is 600 ticks.
        int durationTicks = definition.durationSeconds() * 20;
        int amplifier = definition.amplifier();
        class_1293 existing = player.method_6112(effectEntry);

        // While the effect is already active, ADD_DURATION extends it and MAX_DURATION keeps the
        // longer of the two durations. Any other mode ignores the active effect and uses the
        // reward's own values. Example: a 600-tick reward over 200 remaining ticks gives 800 with
        // ADD_DURATION and 600 with MAX_DURATION.
        if (existing != null) {
            if (definition.stackMode() == StackMode.ADD_DURATION) {
                durationTicks += existing.method_5584();
                // In both stacking modes the higher amplifier is kept, so these modes do not lower
                // the strength of an active effect.
                amplifier = Math.max(amplifier, existing.method_5578());
            } else if (definition.stackMode() == StackMode.MAX_DURATION) {
                durationTicks = Math.max(durationTicks, existing.method_5584());
                amplifier = Math.max(amplifier, existing.method_5578());
            }
        }

        class_1293 instance = new class_1293(
                effectEntry,
                durationTicks,
                amplifier,
                definition.ambient(),
                definition.showParticles(),
                definition.showIcon()
        );

        player.method_6092(instance);
    }

    private void executeCommandReward(class_3222 player, CommandRewardDefinition definition) {
        // Throws a NullPointerException labelled "player server" if the player's world returns no
        // server.
        MinecraftServer server = Objects.requireNonNull(player.method_51469().method_8503(), "player server");
        // Console rewards use the server's own command source, and the others run with the
        // player's command source.
        class_2168 source = definition.runAsConsole() ? server.method_3739() : player.method_64396();
        // The dispatch result is not inspected.
        server.method_3734().method_44252(source, expandPlaceholders(definition.command(), player));
    }

    /**
     * Each rewardDisplayName overload prefers a non-blank configured name. Otherwise it falls back
     * to the reward's id or node, or to a fixed label.
     */
    private String rewardDisplayName(ItemRewardDefinition reward) {
        if (reward.displayName() != null && !reward.displayName().isBlank()) {
            return reward.displayName();
        }
        return reward.itemId();
    }

    private String rewardDisplayName(EffectRewardDefinition reward) {
        if (reward.displayName() != null && !reward.displayName().isBlank()) {
            return reward.displayName();
        }
        return reward.effectId();
    }

    private String rewardDisplayName(PermissionRewardDefinition reward) {
        if (reward.displayName() != null && !reward.displayName().isBlank()) {
            return reward.displayName();
        }
        return "permission " + reward.node();
    }

    private String rewardDisplayName(RankRewardDefinition reward) {
        if (reward.displayName() != null && !reward.displayName().isBlank()) {
            return reward.displayName();
        }
        return "rank command";
    }

    private String rewardDisplayName(CommandRewardDefinition reward) {
        if (reward.displayName() != null && !reward.displayName().isBlank()) {
            return reward.displayName();
        }
        return "command hook";
    }

    /**
     * Every slash is removed before any placeholder is replaced, so text inserted by the
     * placeholders keeps its slashes. Example: "/say %player% has %souls% souls" becomes "say"
     * followed by the player's name and current balance.
     */
    private String expandPlaceholders(String command, class_3222 player) {
        return command
                .replace("/", "")
                .replace("%player%", player.method_5477().getString())
                .replace("%uuid%", player.method_5845())
                .replace("%souls%", Long.toString(soulService.balanceOf(player.method_5667())));
    }

    /**
     * Returns null both for text that does not parse as an identifier and for an identifier not
     * contained in class_7923.field_41178. Every caller checks for null.
     */
    private class_1792 resolveItem(String itemId) {
        class_2960 identifier = class_2960.method_12829(itemId);
        if (identifier == null || !class_7923.field_41178.method_10250(identifier)) {
            return null;
        }
        return class_7923.field_41178.method_63535(identifier);
    }

    /**
     * Returns null when the id does not parse or has no entry, turning the Optional lookup into
     * the same null convention resolveItem uses.
     */
    private class_6880<class_1291> resolveStatusEffect(String effectId) {
        class_2960 identifier = class_2960.method_12829(effectId);
        if (identifier == null) {
            return null;
        }
        return class_7923.field_41174.method_10223(identifier).orElse(null);
    }

    /**
     * A player with no stored priority counts as Integer.MIN_VALUE. A stored 3 refuses rewards of
     * priority 3 or less and accepts a priority of 4.
     */
    private GrantResult grantRankReward(class_3222 player, RankRewardDefinition reward) {
        String playerKey = player.method_5845();
        int currentPriority = permissionService.dataStore().data().grantedRankPriorities()
                .getOrDefault(playerKey, Integer.MIN_VALUE);
        if (currentPriority >= reward.priority()) {
            return new GrantResult(false, "You already own an equal or higher rank.", List.of());
        }

        // The new priority is stored and saved before the command runs; if saving fails, the old
        // priority (or none) is put back and the grant fails without running the command.
        Integer previousPriority = permissionService.dataStore().data().grantedRankPriorities().put(playerKey, reward.priority());
        try {
            permissionService.dataStore().save();
        } catch (IOException exception) {
            // compute is used because a null result removes the key, which is how a player with no
            // earlier priority goes back to having none.
            permissionService.dataStore().data().grantedRankPriorities().compute(playerKey, (key, ignored) -> previousPriority);
            return new GrantResult(false, "Failed to persist rank reward data.", List.of());
        }

        // The rank runs as a command reward with the same command, console flag and display name,
        // so it gets the same placeholder expansion.
        executeCommandReward(player, new CommandRewardDefinition(
                reward.command(),
                reward.runAsConsole(),
                reward.displayName()
        ));
        return new GrantResult(true, "Rank command executed successfully.", List.of(reward.command()));
    }

    /**
     * On failure the message is the first problem found; on success it is a fixed confirmation
     * text.
     */
    public record ValidationResult(boolean success, String message) {
    }

    /**
     * grantedRewards lists entries for rewards already given, and it is filled on failure as well.
     */
    public record GrantResult(boolean success, String message, List<String> grantedRewards) {
    }
}
