package com.quavovia.client;

import com.quavovia.data.Breathing;
import com.quavovia.item.NichirinSwordItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sword-draw animation. Third-person: arm poses through {@link IClientItemExtensions} for the draw,
 * the guard and the Thunder ready stance. First-person: {@link #onRenderHand} replaces the vanilla
 * hand while drawing, guarding or in the stance and renders the sword with its own animated pose.
 */
@Mod.EventBusSubscriber(modid = "quavovia", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SwordDraw {

    /** Ticks the draw animation lasts. */
    public static final float DURATION = 9F;

    /**
     * Maps an entity id to the game time its draw started. Entries stay after the draw ends, and
     * progress() treats them as finished.
     */
    private static final Map<Integer, Long> START = new HashMap<>();
    /**
     * Maps an entity id to whether it held a sword at the last client tick.
     */
    private static final Map<Integer, Boolean> HELD = new HashMap<>();

    // Arm poses registered through the IClientItemExtensions seam.
    private static HumanoidModel.ArmPose drawPose;
    private static HumanoidModel.ArmPose guardPose;
    private static HumanoidModel.ArmPose stancePose;

    /** Smoothed 0..1 ready-stance amount for first-person. */
    private static float stanceBlend;

    private SwordDraw() {}

    public static void init() {
        // The poses are created only once, however often init runs. The boolean marks the guard
        // and the stance as two-handed poses and the draw as one-handed.
        if (drawPose == null) {
            drawPose = HumanoidModel.ArmPose.create("QUAVOVIA_DRAW", false, SwordDraw::applyArm);
            guardPose = HumanoidModel.ArmPose.create("QUAVOVIA_GUARD", true, SwordDraw::applyGuard);
            stancePose = HumanoidModel.ArmPose.create("QUAVOVIA_THUNDER_STANCE", true, SwordDraw::applyStance);
        }
    }

    private static void applyStance(HumanoidModel<?> m, LivingEntity e, HumanoidArm arm) {
        // s mirrors yaw and roll for a left main arm. Pitch is the same on both sides.
        float s = arm == HumanoidArm.RIGHT ? 1F : -1F;
        ModelPart main = arm == HumanoidArm.RIGHT ? m.f_102811_ : m.f_102812_;
        ModelPart off = arm == HumanoidArm.RIGHT ? m.f_102812_ : m.f_102811_;
        main.f_104203_ = -0.65F;
        main.f_104204_ = s * -0.95F;
        main.f_104205_ = s * 0.30F;
        off.f_104203_ = -0.45F;
        off.f_104204_ = s * 0.35F;
        off.f_104205_ = s * -0.10F;
    }

    private static void applyGuard(HumanoidModel<?> m, LivingEntity e, HumanoidArm arm) {
        float s = arm == HumanoidArm.RIGHT ? 1F : -1F;
        ModelPart main = arm == HumanoidArm.RIGHT ? m.f_102811_ : m.f_102812_;
        ModelPart off = arm == HumanoidArm.RIGHT ? m.f_102812_ : m.f_102811_;
        // Two-handed guard: both arms raised in front, partly following the head's pitch.
        main.f_104203_ = -1.35F + m.f_102808_.f_104203_ * 0.3F;
        main.f_104204_ = s * -0.55F;
        main.f_104205_ = 0F;
        off.f_104203_ = -1.20F + m.f_102808_.f_104203_ * 0.3F;
        off.f_104204_ = s * 0.75F;
        off.f_104205_ = 0F;
    }

    /** Idle two-handed ready stance: crouching with a Thunder sword, not guarding. */
    public static boolean inThunderStance(LivingEntity et) {
        // Guarding wins over the stance. Both crouching and a sword in the main hand are required.
        if (!et.m_6047_() || !holdsSword(et) || NichirinSwordItem.isGuarding(et)) {
            return false;
        }
        return NichirinSwordItem.getBreathing(et.m_21205_()) == Breathing.THUNDER;
    }

    public static boolean holdsSword(LivingEntity et) {
        return et.m_21205_().m_41720_() instanceof NichirinSwordItem;
    }

    /** Progress 0..1 for this entity's sword-draw, or -1 when not drawing. */
    public static float progress(LivingEntity entity, float partial) {
        Long t0 = START.get(entity.m_19879_());
        Minecraft mc = Minecraft.m_91087_();
        if (t0 == null || mc.f_91073_ == null) {
            return -1F;
        }
        // Game-time based so it pauses with the world.
        float p = ((mc.f_91073_.m_46467_() - t0) + partial) / DURATION;
        return (p >= 1F || p < 0F) ? -1F : p;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        long now = mc.f_91073_.m_46467_();
        // Track every player's hold state; an empty->holding transition starts the draw (and its
        // sound).
        for (Player p : mc.f_91073_.m_6907_()) {
            boolean hold = holdsSword(p);
            // put returns the previous state, which is null the first time a player is seen. A
            // player already holding a sword when they join or come into view therefore does not
            // replay the draw.
            Boolean was = HELD.put(p.m_19879_(), hold);
            if (hold && Boolean.FALSE.equals(was)) {
                START.put(p.m_19879_(), now);
                // Two layered sounds play at chest height.
                mc.f_91073_.m_7785_(p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                        SoundEvents.f_11672_, SoundSource.PLAYERS, 0.8F, 1.5F, false);
                mc.f_91073_.m_7785_(p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                        SoundEvents.f_12317_, SoundSource.PLAYERS, 0.35F, 1.7F, false);
            }
        }
        // Every 200 game ticks, ids whose entity is no longer in the level are dropped. This runs
        // only on ticks where the game time is an exact multiple.
        if (now % 200L == 0L) {
            START.keySet().removeIf(id -> mc.f_91073_.m_6815_(id) == null);
            HELD.keySet().removeIf(id -> mc.f_91073_.m_6815_(id) == null);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids belong to one connection, so nothing may carry over to the next world.
        START.clear();
        HELD.clear();
    }

    private static float ease(float p) {
        // This is a cubic ease-out: a fast start and a slow finish. ease(0.5) is 0.875.
        return 1F - (1F - p) * (1F - p) * (1F - p);
    }

    // ───── first-person render-hand ─────

    /**
     * While drawing, guarding or in the Thunder stance, cancels the vanilla main hand and renders
     * the sword itself: rising from low in the body to the held position during the draw, lowered
     * by the stance blend, or lifted into the guard.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer lp = mc.f_91074_;
        ItemStack stack = event.getItemStack();
        if (lp == null || !(stack.m_41720_() instanceof NichirinSwordItem)) {
            return; // unarmed hands render untouched
        }
        float partial = event.getPartialTick();
        float p = progress(lp, partial);
        boolean guarding = NichirinSwordItem.isGuarding(lp);
        // Ease the stance in and out instead of snapping the first-person held sword.
        stanceBlend += ((inThunderStance(lp) ? 1F : 0F) - stanceBlend) * 0.35F;
        // The stance applies only once the draw has finished; a running draw takes over.
        boolean stanceOn = p < 0F && stanceBlend > 0.02F;
        if (p < 0F && !guarding && !stanceOn) {
            return;
        }
        // Cancelling drops the vanilla hand, so the sword must be rendered below.
        event.setCanceled(true);

        boolean right = lp.m_5737_() == HumanoidArm.RIGHT;
        int side = right ? 1 : -1;
        PoseStack ps = event.getPoseStack();

        // This push needs its pop at the end, or the pose change leaks into later rendering.
        ps.m_85836_();
        if (guarding) {
            // gi ramps from 0 to 1 over the first 3 ticks of use. It moves the sword from the held
            // position to the raised guard and rolls it up to 70 degrees about Z.
            float gi = Math.min(1f, (lp.m_21252_() + partial) / 3f);
            float gBob = Mth.m_14031_((lp.f_19797_ + partial) * 0.15F) * 0.01F; // alive
            ps.m_252880_(side * Mth.m_14179_(gi, 0.56F, 0.30F), Mth.m_14179_(gi, -0.52F, -0.24F) + gBob,
                    Mth.m_14179_(gi, -0.72F, -0.75F));
            ps.m_252781_(Axis.f_252403_.m_252977_(side * gi * 70.0F));
        } else {
            // During a draw this uses the eased progress. In the stance it holds the pose partway,
            // at e = 0.45 when fully blended.
            float e = p >= 0F ? ease(p) : 1F - 0.55F * stanceBlend;
            float rest = 1F - e;
            float x = Mth.m_14179_(e, -0.25F, 0.56F);
            // The sine adds an arc that peaks at 0.22 halfway and is zero at both ends.
            float y = Mth.m_14179_(e, -1.15F, -0.52F) + Mth.m_14031_(e * 3.1415927F) * 0.22F;
            float z = Mth.m_14179_(e, -0.55F, -0.72F);
            ps.m_252880_(side * x, y, z);
            // Rotations scale with rest, so at e = 1 only the translation (0.56, -0.52, -0.72)
            // remains. That is the same point the guard starts from.
            ps.m_252781_(Axis.f_252403_.m_252977_(side * rest * 125.0F));
            ps.m_252781_(Axis.f_252529_.m_252977_(rest * -35.0F));
            ps.m_252781_(Axis.f_252436_.m_252977_(side * rest * 20.0F));
        }
        // !right flags the left hand, and the entity id is passed as the render seed.
        mc.m_91291_().m_269491_(lp, stack,
                right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                !right, ps, event.getMultiBufferSource(), lp.m_9236_(), event.getPackedLight(),
                OverlayTexture.f_118083_, lp.m_19879_());
        ps.m_85849_();
    }

    // ───── third-person arm motion ─────

    private static void applyArm(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
        // The pose callback receives no partial tick, so this reads the client's current one.
        float p = progress(entity, Minecraft.m_91087_().m_91296_());
        if (p < 0F) {
            p = 1F; // not drawing: hold the finished pose
        }
        float e = ease(p);
        float s = arm == HumanoidArm.RIGHT ? 1F : -1F;
        ModelPart part = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;

        // x: reach back/up to the handle, then swing forward/level down to ready.
        // y: sweep across the centerline (+ s*... tucks across the chest).
        float x = e < 0.45F ? Mth.m_14179_(e / 0.45F, -0.55F, -2.3F)
                : Mth.m_14179_((e - 0.45F) / 0.55F, -2.3F, -0.35F);
        part.f_104203_ = x;
        // Yaw and roll unwind to zero, so the finished pose only pitches the arm.
        part.f_104204_ = s * Mth.m_14179_(e, -0.85F, 0.0F);
        part.f_104205_ = s * Mth.m_14179_(e, 0.35F, 0.0F);
    }

    /** Main-hand arm poses for the guard, the Thunder stance and the draw. */
    public static final IClientItemExtensions EXTENSIONS = new IClientItemExtensions() {
        @Override
        public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
            // Order sets priority: guard, then stance, then draw. The null checks cover calls made
            // before init().
            if (guardPose != null && hand == InteractionHand.MAIN_HAND && NichirinSwordItem.isGuarding(entity)) {
                return guardPose;
            }
            // Thunder's two-handed ready stance, only once the draw has finished.
            if (stancePose != null && hand == InteractionHand.MAIN_HAND && inThunderStance(entity)
                    && progress(entity, Minecraft.m_91087_().m_91296_()) < 0F) {
                return stancePose;
            }
            if (drawPose != null && hand == InteractionHand.MAIN_HAND
                    && progress(entity, Minecraft.m_91087_().m_91296_()) >= 0F) {
                return drawPose;
            }
            // Returning null leaves the default arm pose.
            return null;
        }
    };
}
