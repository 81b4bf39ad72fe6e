package com.quavovia.client;

import com.quavovia.npc.QuestGiverEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Set;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders every quest-giver on a player rig textured with {@code giver_<id>.png}, choosing slim or
 * wide arms by the giver's {@link QuestGiverEntity#giver() id} and posing it by its
 * {@link QuestGiverEntity#giverPose() pose}.
 */
public class QuestGiverRenderer extends HumanoidMobRenderer<QuestGiverEntity, PlayerModel<QuestGiverEntity>> {

    /** Ids drawn with slim arms. */
    static final Set<String> SLIM = Set.of("coward", "ghost", "old_man", "lady", "old_master",
            "fisherman", "musician", "child");

    /**
     * One renderer draws every giver, so the rig is swapped into the renderer's model field per
     * entity.
     */
    private final PoseModel wide;
    private final PoseModel slim;

    public QuestGiverRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PoseModel(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        // The field holds the PoseModel just passed to super, so the wide rig is that same
        // instance.
        this.wide = (PoseModel) this.f_115290_;
        this.slim = new PoseModel(ctx.m_174023_(ModelLayers.f_171166_), true);
    }

    @Override
    public void m_7392_(QuestGiverEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Set on every frame. Otherwise the arm style of the last giver drawn would carry over to
        // the next.
        this.f_115290_ = SLIM.contains(entity.giver()) ? slim : wide;
        int p = entity.giverPose();
        // Push and pop bracket super so the lowering never leaks into later renders.
        pose.m_85836_();
        if (p == 1 || p == 3) {                 // seated/crouched: lower the body
            // Poses 1 and 3 sit 0.6 blocks lower.
            pose.m_85837_(0, -0.6, 0);
        }
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(QuestGiverEntity entity) {
        return new ResourceLocation("quavovia",
                "textures/entity/giver_" + entity.giver() + ".png");
    }

    /** Humanoid rig with the giver's pose applied. */
    static class PoseModel extends PlayerModel<QuestGiverEntity> {
        PoseModel(ModelPart root, boolean slim) { super(root, slim); }

        @Override
        public void m_6973_(QuestGiverEntity entity, float limbSwing, float limbSwingAmount,
                              float ageInTicks, float netHeadYaw, float headPitch) {
            int pose = entity.giverPose();
            // Set before super so the base setup applies the seated legs for poses 1 and 3.
            f_102609_ = pose == 1 || pose == 3;   // seated leg pose
            super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // The overrides come after super so they win over the base animation.
            if (pose == 2) {                   // arms raised overhead, head bowed
                f_102811_.f_104203_ = (float) Math.PI; f_102812_.f_104203_ = (float) Math.PI;
                f_102811_.f_104205_ = 0.15F; f_102812_.f_104205_ = -0.15F;
                f_102808_.f_104203_ = 0.35F;
                // gentle sway of the legs
                float breathe = (float) Math.sin(ageInTicks * 0.05F) * 0.05F;
                // Legs mirror a ±0.05 rad sway with a period of about 126 ticks (2π/0.05).
                f_102813_.f_104203_ = breathe; f_102814_.f_104203_ = -breathe;
            } else if (pose == 3) {            // head down, arms held up in front
                f_102808_.f_104203_ = 0.7F;
                f_102811_.f_104203_ = -2.1F; f_102812_.f_104203_ = -2.1F;
                f_102811_.f_104204_ = -0.45F; f_102812_.f_104204_ = 0.45F;
            }
            // sync the outer layers with the parts they cover
            f_102809_.m_104315_(f_102808_);
            f_103375_.m_104315_(f_102811_); f_103374_.m_104315_(f_102812_);
            f_103377_.m_104315_(f_102813_); f_103376_.m_104315_(f_102814_);
        }
    }
}
