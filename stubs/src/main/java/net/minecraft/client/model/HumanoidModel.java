// Plain stand-in for net.minecraft.client.model.HumanoidModel, written for this project.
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
import net.minecraftforge.client.IArmPoseTransformer;

/** The humanoid rig: head, hat, body, arms and legs, with a plain walking pose. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    public static MeshDefinition m_170681_(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4, -8, -4, 8, 8, 8, grow),
                PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4, -8, -4, 8, 8, 8, grow.m_171469_(0.5F)),
                PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-4, 0, -2, 8, 12, 4, grow),
                PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-3, -2, -2, 4, 12, 4, grow),
                PartPose.m_171419_(-5, 2 + yOffset, 0));
        // The left arm is not mirrored here; the game's mesh mirrors its texture, as it does for
        // the left leg.
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-1, -2, -2, 4, 12, 4, grow),
                PartPose.m_171419_(5, 2 + yOffset, 0));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2, 0, -2, 4, 12, 4, grow),
                PartPose.m_171419_(-1.9F, 12 + yOffset, 0));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2, 0, -2, 4, 12, 4, grow),
                PartPose.m_171419_(1.9F, 12 + yOffset, 0));
        return mesh;
    }

    /**
     * Only head turn, limb swing and riding are posed here; the game's model also applies
     * crouching, arm poses, the attack swing and swimming.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        f_102810_.f_104204_ = 0.0F;
        float swing = limbSwing * 0.6662F;
        f_102811_.f_104203_ = (float) Math.cos(swing + Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        f_102812_.f_104203_ = (float) Math.cos(swing) * 2.0F * limbSwingAmount * 0.5F;
        f_102811_.f_104204_ = 0.0F;
        f_102812_.f_104204_ = 0.0F;
        f_102811_.f_104205_ = 0.0F;
        f_102812_.f_104205_ = 0.0F;
        f_102813_.f_104203_ = (float) Math.cos(swing) * 1.4F * limbSwingAmount;
        f_102814_.f_104203_ = (float) Math.cos(swing + Math.PI) * 1.4F * limbSwingAmount;
        f_102813_.f_104204_ = 0.0F;
        f_102814_.f_104204_ = 0.0F;
        f_102813_.f_104205_ = 0.0F;
        f_102814_.f_104205_ = 0.0F;
        if (f_102609_) {
            f_102811_.f_104203_ -= (float) Math.PI / 5F;
            f_102812_.f_104203_ -= (float) Math.PI / 5F;
            f_102813_.f_104203_ = -1.4137167F;
            f_102813_.f_104204_ = (float) Math.PI / 10F;
            f_102813_.f_104205_ = 0.07853982F;
            f_102814_.f_104203_ = -1.4137167F;
            f_102814_.f_104204_ = -(float) Math.PI / 10F;
            f_102814_.f_104205_ = -0.07853982F;
        }
        f_102809_.m_104315_(f_102808_);
    }

    /**
     * No scaling for young models here, unlike the game, which draws them with a scaled-down head
     * and body.
     */
    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        for (ModelPart part : new ModelPart[] {f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_}) {
            part.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        }
    }

    /** How an arm holds its item; Forge lets mods add poses with a transformer that moves the arm. */
    public static final class ArmPose {
        /**
         * ArmPose is a plain class with no built-in poses here; in the game it is an enum that
         * create extends.
         */
        private final String name;
        private final boolean twoHanded;
        private final IArmPoseTransformer transformer;

        private ArmPose(String name, boolean twoHanded, IArmPoseTransformer transformer) {
            this.name = name;
            this.twoHanded = twoHanded;
            this.transformer = transformer;
        }

        public static ArmPose create(String name, boolean twoHanded, IArmPoseTransformer transformer) {
            return new ArmPose(name, twoHanded, transformer);
        }

        public String name() { return name; }

        public IArmPoseTransformer transformer() { return transformer; }

        @Override
        public String toString() { return name; }
    }
}
