/*
 * Defines the two demon armor model layers and hands the matching baked model to Forge's
 * item-extension hook. registerLayers gives each layer a mesh built from the humanoid mesh, using
 * a cube deformation of 1.0 for the outer layer and 0.5 for the inner one. outerParts or
 * innerParts then attach decoration cubes as children of the existing head, body, arm and leg
 * parts, so the decorations move with those bones. model bakes both layers from the client's
 * entity model set on its first call and caches them in static fields. EXTENSIONS sends every
 * armor render request to model, so both layers must already be registered when the first piece is
 * drawn.
 */
package com.quavovia.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Modèles 3D de l'armure de démon.
 *
 * <p>Le rig humanoïde vanilla (64x64) de {@link HumanoidModel#m_170681_} est repris tel
 * quel ; les décorations sont ajoutées comme enfants des os existants pour suivre le corps.
 */
public final class DemonArmorModels {
    /**
     * Both layers share one resource location and differ only by layer name; registerLayers and
     * model must use these same constants.
     */
    public static final ModelLayerLocation OUTER_LAYER = new ModelLayerLocation(
            new ResourceLocation("quavovia", "demon_armor"), "outer");
    public static final ModelLayerLocation INNER_LAYER = new ModelLayerLocation(
            new ResourceLocation("quavovia", "demon_armor"), "inner");

    /**
     * Equals the number of decorations added below: 21 in outerParts plus 6 in innerParts. Keep it
     * in step when parts are added or removed.
     */
    public static final int PART_COUNT = 27;

    /**
     * Cached baked models stay null until the first call to model. Both are assigned together, so
     * model checks only outer.
     */
    private static HumanoidModel<LivingEntity> outer;
    private static HumanoidModel<LivingEntity> inner;

    /**
     * Ignores the entity, the stack and the vanilla original model and chooses by slot alone, so
     * every item using these extensions gets one of the two shared demon models.
     */
    public static final IClientItemExtensions EXTENSIONS = new IClientItemExtensions() {
        @Override
        public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                      EquipmentSlot slot,
                                                      HumanoidModel<?> original) {
            return model(slot);
        }
    };

    private DemonArmorModels() {}

    /**
     * Registers suppliers that each build a fresh mesh when invoked. Both declare a 64x64 texture,
     * so every decoration's UV region must fit inside that sheet.
     */
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(OUTER_LAYER, () -> {
            MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F);
            outerParts(mesh.m_171576_());
            return LayerDefinition.m_171565_(mesh, 64, 64);
        });
        event.registerLayerDefinition(INNER_LAYER, () -> {
            // The smaller 0.5 deformation keeps the leg layer's shell inside the 1.0 outer shell
            // wherever both cover the same bone.
            MeshDefinition mesh = HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0.0F);
            innerParts(mesh.m_171576_());
            return LayerDefinition.m_171565_(mesh, 64, 64);
        });
    }

    /**
     * Returns inner only for LEGS; every other slot, including HEAD, CHEST and FEET, gets outer.
     * The same two instances are returned on every call.
     */
    public static HumanoidModel<LivingEntity> model(EquipmentSlot slot) {
        // Baking is deferred to the first call instead of class load, and it needs both layers
        // registered by that time.
        if (outer == null) {
            EntityModelSet set = Minecraft.m_91087_().m_167973_();
            outer = new HumanoidModel<>(set.m_171103_(OUTER_LAYER));
            inner = new HumanoidModel<>(set.m_171103_(INNER_LAYER));
        }
        return slot == EquipmentSlot.LEGS ? inner : outer;
    }

    /** Couche externe : cornes, masque, col, côtes, colonne, épaulières, brassards, griffes, tibias. */
    static void outerParts(PartDefinition root) {
        // Maps names to parts. The six vanilla bones are looked up first, and each new part is
        // stored under its own name so later children, such as horn tips and pauldron spikes, can
        // be attached to it and inherit its pose.
        Map<String, PartDefinition> r = new HashMap<>();
        r.put("head", root.m_171597_("head"));
        r.put("body", root.m_171597_("body"));
        r.put("right_arm", root.m_171597_("right_arm"));
        r.put("left_arm", root.m_171597_("left_arm"));
        r.put("right_leg", root.m_171597_("right_leg"));
        r.put("left_leg", root.m_171597_("left_leg"));

        // Cornes : base sur la tête, pointe effilée inclinée à son extrémité.
        r.put("horn_r", r.get("head").m_171599_("horn_r", CubeListBuilder.m_171558_()
                        .m_171514_(0, 32).m_171481_(-1f, -5f, -1f, 2f, 5f, 2f),
                PartPose.m_171423_(-3.4f, -8.6f, -1.5f, 0f, 0f, -0.45f)));
        // The tip's pivot at y -4.6 sits just past the top of the horn cube, which spans y -5 to 0
        // in the horn's space. Its 0.75 rad roll has the opposite sign to the horn's 0.45 rad, so
        // the tip curves back against the horn's lean.
        r.put("horn_r_tip", r.get("horn_r").m_171599_("horn_r_tip", CubeListBuilder.m_171558_()
                        .m_171514_(8, 32).m_171481_(-0.5f, -4f, -0.5f, 1f, 4f, 1f),
                PartPose.m_171423_(0f, -4.6f, 0f, -0.25f, 0f, 0.75f)));
        // The left horn mirrors the right: the pivot x and both roll angles flip sign, while the
        // cubes stay identical.
        r.put("horn_l", r.get("head").m_171599_("horn_l", CubeListBuilder.m_171558_()
                        .m_171514_(0, 32).m_171481_(-1f, -5f, -1f, 2f, 5f, 2f),
                PartPose.m_171423_(3.4f, -8.6f, -1.5f, 0f, 0f, 0.45f)));
        r.put("horn_l_tip", r.get("horn_l").m_171599_("horn_l_tip", CubeListBuilder.m_171558_()
                        .m_171514_(8, 32).m_171481_(-0.5f, -4f, -0.5f, 1f, 4f, 1f),
                PartPose.m_171423_(0f, -4.6f, 0f, -0.25f, 0f, -0.75f)));

        // Crête sur le casque (en avant de la tête).
        r.put("crest", r.get("head").m_171599_("crest", CubeListBuilder.m_171558_()
                        .m_171514_(12, 32).m_171481_(-1.5f, -2f, -0.5f, 3f, 2f, 1f),
                PartPose.m_171423_(0f, -8.4f, -5.0f, -0.3f, 0f, 0f)));
        // Masque démoniaque : une barre horizontale devant le visage.
        r.put("mask", r.get("head").m_171599_("mask", CubeListBuilder.m_171558_()
                        .m_171514_(20, 32).m_171481_(-4.5f, -3.2f, -0.5f, 9f, 3f, 1f),
                PartPose.m_171423_(0f, 0f, -5.1f, 0f, 0f, 0f)));
        // Col : plaque protégeant la nuque.
        r.put("neck_guard", r.get("head").m_171599_("neck_guard", CubeListBuilder.m_171558_()
                        .m_171514_(0, 39).m_171481_(-5f, 0f, -1f, 10f, 3f, 6f),
                PartPose.m_171423_(0f, -1f, 2f, 0.35f, 0f, 0f)));

        // Côtes : plaque sur le torse.
        r.put("ribs", r.get("body").m_171599_("ribs", CubeListBuilder.m_171558_()
                        .m_171514_(32, 39).m_171481_(-4.5f, 0f, -0.5f, 9f, 8f, 1f),
                PartPose.m_171423_(0f, 1f, -3.2f, 0f, 0f, 0f)));
        // Colonne : trois segments descendant le dos.
        r.put("spine_1", r.get("body").m_171599_("spine_1", CubeListBuilder.m_171558_()
                        .m_171514_(52, 39).m_171481_(-0.5f, -0.5f, 0f, 1f, 1f, 3f),
                PartPose.m_171423_(0f, 2f, 3f, 0.7f, 0f, 0f)));
        // The spine segments sit 3.5 units apart down the body (y 2, 5.5, 9), and all three share
        // one cube and a 0.7 rad pitch.
        r.put("spine_2", r.get("body").m_171599_("spine_2", CubeListBuilder.m_171558_()
                        .m_171514_(52, 39).m_171481_(-0.5f, -0.5f, 0f, 1f, 1f, 3f),
                PartPose.m_171423_(0f, 5.5f, 3f, 0.7f, 0f, 0f)));
        r.put("spine_3", r.get("body").m_171599_("spine_3", CubeListBuilder.m_171558_()
                        .m_171514_(52, 39).m_171481_(-0.5f, -0.5f, 0f, 1f, 1f, 3f),
                PartPose.m_171423_(0f, 9f, 3f, 0.7f, 0f, 0f)));

        // Épaulières : plaque + pointe de l'épaule, penchées vers l'extérieur.
        r.put("pauldron_r", r.get("right_arm").m_171599_("pauldron_r", CubeListBuilder.m_171558_()
                        .m_171514_(0, 48).m_171481_(-5f, -3f, -3f, 6f, 4f, 6f),
                PartPose.m_171423_(0f, 0f, 0f, 0f, 0f, 0.18f)));
        // The spike hangs off the pauldron, not the arm, so it carries the pauldron's 0.18 rad
        // tilt on top of its own -0.5 rad roll.
        r.put("pauldron_r_spike", r.get("pauldron_r").m_171599_("pauldron_r_spike", CubeListBuilder.m_171558_()
                        .m_171514_(24, 48).m_171481_(-0.5f, -3f, -0.5f, 1f, 3f, 1f),
                PartPose.m_171423_(-2.2f, -2.8f, 0f, 0f, 0f, -0.5f)));
        // The box is mirrored: the right pauldron spans x -5 to 1 and the left spans x -1 to 5,
        // one on each side of its arm pivot. The roll flips sign as well.
        r.put("pauldron_l", r.get("left_arm").m_171599_("pauldron_l", CubeListBuilder.m_171558_()
                        .m_171514_(0, 48).m_171481_(-1f, -3f, -3f, 6f, 4f, 6f),
                PartPose.m_171423_(0f, 0f, 0f, 0f, 0f, -0.18f)));
        r.put("pauldron_l_spike", r.get("pauldron_l").m_171599_("pauldron_l_spike", CubeListBuilder.m_171558_()
                        .m_171514_(24, 48).m_171481_(-0.5f, -3f, -0.5f, 1f, 3f, 1f),
                PartPose.m_171423_(2.2f, -2.8f, 0f, 0f, 0f, 0.5f)));

        // Brassards sur l'avant-bras.
        r.put("bracer_r", r.get("right_arm").m_171599_("bracer_r", CubeListBuilder.m_171558_()
                        .m_171514_(28, 48).m_171481_(-3.5f, 6.5f, -2.5f, 5f, 3f, 5f),
                PartPose.m_171423_(0f, 0f, 0f, 0f, 0f, 0f)));
        // The left bracer spans x -1.5 to 3.5 against the right's -3.5 to 1.5, the same mirroring
        // used for the pauldrons.
        r.put("bracer_l", r.get("left_arm").m_171599_("bracer_l", CubeListBuilder.m_171558_()
                        .m_171514_(28, 48).m_171481_(-1.5f, 6.5f, -2.5f, 5f, 3f, 5f),
                PartPose.m_171423_(0f, 0f, 0f, 0f, 0f, 0f)));

        // Griffes sur la chaussure.
        r.put("claws_r", r.get("right_leg").m_171599_("claws_r", CubeListBuilder.m_171558_()
                        .m_171514_(48, 48).m_171481_(-2.5f, 0f, -1f, 5f, 1f, 2f),
                PartPose.m_171423_(0f, 11.4f, -2.8f, 0f, 0f, 0f)));
        // The claws sit low on the leg at y 11.4, pushed forward to z -2.8. Both legs use
        // identical values because the box is symmetric in x.
        r.put("claws_l", r.get("left_leg").m_171599_("claws_l", CubeListBuilder.m_171558_()
                        .m_171514_(48, 48).m_171481_(-2.5f, 0f, -1f, 5f, 1f, 2f),
                PartPose.m_171423_(0f, 11.4f, -2.8f, 0f, 0f, 0f)));
        // Lames de tibia sur le devant de la jambe.
        r.put("shin_r", r.get("right_leg").m_171599_("shin_r", CubeListBuilder.m_171558_()
                        .m_171514_(0, 58).m_171481_(-1.5f, 0f, -0.5f, 3f, 5f, 1f),
                PartPose.m_171423_(0f, 5f, -3f, 0f, 0f, 0f)));
        // The shin blades are identical on both legs for the same reason, starting at y 5 and
        // running 5 units down.
        r.put("shin_l", r.get("left_leg").m_171599_("shin_l", CubeListBuilder.m_171558_()
                        .m_171514_(0, 58).m_171481_(-1.5f, 0f, -0.5f, 3f, 5f, 1f),
                PartPose.m_171423_(0f, 5f, -3f, 0f, 0f, 0f)));
    }

    /** Couche interne : jupe de tassets + genouillères. */
    static void innerParts(PartDefinition root) {
        // Uses the same name-to-part lookup as outerParts, but here only the body and the two legs
        // receive children.
        Map<String, PartDefinition> r = new HashMap<>();
        r.put("head", root.m_171597_("head"));
        r.put("body", root.m_171597_("body"));
        r.put("right_arm", root.m_171597_("right_arm"));
        r.put("left_arm", root.m_171597_("left_arm"));
        r.put("right_leg", root.m_171597_("right_leg"));
        r.put("left_leg", root.m_171597_("left_leg"));

        // 4 plaques de tassets (devant, dos, côtés) autour du bassin.
        r.put("tasset_f", r.get("body").m_171599_("tasset_f", CubeListBuilder.m_171558_()
                        .m_171514_(0, 32).m_171481_(-4.5f, 0f, -0.5f, 9f, 5f, 1f),
                PartPose.m_171423_(0f, 9.5f, -2.7f, -0.12f, 0f, 0f)));
        // The front and back plates share one cube and sit at z -2.7 and +2.7 with pitches of
        // opposite sign, so they mirror each other front to back.
        r.put("tasset_b", r.get("body").m_171599_("tasset_b", CubeListBuilder.m_171558_()
                        .m_171514_(0, 32).m_171481_(-4.5f, 0f, -0.5f, 9f, 5f, 1f),
                PartPose.m_171423_(0f, 9.5f, 2.7f, 0.12f, 0f, 0f)));
        r.put("tasset_r", r.get("body").m_171599_("tasset_r", CubeListBuilder.m_171558_()
                        .m_171514_(20, 32).m_171481_(-0.5f, 0f, -2.5f, 1f, 5f, 5f),
                PartPose.m_171423_(-4.7f, 9.5f, 0f, 0f, 0f, 0.15f)));
        // The side plates mirror each other at x -4.7 and +4.7 with rolls of opposite sign. All
        // four tassets hang from y 9.5.
        r.put("tasset_l", r.get("body").m_171599_("tasset_l", CubeListBuilder.m_171558_()
                        .m_171514_(20, 32).m_171481_(-0.5f, 0f, -2.5f, 1f, 5f, 5f),
                PartPose.m_171423_(4.7f, 9.5f, 0f, 0f, 0f, -0.15f)));

        // Genouillères : plaque pleine sur le devant du genou.
        r.put("knee_r", r.get("right_leg").m_171599_("knee_r", CubeListBuilder.m_171558_()
                        .m_171514_(32, 32).m_171481_(-2f, 0f, -0.5f, 4f, 3f, 1f),
                PartPose.m_171423_(0f, 3.5f, -2.8f, 0f, 0f, 0f)));
        // A knee plate sits at y 3.5 on each leg, 2.8 units forward.
        r.put("knee_l", r.get("left_leg").m_171599_("knee_l", CubeListBuilder.m_171558_()
                        .m_171514_(32, 32).m_171481_(-2f, 0f, -0.5f, 4f, 3f, 1f),
                PartPose.m_171423_(0f, 3.5f, -2.8f, 0f, 0f, 0f)));
    }
}
