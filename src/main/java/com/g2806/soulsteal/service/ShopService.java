/*
 * Runs a paged, chest-style soul shop over the configured catalog, plus the purchase logic behind
 * it. Opening or clicking resolves an immutable view record (category home, one category's
 * entries, or an amount picker). openView hands that record to a SoulShopScreenHandler, which
 * calls back into createInventory to render it and handleClick to react. Views are never mutated:
 * every click resolves a fresh view from the current config and reopens the screen. Purchases
 * check unlock and cooldown state in the data store, charge souls, grant rewards, refund if
 * granting fails, then record unlock and cooldown data and save.
 */
package com.g2806.soulsteal.service;

import com.g2806.soulsteal.config.ConfigBundle;
import com.g2806.soulsteal.data.SoulStealDataStore;
import com.g2806.soulsteal.shop.RewardDefinition;
import com.g2806.soulsteal.shop.ShopCatalog;
import com.g2806.soulsteal.shop.ShopCategoryDefinition;
import com.g2806.soulsteal.shop.ShopEntryDefinition;
import com.g2806.soulsteal.shop.SoulShopScreenHandler;
import com.g2806.soulsteal.util.DurationFormatter;
import com.g2806.soulsteal.util.SoulTexts;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.class_9334;

public final class ShopService {

    /**
     * The amount picker always has 3 rows, so 27 slots. The SLOT constants index into them: the
     * adjust buttons sit in the middle row at slots 10 to 16 with the preview at 13, and the
     * bottom row holds back at 18, max at 20 and confirm at 22.
     */
    private static final int QUANTITY_ROWS = 3;
    private static final int SLOT_MINUS_SIXTEEN = 10;
    private static final int SLOT_MINUS_EIGHT = 11;
    private static final int SLOT_MINUS_ONE = 12;
    private static final int SLOT_PREVIEW = 13;
    private static final int SLOT_PLUS_ONE = 14;
    private static final int SLOT_PLUS_EIGHT = 15;
    private static final int SLOT_PLUS_SIXTEEN = 16;
    private static final int SLOT_BACK = 18;
    private static final int SLOT_MAX = 20;
    private static final int SLOT_CONFIRM = 22;

    /**
     * Read on every resolve and render, so a config reload affects the next view built, while an
     * already-open view keeps the definitions it captured.
     */
    private final Supplier<ConfigBundle> bundleSupplier;
    private final SoulService soulService;
    private final RewardService rewardService;
    private final SoulStealDataStore dataStore;

    public ShopService(Supplier<ConfigBundle> bundleSupplier, SoulService soulService, RewardService rewardService, SoulStealDataStore dataStore) {
        this.bundleSupplier = bundleSupplier;
        this.soulService = soulService;
        this.rewardService = rewardService;
        this.dataStore = dataStore;
    }

    /**
     * A null or blank key opens the home view; an unknown non-blank key still opens a category,
     * because resolveCategoryView falls back to the first configured one.
     */
    public void openShop(class_3222 player, String requestedCategoryKey, int requestedPage) {
        if (requestedCategoryKey != null && !requestedCategoryKey.isBlank()) {
            openView(player, resolveCategoryView(requestedCategoryKey, requestedPage));
            return;
        }
        openView(player, resolveHomeView(requestedPage));
    }

    /**
     * Exhaustive switch over the sealed ShopView, so a new permitted view type must get a case
     * here and in handleClick.
     */
    public class_1277 createInventory(class_3222 player, ShopView view) {
        return switch (view) {
            case HomeView homeView -> createHomeInventory(player, homeView);
            case CategoryView categoryView -> createCategoryInventory(player, categoryView);
            case AmountView amountView -> createAmountInventory(player, amountView);
        };
    }

    public void handleClick(class_3222 player, ShopView view, int slotIndex) {
        switch (view) {
            case HomeView homeView -> handleHomeClick(player, homeView, slotIndex);
            case CategoryView categoryView -> handleCategoryClick(player, categoryView, slotIndex);
            case AmountView amountView -> handleAmountClick(player, amountView, slotIndex);
        }
    }

    /**
     * Slots below visibleCategories().size() map one to one to the icons createHomeInventory
     * placed from slot 0. The last row starts at controlBase, with previous at +1 and next at +7;
     * for 4 rows, controlBase is 27, so previous is 28 and next is 34. Other slots, including the
     * info button at +4 and filler, do nothing.
     */
    private void handleHomeClick(class_3222 player, HomeView view, int slotIndex) {
        int controlBase = view.itemSlotsPerPage();
        if (slotIndex >= 0 && slotIndex < view.visibleCategories().size()) {
            openView(player, resolveCategoryView(view.visibleCategories().get(slotIndex).key(), 0));
            return;
        }
        // Page targets are clamped, so clicking previous on page 0 just reopens page 0.
        if (slotIndex == controlBase + 1) {
            openView(player, resolveHomeView(Math.max(0, view.pageIndex() - 1)));
        } else if (slotIndex == controlBase + 7) {
            openView(player, resolveHomeView(Math.min(view.totalPages() - 1, view.pageIndex() + 1)));
        }
    }

    /**
     * An entry click either opens the amount picker or buys one unit at once, then reopens the
     * same page so unlock and cooldown lore refresh. In this view controlBase itself is the home
     * button.
     */
    private void handleCategoryClick(class_3222 player, CategoryView view, int slotIndex) {
        int controlBase = view.itemSlotsPerPage();
        if (slotIndex >= 0 && slotIndex < view.visibleEntries().size()) {
            ShopEntryDefinition entry = view.visibleEntries().get(slotIndex);
            // The maximum depends on the current soul balance, so a player who can afford only one
            // unit skips the picker even when custom amounts are enabled.
            int maxAmount = maxPurchasableAmount(player, entry);
            if (maxAmount > 1) {
                openView(player, resolveAmountView(player, view.category().key(), view.pageIndex(), entry.id(), 1));
                return;
            }
            PurchaseResult result = purchase(player, view.category().key(), entry, 1);
            player.method_7353(result.success() ? SoulTexts.success(result.message()) : SoulTexts.error(result.message()), false);
            openView(player, resolveCategoryView(view.category().key(), view.pageIndex()));
            return;
        }

        if (slotIndex == controlBase) {
            openView(player, resolveHomeView(0));
        } else if (slotIndex == controlBase + 1) {
            openView(player, resolveCategoryView(view.category().key(), Math.max(0, view.pageIndex() - 1)));
        } else if (slotIndex == controlBase + 7) {
            openView(player, resolveCategoryView(view.category().key(), Math.min(view.totalPages() - 1, view.pageIndex() + 1)));
        }
    }

    /**
     * Back and confirm return to the category page stored in returnPageIndex. Max asks for
     * view.maxQuantity, but resolveAmountView recomputes the limit from the current balance and
     * may clamp it lower.
     */
    private void handleAmountClick(class_3222 player, AmountView view, int slotIndex) {
        if (slotIndex == SLOT_BACK) {
            openView(player, resolveCategoryView(view.category().key(), view.returnPageIndex()));
            return;
        }
        if (slotIndex == SLOT_MAX) {
            openView(player, resolveAmountView(player, view.category().key(), view.returnPageIndex(), view.entry().id(), view.maxQuantity()));
            return;
        }
        if (slotIndex == SLOT_CONFIRM) {
            PurchaseResult result = purchase(player, view.category().key(), view.entry(), view.quantity());
            player.method_7353(result.success() ? SoulTexts.success(result.message()) : SoulTexts.error(result.message()), false);
            openView(player, resolveCategoryView(view.category().key(), view.returnPageIndex()));
            return;
        }

        // The new value may leave the valid range; resolveAmountView clamps it to between 1 and
        // the max. For example, quantity 5 with max 12: +16 gives 21, clamped to 12; -8 gives -3,
        // clamped to 1. Preview and filler slots hit default and leave the quantity unchanged.
        int updatedQuantity = switch (slotIndex) {
            case SLOT_MINUS_SIXTEEN -> view.quantity() - 16;
            case SLOT_MINUS_EIGHT -> view.quantity() - 8;
            case SLOT_MINUS_ONE -> view.quantity() - 1;
            case SLOT_PLUS_ONE -> view.quantity() + 1;
            case SLOT_PLUS_EIGHT -> view.quantity() + 8;
            case SLOT_PLUS_SIXTEEN -> view.quantity() + 16;
            default -> view.quantity();
        };
        // The view is reopened only when a step button changed the value.
        if (updatedQuantity != view.quantity()) {
            openView(player, resolveAmountView(player, view.category().key(), view.returnPageIndex(), view.entry().id(), updatedQuantity));
        }
    }

    /**
     * Checks run in a fixed order (unlock, cooldown, balance, reward validation) before any souls
     * move. Souls are removed before granting, and the same totalCost is added back if granting
     * fails. Unlock and cooldown records are written only after a successful grant.
     */
    private PurchaseResult purchase(class_3222 player, String categoryKey, ShopEntryDefinition entry, int amountMultiplier) {
        long now = System.currentTimeMillis();
        String purchaseKey = purchaseKey(categoryKey, entry);
        if (!entry.repeatable() && isUnlocked(player, purchaseKey)) {
            return new PurchaseResult(false, "That shop entry is already unlocked on your account.");
        }
        long cooldownExpiry = purchaseCooldownExpiry(player, purchaseKey);
        if (cooldownExpiry > now) {
            // Rounds the remaining time up to whole seconds with a floor of 1: 1500 ms left gives
            // (1500 + 999) / 1000 = 2 seconds.
            long secondsRemaining = Math.max(1L, (cooldownExpiry - now + 999L) / 1000L);
            return new PurchaseResult(false, "That item is on cooldown for another " + DurationFormatter.formatSeconds(secondsRemaining) + ".");
        }

        // A multiplier below 1 counts as 1. Cost and rewards scale together: cost 25 with quantity
        // 4 charges 100 souls for four scaled reward bundles.
        int quantity = Math.max(1, amountMultiplier);
        long totalCost = entry.cost() * quantity;
        List<RewardDefinition> rewards = rewardService.scaleItemRewards(entry.rewards(), quantity);
        if (!soulService.hasSouls(player.method_5667(), totalCost)) {
            return new PurchaseResult(false, "You do not have enough souls for that purchase.");
        }

        RewardService.ValidationResult validation = rewardService.validateRewards(rewards);
        if (!validation.success()) {
            return new PurchaseResult(false, validation.message());
        }

        // From here the balance is already reduced, so the refund on the next failure path is what
        // keeps the player's souls intact.
        soulService.removeSouls(player.method_5667(), totalCost);
        RewardService.GrantResult grantResult = rewardService.grantRewards(player, rewards);
        if (!grantResult.success()) {
            soulService.addSouls(player.method_5667(), totalCost);
            return new PurchaseResult(false, grantResult.message());
        }

        // Unlocks and cooldowns are keyed per player by method_5845 and per entry by purchaseKey.
        // The cooldown is stored as an absolute expiry in epoch milliseconds: 300 seconds gives
        // now + 300000.
        if (!entry.repeatable()) {
            dataStore.data().unlockedEntries().computeIfAbsent(player.method_5845(), ignored -> new HashSet<>()).add(purchaseKey);
        }
        if (entry.cooldownSeconds() > 0L) {
            dataStore.data().purchaseCooldowns().computeIfAbsent(player.method_5845(), ignored -> new HashMap<>())
                    .put(purchaseKey, now + (entry.cooldownSeconds() * 1000L));
        }
        // Runs after the in-memory data changed; a write failure surfaces as UncheckedIOException
        // from saveQuietly.
        saveQuietly();

        // The "Nx " prefix appears only for bulk buys, e.g. "Purchased 3x Name for 90 souls.".
        String quantityLabel = quantity > 1 ? quantity + "x " : "";
        return new PurchaseResult(true, "Purchased " + quantityLabel + entry.name() + " for " + totalCost + " souls.");
    }

    /**
     * Throws if the catalog has no categories. Worked example: 20 categories and 3 rows give 18
     * slots per page and ceil(20 / 18) = 2 pages; a request for page 5 clamps to page 1, showing
     * categories 18 and 19. The visible slice is copied into a new list.
     */
    private HomeView resolveHomeView(int requestedPage) {
        ShopCatalog catalog = bundleSupplier.get().shopCatalog();
        List<ShopCategoryDefinition> categories = catalog.categories();
        if (categories.isEmpty()) {
            throw new IllegalStateException("The configured shop does not contain any categories.");
        }

        int itemSlotsPerPage = pageSize(catalog.rows());
        // Math.max(1, ...) keeps at least one page, so an empty list still yields page 0.
        int totalPages = Math.max(1, (int) Math.ceil((double) categories.size() / itemSlotsPerPage));
        int page = Math.max(0, Math.min(totalPages - 1, requestedPage));
        int fromIndex = page * itemSlotsPerPage;
        int toIndex = Math.min(categories.size(), fromIndex + itemSlotsPerPage);
        List<ShopCategoryDefinition> visibleCategories = new ArrayList<>(categories.subList(fromIndex, toIndex));
        return new HomeView(catalog.title(), catalog.rows(), page, totalPages, itemSlotsPerPage, categories.size(), visibleCategories);
    }

    /**
     * An unknown key falls back to the first category; the lambda returns null only when there are
     * no categories, which then throws below.
     */
    private CategoryView resolveCategoryView(String requestedCategoryKey, int requestedPage) {
        ShopCatalog catalog = bundleSupplier.get().shopCatalog();
        ShopCategoryDefinition category = catalog.category(requestedCategoryKey).orElseGet(() -> catalog.categories().isEmpty() ? null : catalog.categories().get(0));
        if (category == null) {
            throw new IllegalStateException("The configured shop does not contain any categories.");
        }

        // Entries are ordered by their configured slot and then by id, but they are packed into
        // consecutive slots from 0. The slot value therefore sets only the order, not the
        // position.
        List<ShopEntryDefinition> entries = category.entries().stream()
                .sorted(Comparator.comparingInt(ShopEntryDefinition::slot).thenComparing(ShopEntryDefinition::id))
                .toList();

        int itemSlotsPerPage = pageSize(catalog.rows());
        // An empty category gives one page with fromIndex and toIndex both 0, so no entry icons
        // are shown.
        int totalPages = Math.max(1, (int) Math.ceil((double) entries.size() / itemSlotsPerPage));
        int page = Math.max(0, Math.min(totalPages - 1, requestedPage));
        int fromIndex = page * itemSlotsPerPage;
        int toIndex = Math.min(entries.size(), fromIndex + itemSlotsPerPage);
        List<ShopEntryDefinition> visibleEntries = new ArrayList<>(entries.subList(fromIndex, toIndex));
        return new CategoryView(catalog.title(), catalog.rows(), category, page, totalPages, itemSlotsPerPage, visibleEntries);
    }

    /**
     * Unlike resolveCategoryView, this throws IllegalArgumentException for an unknown category or
     * entry instead of falling back. The returned quantity always lies between 1 and maxQuantity,
     * and maxQuantity is at least 1.
     */
    private AmountView resolveAmountView(class_3222 player, String categoryKey, int returnPageIndex, String entryId, int requestedQuantity) {
        ShopCatalog catalog = bundleSupplier.get().shopCatalog();
        ShopCategoryDefinition category = requireCategory(catalog, categoryKey);
        ShopEntryDefinition entry = requireEntry(category, entryId);
        int maxQuantity = Math.max(1, maxPurchasableAmount(player, entry));
        int quantity = Math.max(1, Math.min(maxQuantity, requestedQuantity));
        return new AmountView(catalog.title(), category, returnPageIndex, entry, quantity, maxQuantity);
    }

    /**
     * Filler goes into every slot first, then category icons from slot 0, then controls in the
     * last row. The home view puts no button at controlBase, so that slot keeps its filler.
     */
    private class_1277 createHomeInventory(class_3222 player, HomeView view) {
        ShopCatalog catalog = bundleSupplier.get().shopCatalog();
        // The row count comes from the view captured at resolve time, while the filler item is
        // read from the current config.
        class_1277 inventory = filledInventory(view.rows(), catalog.fillerItemId());
        for (int index = 0; index < view.visibleCategories().size(); index++) {
            inventory.method_5447(index, createCategoryStack(view.visibleCategories().get(index)));
        }

        int controlBase = view.itemSlotsPerPage();
        inventory.method_5447(controlBase + 1, createPageButton(view.pageIndex(), view.totalPages(), true));
        inventory.method_5447(controlBase + 4, createHomeInfoButton(player, view));
        inventory.method_5447(controlBase + 7, createPageButton(view.pageIndex(), view.totalPages(), false));
        return inventory;
    }

    /**
     * Same layout as the home inventory, plus the home button at controlBase, which
     * handleCategoryClick maps back to home page 0.
     */
    private class_1277 createCategoryInventory(class_3222 player, CategoryView view) {
        ShopCatalog catalog = bundleSupplier.get().shopCatalog();
        class_1277 inventory = filledInventory(view.rows(), catalog.fillerItemId());
        for (int index = 0; index < view.visibleEntries().size(); index++) {
            inventory.method_5447(index, createEntryStack(player, view.category().key(), view.visibleEntries().get(index)));
        }

        int controlBase = view.itemSlotsPerPage();
        inventory.method_5447(controlBase, createHomeButton());
        inventory.method_5447(controlBase + 1, createPageButton(view.pageIndex(), view.totalPages(), true));
        inventory.method_5447(controlBase + 4, createCategoryInfoButton(player, view));
        inventory.method_5447(controlBase + 7, createPageButton(view.pageIndex(), view.totalPages(), false));
        return inventory;
    }

    /**
     * Adjust buttons are drawn as unavailable at the bounds, but handleAmountClick still accepts
     * those clicks and relies on clamping.
     */
    private class_1277 createAmountInventory(class_3222 player, AmountView view) {
        ShopCatalog catalog = bundleSupplier.get().shopCatalog();
        class_1277 inventory = filledInventory(QUANTITY_ROWS, catalog.fillerItemId());
        inventory.method_5447(SLOT_MINUS_SIXTEEN, createAdjustmentButton(-16, view.quantity() > 1));
        inventory.method_5447(SLOT_MINUS_EIGHT, createAdjustmentButton(-8, view.quantity() > 1));
        inventory.method_5447(SLOT_MINUS_ONE, createAdjustmentButton(-1, view.quantity() > 1));
        inventory.method_5447(SLOT_PREVIEW, createAmountPreviewStack(player, view));
        inventory.method_5447(SLOT_PLUS_ONE, createAdjustmentButton(1, view.quantity() < view.maxQuantity()));
        inventory.method_5447(SLOT_PLUS_EIGHT, createAdjustmentButton(8, view.quantity() < view.maxQuantity()));
        inventory.method_5447(SLOT_PLUS_SIXTEEN, createAdjustmentButton(16, view.quantity() < view.maxQuantity()));
        inventory.method_5447(SLOT_BACK, rewardService.createPreviewStack(
                "minecraft:barrier",
                "Back",
                List.of(class_2561.method_43470("Return to " + view.category().name()).method_27692(class_124.field_1080))
        ));
        inventory.method_5447(SLOT_MAX, rewardService.createPreviewStack(
                "minecraft:hopper",
                "Use Max Amount",
                List.of(class_2561.method_43470("Current max: " + view.maxQuantity()).method_27692(class_124.field_1080))
        ));
        // Shows cost times quantity, the same total purchase charges for this quantity.
        inventory.method_5447(SLOT_CONFIRM, rewardService.createPreviewStack(
                "minecraft:emerald",
                "Confirm Purchase",
                List.of(
                        class_2561.method_43470("Total cost: " + (view.entry().cost() * view.quantity()) + " souls").method_27692(class_124.field_1065),
                        class_2561.method_43470("Buy " + view.quantity() + " bundle(s).").method_27692(class_124.field_1075)
                )
        ));
        return inventory;
    }

    private class_1799 createCategoryStack(ShopCategoryDefinition category) {
        return rewardService.createPreviewStack(
                category.iconItemId(),
                category.name(),
                List.of(class_2561.method_43470("Open this category.").method_27692(class_124.field_1080))
        );
    }

    /**
     * Lore is built in this order: description lines, cost, reward lines, the custom-amount note,
     * unlock status for one-time entries, then cooldown. The cooldown line shows the time left
     * when a cooldown is active, otherwise the configured length.
     */
    private class_1799 createEntryStack(class_3222 player, String categoryKey, ShopEntryDefinition entry) {
        String purchaseKey = purchaseKey(categoryKey, entry);
        List<class_2561> lore = new ArrayList<>();
        for (String line : entry.description()) {
            lore.add(class_2561.method_43470(line).method_27692(class_124.field_1080));
        }
        lore.add(class_2561.method_43470("Cost: " + entry.cost() + " souls").method_27692(class_124.field_1065));
        lore.addAll(rewardService.describeRewards(entry.rewards()));
        if (canUseCustomAmount(entry)) {
            lore.add(class_2561.method_43470("Custom amount: up to " + entry.maxCustomAmount() + " bundles per purchase").method_27692(class_124.field_1075));
        }
        if (!entry.repeatable()) {
            lore.add(class_2561.method_43470(isUnlocked(player, purchaseKey) ? "Status: Already unlocked" : "Status: One-time unlock").method_27692(class_124.field_1075));
        }

        long cooldownExpiry = purchaseCooldownExpiry(player, purchaseKey);
        if (cooldownExpiry > System.currentTimeMillis()) {
            long secondsRemaining = Math.max(1L, (cooldownExpiry - System.currentTimeMillis() + 999L) / 1000L);
            lore.add(class_2561.method_43470("Cooldown: " + DurationFormatter.formatSeconds(secondsRemaining)).method_27692(class_124.field_1061));
        } else if (entry.cooldownSeconds() > 0L) {
            lore.add(class_2561.method_43470("Cooldown after use: " + DurationFormatter.formatSeconds(entry.cooldownSeconds())).method_27692(class_124.field_1063));
        }
        return rewardService.createPreviewStack(entry.iconItemId(), entry.name(), lore);
    }

    private class_1799 createAmountPreviewStack(class_3222 player, AmountView view) {
        List<class_2561> lore = new ArrayList<>();
        lore.add(class_2561.method_43470("Selected amount: " + view.quantity()).method_27692(class_124.field_1075));
        lore.add(class_2561.method_43470("Total cost: " + (view.entry().cost() * view.quantity()) + " souls").method_27692(class_124.field_1065));
        lore.add(class_2561.method_43470("Your balance: " + soulService.balanceOf(player.method_5667())).method_27692(class_124.field_1080));
        // Rewards are scaled by the same call purchase uses, so the preview matches what would be
        // granted.
        lore.addAll(rewardService.describeRewards(rewardService.scaleItemRewards(view.entry().rewards(), view.quantity())));
        return rewardService.createPreviewStack(view.entry().iconItemId(), view.entry().name(), lore);
    }

    /**
     * A single-space name keeps the filler label blank. This one stack is built once per inventory
     * and reused for every slot by filledInventory.
     */
    private class_1799 createFillerStack(String fillerItemId) {
        class_1799 filler = rewardService.createPreviewStack(fillerItemId, " ", List.of());
        filler.method_57381(class_9334.field_49632);
        return filler;
    }

    /**
     * Availability changes only the lore text and colour. The button is always an arrow, and
     * clicks on it are still handled with clamping.
     */
    private class_1799 createPageButton(int pageIndex, int totalPages, boolean previous) {
        boolean available = previous ? pageIndex > 0 : pageIndex < totalPages - 1;
        String label = previous ? "Previous Page" : "Next Page";
        List<class_2561> lore = new ArrayList<>();
        lore.add(class_2561.method_43470("Page " + (pageIndex + 1) + " of " + totalPages).method_27692(class_124.field_1080));
        lore.add(class_2561.method_43470(available ? "Click to switch pages." : "No more pages in this direction.")
                .method_27692(available ? class_124.field_1075 : class_124.field_1063));
        return rewardService.createPreviewStack(
                "minecraft:arrow",
                label,
                lore
        );
    }

    private class_1799 createHomeButton() {
        return rewardService.createPreviewStack(
                "minecraft:compass",
                "Category Home",
                List.of(class_2561.method_43470("Return to the category overview.").method_27692(class_124.field_1080))
        );
    }

    private class_1799 createHomeInfoButton(class_3222 player, HomeView view) {
        return rewardService.createPreviewStack(
                "minecraft:nether_star",
                "Shop Home",
                List.of(
                        class_2561.method_43470("Souls: " + soulService.balanceOf(player.method_5667())).method_27692(class_124.field_1065),
                        class_2561.method_43470("Categories: " + view.categoryCount()).method_27692(class_124.field_1075),
                        class_2561.method_43470("Page " + (view.pageIndex() + 1) + " / " + view.totalPages()).method_27692(class_124.field_1080)
                )
        );
    }

    private class_1799 createCategoryInfoButton(class_3222 player, CategoryView view) {
        return rewardService.createPreviewStack(
                "minecraft:nether_star",
                view.category().name(),
                List.of(
                        class_2561.method_43470("Souls: " + soulService.balanceOf(player.method_5667())).method_27692(class_124.field_1065),
                        class_2561.method_43470("Items on this page: " + view.visibleEntries().size()).method_27692(class_124.field_1075),
                        class_2561.method_43470("Page " + (view.pageIndex() + 1) + " / " + view.totalPages()).method_27692(class_124.field_1080)
                )
        );
    }

    /**
     * Positive amounts get a "+" prefix and negative ones keep their own sign, so 16 shows "+16"
     * and -8 shows "-8". The icon is an arrow for increases, a spectral arrow for decreases and a
     * barrier when unavailable.
     */
    private class_1799 createAdjustmentButton(int amount, boolean available) {
        String label = (amount > 0 ? "+" : "") + amount;
        List<class_2561> lore = List.of(class_2561.method_43470(available ? "Click to adjust the amount." : "This amount is not available right now.")
                .method_27692(available ? class_124.field_1080 : class_124.field_1063));
        return rewardService.createPreviewStack(
                available ? (amount > 0 ? "minecraft:arrow" : "minecraft:spectral_arrow") : "minecraft:barrier",
                label,
                lore
        );
    }

    /**
     * Size is rows * 9. Each slot is set from method_7972 on the one filler stack.
     */
    private class_1277 filledInventory(int rows, String fillerItemId) {
        class_1277 inventory = new class_1277(rows * 9);
        class_1799 filler = createFillerStack(fillerItemId);
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            inventory.method_5447(slot, filler.method_7972());
        }
        return inventory;
    }

    /**
     * All three must hold: the global selector switch in config, the entry's own flag, and reward
     * support for scaling.
     */
    private boolean canUseCustomAmount(ShopEntryDefinition entry) {
        return bundleSupplier.get().config().shop().customAmountSelectorEnabled()
                && entry.allowCustomAmount()
                && rewardService.supportsCustomAmount(entry.rewards());
    }

    /**
     * Free entries (cost of 0 or less) allow the full maxCustomAmount; otherwise the cap is
     * floor(balance / cost), limited by maxCustomAmount and never below 1. For example, balance
     * 250 and cost 30 give 8, or 5 if maxCustomAmount is 5; balance 10 and cost 30 give 0, raised
     * to 1.
     */
    private int maxPurchasableAmount(class_3222 player, ShopEntryDefinition entry) {
        if (!canUseCustomAmount(entry)) {
            return 1;
        }
        long maxAffordable = entry.cost() <= 0L ? entry.maxCustomAmount() : soulService.balanceOf(player.method_5667()) / entry.cost();
        return (int) Math.max(1L, Math.min(entry.maxCustomAmount(), maxAffordable));
    }

    /**
     * A player with no stored set counts as having nothing unlocked.
     */
    private boolean isUnlocked(class_3222 player, String purchaseKey) {
        return dataStore.data().unlockedEntries().getOrDefault(player.method_5845(), Set.of()).contains(purchaseKey);
    }

    /**
     * Returns 0 when no cooldown is recorded, and 0 is never greater than the current time, so
     * that means no cooldown.
     */
    private long purchaseCooldownExpiry(class_3222 player, String purchaseKey) {
        return dataStore.data().purchaseCooldowns().getOrDefault(player.method_5845(), Map.of()).getOrDefault(purchaseKey, 0L);
    }

    private ShopCategoryDefinition requireCategory(ShopCatalog catalog, String categoryKey) {
        return catalog.category(categoryKey)
                .orElseThrow(() -> new IllegalArgumentException("Unknown shop category: " + categoryKey));
    }

    private ShopEntryDefinition requireEntry(ShopCategoryDefinition category, String entryId) {
        return category.entries().stream()
                .filter(entry -> entry.id().equalsIgnoreCase(entryId))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown shop entry: " + entryId));
    }

    /**
     * Joins the category key and entry id with a colon, e.g. "tools:pick". The same entry id in
     * two categories therefore has separate unlock and cooldown records.
     */
    private String purchaseKey(String categoryKey, ShopEntryDefinition entry) {
        return categoryKey + ":" + entry.id();
    }

    /**
     * The last row is reserved for controls: 6 rows give 45 item slots, and 1 or fewer rows give
     * the minimum of 1.
     */
    private int pageSize(int rows) {
        return Math.max(1, (rows - 1) * 9);
    }

    /**
     * Every navigation builds a new handler bound to this service and the new view, titled with
     * view.title().
     */
    private void openView(class_3222 player, ShopView view) {
        player.method_17355(new class_747(
                (syncId, playerInventory, ignored) -> new SoulShopScreenHandler(syncId, playerInventory, this, view),
                class_2561.method_43470(view.title())
        ));
    }

    /**
     * Wraps the checked IOException from dataStore.save so purchase can stay free of checked
     * exceptions.
     */
    private void saveQuietly() {
        try {
            dataStore.save();
        } catch (IOException exception) {
            throw new UncheckedIOException("Failed to persist shop purchase data.", exception);
        }
    }

    /**
     * Sealed to the three view records so the switches in createInventory and handleClick stay
     * exhaustive. The rows value sizes the rendered inventory.
     */
    public sealed interface ShopView permits HomeView, CategoryView, AmountView {
        String title();

        int rows();
    }

    /**
     * Click handlers show the message as success or error text depending on the success flag.
     */
    public record PurchaseResult(boolean success, String message) {
    }

    /**
     * visibleCategories holds only the current page's slice, while categoryCount is the total
     * across all pages.
     */
    public record HomeView(
            String catalogTitle,
            int rows,
            int pageIndex,
            int totalPages,
            int itemSlotsPerPage,
            int categoryCount,
            List<ShopCategoryDefinition> visibleCategories
    ) implements ShopView {
        @Override
        public String title() {
            return catalogTitle;
        }
    }

    /**
     * The title joins the catalog title and the category name with " - ".
     */
    public record CategoryView(
            String catalogTitle,
            int rows,
            ShopCategoryDefinition category,
            int pageIndex,
            int totalPages,
            int itemSlotsPerPage,
            List<ShopEntryDefinition> visibleEntries
    ) implements ShopView {
        @Override
        public String title() {
            return catalogTitle + " - " + category.name();
        }
    }

    /**
     * returnPageIndex remembers which category page to return to. quantity has already been
     * clamped between 1 and maxQuantity by resolveAmountView.
     */
    public record AmountView(
            String catalogTitle,
            ShopCategoryDefinition category,
            int returnPageIndex,
            ShopEntryDefinition entry,
            int quantity,
            int maxQuantity
    ) implements ShopView {
        @Override
        public String title() {
            return catalogTitle + " - " + entry.name();
        }

        /**
         * Not a record component: always QUANTITY_ROWS, matching the fixed layout built by
         * createAmountInventory.
         */
        @Override
        public int rows() {
            return QUANTITY_ROWS;
        }
    }
}
