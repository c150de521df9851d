/*
 * Runs a six-row contract browser: a home page with one button per category, and category pages
 * that list available contracts 45 at a time. Each open passes a fresh HomeView or CategoryView
 * record to a new ContractScreenHandler. createInventory renders a view and handleClick acts on a
 * slot click in it. The service keeps no page state: every click rebuilds the list from the
 * current config bundle and ContractService, then reopens with a new view. Selection, progress and
 * availability are read from and written to ContractService per player.
 */
package com.g2806.soulsteal.contract;

import com.g2806.soulsteal.config.ConfigBundle;
import com.g2806.soulsteal.service.ContractService;
import com.g2806.soulsteal.service.RewardService;
import com.g2806.soulsteal.service.SoulService;
import com.g2806.soulsteal.util.DurationFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.class_9334;

public final class ContractGuiService {
    /**
     * Six rows of nine give 54 slots. Slots 0-44 hold contracts and the bottom row 45-53 holds
     * controls; 47, 48, 50 and 51 stay filler.
     */
    private static final int PAGE_ROWS = 6;
    private static final int ITEM_SLOT_COUNT = 45;
    private static final int SLOT_HOME = 45;
    private static final int SLOT_PREVIOUS = 46;
    private static final int SLOT_INFO = 49;
    private static final int SLOT_CLEAR = 52;
    private static final int SLOT_NEXT = 53;
    private final Supplier<ConfigBundle> bundleSupplier;
    private final ContractService contractService;
    private final RewardService rewardService;
    private final SoulService soulService;

    public ContractGuiService(Supplier<ConfigBundle> bundleSupplier, ContractService contractService, RewardService rewardService, SoulService soulService) {
        this.bundleSupplier = bundleSupplier;
        this.contractService = contractService;
        this.rewardService = rewardService;
        this.soulService = soulService;
    }

    public void openContracts(class_3222 player) {
        openHome(player, 0);
    }

    /**
     * The bundle is fetched at each open, so a reloaded catalog changes the title and the contents
     * on the next open.
     */
    public void openHome(class_3222 player, int page) {
        player.method_17355(new class_747((syncId, inventory, ignored) -> new ContractScreenHandler(syncId, inventory, this, new HomeView(page)), class_2561.method_43470(bundleSupplier.get().contractCatalog().hudTitle())));
    }

    public void openCategory(class_3222 player, String categoryKey, int page) {
        player.method_17355(new class_747((syncId, inventory, ignored) -> new ContractScreenHandler(syncId, inventory, this, new CategoryView(categoryKey, page)), class_2561.method_43470(bundleSupplier.get().contractCatalog().hudTitle())));
    }

    /**
     * The switch needs no default branch because View is sealed to HomeView and CategoryView.
     */
    public class_1277 createInventory(class_3222 player, View view) {
        return switch (view) {
            case HomeView homeView -> createHomeInventory(player, homeView);
            case CategoryView categoryView -> createCategoryInventory(player, categoryView);
        };
    }

    public void handleClick(class_3222 player, View view, int slotIndex) {
        if (view instanceof HomeView homeView) {
            handleHomeClick(player, homeView, slotIndex);
        } else if (view instanceof CategoryView categoryView) {
            handleCategoryClick(player, categoryView, slotIndex);
        }
    }

    /**
     * Gives null rather than an empty Optional when nothing is selected; the button builders test
     * for null.
     */
    public ContractDefinition selected(class_3222 player) {
        return contractService.selectedContract(player.method_5667()).orElse(null);
    }

    /**
     * Gives 0 when nothing is selected, so callers need no null check.
     */
    public long progress(class_3222 player) {
        ContractDefinition selected = selected(player);
        return selected == null ? 0L : contractService.progress(player.method_5667(), selected.id());
    }

    public long progress(class_3222 player, ContractDefinition contract) {
        return contractService.progress(player.method_5667(), contract.id());
    }

    /**
     * On false the click handler sends no message but still refreshes the page.
     */
    public boolean select(class_3222 player, ContractDefinition contract) {
        return contractService.selectContract(player, contract.id());
    }

    public void clearSelection(class_3222 player) {
        contractService.clearContract(player.method_5667());
    }

    private class_1277 createHomeInventory(class_3222 player, HomeView view) {
        class_1277 inventory = filledInventory(PAGE_ROWS);
        List<ContractDefinition> mining = bundleSupplier.get().contractCatalog().contractsOfType(ContractType.MINING);
        List<ContractDefinition> hunting = bundleSupplier.get().contractCatalog().contractsOfType(ContractType.HUNTING);
        // These counts come straight from contractsOfType, without the availability filter that
        // contractsFor applies, so they can be higher than the number a category page lists.
        inventory.method_5447(0, createCategoryButton("Mining Contracts", "minecraft:iron_pickaxe", mining.size(), "Browse mining contracts"));
        inventory.method_5447(1, createCategoryButton("Hunting Contracts", "minecraft:zombie_head", hunting.size(), "Browse mob hunting contracts"));
        // Slots 2-48, 50, 51 and 53 stay filler on the home page, so those clicks do nothing.
        inventory.method_5447(SLOT_INFO, createHomeInfoButton(player));
        inventory.method_5447(SLOT_CLEAR, createClearButton(player));
        return inventory;
    }

    /**
     * At most 45 contracts from the requested page fill slots 0-44. Unused item slots keep the
     * filler, and the control row is written after them.
     */
    private class_1277 createCategoryInventory(class_3222 player, CategoryView view) {
        class_1277 inventory = filledInventory(PAGE_ROWS);
        List<ContractDefinition> contracts = pagedContracts(contractsFor(player, view.categoryKey()), view.page());
        for (int index = 0; index < contracts.size() && index < ITEM_SLOT_COUNT; index++) {
            inventory.method_5447(index, createContractStack(player, contracts.get(index)));
        }
        inventory.method_5447(SLOT_HOME, createBackButton());
        inventory.method_5447(SLOT_PREVIOUS, createPageButton(view.page(), totalPages(player, view.categoryKey()), true));
        inventory.method_5447(SLOT_INFO, createCategoryInfoButton(player, view.categoryKey()));
        inventory.method_5447(SLOT_CLEAR, createClearButton(player));
        inventory.method_5447(SLOT_NEXT, createPageButton(view.page(), totalPages(player, view.categoryKey()), false));
        return inventory;
    }

    /**
     * Only slots 0, 1 and the clear slot react; the info button only displays. Clearing reopens
     * home so the info and clear buttons show the new state.
     */
    private void handleHomeClick(class_3222 player, HomeView view, int slotIndex) {
        if (slotIndex == 0) {
            openCategory(player, "mining", 0);
        } else if (slotIndex == 1) {
            openCategory(player, "hunting", 0);
        } else if (slotIndex == SLOT_CLEAR) {
            clearSelection(player);
            player.method_7353(class_2561.method_43470("Cleared selected contract.").method_27692(class_124.field_1060), false);
            openHome(player, view.page());
        }
    }

    /**
     * The clicked slot is mapped back to a contract by rebuilding the same filtered, paged list.
     * If availability changed since the page was drawn, the slot resolves against the new list; a
     * slot past the last contract is ignored. The category reopens whether or not selection
     * succeeded, which refreshes the Selected marker.
     */
    private void handleCategoryClick(class_3222 player, CategoryView view, int slotIndex) {
        if (slotIndex < ITEM_SLOT_COUNT) {
            List<ContractDefinition> contracts = pagedContracts(contractsFor(player, view.categoryKey()), view.page());
            if (slotIndex >= contracts.size()) {
                return;
            }
            ContractDefinition contract = contracts.get(slotIndex);
            if (select(player, contract)) {
                player.method_7353(class_2561.method_43470("Selected contract: " + contract.name()).method_27692(class_124.field_1060), false);
            }
            openCategory(player, view.categoryKey(), view.page());
            return;
        }
        if (slotIndex == SLOT_HOME) {
            openContracts(player);
        } else if (slotIndex == SLOT_PREVIOUS) {
            // Previous and next clamp to the page range: with 2 pages, next on page 1 stays on
            // page 1, and pagedContracts clamps again.
            openCategory(player, view.categoryKey(), Math.max(0, view.page() - 1));
        } else if (slotIndex == SLOT_NEXT) {
            openCategory(player, view.categoryKey(), Math.min(totalPages(player, view.categoryKey()) - 1, view.page() + 1));
        } else if (slotIndex == SLOT_CLEAR) {
            clearSelection(player);
            player.method_7353(class_2561.method_43470("Cleared selected contract.").method_27692(class_124.field_1060), false);
            openCategory(player, view.categoryKey(), view.page());
        }
    }

    /**
     * Lore lines come in a fixed order: description if not blank, then target, matches if any,
     * cooldown if above zero, progress over amount, reward, and repeatable or one-time. A Selected
     * line is added last when this id matches the selected one ignoring case.
     */
    private class_1799 createContractStack(class_3222 player, ContractDefinition contract) {
        long progress = progress(player, contract);
        List<class_2561> lore = new ArrayList<>();
        if (!contract.description().isBlank()) {
            lore.add(class_2561.method_43470(contract.description()).method_27692(class_124.field_1080));
        }
        lore.add(class_2561.method_43470("Target: " + contract.targetSummary()).method_27692(class_124.field_1075));
        if (contract.displayMatches() != null && !contract.displayMatches().isEmpty()) {
            lore.add(class_2561.method_43470("Matches: " + contract.displayMatchesSummary()).method_27692(class_124.field_1062));
        }
        if (contract.cooldownSeconds() > 0) {
            lore.add(class_2561.method_43470("Cooldown: " + DurationFormatter.formatSeconds(contract.cooldownSeconds())).method_27692(class_124.field_1063));
        }
        lore.add(class_2561.method_43470("Progress: " + progress + "/" + contract.amountRequired()).method_27692(class_124.field_1065));
        lore.add(class_2561.method_43470("Reward: " + contract.reward() + " souls").method_27692(class_124.field_1060));
        lore.add(class_2561.method_43470(contract.repeatable() ? "Repeatable" : "One-time").method_27692(class_124.field_1063));
        ContractDefinition selected = selected(player);
        if (selected != null && selected.id().equalsIgnoreCase(contract.id())) {
            lore.add(class_2561.method_43470("Selected").method_27692(class_124.field_1075));
        }
        return createPreviewStack(contract.iconItemId(), contract.name(), lore);
    }

    private class_1799 createCategoryButton(String name, String iconItemId, int count, String description) {
        return createPreviewStack(iconItemId, name, List.of(class_2561.method_43470(description).method_27692(class_124.field_1080), class_2561.method_43470("Contracts: " + count).method_27692(class_124.field_1075)));
    }

    /**
     * Shows the soul balance and the current selection; the progress line is added only when a
     * contract is selected.
     */
    private class_1799 createHomeInfoButton(class_3222 player) {
        ContractDefinition selected = selected(player);
        List<class_2561> lore = new ArrayList<>();
        lore.add(class_2561.method_43470("Souls: " + soulService.balanceOf(player.method_5667())).method_27692(class_124.field_1065));
        lore.add(class_2561.method_43470("Selected: " + (selected == null ? "None" : selected.name())).method_27692(class_124.field_1075));
        if (selected != null) {
            lore.add(class_2561.method_43470("Progress: " + progress(player, selected) + "/" + selected.amountRequired()).method_27692(class_124.field_1080));
        }
        return createPreviewStack("minecraft:nether_star", "Contract Browser", lore);
    }

    private class_1799 createCategoryInfoButton(class_3222 player, String categoryKey) {
        List<ContractDefinition> contracts = contractsFor(player, categoryKey);
        return createPreviewStack("minecraft:nether_star", categoryLabel(categoryKey), List.of(class_2561.method_43470("Contracts: " + contracts.size()).method_27692(class_124.field_1075), class_2561.method_43470("Selected: " + (selected(player) == null ? "None" : selected(player).name())).method_27692(class_124.field_1065)));
    }

    private class_1799 createBackButton() {
        return createPreviewStack("minecraft:barrier", "Back", List.of(class_2561.method_43470("Return to the contract browser.").method_27692(class_124.field_1080)));
    }

    private class_1799 createClearButton(class_3222 player) {
        ContractDefinition selected = selected(player);
        return createPreviewStack("minecraft:redstone_torch", "Clear Selected", List.of(class_2561.method_43470(selected == null ? "No contract selected." : "Clear: " + selected.name()).method_27692(class_124.field_1080), class_2561.method_43470("Remove your active contract.").method_27692(class_124.field_1063)));
    }

    private class_1799 createPageButton(int page, int totalPages, boolean previous) {
        // Availability only sets the hint text and colour. A click on an unavailable arrow still
        // reopens the clamped page. With one page both arrows read "Page 1 of 1" and are
        // unavailable.
        boolean available = previous ? page > 0 : page < totalPages - 1;
        String label = previous ? "Previous Page" : "Next Page";
        return createPreviewStack("minecraft:arrow", label, List.of(class_2561.method_43470("Page " + (page + 1) + " of " + totalPages).method_27692(class_124.field_1080), class_2561.method_43470(available ? "Click to switch pages." : "No more pages in this direction.").method_27692(available ? class_124.field_1075 : class_124.field_1063)));
    }

    /**
     * Category keys are the fixed strings mining and hunting; any other key gives an empty list.
     * Contracts that ContractService reports unavailable for this player are hidden, so they can
     * be neither seen nor clicked.
     */
    private List<ContractDefinition> contractsFor(class_3222 player, String categoryKey) {
        List<ContractDefinition> contracts = switch (categoryKey) {
            case "mining" -> bundleSupplier.get().contractCatalog().contractsOfType(ContractType.MINING);
            case "hunting" -> bundleSupplier.get().contractCatalog().contractsOfType(ContractType.HUNTING);
            default -> List.of();
        };
        return contracts.stream().filter(contract -> contractService.isContractAvailable(player.method_5667(), contract)).toList();
    }

    /**
     * Pages hold 45 contracts and the page is clamped into range. 46 contracts give 2 pages, page
     * 1 holds only index 45, and a request for page 5 shows page 1. An empty list gives one page
     * with an empty slice.
     */
    private List<ContractDefinition> pagedContracts(List<ContractDefinition> contracts, int page) {
        int totalPages = Math.max(1, (int) Math.ceil((double) contracts.size() / ITEM_SLOT_COUNT));
        int actualPage = Math.max(0, Math.min(totalPages - 1, page));
        int from = actualPage * ITEM_SLOT_COUNT;
        int to = Math.min(contracts.size(), from + ITEM_SLOT_COUNT);
        return contracts.subList(from, to);
    }

    /**
     * Never below 1, so the arrows show at least "Page 1 of 1" and clamping the next page never
     * goes below 0.
     */
    private int totalPages(class_3222 player, String categoryKey) {
        return Math.max(1, (int) Math.ceil((double) contractsFor(player, categoryKey).size() / ITEM_SLOT_COUNT));
    }

    private String categoryLabel(String categoryKey) {
        return switch (categoryKey) {
            case "mining" -> "Mining Contracts";
            case "hunting" -> "Hunting Contracts";
            default -> "Contracts";
        };
    }

    /**
     * Every slot starts as filler named with a single space, built from the shop filler item id in
     * config. Callers then overwrite only the slots that carry content.
     */
    private class_1277 filledInventory(int rows) {
        class_1277 inventory = new class_1277(rows * 9);
        class_1799 filler = createPreviewStack(bundleSupplier.get().config().shop().fillerItemId(), " ", List.of());
        filler.method_57381(class_9334.field_49632);
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            inventory.method_5447(slot, filler.method_7972());
        }
        return inventory;
    }

    private class_1799 createPreviewStack(String itemId, String name, List<class_2561> lore) {
        return rewardService.createPreviewStack(itemId, name, lore);
    }

    /**
     * The home view keeps a page number only so clearing can reopen with the same value; nothing
     * on the home page reads it.
     */
    private record HomeView(int page) implements View {
        @Override
        public int rows() {
            return PAGE_ROWS;
        }
    }

    private record CategoryView(String categoryKey, int page) implements View {
        @Override
        public int rows() {
            return PAGE_ROWS;
        }
    }

    /**
     * Sealed so that createInventory's switch covers every view; rows is six for both views.
     */
    public sealed interface View permits HomeView, CategoryView {
        int rows();
    }
}
