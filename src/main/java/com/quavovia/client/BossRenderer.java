/*
 * Renders boss entities through GeckoLib, picking geometry, texture and animation files from each
 * entity's model name and scaling the whole render by its kind's scale. The constructor installs
 * the HandItems layer, which asks weaponFor for each bone; only the item_r and item_l bones of a
 * few models receive a weapon. Resource locations and item stacks are memoised in static maps
 * keyed by model name or item, so each value is built once and then shared by every boss rendered.
 */
package com.quavovia.client;

import com.quavovia.boss.BossEntity;
import com.quavovia.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/**
 * 보스 GeckoLib 렌더러.
 *  모델 이름별로 지오/텍스처 리소스 위치를 조합하고, kind 의 scale 로 키워 그린다.
 *  손 본(item_r/item_l)에는 모델별 무기를 붙인다.
 */
public class BossRenderer<T extends BossEntity> extends GeoEntityRenderer<T> {

    public BossRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new Model<>());
        this.f_114477_ = 0.5f;
        // Without this layer, the bones named in weaponFor would carry no items.
        addRenderLayer(new HandItems<>(this));
    }

    /** 모델별 손 아이템 — 검은 오른손(item_r)에만, gyutaro 의 낫은 양손.
     *  그 밖의 본/모델은 EMPTY. */
    static ItemStack weaponFor(String m, String bone) {
        // Any bone other than the two hand bones returns the empty stack before the switch is
        // reached.
        if (!bone.equals("item_r") && !bone.equals("item_l")) return ItemStack.f_41583_;
        // kaigaku and kokushibo hold a sword only in the right hand, gyutaro holds the sickle in
        // both, and unknown model names hold nothing.
        return switch (m) {
            case "kaigaku" -> bone.equals("item_r")
                    ? stack(ModItems.KAIGAKU_SWORD.get()) : ItemStack.f_41583_;
            case "kokushibo" -> bone.equals("item_r")
                    ? stack(ModItems.KOKUSHIBO_SWORD.get()) : ItemStack.f_41583_;
            case "gyutaro" -> stack(ModItems.BLOOD_SICKLE.get());
            default -> ItemStack.f_41583_;
        };
    }

    /** 아이템별 ItemStack 1개만 캐시 — 렌더마다 새로 만들지 않는다.
     *  공유 스택이므로 여기서 꺼낸 스택을 수정하면 안 된다. */
    private static final Map<Item, ItemStack> STACKS = new HashMap<>();

    private static ItemStack stack(Item item) {
        // A one-item stack is created the first time an item is asked for, and the same instance
        // is returned on every later call.
        return STACKS.computeIfAbsent(item, ItemStack::new);
    }

    static class HandItems<T extends BossEntity> extends BlockAndItemGeoLayer<T> {
        HandItems(GeoRenderer<T> r) { super(r); }

        @Override
        protected ItemStack getStackForBone(GeoBone bone, T a) {
            return weaponFor(a.modelName(), bone.getName());
        }

        @Override
        protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, T a) {
            // Only item_l uses the left-hand transform; every other bone, including item_r, is
            // treated as a right hand.
            return bone.getName().equals("item_l")
                    ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                    : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        }

        // 손 본 좌표계에서 X 축으로 -90° 돌려 무기를 눕혀 쥐게 한다.
        @Override
        protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, T a,
                                          net.minecraft.client.renderer.MultiBufferSource buf,
                                          float pt, int light, int overlay) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
            super.renderStackForBone(poseStack, bone, stack, a, buf, pt, light, overlay);
        }
    }

    @Override
    public void m_7392_(T entity, float yaw, float pt, PoseStack pose, MultiBufferSource buffer, int light) {
        // The scale is applied between push and pop, so it covers only this entity; a scale of 2
        // doubles the model's size.
        float s = entity.kind().scale;
        pose.m_85836_();
        pose.m_85841_(s, s, s);
        super.m_7392_(entity, yaw, pt, pose, buffer, light);
        pose.m_85849_();
    }

    /** GeckoLib 모델 — 모델 이름별 지오/텍스처 리소스를 캐시해 돌려준다. */
    public static class Model<T extends BossEntity> extends GeoModel<T> {
        private static final java.util.Map<String, ResourceLocation[]> CACHE = new java.util.HashMap<>();
        private static final ResourceLocation ANIM = new ResourceLocation("quavovia", "animations/boss.animation.json");
        private static ResourceLocation[] res(String n) {
            // Index 0 is the geometry file and index 1 the texture; for example, "kaigaku" maps to
            // geo/kaigaku.geo.json and textures/entity/kaigaku.png in the quavovia namespace.
            return CACHE.computeIfAbsent(n, k -> new ResourceLocation[]{
                    new ResourceLocation("quavovia", "geo/" + k + ".geo.json"),
                    new ResourceLocation("quavovia", "textures/entity/" + k + ".png")});
        }
        @Override public ResourceLocation getModelResource(T e) { return res(e.modelName())[0]; }
        @Override public ResourceLocation getTextureResource(T e) { return res(e.modelName())[1]; }
        /** 자체 .animation.json 을 쓰는 모델 목록. 나머지는 공용 boss 애니메이션. */
        private static final java.util.Set<String> OWN_ANIM = java.util.Set.of("spider_son");
        private static final java.util.Map<String, ResourceLocation> ANIMS = new java.util.HashMap<>();
        @Override public ResourceLocation getAnimationResource(T e) {
            String n = e.modelName();
            // Models outside OWN_ANIM share boss.animation.json; spider_son maps to
            // animations/spider_son.animation.json.
            if (!OWN_ANIM.contains(n)) return ANIM;
            return ANIMS.computeIfAbsent(n,
                    k -> new ResourceLocation("quavovia", "animations/" + k + ".animation.json"));
        }
    }
}
