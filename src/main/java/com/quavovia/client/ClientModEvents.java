/*
 * Client-only mod-bus registrations made during client startup: entity layer definitions and
 * renderers, the Nichirin sword tint, item model properties, extra sheath models and the player
 * sheath layer, GUI overlays and key mappings. Layer definitions from ClothingModels and
 * DemonArmorModels are registered so those layers exist when models are later baked from them.
 * Most renderers are factories given a name string, and many entities share BossRenderer. Item
 * properties and SwordDraw.init run inside enqueueWork, and the keys registered at the end are the
 * ones ClientForgeEvents polls each tick.
 */
package com.quavovia.client;

import com.quavovia.form.SlayerAbilities;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "quavovia",
                        bus = Mod.EventBusSubscriber.Bus.MOD,
                        value = Dist.CLIENT)
public final class ClientModEvents {

    private ClientModEvents() { }

    @SubscribeEvent
    public static void registerLayerDefinitions(
            EntityRenderersEvent.RegisterLayerDefinitions event) {
        // ClothingModels.model bakes from these layers on its first call, so they have to be
        // registered before any clothing is rendered.
        ClothingModels.registerLayers(event);
        DemonArmorModels.registerLayers(event);
    }

    @SubscribeEvent
    public static void registerRenderers(
            EntityRenderersEvent.RegisterRenderers event) {
        // Each call pairs an entity type with a renderer factory; the factory receives the
        // renderer context when renderers are built, not at this point.
        event.registerEntityRenderer(ModEntities.DEMON.get(),
                DemonRenderer::new);
        event.registerEntityRenderer(ModEntities.SHADOW_WOLF.get(),
                ShadowWolfRenderer::new);
        event.registerEntityRenderer(ModEntities.CRYSTAL_CHILD.get(),
                CrystalChildRenderer::new);
        // The name string is the only thing that sets these NPC renderers apart besides the
        // trailing flag.
        event.registerEntityRenderer(ModEntities.SMITH.get(),
                ctx -> new SkinNpcRenderer<>(
                        ctx, "smith", true));
        event.registerEntityRenderer(ModEntities.NURSE.get(),
                ctx -> new NpcRenderer<>(ctx, "nurse"));
        event.registerEntityRenderer(ModEntities.UBUYASHIKI.get(),
                ctx -> new SkinNpcRenderer<>(ctx, "ubuyashiki", false));
        event.registerEntityRenderer(ModEntities.MASTER.get(),
                ctx -> new SkinNpcRenderer<>(ctx, "master_urokodaki", false));
        // UROKODAKI gets exactly the same arguments as MASTER.
        event.registerEntityRenderer(ModEntities.UROKODAKI.get(),
                ctx -> new SkinNpcRenderer<>(ctx, "master_urokodaki", false));
        event.registerEntityRenderer(ModEntities.JIGORO.get(),
                ctx -> new SkinNpcRenderer<>(ctx, "master_jigoro", true));
        event.registerEntityRenderer(ModEntities.YORIICHI.get(),
                ctx -> new SkinNpcRenderer<>(ctx, "yoriichi", false));

        // Friendly NPCs and field mobs
        event.registerEntityRenderer(ModEntities.CROW.get(),
                CrowRenderer::new);
        // SlayerNpcRenderer is called both with and without the trailing boolean; only the rookie
        // passes it.
        event.registerEntityRenderer(ModEntities.SLAYER_ROOKIE.get(),
                ctx -> new SlayerNpcRenderer(ctx,
                        "slayer_rookie", true));
        event.registerEntityRenderer(ModEntities.SLAYER_BREATHER.get(),
                ctx -> new SlayerNpcRenderer(ctx,
                        "slayer_breather"));
        event.registerEntityRenderer(ModEntities.SLAYER_VETERAN.get(),
                ctx -> new SlayerNpcRenderer(ctx,
                        "slayer_veteran"));
        // These field mobs use SkinMobRenderer rather than SkinNpcRenderer, each with the flag set
        // to true.
        event.registerEntityRenderer(ModEntities.SLAYER_FEMALE.get(),
                ctx -> new SkinMobRenderer<>(
                        ctx, "slayer_female", true));
        event.registerEntityRenderer(ModEntities.THUG.get(),
                ctx -> new SkinMobRenderer<>(
                        ctx, "thug", true));
        event.registerEntityRenderer(ModEntities.SAMURAI.get(),
                ctx -> new SkinMobRenderer<>(ctx, "samurai", true));
        event.registerEntityRenderer(ModEntities.QUEST_GIVER.get(),
                QuestGiverRenderer::new);

        // Slayer heroes and Pillars
        event.registerEntityRenderer(ModEntities.TANJIRO_WATER.get(),
                ctx -> new HeroRenderer(ctx, "hero_tanjiro_water", null,
                        true));
        event.registerEntityRenderer(ModEntities.TANJIRO_SUN.get(),
                ctx -> new HeroRenderer(ctx, "hero_tanjiro_sun", null,
                        true));
        event.registerEntityRenderer(ModEntities.ZENITSU.get(),
                ctx -> new HeroRenderer(ctx, "hero_zenitsu", null,
                        true));
        event.registerEntityRenderer(ModEntities.ZENITSU_GOD.get(),
                ctx -> new HeroRenderer(ctx, "hero_zenitsu_god", null,
                        true));
        // Inosuke also has an unmasked skin
        event.registerEntityRenderer(ModEntities.INOSUKE.get(),
                ctx -> new HeroRenderer(ctx, "hero_inosuke",
                        "hero_inosuke_unmasked", true));
        event.registerEntityRenderer(ModEntities.KANAO.get(),
                ctx -> new HeroRenderer(ctx, "hero_kanao", null,
                        true));
        event.registerEntityRenderer(ModEntities.GIYU.get(),
                ctx -> new HeroRenderer(ctx, "hero_giyu", null,
                        true));
        event.registerEntityRenderer(ModEntities.RENGOKU.get(),
                ctx -> new HeroRenderer(ctx, "hero_rengoku", null,
                        false));
        event.registerEntityRenderer(ModEntities.MITSURI.get(),
                ctx -> new HeroRenderer(ctx, "hero_mitsuri", null,
                        false));
        event.registerEntityRenderer(ModEntities.SHINOBU.get(),
                ctx -> new HeroRenderer(ctx, "hero_shinobu", null,
                        false));
        event.registerEntityRenderer(ModEntities.OBANAI.get(),
                ctx -> new HeroRenderer(ctx, "hero_obanai", null,
                        false));
        event.registerEntityRenderer(ModEntities.TENGEN.get(),
                ctx -> new HeroRenderer(ctx, "hero_tengen", null,
                        false));
        event.registerEntityRenderer(ModEntities.MUICHIRO.get(),
                ctx -> new HeroRenderer(ctx, "hero_muichiro", null,
                        true));
        event.registerEntityRenderer(ModEntities.GYOMEI.get(),
                ctx -> new HeroRenderer(ctx, "hero_gyomei", null,
                        false));
        event.registerEntityRenderer(ModEntities.SANEMI.get(),
                ctx -> new HeroRenderer(ctx, "hero_sanemi", null,
                        true));

        // NAKIME has a renderer class of its own rather than BossRenderer.
        event.registerEntityRenderer(ModEntities.NAKIME.get(),
                NakimeRenderer::new);

        // Demon bosses
        event.registerEntityRenderer(ModEntities.KAMANUE.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.RUI.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.MUKAGO.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.WAKURABA.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.ROKURO.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.ENMU.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.DAKI.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.GYUTARO.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.GYOKKO.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.HANTENGU.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.HANTENGU_CLONE.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.AKAZA.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.DOMA.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.DOMA_DOLL.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.KOKUSHIBO.get(),
                BossRenderer::new);

        event.registerEntityRenderer(ModEntities.MUZAN.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.KAIGAKU.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.HAIRO.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.SLASHER.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.KYOGAI.get(),
                BossRenderer::new);

        event.registerEntityRenderer(ModEntities.SPIDER_MOTHER.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.SPIDER_FATHER.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.SPIDER_SON.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.SPIDER_SISTER.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.SUSAMARU.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.YAHABA.get(),
                BossRenderer::new);
        event.registerEntityRenderer(ModEntities.HAND_DEMON.get(),
                BossRenderer::new);
        // NEZUKO is the one entity after the boss list with its own renderer.
        event.registerEntityRenderer(ModEntities.NEZUKO.get(),
                NezukoRenderer::new);
    }

    /**
     * Nichirin swords tint layers 1 and 2; layer 1 takes the sword's blade
     * colour.
     */
    @SubscribeEvent
    public static void registerItemColors(
            RegisterColorHandlersEvent.Item event) {
        event.register((stack, tintIndex) -> {
            // Any other tint index, such as 0, returns full white, which leaves that layer's
            // texture colours unchanged.
            if (tintIndex != 1 && tintIndex != 2) return 0xFFFFFFFF;
            // The player is null when no world is joined; the red-blade branch is then skipped.
            LocalPlayer player =
                Minecraft.m_91087_().f_91074_;
            // A red blade held in the main hand overrides both tinted layers
            if (player != null && player.m_21205_() == stack
                    && SlayerAbilities.isRedBlade(player, stack)) {
                return 0xFFD01A1A;
            }
            // Outside the red-blade case, layer 2 stays white and only layer 1 is coloured.
            if (tintIndex == 2) return 0xFFFFFFFF;
            // OR-ing in 0xFF000000 sets the top byte, so a blade colour of 0x3366CC comes out as
            // 0xFF3366CC.
            return 0xFF000000 | NichirinSwordItem.getBladeColor(stack);
        }, ModItems.NICHIRIN_SWORD.get());
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // FMLClientSetupEvent handlers can run off the main thread, so the property registrations
        // and SwordDraw.init are queued onto it.
        event.enqueueWork(() -> {
            // Sword model variant by breathing style
            ItemProperties.register(ModItems.NICHIRIN_SWORD.get(),
                    new ResourceLocation("quavovia", "style"),
                    (stack, level, entity, seed) ->
                        NichirinSwordItem.styleIndex(stack));
            // The entity passed to these callbacks may be null when no entity holds the stack;
            // blink, pulse and flicker use only the entity and ignore the stack.
            ItemProperties.register(ModItems.DOMA_FANS.get(),
                    new ResourceLocation("quavovia", "open"),
                    (stack, level, entity, seed) ->
                        WeaponAnim.fan(stack, entity));
            ItemProperties.register(
                    ModItems.KOKUSHIBO_SWORD.get(),
                    new ResourceLocation("quavovia", "blink"),
                    (stack, level, entity, seed) ->
                        WeaponAnim.blink(entity));
            ItemProperties.register(
                    ModItems.BLOOD_SICKLE.get(),
                    new ResourceLocation("quavovia", "pulse"),
                    (stack, level, entity, seed) ->
                        WeaponAnim.pulse(entity));
            ItemProperties.register(
                    ModItems.KAIGAKU_SWORD.get(),
                    new ResourceLocation("quavovia", "flicker"),
                    (stack, level, entity, seed) ->
                        WeaponAnim.flicker(entity));
            // Runs after all five properties are registered, in the same queued task.
            SwordDraw.init();
        });
    }

    @SubscribeEvent
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        // RegisterAdditional gets these two models loaded and baked even though no item refers to
        // them, so they can be fetched from the model manager later.
        event.register(SheathLayer.FULL);
        event.register(SheathLayer.EMPTY);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // getSkins yields one name per player model type, such as the default and slim-armed
        // models, and each renderer gets its own SheathLayer bound to it.
        for (String skin : event.getSkins()) {
            LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>> renderer = event.getSkin(skin);
            // The pattern match skips a null result and any renderer that is not a PlayerRenderer.
            if (renderer instanceof PlayerRenderer pr) {
                pr.m_115326_(new SheathLayer(pr));
            }
        }
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "screen_flash",
                BreathOverlay::renderFlash);
        // This sits over PLAYER_HEALTH, the vanilla bar that ClientForgeEvents.onOverlay hands to
        // HealthBar.hideVanilla.
        event.registerAbove(VanillaGuiOverlay.PLAYER_HEALTH.id(),
                "health_bar", HealthBar::render);
        event.registerAbove(VanillaGuiOverlay.AIR_LEVEL.id(),
                "breath_gauge", BreathOverlay::render);
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "quest_info",
                QuestOverlay::render);
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "promotion",
                PromotionOverlay::render);
        event.registerAbove(
                VanillaGuiOverlay.BOSS_EVENT_PROGRESS.id(),
                "corner_bars", CornerBars::render);
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // These are the five mappings ClientForgeEvents polls; a mapping left off this list would
        // not respond to presses or appear in the controls menu.
        event.register(ModKeys.SWITCH_FORM);
        event.register(ModKeys.USE_FORM);
        event.register(ModKeys.MARK);
        event.register(ModKeys.REGEN);
        event.register(ModKeys.STATS);
    }
}
