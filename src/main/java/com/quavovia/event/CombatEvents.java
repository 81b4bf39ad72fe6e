package com.quavovia.event;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.ModTags;
import com.quavovia.data.SlayerLogic;
import com.quavovia.data.StatLogic;
import com.quavovia.demon.DemonBasic;
import com.quavovia.demon.DemonLogic;
import com.quavovia.entity.DemonEntity;
import com.quavovia.form.BasicAttack;
import com.quavovia.form.SlayerAbilities;
import com.quavovia.fx.SlashFx;
import com.quavovia.item.DemonWeaponItem;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.network.ModNetwork;
import com.quavovia.npc.CrowEntity;
import com.quavovia.npc.HeroSlayerEntity;
import com.quavovia.npc.SamuraiEntity;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.npc.ThugEntity;
import com.quavovia.quest.ArtQuestLogic;
import com.quavovia.quest.MissionLogic;
import com.quavovia.quest.QuestLogic;
import com.quavovia.quest.TrialLogic;
import com.quavovia.registry.ModEnchantments;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Kill-point / health / damage-reduction logic for slayers and demons. */
public final class CombatEvents {
	private CombatEvents() {
	}

	/**
	 * A fixed ID lets applyRankHealth remove the old modifier before adding a new one, so repeated
	 * calls never stack.
	 */
	private static final UUID RANK_HEALTH_ID = UUID.fromString("6f1c2d34-8a7b-4c1e-9b2a-4d5e6f708192");

	public static final float RED_BLADE_MULT = 1.5f;
	/**
	 * In ticks: 200 is 10 s.
	 */
	public static final int RED_BLADE_NO_REGEN = 200;

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		LivingEntity victim = event.getEntity();
		// This runs before the killer check, so a trial death is handled even when no player
		// caused it.
		if (victim instanceof ServerPlayer dead) {
			TrialLogic.onDeath(dead);
		}
		// Beyond this point, only kills whose source is a server player award anything.
		if (!(event.getSource().m_7639_() instanceof ServerPlayer player))
			return;

		// Stats count every player kill, demon or slayer, before the branches below.
		ModCapabilities.get(player).ifPresent(d -> StatLogic.onKill(player, d, victim));

		// Demon players kill to feed, not to earn slayer ranks.
		if (DemonLogic.isDemonPlayer(player)) {
			dropBlood(player, victim);
			ModCapabilities.get(player).ifPresent(d -> {
				DemonLogic.onKill(player, d, victim);
				ArtQuestLogic.onKill(player, d, victim);
				ModNetwork.sync(player);
			});
			return;
		}

		// Quest kills are tracked for slayer players regardless of whether
		// the victim is worth kill-points.
		ModCapabilities.get(player).ifPresent(d -> {
			if (d.isSlayer())
				QuestLogic.onKill(player, d, victim);
		});

		int points = ModTags.killPoints(victim);
		// Zero or negative points stop here, after quest tracking has already run.
		if (points <= 0)
			return;
		ModCapabilities.get(player).ifPresent(d -> {
			if (!d.isSlayer())
				return;
			boolean upper = victim.m_6095_().m_204039_(ModTags.UPPER_MOONS)
					|| points >= 60;
			awardPoints(player, d, points, upper);
			MissionLogic.onKill(player, d, victim);
			ModNetwork.sync(player);
		});
	}

	/**
	 * Drops Human Blood when the victim is a hero, a slayer (NPC or slayer
	 * player), a villager, a thug or a samurai, and sometimes Rich Blood on
	 * top. Returns the number of items dropped.
	 */
	public static int dropBlood(ServerPlayer killer, LivingEntity victim) {
		boolean hero = victim instanceof HeroSlayerEntity;
		boolean slayer = victim instanceof SlayerNpcEntity
				|| (victim instanceof Player p && ModCapabilities.get(p)
						.resolve().map(SlayerData::isSlayer).orElse(false));
		boolean villager = victim instanceof AbstractVillager || victim instanceof ThugEntity
				|| victim instanceof SamuraiEntity;
		if (!(hero || slayer || villager))
			return 0;
		// Villager-type victims always give 1. Hero and slayer victims give 1 or 2.
		int n = villager ? 1 : 1 + killer.m_217043_().m_188503_(2); // 1-2
		victim.m_19983_(new ItemStack(ModItems.HUMAN_BLOOD.get(), n));
		// Heroes always add Rich Blood, veterans 3 times in 10, and samurai 1 time in 5.
		boolean rich = (hero
				|| (victim.m_6095_() == ModEntities.SLAYER_VETERAN.get()
						&& killer.m_217043_().m_188503_(10) < 3)
				|| (victim instanceof SamuraiEntity
						&& killer.m_217043_().m_188503_(5) == 0))
				;
		if (rich) {
			victim.m_19983_(new ItemStack(ModItems.RICH_BLOOD.get(), 1));
			// The count includes the Rich Blood item, so a hero gives 2 or 3 items in all.
			return n + 1;
		}
		return n;
	}

	/** Applies a slayer's kill points and announces any newly reachable rank. */
	public static void awardPoints(ServerPlayer player, SlayerData d, int points,
			boolean upperMoon) {
		// Points are added first so that notifyPromotion sees the updated eligibility.
		SlayerLogic.addKill(d, points, upperMoon);
		notifyPromotion(player, d);
	}

	@SubscribeEvent
	public static void onHurt(LivingHurtEvent event) {
		LivingEntity victim = event.getEntity();
		// Each step below updates this running value in order. With a base of 10, Red Blade makes
		// it 15 before any flat bonus.
		float amount = event.getAmount();

		// Red Blade: +50% damage on hit; demons can't regenerate for a while.
		if (event.getSource().m_7639_() instanceof Player attacker
				&& SlayerAbilities.isRedBlade(attacker, attacker.m_21205_())) {
			amount *= RED_BLADE_MULT;
			if (victim instanceof DemonEntity demon)
				demon.setNoRegen(RED_BLADE_NO_REGEN);
			if (attacker.m_9236_() instanceof ServerLevel sl)
				sl.m_8767_(ParticleTypes.f_123744_, victim.m_20185_(),
						victim.m_20186_() + victim.m_20206_() / 2.0f, victim.m_20189_(),
						10, 0.3, 0.4, 0.3, 0.02);
		}

		// Demon Slaying enchant flat bonus vs demons.
		if (event.getSource().m_7639_() instanceof LivingEntity livingHitter
				&& ModTags.isDemon(victim))
			amount += ModEnchantments.demonSlayingBonus(livingHitter.m_21205_());

		// Blade enchants — attacks with demon weapons.
		if (event.getSource().m_7639_() instanceof ServerPlayer playerHitter
				&& playerHitter.m_21205_().m_41720_() instanceof DemonWeaponItem) {
			ItemStack w = playerHitter.m_21205_();
			// Vampirism — heals the demon attacker.
			int vamp = w.getEnchantmentLevel(ModEnchantments.VAMPIRISM.get());
			// Heals 3 per level, and only when the wielder is a demon.
			if (vamp > 0)
				ModCapabilities.get(playerHitter).ifPresent(d -> {
					if (d.isDemon())
						d.regen(vamp * 3f);
				});
			// Venom — poisons the target (not demons).
			int venom = w.getEnchantmentLevel(ModEnchantments.VENOM.get());
			// Lasts 40 + 20 ticks per level (level 2: 80 ticks) and uses the higher amplifier from
			// level 3.
			if (venom > 0 && !ModTags.isDemon(victim))
				victim.m_147207_(
						new MobEffectInstance(MobEffects.f_19614_, 40 + venom * 20, venom >= 3 ? 1 : 0),
						playerHitter);
		}

		// Steel Skin lessens hits from Nichirin swords.
		if (event.getSource().m_7639_() instanceof LivingEntity nichirinHitter
				&& nichirinHitter.m_21205_().m_41720_() instanceof NichirinSwordItem)
			amount *= 1f - ModEnchantments.steelSkinReduction(victim);

		// Toughness lessens hits from demons.
		if (event.getSource().m_7639_() != null
				&& ModTags.isDemon(event.getSource().m_7639_()))
			amount *= 1f - ModEnchantments.toughnessReduction(victim);

		if (victim instanceof Player demonPlayer && DemonLogic.isDemonPlayer(demonPlayer)) {
			SlayerData dd = ModCapabilities.get(demonPlayer).resolve().orElse(null);
			if (dd != null)
				amount = DemonLogic.adjustIncoming(demonPlayer, dd, event.getSource(), amount);
		}
		if (victim instanceof Player player) {
			SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
			// The reduction is a fraction, so 0.2 turns 10 into 8.
			if (d != null && d.isSlayer())
				amount *= 1f - SlayerLogic.damageReduction(d.rank());
			// A full uniform set softens hits from demons.
			if (event.getSource().m_7639_() != null && ModTags.isDemon(event.getSource().m_7639_())
					&& uniformPieces(player) >= 3)
				amount *= 0.8f;
		}
		// The amount is written once, after every modifier. The effects below read the final
		// value.
		event.setAmount(amount);

		// Sword guard — a guarded strike throws sparks and rings.
		if (NichirinSwordItem.isGuarding(victim)
				&& event.getSource().m_7639_() != null
				&& victim.m_9236_() instanceof ServerLevel gl) {
			Vec3 at = victim.m_146892_()
					.m_82549_(victim.m_20154_().m_82490_(0.8))
					.m_82520_(0, -0.3, 0);
			SlashFx.spark(gl, at, 1.1, 0xFFFFF2B0);
			gl.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_,
					10, 0.2, 0.2, 0.2, 0.3);
			gl.m_5594_(null, victim.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS,
					0.35f, 1.8f);
		}

		// Blood burst on landing Nichirin strikes. Only fires if damage actually
		// went through (amount > 0) and only for player-wielded Nichirin swords.
		if (amount > 0 && event.getSource().m_7639_() instanceof Player hitter
				&& hitter.m_21205_().m_41720_() instanceof NichirinSwordItem
				&& victim.m_9236_() instanceof ServerLevel sl) {
			SlashFx.bloodHit(sl, victim, hitter.m_146892_(),
					ModTags.isDemon(victim));
		}
	}

	/**
	 * Cancels the vanilla attack when the player uses one of our own melee
	 * paths ({@code BasicAttack.uses} / {@code DemonBasic.uses}).
	 */
	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		// Server side only.
		if (event.getEntity().m_9236_().f_46443_) return;
		// If either custom path applies, the vanilla attack is dropped and only that path handles
		// the hit.
		if (BasicAttack.uses(event.getEntity())
				|| DemonBasic.uses(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	/** Number of uniform set pieces the player wears (0-3). */
	public static int uniformPieces(Player player) {
		int n = 0;
		var chest = player.m_6844_(EquipmentSlot.CHEST);
		// Either top counts as the single chest piece, so the total never exceeds 3.
		if (chest.m_150930_(ModItems.UNIFORM_TOP.get())
				|| chest.m_150930_(ModItems.HAORI_UNIFORM_TOP.get()))
			n++;
		if (player.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.UNIFORM_PANTS.get()))
			n++;
		if (player.m_6844_(EquipmentSlot.FEET).m_150930_(ModItems.UNIFORM_BOOTS.get()))
			n++;
		return n;
	}

	/**
	 * If the player just became eligible for a higher rank, send a crow
	 * delivery once and mark it notified. Returns true when a new
	 * notification fired.
	 */
	public static boolean notifyPromotion(ServerPlayer player, SlayerData d) {
		// notifiedRank holds the highest rank already announced, so each rank is announced at most
		// once.
		if (!d.isSlayer() || !d.canPromote()
				|| d.eligibleRank().ordinal() <= d.notifiedRank())
			return false;
		d.setNotifiedRank(d.eligibleRank().ordinal());
		CrowEntity.deliver(player, Component
				.m_237110_("message.quavovia.promotion_ready",
						Component.m_237115_(d.eligibleRank().translationKey()))
				.m_130940_(ChatFormatting.GOLD));
		return true;
	}

	/** The rank's bonus health via an attribute modifier (idempotent). */
	public static void applyRankHealth(Player player, SlayerData d) {
		AttributeInstance inst = player.m_21051_(Attributes.f_22276_);
		if (inst == null)
			return;
		// Removing first lets a lower or zero bonus replace the old one instead of adding to it.
		inst.m_22120_(RANK_HEALTH_ID);
		double bonus = d.isSlayer() ? SlayerLogic.bonusHealth(d.rank())
				: d.isDemon() ? DemonLogic.bonusHealth(d) : 0;
		if (bonus > 0)
			inst.m_22118_(new AttributeModifier(RANK_HEALTH_ID, "quavovia rank health", bonus,
					AttributeModifier.Operation.ADDITION));
		// Clamps current health when the maximum drops, so 30 with a maximum of 24 becomes 24.
		if (player.m_21223_() > player.m_21233_())
			player.m_21153_(player.m_21233_());
	}
}
