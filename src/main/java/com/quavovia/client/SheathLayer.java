package com.quavovia.client;

import com.quavovia.item.NichirinSwordItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Draws a saya on the player's back while they carry a Nichirin blade: the {@code item/saya_full}
 * model while it is sheathed, {@code item/saya_empty} while the blade is drawn. The model is
 * rendered through a carrier item stack.
 */
public class SheathLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public static final ResourceLocation FULL = new ResourceLocation("quavovia", "item/saya_full");
    public static final ResourceLocation EMPTY = new ResourceLocation("quavovia", "item/saya_empty");

    /**
     * The model is passed explicitly to the item renderer, so this stack only carries the call.
     */
    private static final ItemStack CARRIER = new ItemStack(Items.f_42398_);

    public SheathLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /** True if the player holds a Nichirin blade in either hand, or (local player only) has one in the inventory. */
    public static boolean hasSword(AbstractClientPlayer player) {
        // Hands are checked for every player. Other players are judged by their hands alone.
        if (player.m_21205_().m_41720_() instanceof NichirinSwordItem
                || player.m_21206_().m_41720_() instanceof NichirinSwordItem) return true;
        // Only the local player's inventory list is scanned.
        if (player == Minecraft.m_91087_().f_91074_) {
            return player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() instanceof NichirinSwordItem);
        }
        return false;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                        AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (player.m_20145_() || !hasSword(player)) return;
        // A drawn blade shows the empty saya. Otherwise the full one shows.
        boolean drawn = SwordDraw.holdsSword(player);

        Minecraft mc = Minecraft.m_91087_();
        BakedModel model = mc.m_91304_().getModel(drawn ? EMPTY : FULL);

        pose.m_85836_();
        // anchor to the body's transform, then offset and tilt the saya onto the back
        this.m_117386_().f_102810_.m_104299_(pose);
        // In pixels (×16): 5.4 right, 10.5 up, 1.5 back.
        pose.m_85837_(0.3375D, 0.65625D, -0.09375D);
        // Rotations apply X 66°, then Z -6°, then Y 90°. Reordering them changes the tilt.
        pose.m_252781_(Axis.f_252529_.m_252977_(66));
        pose.m_252781_(Axis.f_252403_.m_252977_(-6));
        pose.m_252781_(Axis.f_252436_.m_252977_(90));
        // 0.62 shrinks the item-sized model to fit the back.
        pose.m_85841_(0.62F, 0.62F, 0.62F);
        mc.m_91291_().m_115143_(CARRIER, ItemDisplayContext.NONE, false, pose, buffers, light,
                OverlayTexture.f_118083_, model);
        pose.m_85849_();
    }
}
