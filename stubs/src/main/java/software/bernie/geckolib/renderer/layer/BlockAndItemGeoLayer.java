// Plain stand-in for software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer, written for this project.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/** Draws an item on the bones that ask for one. */
public class BlockAndItemGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    /**
     * Unlike GeckoLib's layer, this stub has no per-bone render hook, so nothing here calls
     * renderStackForBone.
     */
    public BlockAndItemGeoLayer(GeoRenderer<T> renderer) { super(renderer); }

    protected ItemStack getStackForBone(GeoBone bone, T animatable) { return null; }

    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, T animatable) {
        return ItemDisplayContext.NONE;
    }

    protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, T animatable,
            MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
        LivingEntity holder = animatable instanceof LivingEntity e ? e : null;
        Minecraft.m_91087_().m_91291_().m_269491_(holder, stack, getTransformTypeForStack(bone, stack, animatable), false,
                poseStack, bufferSource, holder == null ? null : holder.m_9236_(), packedLight, packedOverlay, 0);
    }

}
