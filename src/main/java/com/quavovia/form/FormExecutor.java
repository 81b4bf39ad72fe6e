package com.quavovia.form;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.data.ModTags;
import com.quavovia.data.SlayerLogic;
import com.quavovia.data.StatLogic;
import com.quavovia.data.SwordRules;
import com.quavovia.demon.DemonArtExecutor;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.KaigakuArts;
import com.quavovia.entity.DemonEntity;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.network.ModNetwork;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.registry.ModEffects;
import com.quavovia.registry.ModEnchantments;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Turns a form into a concrete geometric hit test: arcs, rings, lines, dashes. */
public final class FormExecutor {

	/** Ticks of shared cooldown after any form. */
	public static final int GLOBAL_COOLDOWN = 6;

	/** Alternates the roll direction of successive multi-arc slashes. */
	private static int alternate;

	public enum Result { OK, NOT_SLAYER, NO_SWORD, NO_FORMS, LOCKED, COOLDOWN, NO_BREATH, GUARDING }

	public static void cycle(ServerPlayer player) {
		SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
		if (d == null || !d.isSlayer()) return;
		List<FormDef> forms = Forms.of(d.breathing());
		if (forms.isEmpty()) {
			player.m_5661_(Component.m_237115_("message.quavovia.no_forms"), true);
			return;
		}
		int idx = SlayerLogic.cycleForm(d);
		FormDef def = forms.get(idx);
		player.m_5661_(formTitle(def).m_130940_(ChatFormatting.AQUA), true);
		ModNetwork.sync(player);
	}

	public static Result use(ServerPlayer player) {
		SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
		Result r = tryUse(player, d);
		switch (r) {
			case NO_SWORD -> player.m_5661_(
					Component.m_237115_("message.quavovia.need_sword").m_130940_(ChatFormatting.RED), true);
			case NO_FORMS -> player.m_5661_(Component.m_237115_("message.quavovia.no_forms"), true);
			case NO_BREATH -> player.m_5661_(
					Component.m_237115_("message.quavovia.no_breath").m_130940_(ChatFormatting.RED), true);
			case LOCKED -> player.m_5661_(
					Component.m_237115_("message.quavovia.locked").m_130940_(ChatFormatting.GRAY), true);
			case COOLDOWN -> player.m_5661_(
					Component.m_237115_("message.quavovia.cooldown").m_130940_(ChatFormatting.GRAY), true);
			case GUARDING -> player.m_5661_(
					Component.m_237115_("message.quavovia.guarding").m_130940_(ChatFormatting.GRAY), true);
			default -> { }
		}
		// Any result other than NOT_SLAYER resyncs the client, including refusals.
		if (d != null && r != Result.NOT_SLAYER) ModNetwork.sync(player);
		return r;
	}

	/** Full title of a form: ordinal label followed by the form's name. */
	public static Component formTitleOf(FormDef def) {
		return formTitle(def);
	}

	/**
	 * Ordinal part of a form's name: "final" for final forms, "esoteric" for
	 * Flame's ninth form, "fang" for Beast forms other than the seventh and
	 * eighth, and the plain number otherwise.
	 */
	public static MutableComponent numberLabel(FormDef def) {
		// Final is checked first, so a final form never gets the esoteric or fang label.
		if (def.isFinal()) return Component.m_237115_("form.quavovia.final");
		if (def.breathing() == Breathing.FLAME && def.number() == 9)
			return Component.m_237110_("form.quavovia.esoteric", def.displayNumber());
		if (def.breathing() == Breathing.BEAST
				&& def.number() != 7 && def.number() != 8)
			return Component.m_237110_("form.quavovia.fang", def.displayNumber());
		return Component.m_237110_("form.quavovia.number", def.displayNumber());
	}

	private static MutableComponent formTitle(FormDef def) {
		return numberLabel(def).m_130946_(" · ")
				.m_7220_(Component.m_237115_(def.translationKey()));
	}

	/**
	 * Executes the selected form. Consumes breath, starts cooldowns.
	 */
	public static Result tryUse(ServerPlayer player, SlayerData d) {
		if (d == null || !d.isSlayer()) return Result.NOT_SLAYER;
		player.m_21205_();
		if (!SwordRules.allowed(player)) return Result.NO_SWORD;

		// Guarding with the sword blocks form use.
		if (NichirinSwordItem.isGuarding(player)) return Result.GUARDING;

		List<FormDef> forms = Forms.of(d.breathing()); if (forms.isEmpty()) return Result.NO_FORMS;
		// Clamps a stale selection to the last form, e.g. selectedForm 9 with six forms gives
		// index 5. An empty list never gets here because of the check above.
		int idx = Math.min(d.selectedForm(), forms.size() - 1);
		if (!SlayerLogic.isUnlocked(d, idx)) return Result.LOCKED;

		long now = player.m_9236_().m_46467_();
		// Cooldowns are absolute game times. The form is ready once now reaches readyAt.
		if (now < d.readyAt(idx)) return Result.COOLDOWN;

		FormDef def = forms.get(idx);
		// Breath is taken only after every free check has passed, and cooldowns are set only once
		// it succeeds, so a refused form costs nothing.
		if (!d.consumeBreath(def.cost() * ModEnchantments.breathCostMult(player)))
			return Result.NO_BREATH;

		// Per-form cooldown scaled by stats, plus the shared global cooldown.
		d.setFormCooldown(idx, now + StatLogic.formCooldown(d, def.cooldown()));
		d.setCooldownUntil(now + GLOBAL_COOLDOWN);
		d.addFormUse(idx);

		// Damage = weapon base × form multiplier.
		float damage = (float) (SwordRules.baseDamage(player) * def.mult());
		perform(player, def, damage);
		return Result.OK;
	}

	/**
	 * Runs a form's hit test and breathing effects for an arbitrary
	 * attacker, without breath or cooldown checks.
	 */
	public static void performAs(ServerPlayer proxy, FormDef def, float damage) {
		perform(proxy, def, damage);
	}

	private static void perform(ServerPlayer p, FormDef def, float damage) {
		ServerLevel level = p.m_284548_();
		Breathing br = def.breathing();
		Vec3 flat = flatLook(p);
		Vec3 chest = p.m_20182_().m_82520_(0, 1.0, 0);
		// The breath's own voice — every form carries its style sound.
		FormFx.sound(level, br, chest);

		// Breathings with their own form geometry handle the form themselves.
		if (br == Breathing.MOON && MoonForms.perform(p, def, damage)) return;
		if (br == Breathing.THUNDER && ThunderForms.perform(p, def, damage)) return;
		if (br == Breathing.WIND && WindForms.perform(p, def, damage)) return;
		if (br == Breathing.SERPENT && SerpentForms.perform(p, def, damage)) return;
		if (br == Breathing.SOUND && SoundForms.perform(p, def, damage)) return;
		if (br == Breathing.WATER && WaterForms.perform(p, def, damage)) return;
		if (br == Breathing.FLAME && FlameForms.perform(p, def, damage)) return;
		if (br == Breathing.MIST && MistForms.perform(p, def, damage)) return;
		if (br == Breathing.LOVE && LoveForms.perform(p, def, damage)) return;
		if (br == Breathing.SUN && SunForms.perform(p, def, damage)) return;
		if (br == Breathing.BEAST && BeastForms.perform(p, def, damage)) return;
		if (br == Breathing.STONE && StoneForms.perform(p, def, damage)) return;
		if (br == Breathing.FLOWER && FlowerForms.perform(p, def, damage)) return;
		if (br == Breathing.INSECT && InsectForms.perform(p, def, damage)) return;

		switch (def.kind()) {
			// The random roll lies in [-12°, 12°), since the random float in [0, 1) is centred and
			// scaled by 24.
			case ARC -> arc(p, br, def.a(), def.b(), damage, false, (p.m_217043_().m_188501_() - 0.5f) * 24);
			case RISING -> arc(p, br, def.a(), def.b(), damage, true, 75);
			case SPIN -> spin(p, br, def.a(), damage);
			case THRUST -> {
				Vec3 end = chest.m_82549_(flat.m_82490_(def.a()));
				FormFx.line(level, br, chest, end, def.b());
				hitLine(p, br, chest, end, def.b(), damage);
			}
			case DASH -> dash(p, br, def.a(), def.b(), damage);
			case LEAP -> {
				p.m_20334_(flat.f_82479_ * def.b(), 0.75, flat.f_82481_ * def.b());
				p.f_19864_ = true;
				// 10 ticks of air, then spin.
				FormFx.line(level, br, chest, chest.m_82549_(flat.m_82490_(2)), 1.0);
				// The delayed spin is skipped if the player is no longer alive after 10 ticks.
				FormScheduler.schedule(10, () -> {
					if (!p.m_6084_()) return;
					p.f_19789_ = 0;
					spin(p, br, def.a(), damage);
					FormFx.sound(p.m_284548_(), br, p.m_20182_());
				});
			}
			// The counter is static, so the ±30° roll alternates across all players and forms, not
			// per player. After int overflow the sign of % 2 still keeps the two values
			// alternating.
			case MULTI_ARC -> repeat(p, def, () -> arc(p, br, def.a(), def.b(), damage, false, (alternate++ % 2 == 0 ? 30f : -30f)));
			case MULTI_SPIN -> repeat(p, def, () -> spin(p, br, def.a(), damage));
			case SENSE -> {
				for (LivingEntity e : targetsAround(p, p.m_20182_(), def.a()))
					e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, false));
				FormFx.ring(level, br, p.m_20182_().m_82520_(0, 0.2, 0), 3.0);
			}
			case DEFEND -> {
				// Resistance for the whole duration + repeated spins.
				p.m_7292_(new MobEffectInstance(MobEffects.f_19606_,
						def.hits() * def.interval(), 3, false, false, true));
				repeat(p, def, () -> spin(p, br, def.a(), damage));
			}
			default -> { }
		}

		// Thunder forms from the sixth on strike targets with visual lightning.
		if (br == Breathing.THUNDER && def.number() >= 6) {
			// Uses the form's a() as the radius around the player, the same value the generic
			// kinds use for reach.
			for (LivingEntity e : targetsAround(p, p.m_20182_(), def.a())) {
				LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
				if (bolt != null) {
					bolt.m_20219_(Vec3.m_82539_(e.m_20183_()));
					bolt.m_20874_(true);
					level.m_7967_(bolt);
				}
			}
		}
	}

	/**
	 * The first hit lands at once and each later hit waits i × interval ticks, e.g. three hits
	 * with interval 4 land at ticks 0, 4 and 8. An interval of 0 is raised to 1 so the hits do not
	 * all fall on one tick, and hits of 1 or less gives a single hit.
	 */
	private static void repeat(ServerPlayer p, FormDef def, Runnable hit) {
		hit.run();
		for (int i = 1; i < def.hits(); i++)
			FormScheduler.schedule(i * Math.max(1, def.interval()), () -> { if (p.m_6084_()) hit.run(); });
	}

	/** Ground arc: enemies within {@code range} and {@code halfAngle}° of the look. */
	private static void arc(ServerPlayer p, Breathing br, double range, double halfAngle,
							float damage, boolean launch, float roll) {
		Vec3 flat = flatLook(p);
		Vec3 origin = p.m_20182_().m_82520_(0, 1.0, 0);
		FormFx.arc(p.m_284548_(), br, origin, flat, range, halfAngle, roll);
		for (LivingEntity e : targetsAround(p, origin, range)) {
			Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() / 2, 0).m_82546_(origin);
			Vec3 toFlat = new Vec3(to.f_82479_, 0, to.f_82481_);
			// 0.04 is 0.2 squared. A target within 0.2 blocks horizontally has no usable
			// direction, so it skips the angle test and is always hit.
			if (toFlat.m_82556_() > 0.04) {
				// The dot product is clamped to [-1, 1] so rounding cannot push acos out of range
				// and yield NaN.
				double angle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, flat.m_82526_(toFlat.m_82541_())))));
				if (angle > halfAngle) continue;
			}
			hit(p, br, e, damage);
			if (launch) {
				e.m_20256_(e.m_20184_().m_82520_(0, 0.7, 0));
				e.f_19864_ = true;
			}
		}
	}

	private static void spin(ServerPlayer p, Breathing br, double radius, float damage) {
		Vec3 center = p.m_20182_().m_82520_(0, 0.9, 0);
		FormFx.ring(p.m_284548_(), br, center, radius);
		for (LivingEntity e : targetsAround(p, center, radius)) hit(p, br, e, damage);
	}

	private static void dash(ServerPlayer p, Breathing br, double distance, double width, float damage) {
		Vec3 flat = flatLook(p);
		Vec3 start = p.m_20182_();

		// Sweep forward in small steps, stepping up to one block over obstacles.
		Vec3 end = start;
		// Moves in 0.25-block steps, e.g. distance 6 gives at most 24 steps. The dash stops at the
		// first step where no height fits, and each step-up carries over into the following steps.
		for (double t = 0.25; t <= distance; t += 0.25) {
			Vec3 step = end.m_82549_(flat.m_82490_(0.25));
			Vec3 next = null;
			for (double up : new double[]{0.0, 0.5, 1.0}) {
				Vec3 candidate = step.m_82520_(0, up, 0);
				// The bounding box is moved by the offset from the start point, so the test uses
				// the player's real size at the candidate spot.
				AABB box = p.m_20191_().m_82383_(candidate.m_82546_(start));
				if (p.m_9236_().m_45756_(p, box)) {
					next = candidate;
					break;
				}
			}
			if (next == null) break;
			end = next;
		}

		// Teleport, then place again if the player did not land on the end point.
		p.m_6021_(end.f_82479_, end.f_82480_, end.f_82481_);
		// 0.01 is a squared distance, so the player is placed again only if they ended more than
		// 0.1 blocks from the end point.
		if (p.m_20182_().m_82557_(end) > 0.01)
			p.m_7678_(end.f_82479_, end.f_82480_, end.f_82481_, p.m_146908_(), p.m_146909_());
		p.f_19789_ = 0;
		Vec3 off = new Vec3(0, 1, 0);
		FormFx.line(p.m_284548_(), br, start.m_82549_(off), end.m_82549_(off), width);
		hitLine(p, br, start.m_82549_(off), end.m_82549_(off), width, damage);
	}

	/** Line hit test: entities within {@code width} of segment from→to. */
	static void hitLine(ServerPlayer p, Breathing br, Vec3 from, Vec3 to, double width, float damage) {
		// The box grown by width + 1 is only a coarse prefilter. The exact distance test below
		// decides the hit.
		AABB box = new AABB(from, to).m_82400_(width + 1);
		Vec3 seg = to.m_82546_(from);
		double len2 = seg.m_82556_();
		for (LivingEntity e : p.m_9236_().m_6443_(LivingEntity.class, box, t -> isValidTarget(p, t))) {
			Vec3 c = e.m_20182_().m_82520_(0, e.m_20206_() / 2, 0);
			// t projects the target's mid-height onto the segment and is clamped to [0, 1], giving
			// the nearest point on the segment itself. A near-zero segment is treated as the
			// single point from.
			double t = len2 < 1e-6 ? 0 : Math.max(0, Math.min(1, c.m_82546_(from).m_82526_(seg) / len2));
			Vec3 closest = from.m_82549_(seg.m_82490_(t));
			if (closest.m_82554_(c) <= width + e.m_20205_() / 2) hit(p, br, e, damage);
		}
	}

	static List<LivingEntity> targetsAround(ServerPlayer p, Vec3 center, double radius) {
		// Same pattern as hitLine: a coarse box, then the exact test from the target's mid-height,
		// widened by half the target's width.
		AABB box = new AABB(center, center).m_82400_(radius + 1);
		return p.m_9236_().m_6443_(LivingEntity.class, box,
				e -> isValidTarget(p, e)
						&& e.m_20182_().m_82520_(0, e.m_20206_() / 2, 0).m_82554_(center) <= radius + e.m_20205_() / 2);
	}

	/** Whether a form may hit the entity: no self, armor stands, spectators, own pets, or players without PvP. */
	public static boolean isValidTarget(ServerPlayer p, LivingEntity e) {
		if (e == p || !e.m_6084_() || e instanceof ArmorStand) return false;
		// Slayer-NPC proxies only fight demon foes.
		if (SlayerNpcEntity.isProxy(p))
			return SlayerNpcEntity.isDemonFoe(e);
		// Demon players use the demon art targeting rules.
		if (DemonLogic.isDemonPlayer(p))
			return DemonArtExecutor.isValidTarget(p, e);
		if (e instanceof Player other) {
			if (other.m_5833_() || !p.f_8924_.m_129799_()) return false;
		}
		if (e instanceof TamableAnimal pet && pet.m_21830_(p)) return false;
		return true;
	}

	/** Damage + knockback + breathing status. */
	static void hit(ServerPlayer p, Breathing br, LivingEntity e, float damage) {
		e.f_19802_ = 0;
		e.m_6469_(p.m_269291_().m_269075_(p), damage);
		// The direction is attacker minus target, which pushes the target away from the attacker.
		// Wind, Stone and Sound apply a second, stronger knockback on top.
		e.m_147240_(0.35, p.m_20185_() - e.m_20185_(), p.m_20189_() - e.m_20189_());
		applyBreathingEffect(p, br, e);
		if (br == Breathing.THUNDER && KaigakuArts.isKaigaku(p))
			KaigakuArts.crack(e);
	}

	/** The breath's own status effect on a hit target. */
	public static void applyBreathingEffect(ServerPlayer p, Breathing br, LivingEntity e) {
		ServerLevel level = p.m_284548_();
		double cy = e.m_20186_() + e.m_20206_() / 2;
		switch (br) {
			// Flame: sets on fire.
			case FLAME -> e.m_20254_(4);
			// Sun: fire + no regeneration for demons.
			case SUN -> {
				e.m_20254_(5);
				if (e instanceof DemonEntity demon)
					demon.setNoRegen(100);
				if (e instanceof Player dp) {
					ModCapabilities.get(dp).ifPresent(c -> {
						// Demon players get an absolute deadline 200 ticks from now, while demon
						// entities get setNoRegen(100).
						if (c.isDemon())
							c.setNoRegenUntil(level.m_46467_() + 200);
					});
				}
			}
			// Thunder: sparks.
			case THUNDER -> {
				level.m_8767_(ParticleTypes.f_175830_,
						e.m_20185_(), cy, e.m_20189_(), 8, 0.3, 0.4, 0.3, 0.1);
			}
			// Wind: lift + extra knockback.
			case WIND -> {
				e.m_20256_(e.m_20184_().m_82520_(0, 0.35, 0));
				e.m_147240_(0.6, p.m_20185_() - e.m_20185_(), p.m_20189_() - e.m_20189_());
				e.f_19864_ = true;
			}
			// Stone: heavy knockback + slowness.
			case STONE -> {
				e.m_147240_(0.9, p.m_20185_() - e.m_20185_(), p.m_20189_() - e.m_20189_());
				e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
			}
			// Mist: strong slowness + mist particles.
			case MIST -> {
				e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2));
				level.m_8767_(ParticleTypes.f_123796_, e.m_20185_(), cy, e.m_20189_(), 6, 0.4, 0.4, 0.4, 0.01);
			}
			// Insect: wisteria poison; non-demons are also poisoned.
			case INSECT -> {
				e.m_7292_(new MobEffectInstance(
						ModEffects.WISTERIA_POISON.get(), 120, 1));
				if (!ModTags.isDemon(e))
					e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 0));
			}
			// Love: particles only.
			case LOVE -> {
				level.m_8767_(ParticleTypes.f_123750_, e.m_20185_(), cy + 0.5, e.m_20189_(), 2, 0.3, 0.2, 0.3, 0.0);
			}
			// Serpent: weakness.
			case SERPENT -> {
				e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 0));
			}
			// Sound: note, sound and knockback.
			case SOUND -> {
				level.m_8767_(ParticleTypes.f_123813_, e.m_20185_(), cy, e.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
				level.m_5594_(null, e.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.4f, 1.4f);
				e.m_147240_(0.7, p.m_20185_() - e.m_20185_(), p.m_20189_() - e.m_20189_());
			}
			// Beast: particles only.
			case BEAST -> {
				level.m_8767_(ParticleTypes.f_123797_, e.m_20185_(), cy, e.m_20189_(), 8, 0.3, 0.4, 0.3, 0.2);
			}
			// Moon: weakness + particles.
			case MOON -> {
				e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0));
				level.m_8767_(ParticleTypes.f_123771_, e.m_20185_(), cy, e.m_20189_(), 6, 0.3, 0.4, 0.3, 0.05);
			}
			// Other breathings: no extra effect.
			default -> { }
		}
	}

	// --- Shared geometry helpers ----------------------------------------
	static Vec3 flatLook(ServerPlayer p) {
		Vec3 look = p.m_20154_();
		Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
		// Looking straight up or down leaves no horizontal part, so the result falls back to +Z.
		// Otherwise it is a unit vector in the XZ plane.
		return flat.m_82556_() < 1e-6 ? new Vec3(0, 0, 1) : flat.m_82541_();
	}

	private FormExecutor() {}
}
