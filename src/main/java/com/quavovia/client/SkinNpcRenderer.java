package com.quavovia.client;

import com.quavovia.data.Breathing;
import com.quavovia.npc.MasterEntity;
import com.quavovia.npc.NpcEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders an NPC as a standard humanoid player model dressed in a skin texture. */
public class SkinNpcRenderer<T extends NpcEntity> extends HumanoidMobRenderer<T, PlayerModel<T>> {

    private final ResourceLocation texture;
    private final PlayerModel<T> wide;
    private final PlayerModel<T> slim;
    /**
     * The arm style used for every entity that is not a master.
     */
    private final boolean slimDefault;

    /**
     * Skin file ({@code textures/entity/<file>.png}) for each master's breathing style; unlisted
     * styles fall back to {@code master_urokodaki}.
     */
    static final Map<Breathing, String> MASTER_SKIN = new EnumMap<>(Breathing.class);

    /** Which arm model each skin file was drawn for (everything else defaults to wide). */
    static final Map<Breathing, Boolean> MASTER_SLIM = new EnumMap<>(Breathing.class);

    /**
     * Writes both entries together so a skin and its arm flag never disagree.
     */
    static void put(Breathing b, String file, boolean slim) {
        MASTER_SKIN.put(b, file); MASTER_SLIM.put(b, slim);
    }

    static {
        put(Breathing.WATER,   "master_urokodaki", false);
        put(Breathing.THUNDER, "master_jigoro",    true);
        put(Breathing.FLAME,   "hero_rengoku",     false);
        put(Breathing.WIND,    "hero_sanemi",      true);
        put(Breathing.STONE,   "hero_gyomei",      false);
        put(Breathing.MIST,    "hero_muichiro",    true);
        put(Breathing.FLOWER,  "hero_kanao",       true);
        put(Breathing.INSECT,  "hero_shinobu",     false);
        put(Breathing.LOVE,    "hero_mitsuri",     false);
        put(Breathing.SERPENT, "hero_obanai",      false);
        put(Breathing.SOUND,   "hero_tengen",      false);
        put(Breathing.BEAST,   "hero_inosuke",     true);
        put(Breathing.SUN,     "yoriichi",         false);
        // MOON reuses the WATER skin file with wide arms.
        put(Breathing.MOON,    "master_urokodaki", false);
    }

    /** @param slimArms whether the skin texture uses the 3px slim-arms model (like Steve vs. Alex). */
    public SkinNpcRenderer(EntityRendererProvider.Context ctx, String textureName, boolean slimArms) {
        super(ctx, new PlayerModel<>(ctx.m_174023_(slimArms ? ModelLayers.f_171166_ : ModelLayers.f_171162_),
                slimArms), 0.5F);
        this.texture = new ResourceLocation("quavovia", "textures/entity/" + textureName + ".png");
        // wide- and slim-armed models to switch between per entity
        this.wide = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false);
        this.slim = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171166_), true);
        this.slimDefault = slimArms;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // masters use their skin's arm style; everyone else the renderer's default
        boolean useSlim = entity instanceof MasterEntity m
                ? MASTER_SLIM.getOrDefault(m.breathing(), false)
                : this.slimDefault;
        // Set on every frame, since one renderer serves every entity of the type. Unlisted styles
        // get wide arms, matching the wide WATER fallback skin.
        this.f_115290_ = useSlim ? this.slim : this.wide;
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        if (entity instanceof MasterEntity m) {
            // Texture follows the master's breathing, and unlisted styles use the WATER file.
            return new ResourceLocation("quavovia",
                    "textures/entity/" + MASTER_SKIN.getOrDefault(m.breathing(), "master_urokodaki") + ".png");
        }
        return this.texture;
    }
}
