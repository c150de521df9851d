/*
 * Builds the Brigadier command tree for the soul economy and routes each subcommand to a private
 * handler. Each handler reads its arguments, calls one of the services reached through the mod
 * object, and replies to the command source. The same tree is registered under two root literals,
 * so every subcommand works under either name. Permission checks sit on the tree nodes as requires
 * predicates, so the handlers assume access was already granted. Each handler returns 1 when it
 * completes, or 0 when it stops on a rule or a failed service result after sending an error.
 */
package com.g2806.soulsteal.command;

import com.g2806.soulsteal.SoulStealMod;
import com.g2806.soulsteal.contract.ContractDefinition;
import com.g2806.soulsteal.data.StoredBounty;
import com.g2806.soulsteal.service.BountyService;
import com.g2806.soulsteal.service.HudService;
import com.g2806.soulsteal.service.SoulService;
import com.g2806.soulsteal.util.DurationFormatter;
import com.g2806.soulsteal.util.SoulTexts;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Holds no state. Every handler receives the mod object as a parameter and reads services and
 * config through it when the command runs, so nothing is captured at the moment the tree is built.
 */
public final class SoulCommandRegistrar {
    /**
     * Private so the class is never instantiated; everything is reached through the static
     * register method.
     */
    private SoulCommandRegistrar() {
    }

    /**
     * Calls buildRoot once per root name, so each name gets its own separately built node tree
     * with identical branches and handlers. A subcommand added in buildRoot therefore appears
     * under both names.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher, SoulStealMod mod) {
        dispatcher.register(buildRoot("souls", mod));
        dispatcher.register(buildRoot("soul", mod));
    }

    /**
     * The bare root and the balance literal both run showOwnBalance, and balance followed by a
     * player argument is an extra branch gated on the admin or balance-others node. Amount
     * arguments for pay, bounty place, add and take have a minimum of 1, while set accepts 0.
     * Brigadier rejects values below these minimums before any handler runs, so handlers never see
     * a zero or negative amount outside set.
     */
    private static LiteralArgumentBuilder<class_2168> buildRoot(String rootName, SoulStealMod mod) {
        // A requires predicate on a literal covers every node beneath it: the bounty node check
        // guards both place and list, and the admin check on tracker guards give. The numeric
        // argument to the permission service is 2 for admin-style branches (others' balance,
        // tracker, reload, set, add, take) and 0 for the player branches. The optional
        // durationSeconds of bounty place falls back to the configured default, read from config
        // only when the command executes. The contracts branch has no requires predicate at all.
        return class_2170.method_9247(rootName)
                .executes(context -> showOwnBalance(context, mod))
                .then(class_2170.method_9247("balance")
                        .executes(context -> showOwnBalance(context, mod))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .requires(source -> mod.permissionService().hasAny(
                                        source,
                                        2,
                                        mod.config().permissions().adminNode(),
                                        mod.config().permissions().balanceOthersNode()
                                ))
                                .executes(context -> showTargetBalance(context, mod))))
                .then(class_2170.method_9247("pay")
                        .requires(source -> mod.permissionService().has(source, mod.config().permissions().shopNode(), 0))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                        .executes(context -> transferSouls(context, mod)))))
                .then(class_2170.method_9247("shop")
                        .requires(source -> mod.permissionService().has(source, mod.config().permissions().shopNode(), 0))
                        .executes(context -> openShop(context, mod, null))
                        .then(class_2170.method_9244("category", StringArgumentType.word())
                                .executes(context -> openShop(context, mod, StringArgumentType.getString(context, "category")))))
                .then(class_2170.method_9247("bounty")
                        .requires(source -> mod.permissionService().has(source, mod.config().permissions().bountyNode(), 0))
                        .then(class_2170.method_9247("place")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                                .executes(context -> placeBounty(context, mod, mod.config().bounty().defaultDurationSeconds()))
                                                .then(class_2170.method_9244("durationSeconds", LongArgumentType.longArg(1))
                                                        .executes(context -> placeBounty(context, mod, LongArgumentType.getLong(context, "durationSeconds")))))))
                        .then(class_2170.method_9247("list")
                                .executes(context -> listBounties(context, mod, null))
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> listBounties(context, mod, class_2186.method_9315(context, "player"))))))
                .then(class_2170.method_9247("scoreboard")
                        .requires(source -> mod.permissionService().hasAny(
                                source,
                                0,
                                mod.config().permissions().scoreboardNode()
                        ))
                        .executes(context -> showScoreboardStatus(context, mod))
                        .then(class_2170.method_9247("toggle")
                                .executes(context -> toggleScoreboard(context, mod)))
                        .then(class_2170.method_9247("on")
                                .executes(context -> setScoreboardVisibility(context, mod, true)))
                        .then(class_2170.method_9247("off")
                                .executes(context -> setScoreboardVisibility(context, mod, false))))
                .then(class_2170.method_9247("top")
                        .requires(source -> mod.permissionService().hasAny(
                                source,
                                0,
                                mod.config().permissions().leaderboardNode()
                        ))
                        .executes(context -> showLeaderboard(context, mod, 1))
                        .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                .executes(context -> showLeaderboard(context, mod, IntegerArgumentType.getInteger(context, "page")))))
                .then(class_2170.method_9247("tracker")
                        .requires(source -> mod.permissionService().hasAny(
                                source,
                                2,
                                mod.config().permissions().adminNode()
                        ))
                        .then(class_2170.method_9247("give")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                                .executes(context -> giveTrackerCompass(context, mod))))))
                .then(class_2170.method_9247("contracts")
                        .executes(context -> openContracts(context, mod))
                        .then(class_2170.method_9247("selected")
                                .executes(context -> showSelectedContract(context, mod)))
                        .then(class_2170.method_9247("clear")
                                .executes(context -> clearSelectedContract(context, mod))))
                .then(class_2170.method_9247("reload")
                        .requires(source -> mod.permissionService().hasAny(
                                source,
                                2,
                                mod.config().permissions().adminNode(),
                                mod.config().permissions().reloadNode()
                        ))
                        .executes(context -> reload(context, mod)))
                .then(class_2170.method_9247("set")
                        .requires(source -> mod.permissionService().hasAny(
                                source,
                                2,
                                mod.config().permissions().adminNode(),
                                mod.config().permissions().setNode()
                        ))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(0))
                                        .executes(context -> setBalance(context, mod)))))
                .then(class_2170.method_9247("add")
                        .requires(source -> mod.permissionService().hasAny(
                                source,
                                2,
                                mod.config().permissions().adminNode(),
                                mod.config().permissions().addNode()
                        ))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                        .executes(context -> addBalance(context, mod)))))
                .then(class_2170.method_9247("take")
                        .requires(source -> mod.permissionService().hasAny(
                                source,
                                2,
                                mod.config().permissions().adminNode(),
                                mod.config().permissions().takeNode()
                        ))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                        .executes(context -> takeBalance(context, mod)))));
    }

    /**
     * Resolving the executing player from the source can throw CommandSyntaxException, which
     * Brigadier turns into an error reply instead of running the rest of the method.
     */
    private static int showOwnBalance(CommandContext<class_2168> context, SoulStealMod mod) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        context.getSource().method_9226(() -> SoulTexts.info("Your balance is " + mod.soulService().balanceOf(player.method_5667()) + " souls."), false);
        return 1;
    }

    /**
     * Only reachable past the permission predicate on the player argument; both the name and the
     * balance come from the resolved player argument, not from the sender.
     */
    private static int showTargetBalance(CommandContext<class_2168> context, SoulStealMod mod) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(context, "player");
        context.getSource().method_9226(() -> SoulTexts.info(target.method_5477().getString() + " has " + mod.soulService().balanceOf(target.method_5667()) + " souls."), false);
        return 1;
    }

    /**
     * Looks up sender, target and amount first, then applies two checks in order: a self-transfer
     * rule, then the soul service's own result.
     */
    private static int transferSouls(CommandContext<class_2168> context, SoulStealMod mod) throws CommandSyntaxException {
        class_3222 sender = context.getSource().method_9207();
        class_3222 target = class_2186.method_9315(context, "player");
        long amount = LongArgumentType.getLong(context, "amount");

        // Compares the same identifiers the soul service keys balances by, so a player cannot send
        // souls to themselves and the service is never called in that case.
        if (sender.method_5667().equals(target.method_5667())) {
            context.getSource().method_9213(SoulTexts.error("You cannot transfer souls to yourself."));
            return 0;
        }

        // When the service refuses, its own message is relayed as the error and no player is
        // notified.
        SoulService.TransferResult result = mod.soulService().transfer(sender.method_5667(), target.method_5667(), amount);
        if (!result.success()) {
            context.getSource().method_9213(SoulTexts.error(result.message()));
            return 0;
        }

        // Only after a successful transfer are both players told: the sender gets a success line
        // and the recipient an info line, both sent to the player objects rather than to the
        // command source.
        sender.method_7353(SoulTexts.success("Transferred " + amount + " souls to " + target.method_5477().getString() + "."), false);
        target.method_7353(SoulTexts.info(sender.method_5477().getString() + " sent you " + amount + " souls."), false);
        return 1;
    }

    /**
     * categoryKey is null for the bare shop literal and the typed word otherwise. The third
     * argument to openShop is 0 for every call from here.
     */
    private static int openShop(CommandContext<class_2168> context, SoulStealMod mod, String categoryKey) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        mod.shopService().openShop(player, categoryKey, 0);
        return 1;
    }

    /**
     * Reports the player's stored preference even when the config switch is off, and appends a
     * note in that case so the reply shows both states.
     */
    private static int showScoreboardStatus(CommandContext<class_2168> context, SoulStealMod mod) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        boolean visible = mod.hudService().isScoreboardVisible(player.method_5667());
        String message = visible
                ? "Your Soul Steal scoreboard is enabled."
                : "Your Soul Steal scoreboard is disabled.";
        if (!mod.config().hud().scoreboard().enabled()) {
            message += " The server-wide HUD toggle is disabled in config.";
        }

        // Copied into a new variable because message is reassigned above, and a lambda may only
        // capture effectively final locals.
        String finalMessage = message;
        context.getSource().method_9226(() -> SoulTexts.info(finalMessage), false);
        return 1;
    }

    /**
     * The config switch is checked first, so when it is off no player lookup or preference change
     * happens. toggleScoreboardVisible returns the new state, which the reply reports.
     */
    private static int toggleScoreboard(CommandContext<class_2168> context, SoulStealMod mod) throws CommandSyntaxException {
        if (!mod.config().hud().scoreboard().enabled()) {
            context.getSource().method_9213(SoulTexts.error("The scoreboard HUD is disabled in config."));
            return 0;
        }

        class_3222 player = context.getSource().method_9207();
        boolean visible = mod.hudService().toggleScoreboardVisible(player);
        context.getSource().method_9226(() -> SoulTexts.success("Scoreboard HUD " + (visible ? "enabled." : "disabled.")), false);
        return 1;
    }

    /**
     * Same config guard as toggleScoreboard, but it sets the requested state rather than flipping
     * it, and the reply repeats the requested value.
     */
    private static int setScoreboardVisibility(CommandContext<class_2168> context, SoulStealMod mod, boolean visible) throws CommandSyntaxException {
        if (!mod.config().hud().scoreboard().enabled()) {
            context.getSource().method_9213(SoulTexts.error("The scoreboard HUD is disabled in config."));
            return 0;
        }

        class_3222 player = context.getSource().method_9207();
        mod.hudService().setScoreboardVisible(player, visible);
        context.getSource().method_9226(() -> SoulTexts.success("Scoreboard HUD " + (visible ? "enabled." : "disabled.")), false);
        return 1;
    }

    /**
     * An empty page is reported as info and still returns 1, so it counts as success rather than
     * an error.
     */
    private static int showLeaderboard(CommandContext<class_2168> context, SoulStealMod mod, int page) {
        HudService.LeaderboardPage leaderboardPage = mod.hudService().leaderboard(page);
        if (leaderboardPage.entries().isEmpty()) {
            context.getSource().method_9226(() -> SoulTexts.info("No tracked soul balances are available yet."), false);
            return 1;
        }

        // Clamped to at least 1 so a zero or negative configured size still gives rising ranks.
        // Ranks are only correct when this matches the size the hud service used to cut the page.
        int pageSize = Math.max(1, mod.config().hud().leaderboard().pageSize());
        context.getSource().method_9226(
                () -> SoulTexts.info("Soul leaderboard page " + leaderboardPage.page() + "/" + leaderboardPage.totalPages()),
                false
        );
        for (int index = 0; index < leaderboardPage.entries().size(); index++) {
            HudService.LeaderboardEntry entry = leaderboardPage.entries().get(index);
            // Rank continues across pages from the page number the service reports, not the
            // requested argument. With a page size of 10, the first entry on page 3 is (3 - 1) *
            // 10 + 0 + 1 = 21. It is declared inside the loop so each line's lambda captures its
            // own value.
            int rank = ((leaderboardPage.page() - 1) * pageSize) + index + 1;
            context.getSource().method_9226(
                    () -> class_2561.method_43470("#" + rank + " " + entry.playerName() + " - " + entry.souls() + " souls")
                            .method_27692(class_124.field_1080),
                    false
            );
        }
        return 1;
    }

    /**
     * The receiving player and the tracked target both come from player arguments, and the tracker
     * service does the item work. The reply passes true as its second argument, as the reload,
     * set, add and take replies do, while player-facing replies pass false.
     */
    private static int giveTrackerCompass(CommandContext<class_2168> context, SoulStealMod mod) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "player");
        class_3222 target = class_2186.method_9315(context, "target");

        mod.trackerCompassService().giveTrackerCompass(player, target);
        context.getSource().method_9226(
                () -> SoulTexts.success("Gave a tracker compass to " + player.method_5477().getString() + " for " + target.method_5477().getString() + "."),
                true
        );
        return 1;
    }

    /**
     * Delegates entirely to the contract gui service for the executing player.
     */
    private static int openContracts(CommandContext<class_2168> context, SoulStealMod mod) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        mod.contractGuiService().openContracts(player);
        return 1;
    }

    /**
     * Having no selected contract is not an error: it replies with info and returns 1. Otherwise
     * progress is looked up by player and contract id and shown against amountRequired, for
     * example 4/10.
     */
    private static int showSelectedContract(CommandContext<class_2168> context, SoulStealMod mod) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        Optional<ContractDefinition> selected = mod.contractService().selectedContract(player.method_5667());
        if (selected.isEmpty()) {
            context.getSource().method_9226(() -> SoulTexts.info("You do not have a selected contract."), false);
            return 1;
        }

        ContractDefinition contract = selected.get();
        long progress = mod.contractService().progress(player.method_5667(), contract.id());
        context.getSource().method_9226(
                () -> SoulTexts.info("Selected contract: " + contract.name() + " " + progress + "/" + contract.amountRequired() + " souls reward " + contract.reward()),
                false
        );
        return 1;
    }

    /**
     * No result is read from clearContract, so the success reply is sent even when nothing was
     * selected.
     */
    private static int clearSelectedContract(CommandContext<class_2168> context, SoulStealMod mod) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        mod.contractService().clearContract(player.method_5667());
        context.getSource().method_9226(() -> SoulTexts.success("Cleared your selected contract."), false);
        return 1;
    }

    /**
     * durationSeconds is either the typed argument or the configured default, chosen in the tree.
     * The bounty service receives both ids and display names plus the current wall-clock time in
     * milliseconds.
     */
    private static int placeBounty(CommandContext<class_2168> context, SoulStealMod mod, long durationSeconds) throws CommandSyntaxException {
        class_3222 placer = context.getSource().method_9207();
        class_3222 target = class_2186.method_9315(context, "player");
        long amount = LongArgumentType.getLong(context, "amount");

        BountyService.PlaceBountyResult result = mod.bountyService().placeBounty(
                placer.method_5667(),
                placer.method_5477().getString(),
                target.method_5667(),
                target.method_5477().getString(),
                amount,
                durationSeconds,
                System.currentTimeMillis()
        );
        // A rejected placement is reported only to the placer, using the service's message, and
        // nothing is announced.
        if (!result.success()) {
            context.getSource().method_9213(SoulTexts.error(result.message()));
            return 0;
        }

        // On success the text is not sent as command feedback. It goes through the server object
        // reached from the source, and it names the duration formatted by DurationFormatter.
        class_2561 broadcast = SoulTexts.info(placer.method_5477().getString()
                + " placed a " + amount + " soul bounty on " + target.method_5477().getString()
                + " for " + DurationFormatter.formatSeconds(durationSeconds) + ".");
        context.getSource().method_9211().method_3760().method_43514(broadcast, false);
        return 1;
    }

    /**
     * target is null for bounty list without a player, which selects all active bounties; with a
     * player, only bounties on that target are listed.
     */
    private static int listBounties(CommandContext<class_2168> context, SoulStealMod mod, class_3222 target) {
        List<StoredBounty> bounties = target == null
                ? mod.bountyService().activeBounties()
                : mod.bountyService().activeBountiesForTarget(target.method_5667());
        // An empty result is reported as info and still returns 1.
        if (bounties.isEmpty()) {
            context.getSource().method_9226(() -> SoulTexts.info("There are no matching active bounties."), false);
            return 1;
        }

        context.getSource().method_9226(() -> SoulTexts.info("Active bounties: " + bounties.size()), false);
        for (StoredBounty bounty : bounties) {
            // Rounds the remaining time up to whole seconds and never below zero. With 1500 ms
            // left, (1500 + 999) / 1000 = 2; with exactly 1000 ms left it gives 1. An expiry 5000
            // ms in the past gives -4001 / 1000 = -4, which is clamped to 0. The clock is read
            // again for each bounty.
            long remainingSeconds = Math.max(0L, (bounty.expiresAtEpochMillis() - System.currentTimeMillis() + 999L) / 1000L);
            context.getSource().method_9226(() -> class_2561.method_43470(
                            "- " + bounty.targetName()
                                    + " | " + bounty.soulValue() + " souls"
                                    + " | by " + bounty.placerName()
                                    + " | expires in " + DurationFormatter.formatSeconds(remainingSeconds)
                    ).method_27692(class_124.field_1080),
                    false
            );
        }
        return 1;
    }

    /**
     * reloadConfiguration reports its outcome as a boolean. On false the error points to the
     * server log and the command returns 0.
     */
    private static int reload(CommandContext<class_2168> context, SoulStealMod mod) {
        if (!mod.reloadConfiguration()) {
            context.getSource().method_9213(SoulTexts.error("Failed to reload Soul Steal configuration. Check the server log for details."));
            return 0;
        }

        context.getSource().method_9226(() -> SoulTexts.success("Reloaded Soul Steal configuration."), true);
        return 1;
    }

    /**
     * setSouls returns nothing used here, so the reply echoes the requested amount. Only this
     * admin command may pass 0, since the tree allows it only for set.
     */
    private static int setBalance(CommandContext<class_2168> context, SoulStealMod mod) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(context, "player");
        long amount = LongArgumentType.getLong(context, "amount");
        mod.soulService().setSouls(target.method_5667(), amount);
        context.getSource().method_9226(() -> SoulTexts.success("Set " + target.method_5477().getString() + " to " + amount + " souls."), true);
        return 1;
    }

    /**
     * addSouls returns the resulting balance, which the reply shows alongside the added amount.
     */
    private static int addBalance(CommandContext<class_2168> context, SoulStealMod mod) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(context, "player");
        long amount = LongArgumentType.getLong(context, "amount");
        long balance = mod.soulService().addSouls(target.method_5667(), amount);
        context.getSource().method_9226(() -> SoulTexts.success("Added " + amount + " souls to " + target.method_5477().getString() + ". New balance: " + balance), true);
        return 1;
    }

    /**
     * removeSouls also returns a balance, and the reply shows whatever value the service returns
     * rather than computing balance minus amount here.
     */
    private static int takeBalance(CommandContext<class_2168> context, SoulStealMod mod) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(context, "player");
        long amount = LongArgumentType.getLong(context, "amount");
        long balance = mod.soulService().removeSouls(target.method_5667(), amount);
        context.getSource().method_9226(() -> SoulTexts.success("Removed " + amount + " souls from " + target.method_5477().getString() + ". New balance: " + balance), true);
        return 1;
    }
}
