/*
 * Keeps each online player's sidebar and bounty boss bar up to date from the soul, contract and
 * bounty services. The per-tick refresh and the join handler also record the player's name, saving
 * the data store only when the stored value changes. The sidebar is drawn purely with packets sent
 * to the one player, against a throwaway scoreboard. Its objective name and the holder names last
 * written are kept in `sidebars`, so the next refresh or clear can undo them. Boss bars live in
 * `bountyBossBars`, and `tick` drops both kinds of entry for players who are no longer listed
 * online. Leaderboard pages are also built here from stored names and soul balances.
 */
package com.g2806.soulsteal.service;

import com.g2806.soulsteal.config.SoulStealConfig;
import com.g2806.soulsteal.data.SoulStealDataStore;
import com.g2806.soulsteal.data.StoredBounty;
import com.g2806.soulsteal.util.DurationFormatter;
import com.g2806.soulsteal.util.HudTexts;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2736;
import net.minecraft.class_274;
import net.minecraft.class_2751;
import net.minecraft.class_2757;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_8646;
import net.minecraft.class_9006;
import net.minecraft.class_9020;
import net.minecraft.server.MinecraftServer;

public final class HudService {
    private final Supplier<SoulStealConfig> configSupplier;
    private final SoulStealDataStore dataStore;
    private final SoulService soulService;
    private final BountyService bountyService;
    private final ContractService contractService;
    /**
     * Per-player objective name plus the holder names written by the last refresh; an entry means
     * the client has been sent the objective.
     */
    private final Map<UUID, SidebarState> sidebars = new HashMap<>();
    /**
     * At most one boss bar per player UUID, created on the first refresh that finds active
     * bounties.
     */
    private final Map<UUID, class_3213> bountyBossBars = new HashMap<>();

    public HudService(
        Supplier<SoulStealConfig> configSupplier,
        SoulStealDataStore dataStore,
        SoulService soulService,
        BountyService bountyService,
        ContractService contractService
    ) {
        this.configSupplier = configSupplier;
        this.dataStore = dataStore;
        this.soulService = soulService;
        this.bountyService = bountyService;
        this.contractService = contractService;
    }

    public void handlePlayerJoin(class_3222 player) {
        rememberPlayer(player);
        refreshPlayerDisplays(player, System.currentTimeMillis());
    }

    /**
     * Sends removal packets and detaches the boss bar while the connection still exists, unlike
     * the pruning in `tick`.
     */
    public void handlePlayerDisconnect(class_3222 player) {
        clearSidebar(player);
        clearBossBar(player);
    }

    /**
     * Every refresh and name update happens first; the maps are pruned only once the full online
     * set is known.
     */
    public void tick(MinecraftServer server, long nowEpochMillis) {
        Set<UUID> onlinePlayers = new HashSet<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            onlinePlayers.add(player.method_5667());
            rememberPlayer(player);
            refreshPlayerDisplays(player, nowEpochMillis);
        }

        // Offline players only lose the map entry, since no packets can reach them.
        sidebars.keySet().removeIf(uuid -> !onlinePlayers.contains(uuid));
        bountyBossBars.entrySet().removeIf(entry -> {
            if (onlinePlayers.contains(entry.getKey())) {
                return false;
            }
            // Stale boss bars get `method_14094` before being dropped, the same step
            // `clearBossBar` takes.
            entry.getValue().method_14094();
            return true;
        });
    }

    /**
     * A player with no stored choice follows the configured default, read fresh from the supplier
     * on each call.
     */
    public boolean isScoreboardVisible(UUID playerUuid) {
        return dataStore.data().scoreboardVisibility().getOrDefault(
            key(playerUuid),
            configSupplier.get().hud().scoreboard().defaultVisible()
        );
    }

    public boolean setScoreboardVisible(class_3222 player, boolean visible) {
        rememberPlayer(player);
        // `previous` is null the first time a player sets a value, which counts as a change and
        // forces a save.
        Boolean previous = dataStore.data().scoreboardVisibility().put(key(player.method_5667()), visible);
        if (!Objects.equals(previous, visible)) {
            saveQuietly();
        }
        // Redraws immediately so the toggle shows without waiting for the next tick.
        refreshSidebar(player, System.currentTimeMillis());
        return visible;
    }

    public boolean toggleScoreboardVisible(class_3222 player) {
        return setScoreboardVisible(player, !isScoreboardVisible(player.method_5667()));
    }

    /**
     * Players known only by name, only by soul balance, or both are merged through the set, so
     * each UUID appears once.
     */
    public LeaderboardPage leaderboard(int requestedPage) {
        Set<String> playerKeys = new HashSet<>(dataStore.data().playerNames().keySet());
        playerKeys.addAll(dataStore.data().souls().keySet());
        List<LeaderboardEntry> allEntries = playerKeys.stream()
            .map(playerKey -> {
                // Keys are parsed back into UUIDs, so every key in both maps must be a UUID
                // string.
                UUID uuid = UUID.fromString(playerKey);
                return new LeaderboardEntry(displayName(uuid), soulService.balanceOf(uuid));
            })
            .sorted(Comparator
                .comparingLong(LeaderboardEntry::souls)
                .reversed()
                .thenComparing(LeaderboardEntry::playerName, String.CASE_INSENSITIVE_ORDER))
            .toList();
        if (allEntries.isEmpty()) {
            return new LeaderboardPage(1, 1, List.of());
        }

        // A configured size below 1 is raised to 1, which also keeps the division below safe.
        int pageSize = Math.max(1, configSupplier.get().hud().leaderboard().pageSize());
        int totalPages = Math.max(1, (int) Math.ceil((double) allEntries.size() / pageSize));
        // Out-of-range requests are clamped: with 23 entries and page size 10 there are 3 pages,
        // so a request for 5 gives page 3, sublist 20 to 23, and 0 or negatives give page 1.
        int page = Math.max(1, Math.min(totalPages, requestedPage));
        int fromIndex = (page - 1) * pageSize;
        int toIndex = Math.min(allEntries.size(), fromIndex + pageSize);
        // The sublist is copied so the page does not keep a view onto the full sorted list.
        return new LeaderboardPage(page, totalPages, new ArrayList<>(allEntries.subList(fromIndex, toIndex)));
    }

    private void refreshPlayerDisplays(class_3222 player, long nowEpochMillis) {
        refreshSidebar(player, nowEpochMillis);
        refreshBossBar(player, nowEpochMillis);
    }

    private void refreshSidebar(class_3222 player, long nowEpochMillis) {
        // Disabling the feature or hiding it for this player tears down any sidebar that was
        // already sent.
        if (!configSupplier.get().hud().scoreboard().enabled() || !isScoreboardVisible(player.method_5667())) {
            clearSidebar(player);
            return;
        }

        // Creation packets are sent only the first time; later refreshes reuse the stored
        // objective name.
        SidebarState state = sidebars.computeIfAbsent(player.method_5667(), uuid -> {
            String objectiveName = objectiveName(uuid);
            class_266 created = createObjective(objectiveName);
            // Mode 0 adds the objective on the client, then it is shown in the sidebar slot
            player.field_13987.method_14364(new class_2751(created, 0));
            player.field_13987.method_14364(new class_2736(class_8646.field_45157, created));
            return new SidebarState(objectiveName, List.of());
        });

        // A new objective object is built on every refresh so the mode 2 update carries the
        // current configured title.
        class_266 objective = createObjective(state.objectiveName());
        // Mode 2 updates the existing objective
        player.field_13987.method_14364(new class_2751(objective, 2));
        // Holders from the previous refresh are each sent a class_9006 packet before the new ones
        // are written, so a line from a longer earlier list is not left behind.
        for (String holder : state.holders()) {
            player.field_13987.method_14364(new class_9006(holder, state.objectiveName()));
        }

        List<class_2561> lines = buildSidebarLines(player, nowEpochMillis);
        List<String> holders = new ArrayList<>(lines.size());
        for (int index = 0; index < lines.size(); index++) {
            String holder = "ssl" + index;
            holders.add(holder);
            // Scores count down from the line count, so the first line gets the highest score;
            // with 3 lines the scores are 3, 2 and 1.
            int score = lines.size() - index;
            player.field_13987.method_14364(new class_2757(
                holder,
                state.objectiveName(),
                score,
                Optional.of(lines.get(index)),
                Optional.empty()
            ));
        }
        // Records the holders just written so the next refresh or clear can address them.
        sidebars.put(player.method_5667(), new SidebarState(state.objectiveName(), holders));
    }

    private void refreshBossBar(class_3222 player, long nowEpochMillis) {
        if (!configSupplier.get().hud().bountyBossbar().enabled()) {
            clearBossBar(player);
            return;
        }

        List<StoredBounty> activeBounties = bountyService.activeBountiesForTarget(player.method_5667());
        if (activeBounties.isEmpty()) {
            clearBossBar(player);
            return;
        }

        long totalValue = activeBounties.stream().mapToLong(StoredBounty::soulValue).sum();
        // The bar tracks the furthest expiry among all active bounties; the `orElse` defaults
        // cannot be reached because the list is non-empty here.
        long latestExpiry = activeBounties.stream().mapToLong(StoredBounty::expiresAtEpochMillis).max().orElse(nowEpochMillis);
        long earliestCreated = activeBounties.stream().mapToLong(StoredBounty::createdAtEpochMillis).min().orElse(nowEpochMillis);
        // Rounds up to whole seconds, so 1500 ms left shows as 2 s and only a time at or past
        // expiry shows 0.
        long remainingSeconds = Math.max(0L, (latestExpiry - nowEpochMillis + 999L) / 1000L);
        // Clamped to at least 1 ms so the division below cannot be by zero.
        long totalLifetime = Math.max(1L, latestExpiry - earliestCreated);
        // Fraction of the span still left: created at 0, expiring at 10000 and now at 2500 gives
        // 7500 / 10000 = 0.75, clamped to the range 0 to 1.
        float percent = Math.max(0.0F, Math.min(1.0F, (float) (latestExpiry - nowEpochMillis) / totalLifetime));

        // The constructor title is set only once; the text set below replaces it on every refresh.
        class_3213 bossBar = bountyBossBars.computeIfAbsent(player.method_5667(), uuid -> new class_3213(
            class_2561.method_43470(configSupplier.get().hud().bountyBossbar().title()),
            class_1259.class_1260.field_5784,
            class_1259.class_1261.field_5795
        ));
        class_5250 bossbarText = HudTexts.title(configSupplier.get().hud().bountyBossbar().title())
            .method_10852(class_2561.method_43470(" "))
            .method_10852(HudTexts.value(String.valueOf(totalValue), class_124.field_1065))
            .method_10852(class_2561.method_43470(" "))
            .method_10852(HudTexts.value("souls", class_124.field_1080))
            .method_10852(class_2561.method_43470(" "))
            .method_10852(HudTexts.value("•", class_124.field_1063))
            .method_10852(class_2561.method_43470(" "))
            .method_10852(HudTexts.value(DurationFormatter.formatSeconds(remainingSeconds), class_124.field_1061));
        bossBar.method_5413(bossbarText);
        bossBar.method_5408(percent);
        bossBar.method_14091(true);
        // Adds the player only when the bar's collection does not already contain them, so
        // repeated ticks do not add them again.
        if (!bossBar.method_14092().contains(player)) {
            bossBar.method_14088(player);
        }
    }

    /**
     * Always yields the Souls line, two more when a contract is selected, and three more when
     * bounties are active, so at most six lines.
     */
    private List<class_2561> buildSidebarLines(class_3222 player, long nowEpochMillis) {
        List<StoredBounty> activeBounties = bountyService.activeBountiesForTarget(player.method_5667());
        List<class_2561> lines = new ArrayList<>();
        lines.add(HudTexts.labeledValue("Souls", String.valueOf(soulService.balanceOf(player.method_5667())), class_124.field_1065));
        contractService.selectedContract(player.method_5667()).ifPresent(contract -> {
            long progress = contractService.progress(player.method_5667(), contract.id());
            lines.add(HudTexts.labeledValue("Contract", contract.name(), class_124.field_1068));
            lines.add(HudTexts.labeledValue("Progress", progress + "/" + contract.amountRequired(), class_124.field_1080));
        });
        if (!activeBounties.isEmpty()) {
            long totalValue = activeBounties.stream().mapToLong(StoredBounty::soulValue).sum();
            long latestExpiry = activeBounties.stream().mapToLong(StoredBounty::expiresAtEpochMillis).max().orElse(nowEpochMillis);
            // Uses the same round-up rule as the boss bar, so both displays show the same
            // remaining time.
            long remainingSeconds = Math.max(0L, (latestExpiry - nowEpochMillis + 999L) / 1000L);
            lines.add(HudTexts.labeledValue("Bounties", String.valueOf(activeBounties.size()), class_124.field_1061));
            lines.add(HudTexts.labeledValue("Wanted", String.valueOf(totalValue), class_124.field_1065));
            lines.add(HudTexts.labeledValue("Time Left", DurationFormatter.formatSeconds(remainingSeconds), class_124.field_1079));
        }
        return lines;
    }

    private void clearSidebar(class_3222 player) {
        SidebarState state = sidebars.remove(player.method_5667());
        if (state == null) {
            return;
        }
        // Mirrors the refresh cleanup: holders are cleared first, and then the objective is
        // removed.
        for (String holder : state.holders()) {
            player.field_13987.method_14364(new class_9006(holder, state.objectiveName()));
        }
        // Mode 1 removes the objective from the client
        player.field_13987.method_14364(new class_2751(createObjective(state.objectiveName()), 1));
    }

    private void clearBossBar(class_3222 player) {
        class_3213 bossBar = bountyBossBars.remove(player.method_5667());
        if (bossBar == null) {
            return;
        }
        bossBar.method_14089(player);
        bossBar.method_14094();
    }

    /**
     * Each call uses a fresh class_269 that is never kept, so the objective exists only to be
     * placed in packets.
     */
    private class_266 createObjective(String objectiveName) {
        class_269 scoreboard = new class_269();
        return scoreboard.method_1168(
            objectiveName,
            class_274.field_1468,
            HudTexts.title(configSupplier.get().hud().scoreboard().title()),
            class_274.class_275.field_1472,
            false,
            class_9020.field_47557
        );
    }

    /**
     * Runs for every online player each tick, but a save happens only when the stored name differs
     * or is missing.
     */
    private void rememberPlayer(class_3222 player) {
        String playerKey = key(player.method_5667());
        String playerName = player.method_5477().getString();
        String previous = dataStore.data().playerNames().put(playerKey, playerName);
        if (!Objects.equals(previous, playerName)) {
            saveQuietly();
        }
    }

    private String displayName(UUID playerUuid) {
        // Players with no recorded name are listed by their UUID string.
        return dataStore.data().playerNames().getOrDefault(key(playerUuid), playerUuid.toString());
    }

    /**
     * Prefix plus the first 14 hex digits of the dashless UUID, giving a 16-character name for
     * each player.
     */
    private String objectiveName(UUID playerUuid) {
        String raw = playerUuid.toString().replace("-", "");
        return "ss" + raw.substring(0, Math.min(14, raw.length()));
    }

    private void saveQuietly() {
        try {
            dataStore.save();
        } catch (IOException exception) {
            // The failure is rethrown unchecked, so it propagates out of `tick`, the join handler
            // or the visibility setters.
            throw new UncheckedIOException("Failed to persist Soul Steal HUD data.", exception);
        }
    }

    private static String key(UUID playerUuid) {
        return playerUuid.toString();
    }

    public record LeaderboardEntry(String playerName, long souls) {
    }

    public record LeaderboardPage(int page, int totalPages, List<LeaderboardEntry> entries) {
    }

    private record SidebarState(String objectiveName, List<String> holders) {
    }
}
