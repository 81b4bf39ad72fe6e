// Plain stand-in for software.bernie.geckolib.renderer.GeoEntityRenderer, written for this project.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Renders a GeckoLib entity through its model. Models are never loaded and nothing is animated:
 * a frame picks the texture and render type and lets the model adjust its (absent) bones.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() { return model; }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) { return model.getTextureResource(animatable); }

    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }

    /**
     * Unlike GeckoLib, whose renderer draws the model's bones and then runs each added render
     * layer, this stub draws nothing, never runs renderLayers and gives setCustomAnimations zero
     * limb motion.
     */
    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        RenderType type = getRenderType(entity, m_5478_(entity), buffers, partialTick);
        if (type != null) buffers.m_6299_(type);
        model.setCustomAnimations(entity, entity.m_19879_(), new AnimationState<>(entity, 0, 0, partialTick, false));
        pose.m_85849_();
    }
}
