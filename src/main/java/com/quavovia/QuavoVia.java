/*
 * The mod's entry point, which Forge constructs once at load time. The constructor attaches every
 * deferred register to the mod event bus and adds setup, attribute, spawn-placement and capability
 * listeners there. It then hooks capability, combat, spawn, tick, command and self-test handlers
 * to the Forge event bus, and registers the COMMON config spec along with a client-only config
 * screen. Many helper classes keep static per-session state, so the server-stopped handler clears
 * it all in one place.
 */
package com.quavovia;

import com.quavovia.boss.BossArts;
import com.quavovia.boss.BossDirector;
import com.quavovia.boss.CastleTraps;
import com.quavovia.boss.NakimeSpawner;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.client.screen.ModConfigScreen;
import com.quavovia.command.ModCommands;
import com.quavovia.data.SwordRules;
import com.quavovia.debug.SelfTest;
import com.quavovia.demon.AkazaArts;
import com.quavovia.demon.DemonBasic;
import com.quavovia.demon.HairoArts;
import com.quavovia.effect.WisteriaBrewingRecipe;
import com.quavovia.event.CombatEvents;
import com.quavovia.event.ServerEvents;
import com.quavovia.event.SpawnControl;
import com.quavovia.form.BasicAttack;
import com.quavovia.form.FormScheduler;
import com.quavovia.form.LoveForms;
import com.quavovia.form.ThunderForms;
import com.quavovia.form.WaterForms;
import com.quavovia.network.ModNetwork;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModCreativeTabs;
import com.quavovia.registry.ModEffects;
import com.quavovia.registry.ModEnchantments;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModFeatures;
import com.quavovia.registry.ModItems;
import com.quavovia.registry.ModStructures;
import com.quavovia.world.proc.VillageDirector;
import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Forge finds and builds this class by matching the annotation value to the declared mod id, so
 * MODID must stay equal to that id.
 */
@Mod(QuavoVia.MODID)
public class QuavoVia {
    public static final String MODID = "quavovia";
    public static final Logger LOGGER = LogUtils.getLogger();

    public QuavoVia() {
        // Deferred registers only take effect if they are attached to this bus during
        // construction, before the registry events fire. Adding one later would leave its entries
        // unregistered.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModEnchantments.ENCHANTMENTS.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModEffects.POTIONS.register(modBus);

        ModFeatures.FEATURES.register(modBus);

        ModStructures.TYPES.register(modBus);
        ModStructures.PIECES.register(modBus);

        // enqueueWork delays adding the brewing recipe until common setup's work runs on the main
        // thread, because setup listeners may run in parallel with other mods.
        modBus.addListener((FMLCommonSetupEvent e) ->
                e.enqueueWork(() -> BrewingRecipeRegistry.addRecipe(new WisteriaBrewingRecipe())));

        // 모드 버스 리스너
        modBus.addListener(ModEntities::onAttributes);
        modBus.addListener(ModEntities::onSpawnPlacements);
        modBus.addListener(ModCapabilities::register);

        ModNetwork.register();

        // 포지 이벤트 버스
        MinecraftForge.EVENT_BUS.addGenericListener(Entity.class, ModCapabilities::attach);
        MinecraftForge.EVENT_BUS.addListener(ModCapabilities::onClone);
        // Passing a Class subscribes that class's static @SubscribeEvent methods, so these three
        // classes must declare their handlers as static.
        MinecraftForge.EVENT_BUS.register(ServerEvents.class);
        MinecraftForge.EVENT_BUS.register(CombatEvents.class);
        MinecraftForge.EVENT_BUS.register(SpawnControl.class);
        MinecraftForge.EVENT_BUS.addListener(ModEnchantments::onItemAttributes);

        // 설정
        ModLoadingContext.get().registerConfig(
                net.minecraftforge.fml.config.ModConfig.Type.COMMON, ModConfig.SPEC);
        // 설정 화면은 클라이언트에서만 등록
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ModConfigScreen::register);

        // The sword rules are set up here once. Their per-tick check is wired on the next line,
        // alongside the other server-tick handlers that follow.
        SwordRules.register();
        MinecraftForge.EVENT_BUS.addListener(SwordRules::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(FormScheduler::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(ThunderForms::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(NakimeSpawner::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(BossDirector::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(CastleTraps::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(CastleTraps::onServerStopping);
        MinecraftForge.EVENT_BUS.addListener(ModCommands::register);
        MinecraftForge.EVENT_BUS.addListener(SelfTest::onServerStarted);
        // 서버 정지 시 각 기술·보스의 세션 상태 정리
        MinecraftForge.EVENT_BUS.addListener(QuavoVia::onServerStopped);
        MinecraftForge.EVENT_BUS.addListener(VillageDirector::onServerTick);
    }

    /**
     * Static maps and timers outlive a server in the same JVM, for example when a singleplayer
     * world is closed and another is opened. Clearing them after shutdown stops queued forms, boss
     * timers, traps and NPC sessions from one world leaking into the next.
     */
    private static void onServerStopped(ServerStoppedEvent event) {
        FormScheduler.clear();
        BasicAttack.clearSession();
        LoveForms.clearSession();
        ThunderForms.clearSession();
        WaterForms.clearSession();
        DemonBasic.clearSession();
        AkazaArts.clearSession();
        HairoArts.clearSession();
        CastleTraps.clearSession();
        BossDirector.resetRoomTimers();
        BossArts.clear();
        SlayerNpcEntity.clearSession();
    }
}
