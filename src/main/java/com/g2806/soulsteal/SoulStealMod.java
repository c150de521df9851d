/*
 * Sets up a Fabric mod that tracks "souls" for kills, deaths, bounties and hunting and mining
 * contracts. onInitialize loads the config bundle and data store from a "soulsteal" folder under
 * the loader's config directory, then builds the services around the shared data store. It
 * registers event handlers that send kills, deaths, block placements and breaks, and ticks into
 * those services. Services read configuration through suppliers of the current bundle, so a reload
 * reaches all of them. The command registrar gets this instance and reaches the services through
 * the public getters.
 */
package com.g2806.soulsteal;

import com.g2806.soulsteal.command.SoulCommandRegistrar;
import com.g2806.soulsteal.config.ConfigBundle;
import com.g2806.soulsteal.config.SoulStealConfig;
import com.g2806.soulsteal.contract.ContractGuiService;
import com.g2806.soulsteal.data.SoulStealDataStore;
import com.g2806.soulsteal.data.StoredBounty;
import com.g2806.soulsteal.service.BountyService;
import com.g2806.soulsteal.service.ContractService;
import com.g2806.soulsteal.service.HudService;
import com.g2806.soulsteal.service.PermissionService;
import com.g2806.soulsteal.service.RewardService;
import com.g2806.soulsteal.service.ShopService;
import com.g2806.soulsteal.service.SoulService;
import com.g2806.soulsteal.service.TrackerCompassService;
import com.g2806.soulsteal.util.SoulTexts;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SoulStealMod implements ModInitializer {
	public static final String MOD_ID = "soulsteal";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Kept so reloadConfiguration reads from the same folder that onInitialize used.
	 */
	private Path configDirectory;
	/**
	 * Replaced as a whole on a successful reload; services reach it through bundle() or config()
	 * on each use rather than holding a copy.
	 */
	private ConfigBundle configBundle;
	private SoulStealDataStore dataStore;
	private SoulService soulService;
	private PermissionService permissionService;
	private BountyService bountyService;
	private ContractService contractService;
	private ContractGuiService contractGuiService;
	private RewardService rewardService;
	private TrackerCompassService trackerCompassService;
	private ShopService shopService;
	private HudService hudService;

	@Override
	public void onInitialize() {
		LOGGER.info("Initializing Soul Steal");

		this.configDirectory = FabricLoader.getInstance().getConfigDir().resolve(MOD_ID);
		// Either load failing throws UncheckedIOException out of onInitialize, so the mod never
		// runs with a missing config or data store.
		try {
			this.configBundle = ConfigBundle.load(configDirectory);
			this.dataStore = new SoulStealDataStore(configDirectory);
			this.dataStore.load();
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to load Soul Steal configuration or persistent data.", e);
		}

		// Construction order follows the dependencies: soulService comes before every service that
		// takes it, and contractService and rewardService come before contractGuiService.
		this.permissionService = new PermissionService(dataStore, () -> config().permissions());
		this.soulService = new SoulService(this::config, dataStore);
		this.bountyService = new BountyService(this::config, dataStore, soulService);
		this.contractService = new ContractService(() -> bundle().contractCatalog(), dataStore, soulService);
		this.rewardService = new RewardService(permissionService, soulService);
		this.contractGuiService = new ContractGuiService(this::bundle, contractService, rewardService, soulService);
		this.trackerCompassService = new TrackerCompassService(this::config);
		this.shopService = new ShopService(this::bundle, soulService, rewardService, dataStore);
		this.hudService = new HudService(this::config, dataStore, soulService, bountyService, contractService);

		CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) -> SoulCommandRegistrar.register(dispatcher, this));
		// The handler's field_14140 is passed on both join and disconnect, so the HUD service can
		// start and stop per-connection state for the same object.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> hudService.handlePlayerJoin(handler.field_14140));
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> hudService.handlePlayerDisconnect(handler.field_14140));

		ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register((level, entity, killedEntity, damageSource) -> {
			// Only kills where both the killer and the killed are class_3222 count here; every
			// other pairing is ignored by this handler.
			if (entity instanceof class_3222 killer && killedEntity instanceof class_3222 victim) {
				onPlayerKilledOtherPlayer(killer, victim);
			}
		});

		ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
			// A class_3222 death goes only to onPlayerDeath and returns, so it never counts toward
			// a hunting contract.
			if (entity instanceof class_3222 player) {
				onPlayerDeath(player, damageSource);
				return;
			}

			class_1297 source = damageSource.method_5529();
			// Any other death credits hunting only when the damage source's method_5529 is a
			// class_3222, keyed by the id string from class_7923.field_41177.
			if (source instanceof class_3222 killer) {
				contractService.recordHunting(killer, class_7923.field_41177.method_10221(entity.method_5864()).toString());
			}
		});

		// Remember blocks players place themselves so breaking them again does not count towards mining contracts.
		UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
			// Every path returns the same class_1269.field_5811, so this callback only records
			// data and never changes how the interaction resolves.
			if (!(player instanceof class_3222 serverPlayer)) {
				return class_1269.field_5811;
			}
			class_1799 stack = serverPlayer.method_5998(hand);
			class_1792 heldItem = stack.method_7909();
			if (!(heldItem instanceof class_1747 blockItem)) {
				return class_1269.field_5811;
			}
			// Only block items whose method_7711 matches a mining target are remembered, which
			// keeps the stored set small.
			if (!contractService.matchesMiningTarget(blockItem.method_7711())) {
				return class_1269.field_5811;
			}

			// The new block replaces a replaceable clicked block (grass, a snow layer) in its cell;
			// otherwise it lands in the adjacent cell on the clicked face.
			class_2338 placedPos = world.method_8320(hitResult.method_17777()).method_45474()
					? hitResult.method_17777() : placedBlockPos(hitResult.method_17777(), hitResult.method_17780());
			String key = blockKey(world, placedPos);
			dataStore.data().playerPlacedMiningTargets().add(key);
			// Data is written to disk right after each addition, so the record survives a crash.
			saveData();
			return class_1269.field_5811;
		});

		PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
			if (!(player instanceof class_3222 serverPlayer)) {
				return;
			}

			String key = blockKey(world, pos);
			// A broken block found in the set is removed and gives no mining credit, so each
			// placement cancels exactly one later break at that key.
			if (dataStore.data().playerPlacedMiningTargets().remove(key)) {
				saveData();
				return;
			}

			// Only blocks not in the set count, under the id string from class_7923.field_41175.
			contractService.recordMining(serverPlayer, class_7923.field_41175.method_10221(state.method_26204()).toString());
		});
		ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> saveData());
	}

	private void onPlayerKilledOtherPlayer(class_3222 killer, class_3222 victim) {
		// A kill reward of zero or less turns off both the soul grant and the message.
		long reward = config().economy().killReward();
		if (reward > 0L) {
			soulService.addSouls(killer.method_5667(), reward);
			killer.method_7353(SoulTexts.success("You gained " + reward + " souls for killing " + victim.method_5477().getString() + "."), false);
		}

		// Bounty claims are checked on every kill, whatever the kill reward. A successful claim is
		// announced to all players through method_43514.
		BountyService.ClaimBountyResult bountyClaim = bountyService.claimForKill(killer.method_5667(), victim.method_5667());
		if (bountyClaim.claimedAny()) {
			MinecraftServer server = killer.method_64396().method_9211();
			server.method_3760().method_43514(
					SoulTexts.info(killer.method_5477().getString() + " claimed " + bountyClaim.reward() + " bounty souls from " + victim.method_5477().getString() + "."),
					false
			);
		}

		// Every qualifying kill hands over a tracker compass, even when no souls or bounty were
		// gained.
		trackerCompassService.giveTrackerCompass(killer, victim);
	}

	private void onPlayerDeath(class_3222 player, class_1282 damageSource) {
		// The penalty applies on every death, including kills by another class_3222. The message
		// negates the delta, so a delta of -10 reads "You lost 10 souls".
		SoulService.SoulChange penalty = soulService.applyDeathPenalty(player.method_5667());
		if (penalty.delta() < 0L) {
			player.method_7353(SoulTexts.warning("You lost " + (-penalty.delta()) + " souls on death. Balance: " + penalty.newBalance()), false);
		}

		// Bounties on the target are cleared only when the killer is not a class_3222; kills by a
		// class_3222 leave them for claimForKill.
		if (!(damageSource.method_5529() instanceof class_3222)) {
			List<StoredBounty> removedBounties = bountyService.clearForTarget(player.method_5667());
			if (!removedBounties.isEmpty()) {
				player.method_7353(SoulTexts.warning("Active bounties on you were cleared because no player claimed them."), false);
			}
		}
	}

	private void onServerTick(MinecraftServer server) {
		// The compass service runs on every tick. The rest runs only when method_3780 is a
		// multiple of 20: tick 40 proceeds, while tick 41 returns here.
		trackerCompassService.tick(server);

		if (server.method_3780() % 20 != 0) {
			return;
		}

		// Bounty expiry and the HUD use wall-clock milliseconds, not tick counts.
		long now = System.currentTimeMillis();
		for (BountyService.ExpiredBountyPayout payout : bountyService.processExpirations(now)) {
			// The lookup gives null when the target is not online, so only an online target gets
			// the private message.
			class_3222 target = server.method_3760().method_14602(payout.bounty().targetUuidAsUuid());
			if (target != null && payout.reward() > 0L) {
				target.method_7353(SoulTexts.success("You survived a bounty and earned " + payout.reward() + " souls."), false);
			}
			// The broadcast does not depend on the target being online; a payout of zero or less
			// is silent.
			if (payout.reward() > 0L) {
				server.method_3760().method_43514(
						SoulTexts.info(payout.bounty().targetName() + " survived a bounty and earned " + payout.reward() + " souls."),
						false
				);
			}
		}

		hudService.tick(server, now);
	}

	/**
	 * Reloads only the config bundle, not the data store. The field is assigned only after load
	 * succeeds, so a failure keeps the previous bundle, and false tells the caller to report it.
	 */
	public boolean reloadConfiguration() {
		try {
			this.configBundle = ConfigBundle.load(configDirectory);
			return true;
		} catch (IOException e) {
			LOGGER.error("Failed to reload Soul Steal configuration.", e);
			return false;
		}
	}

	/**
	 * Save errors are logged rather than thrown, so a failed write never aborts the event handler
	 * that called it.
	 */
	private void saveData() {
		try {
			dataStore.save();
		} catch (IOException e) {
			LOGGER.error("Failed to save Soul Steal data.", e);
		}
	}

	private static String blockKey(class_1937 world, class_2338 pos) {
		// Joins the world's method_27983().method_29177() value and the position text with "|".
		// The same position under a different world value gives a different key.
		return world.method_27983().method_29177() + "|" + pos;
	}

	static class_2338 placedBlockPos(class_2338 clickedPos, class_2350 side) {
		// Returns clickedPos.method_10093(side), the adjacent cell on the clicked face that the
		// placement comment refers to.
		return clickedPos.method_10093(side);
	}

	public ConfigBundle bundle() {
		return configBundle;
	}

	public SoulStealConfig config() {
		// Reads the bundle on every call, so callers always see the latest successful reload.
		return configBundle.config();
	}

	public SoulService soulService() {
		return soulService;
	}

	public PermissionService permissionService() {
		return permissionService;
	}

	public BountyService bountyService() {
		return bountyService;
	}

	public ContractService contractService() {
		return contractService;
	}

	public ContractGuiService contractGuiService() {
		return contractGuiService;
	}

	public RewardService rewardService() {
		return rewardService;
	}

	public TrackerCompassService trackerCompassService() {
		return trackerCompassService;
	}

	public ShopService shopService() {
		return shopService;
	}

	public HudService hudService() {
		return hudService;
	}
}
