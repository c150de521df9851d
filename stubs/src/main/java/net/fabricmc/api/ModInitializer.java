// Stand-in for the game: a plain replacement for Fabric's type of this name (see README).
package net.fabricmc.api;

/** A mod's main entry point, called once when the mods load. */
public interface ModInitializer {
    void onInitialize();
}
