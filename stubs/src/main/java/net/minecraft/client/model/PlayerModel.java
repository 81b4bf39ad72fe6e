// Plain stand-in for net.minecraft.client.model.PlayerModel, written for this project.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

/** The player rig: the humanoid parts plus sleeves, trousers and jacket. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        this.f_103374_ = root.m_171324_("left_sleeve");
        this.f_103375_ = root.m_171324_("right_sleeve");
        this.f_103376_ = root.m_171324_("left_pants");
        this.f_103377_ = root.m_171324_("right_pants");
        this.f_103378_ = root.m_171324_("jacket");
    }

    public boolean slim() { return slim; }

    /**
     * No ear or cloak parts are built; the game's player mesh adds both.
     */
    public static MeshDefinition m_170825_(CubeDeformation grow, boolean slim) {
        MeshDefinition mesh = HumanoidModel.m_170681_(grow, 0.0F);
        PartDefinition root = mesh.m_171576_();
        CubeDeformation outer = grow.m_171469_(0.25F);
        int armW = slim ? 3 : 4;
        // The left leg is never rebuilt, and in the wide case neither is the left arm, so both
        // keep the humanoid texture offsets; the game moves them to 16,48 and 32,48.
        if (slim) {
            root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(32, 48).m_171488_(-1, -2, -2, 3, 12, 4, grow),
                    PartPose.m_171419_(5, 2.5F, 0));
            root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-2, -2, -2, 3, 12, 4, grow),
                    PartPose.m_171419_(-5, 2.5F, 0));
        }
        root.m_171599_("left_sleeve", CubeListBuilder.m_171558_().m_171514_(48, 48).m_171488_(-1, -2, -2, armW, 12, 4, outer),
                PartPose.m_171419_(5, slim ? 2.5F : 2, 0));
        root.m_171599_("right_sleeve", CubeListBuilder.m_171558_().m_171514_(40, 32).m_171488_(slim ? -2 : -3, -2, -2, armW, 12, 4, outer),
                PartPose.m_171419_(-5, slim ? 2.5F : 2, 0));
        root.m_171599_("left_pants", CubeListBuilder.m_171558_().m_171514_(0, 48).m_171488_(-2, 0, -2, 4, 12, 4, outer),
                PartPose.m_171419_(1.9F, 12, 0));
        root.m_171599_("right_pants", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171488_(-2, 0, -2, 4, 12, 4, outer),
                PartPose.m_171419_(-1.9F, 12, 0));
        root.m_171599_("jacket", CubeListBuilder.m_171558_().m_171514_(16, 32).m_171488_(-4, 0, -2, 8, 12, 4, outer),
                PartPose.f_171404_);
        return mesh;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103376_.m_104315_(f_102814_);
        f_103377_.m_104315_(f_102813_);
        f_103374_.m_104315_(f_102812_);
        f_103375_.m_104315_(f_102811_);
        f_103378_.m_104315_(f_102810_);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        super.m_7695_(pose, buffer, light, overlay, r, g, b, a);
        for (ModelPart part : new ModelPart[] {f_103374_, f_103375_, f_103376_, f_103377_, f_103378_}) {
            part.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        }
    }
}
