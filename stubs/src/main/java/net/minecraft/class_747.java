// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** SimpleNamedScreenHandlerFactory: builds a screen handler for a player, with its title. */
public record class_747(Factory factory, class_2561 title) {
    @FunctionalInterface
    public interface Factory {
        class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player);
    }
}
