/*
 * Declares the mod's custom entity types in one Forge DeferredRegister and keeps each as a
 * RegistryObject, whose builder supplier runs only when Forge fills the entity type registry.
 * Simple types are registered inline. The helpers slayer, hero and boss cover families that share
 * builder settings, and each captures a rank, Hero value or factory into the entity constructor it
 * hands to the builder. onAttributes then maps each declared type to an attribute set, and
 * onSpawnPlacements gives the demon and slayer types spawn rules. Both handlers call get() on the
 * RegistryObjects, so they work only after the registry phase has run.
 */
package com.quavovia.registry;

import com.quavovia.boss.Bosses;
import com.quavovia.boss.HandDemon;
import com.quavovia.boss.MoreBosses;
import com.quavovia.boss.MuzanEntity;
import com.quavovia.boss.NakimeEntity;
import com.quavovia.data.Breathing;
import com.quavovia.entity.CrystalChildEntity;
import com.quavovia.entity.DemonEntity;
import com.quavovia.entity.NezukoEntity;
import com.quavovia.entity.ShadowWolfEntity;
import com.quavovia.npc.CrowEntity;
import com.quavovia.npc.HeroSlayerEntity;
import com.quavovia.npc.MasterEntity;
import com.quavovia.npc.NpcEntity;
import com.quavovia.npc.NurseEntity;
import com.quavovia.npc.QuestGiverEntity;
import com.quavovia.npc.SamuraiEntity;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.npc.SmithEntity;
import com.quavovia.npc.ThugEntity;
import com.quavovia.npc.UbuyashikiEntity;
import com.quavovia.npc.YoriichiEntity;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    /**
     * Private so the class is only a holder of static members. Every field is assigned once, in
     * declaration order, during class initialization.
     */
    private ModEntities() {}

    /**
     * This must stay the first static field. The helpers slayer, hero and boss read ENTITY_TYPES
     * during class initialization. A field declared above this one that called a helper would see
     * null and fail with a NullPointerException. The namespace "quavovia" is repeated in
     * every ResourceLocation below and must match this one.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "quavovia");

    /**
     * The lambda is not run here; Forge calls it when entity types are registered, so
     * DemonEntity::new and the builder chain are evaluated only then. The register name and the
     * ResourceLocation path are the same word, so m_20712_ receives the string quavovia:demon. The
     * two must be kept in step by hand in every inline registration below.
     */
    public static final RegistryObject<EntityType<DemonEntity>> DEMON = ENTITY_TYPES.register("demon", () ->
            EntityType.Builder.m_20704_(DemonEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F).m_20702_(8)
                    .m_20712_(new ResourceLocation("quavovia", "demon").toString()));

    /**
     * SMITH, NURSE, UBUYASHIKI and MASTER use MobCategory.MISC, pass 0.6F and 1.95F to m_20699_
     * and make no m_20702_ call, unlike DEMON. Each of them gets NpcEntity.createAttributes in
     * onAttributes.
     */
    public static final RegistryObject<EntityType<SmithEntity>> SMITH = ENTITY_TYPES.register("smith", () ->
            EntityType.Builder.m_20704_(SmithEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F)
                    .m_20712_(new ResourceLocation("quavovia", "smith").toString()));
    public static final RegistryObject<EntityType<NurseEntity>> NURSE = ENTITY_TYPES.register("nurse", () ->
            EntityType.Builder.m_20704_(NurseEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F)
                    .m_20712_(new ResourceLocation("quavovia", "nurse").toString()));
    public static final RegistryObject<EntityType<UbuyashikiEntity>> UBUYASHIKI = ENTITY_TYPES.register("ubuyashiki", () ->
            EntityType.Builder.m_20704_(UbuyashikiEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F)
                    .m_20712_(new ResourceLocation("quavovia", "ubuyashiki").toString()));
    /**
     * MASTER uses the plain MasterEntity::new reference. UROKODAKI and JIGORO below are separate
     * entity types of the same class whose lambdas fix a Breathing value, so each entity spawned
     * from them is built with WATER or THUNDER respectively.
     */
    public static final RegistryObject<EntityType<MasterEntity>> MASTER = ENTITY_TYPES.register("master", () ->
            EntityType.Builder.m_20704_(MasterEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F)
                    .m_20712_(new ResourceLocation("quavovia", "master").toString()));
    /** Master teaching Water breathing. */
    public static final RegistryObject<EntityType<MasterEntity>> UROKODAKI = ENTITY_TYPES.register("urokodaki", () ->
            EntityType.Builder.m_20704_((t, l) -> new MasterEntity(t, l, Breathing.WATER), MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F)
                    .m_20712_(new ResourceLocation("quavovia", "urokodaki").toString()));
    /** Master teaching Thunder breathing. */
    public static final RegistryObject<EntityType<MasterEntity>> JIGORO = ENTITY_TYPES.register("jigoro", () ->
            EntityType.Builder.m_20704_((t, l) -> new MasterEntity(t, l, Breathing.THUNDER), MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F)
                    .m_20712_(new ResourceLocation("quavovia", "jigoro").toString()));
    /**
     * YORIICHI is registered like the other MISC NPCs and also gets NpcEntity.createAttributes,
     * although it has its own entity class.
     */
    public static final RegistryObject<EntityType<YoriichiEntity>> YORIICHI = ENTITY_TYPES.register("yoriichi", () ->
            EntityType.Builder.m_20704_(YoriichiEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F)
                    .m_20712_(new ResourceLocation("quavovia", "yoriichi").toString()));
    /**
     * CROW passes smaller values to m_20699_ than the humanoid NPCs. In onAttributes its attribute
     * set comes from the vanilla Parrot class rather than from a class of this mod.
     */
    public static final RegistryObject<EntityType<CrowEntity>> CROW = ENTITY_TYPES.register("crow", () ->
            EntityType.Builder.m_20704_(CrowEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.9F).m_20702_(8)
                    .m_20712_(new ResourceLocation("quavovia", "crow").toString()));

    // --- Slayer NPCs: one entity type per rank ---
    private static RegistryObject<EntityType<SlayerNpcEntity>> slayer(String id, SlayerNpcEntity.Rank rank) {
        // The lambda captures rank, so every entity built from the returned type is constructed
        // with that same rank. The id serves as both the register name and the resource path, so
        // one call keeps them in step. Calling slayer twice with the same id would make
        // DeferredRegister reject the duplicate name. Unlike the NPCs above, slayers use
        // MobCategory.MONSTER.
        return ENTITY_TYPES.register(id, () ->
                EntityType.Builder.m_20704_((t, l) -> new SlayerNpcEntity(t, l, rank), MobCategory.MONSTER)
                        .m_20699_(0.6F, 1.8F).m_20702_(8)
                        .m_20712_(new ResourceLocation("quavovia", id).toString()));
    }
    /**
     * Each field is one call to slayer, so these declarations add the types to ENTITY_TYPES in
     * this order. The rank given here is not read back later: onAttributes repeats it for each
     * type, and the two must agree or the type gets another rank's attributes.
     */
    public static final RegistryObject<EntityType<SlayerNpcEntity>> SLAYER_ROOKIE   = slayer("slayer_rookie",   SlayerNpcEntity.Rank.ROOKIE);
    public static final RegistryObject<EntityType<SlayerNpcEntity>> SLAYER_BREATHER = slayer("slayer_breather", SlayerNpcEntity.Rank.BREATHER);
    public static final RegistryObject<EntityType<SlayerNpcEntity>> SLAYER_VETERAN  = slayer("slayer_veteran",  SlayerNpcEntity.Rank.VETERAN);
    // Female slayer — same rank as the breather.
    public static final RegistryObject<EntityType<SlayerNpcEntity>> SLAYER_FEMALE   = slayer("slayer_female",   SlayerNpcEntity.Rank.BREATHER);

    /**
     * QUEST_GIVER is registered with MISC like the other NPCs but with the slayers' 1.8F height
     * and an m_20702_(8) call. Its attributes still come from NpcEntity.createAttributes.
     */
    public static final RegistryObject<EntityType<QuestGiverEntity>> QUEST_GIVER = ENTITY_TYPES.register("quest_giver", () ->
            EntityType.Builder.m_20704_(QuestGiverEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F).m_20702_(8)
                    .m_20712_(new ResourceLocation("quavovia", "quest_giver").toString()));

    /**
     * THUG and SAMURAI use MobCategory.CREATURE, as the hero types do. Each takes attributes from
     * its own class's attributes() method rather than from NpcEntity.
     */
    public static final RegistryObject<EntityType<ThugEntity>> THUG = ENTITY_TYPES.register("thug", () ->
            EntityType.Builder.m_20704_(ThugEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F).m_20702_(8)
                    .m_20712_(new ResourceLocation("quavovia", "thug").toString()));
    public static final RegistryObject<EntityType<SamuraiEntity>> SAMURAI = ENTITY_TYPES.register("samurai", () ->
            EntityType.Builder.m_20704_(SamuraiEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F).m_20702_(8)
                    .m_20712_(new ResourceLocation("quavovia", "samurai").toString()));
    /**
     * The Hero constant's id field supplies both the register name and the resource path, so each
     * Hero needs a distinct id made only of characters that ResourceLocation accepts. An invalid
     * character makes registration throw when this runs.
     */
    private static RegistryObject<EntityType<HeroSlayerEntity>> hero(HeroSlayerEntity.Hero h) {
        return ENTITY_TYPES.register(h.id, () ->
                EntityType.Builder.m_20704_((t, l) -> new HeroSlayerEntity(t, l, h), MobCategory.CREATURE)
                        .m_20699_(0.6F, 1.8F).m_20702_(8)
                        .m_20712_(new ResourceLocation("quavovia", h.id).toString()));
    }
    /**
     * All fifteen hero types share the class HeroSlayerEntity and differ only by the captured Hero
     * value. Adding a hero means a field here, an entry in heroes() and a put in onAttributes,
     * since none of the three is derived from the others.
     */
    public static final RegistryObject<EntityType<HeroSlayerEntity>> TANJIRO_WATER = hero(HeroSlayerEntity.Hero.TANJIRO_WATER);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> TANJIRO_SUN   = hero(HeroSlayerEntity.Hero.TANJIRO_SUN);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> ZENITSU       = hero(HeroSlayerEntity.Hero.ZENITSU);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> ZENITSU_GOD   = hero(HeroSlayerEntity.Hero.ZENITSU_GOD);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> INOSUKE       = hero(HeroSlayerEntity.Hero.INOSUKE);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> KANAO         = hero(HeroSlayerEntity.Hero.KANAO);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> GIYU          = hero(HeroSlayerEntity.Hero.GIYU);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> RENGOKU       = hero(HeroSlayerEntity.Hero.RENGOKU);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> MITSURI       = hero(HeroSlayerEntity.Hero.MITSURI);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> SHINOBU       = hero(HeroSlayerEntity.Hero.SHINOBU);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> OBANAI        = hero(HeroSlayerEntity.Hero.OBANAI);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> TENGEN        = hero(HeroSlayerEntity.Hero.TENGEN);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> MUICHIRO      = hero(HeroSlayerEntity.Hero.MUICHIRO);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> GYOMEI        = hero(HeroSlayerEntity.Hero.GYOMEI);
    public static final RegistryObject<EntityType<HeroSlayerEntity>> SANEMI        = hero(HeroSlayerEntity.Hero.SANEMI);

    /** All hero slayer entity types. */
    public static List<RegistryObject<EntityType<HeroSlayerEntity>>> heroes() {
        // List.of builds a new unmodifiable list on each call, in the same order as the fields
        // above. It holds RegistryObjects, not entity types, so callers still need get(), which
        // only succeeds after registration.
        return List.of(TANJIRO_WATER, TANJIRO_SUN, ZENITSU, ZENITSU_GOD, INOSUKE,
                KANAO, GIYU, RENGOKU, MITSURI, SHINOBU, OBANAI, TENGEN, MUICHIRO, GYOMEI, SANEMI);
    }
    /**
     * SHADOW_WOLF adds an m_20719_ call, which NAKIME, NEZUKO and every boss also make but the NPC
     * and slayer types do not. Its attributes come from the static ShadowWolfEntity.m_30425_ in
     * onAttributes.
     */
    public static final RegistryObject<EntityType<ShadowWolfEntity>> SHADOW_WOLF = ENTITY_TYPES.register("shadow_wolf", () ->
            EntityType.Builder.m_20704_(ShadowWolfEntity::new, MobCategory.MISC)
                    .m_20699_(0.8F, 1.1F).m_20702_(10).m_20719_()
                    .m_20712_(new ResourceLocation("quavovia", "shadow_wolf").toString()));
    /**
     * CRYSTAL_CHILD is MISC with m_20702_(10) but no m_20719_ call, and takes attributes from
     * CrystalChildEntity.createAttributes.
     */
    public static final RegistryObject<EntityType<CrystalChildEntity>> CRYSTAL_CHILD = ENTITY_TYPES.register("crystal_child", () ->
            EntityType.Builder.m_20704_(CrystalChildEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 1.2F).m_20702_(10)
                    .m_20712_(new ResourceLocation("quavovia", "crystal_child").toString()));

    /**
     * NAKIME is built with exactly the calls boss makes: MONSTER, m_20702_(10) and m_20719_. It is
     * registered inline, and in onAttributes its attributes come from
     * NakimeEntity.createAttributes rather than from a BossKind.
     */
    public static final RegistryObject<EntityType<NakimeEntity>> NAKIME = ENTITY_TYPES.register("nakime", () ->
            EntityType.Builder.m_20704_(NakimeEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7F, 2.0F).m_20702_(10).m_20719_()
                    .m_20712_(new ResourceLocation("quavovia", "nakime").toString()));

    // --- Bosses: monster category, fire immune, tracking range 10 ----
    private static <T extends net.minecraft.world.entity.Mob> RegistryObject<EntityType<T>> boss(String id,
            EntityType.EntityFactory<T> f, float w, float h) {
        // T is inferred from the factory, so the result is typed to the concrete class. For
        // example, boss("rui", Bosses.Rui::new, 0.5F, 1.65F) yields
        // RegistryObject<EntityType<Bosses.Rui>>. Only the id, factory and the two floats passed
        // to m_20699_ vary, so an entity needing another category, as NEZUKO does, must be
        // registered inline.
        return ENTITY_TYPES.register(id, () -> EntityType.Builder.m_20704_(f, MobCategory.MONSTER)
                .m_20699_(w, h).m_20702_(10).m_20719_()
                .m_20712_(new ResourceLocation("quavovia", id).toString()));
    }
    /**
     * Each boss field pairs with the BossKind constant of the same name in onAttributes. The
     * pairing is by hand, so a new or renamed boss has to change both places.
     */
    public static final RegistryObject<EntityType<Bosses.Kamanue>> KAMANUE = boss("kamanue", Bosses.Kamanue::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<Bosses.Rui>> RUI = boss("rui", Bosses.Rui::new, 0.5F, 1.65F);
    public static final RegistryObject<EntityType<Bosses.Mukago>> MUKAGO = boss("mukago", Bosses.Mukago::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<Bosses.Wakuraba>> WAKURABA = boss("wakuraba", Bosses.Wakuraba::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<Bosses.Rokuro>> ROKURO = boss("rokuro", Bosses.Rokuro::new, 0.8F, 2.4F);
    public static final RegistryObject<EntityType<Bosses.Enmu>> ENMU = boss("enmu", Bosses.Enmu::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<Bosses.Daki>> DAKI = boss("daki", Bosses.Daki::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<Bosses.Gyutaro>> GYUTARO = boss("gyutaro", Bosses.Gyutaro::new, 0.6F, 2.05F);
    public static final RegistryObject<EntityType<Bosses.Gyokko>> GYOKKO = boss("gyokko", Bosses.Gyokko::new, 0.8F, 2.1F);
    public static final RegistryObject<EntityType<Bosses.Hantengu>> HANTENGU = boss("hantengu", Bosses.Hantengu::new, 0.4F, 1.2F);
    public static final RegistryObject<EntityType<Bosses.HantenguClone>> HANTENGU_CLONE = boss("hantengu_clone", Bosses.HantenguClone::new, 0.8F, 2.5F);
    public static final RegistryObject<EntityType<Bosses.Akaza>> AKAZA = boss("akaza", Bosses.Akaza::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<Bosses.Doma>> DOMA = boss("doma", Bosses.Doma::new, 0.6F, 2.05F);
    public static final RegistryObject<EntityType<Bosses.DomaDoll>> DOMA_DOLL = boss("doma_doll", Bosses.DomaDoll::new, 0.4F, 1.1F);
    /**
     * MUZAN's factory is MuzanEntity rather than a nested class of Bosses, but it still goes
     * through boss and gets its attributes through BossKind.MUZAN.
     */
    public static final RegistryObject<EntityType<MuzanEntity>> MUZAN = boss("muzan", MuzanEntity::new, 0.6F, 2.1F);
    public static final RegistryObject<EntityType<Bosses.Kokushibo>> KOKUSHIBO = boss("kokushibo", Bosses.Kokushibo::new, 0.7F, 2.25F);
    public static final RegistryObject<EntityType<MoreBosses.Kaigaku>> KAIGAKU = boss("kaigaku", MoreBosses.Kaigaku::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<MoreBosses.Hairo>> HAIRO = boss("hairo", MoreBosses.Hairo::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<MoreBosses.Slasher>> SLASHER = boss("slasher", MoreBosses.Slasher::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<MoreBosses.Kyogai>> KYOGAI = boss("kyogai", MoreBosses.Kyogai::new, 0.8F, 2.2F);
    public static final RegistryObject<EntityType<MoreBosses.SpiderMother>> SPIDER_MOTHER = boss("spider_mother", MoreBosses.SpiderMother::new, 0.6F, 1.85F);
    public static final RegistryObject<EntityType<MoreBosses.SpiderFather>> SPIDER_FATHER = boss("spider_father", MoreBosses.SpiderFather::new, 1.0F, 2.9F);
    public static final RegistryObject<EntityType<MoreBosses.SpiderSon>> SPIDER_SON = boss("spider_son", MoreBosses.SpiderSon::new, 1.3F, 1.9F);
    public static final RegistryObject<EntityType<MoreBosses.SpiderSister>> SPIDER_SISTER = boss("spider_sister", MoreBosses.SpiderSister::new, 0.6F, 1.85F);
    public static final RegistryObject<EntityType<MoreBosses.Susamaru>> SUSAMARU = boss("susamaru", MoreBosses.Susamaru::new, 0.6F, 1.8F);
    public static final RegistryObject<EntityType<MoreBosses.Yahaba>> YAHABA = boss("yahaba", MoreBosses.Yahaba::new, 0.6F, 1.85F);
    /**
     * HAND_DEMON is a top-level class like MuzanEntity. It is the last type registered through
     * boss and pairs with BossKind.HAND_DEMON.
     */
    public static final RegistryObject<EntityType<HandDemon>> HAND_DEMON = boss("hand_demon", HandDemon::new, 1.1F, 2.9F);
    /**
     * NEZUKO makes the same builder calls as a boss, including m_20702_(10) and m_20719_, but uses
     * MobCategory.CREATURE, which boss cannot express. Its attributes come from
     * NezukoEntity.createAttributes.
     */
    public static final RegistryObject<EntityType<NezukoEntity>> NEZUKO = ENTITY_TYPES.register("nezuko", () ->
            EntityType.Builder.m_20704_(NezukoEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.75F).m_20702_(10).m_20719_()
                    .m_20712_(new ResourceLocation("quavovia", "nezuko").toString()));

    /**
     * Puts one attribute set per entity type. Forge requires one for each living entity type, and
     * spawning such an entity without one fails. Each type declared in this class gets exactly one
     * put, so a new field needs a matching line here. Every get() depends on the types already
     * being registered, which is true by the time Forge fires this event.
     */
    public static void onAttributes(EntityAttributeCreationEvent e) {
        // The BossKind constant is written out beside each field instead of being derived from it.
        // Passing the wrong constant still compiles and silently gives that type another boss's
        // attributes.
        e.put(KAMANUE.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.KAMANUE).m_22265_());
        e.put(RUI.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.RUI).m_22265_());
        e.put(MUKAGO.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.MUKAGO).m_22265_());
        e.put(WAKURABA.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.WAKURABA).m_22265_());
        e.put(ROKURO.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.ROKURO).m_22265_());
        e.put(ENMU.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.ENMU).m_22265_());
        e.put(DAKI.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.DAKI).m_22265_());
        e.put(GYUTARO.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.GYUTARO).m_22265_());
        e.put(GYOKKO.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.GYOKKO).m_22265_());
        e.put(HANTENGU.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.HANTENGU).m_22265_());
        e.put(HANTENGU_CLONE.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.HANTENGU_CLONE).m_22265_());
        e.put(AKAZA.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.AKAZA).m_22265_());
        e.put(DOMA.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.DOMA).m_22265_());
        e.put(DOMA_DOLL.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.DOMA_DOLL).m_22265_());
        e.put(MUZAN.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.MUZAN).m_22265_());
        e.put(KOKUSHIBO.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.KOKUSHIBO).m_22265_());
        e.put(KAIGAKU.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.KAIGAKU).m_22265_());
        e.put(HAIRO.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.HAIRO).m_22265_());
        e.put(SLASHER.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.SLASHER).m_22265_());
        e.put(KYOGAI.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.KYOGAI).m_22265_());
        e.put(SPIDER_MOTHER.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.SPIDER_MOTHER).m_22265_());
        e.put(SPIDER_FATHER.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.SPIDER_FATHER).m_22265_());
        e.put(SPIDER_SON.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.SPIDER_SON).m_22265_());
        e.put(SPIDER_SISTER.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.SPIDER_SISTER).m_22265_());
        e.put(SUSAMARU.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.SUSAMARU).m_22265_());
        e.put(YAHABA.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.YAHABA).m_22265_());
        e.put(HAND_DEMON.get(), com.quavovia.boss.BossEntity.attributes(com.quavovia.boss.BossKind.HAND_DEMON).m_22265_());
        // These types were not built through boss, so each takes a static attribute method from
        // its own class instead of BossEntity.attributes.
        e.put(NEZUKO.get(), NezukoEntity.createAttributes().m_22265_());
        e.put(NAKIME.get(), NakimeEntity.createAttributes().m_22265_());
        e.put(DEMON.get(), DemonEntity.createAttributes().m_22265_());
        e.put(SHADOW_WOLF.get(), ShadowWolfEntity.m_30425_().m_22265_());
        e.put(CRYSTAL_CHILD.get(), CrystalChildEntity.createAttributes().m_22265_());
        // The NPC types share one NpcEntity attribute set. This includes UROKODAKI and JIGORO, so
        // their Breathing value makes no difference to their attributes.
        e.put(SMITH.get(), NpcEntity.createAttributes().m_22265_());
        e.put(NURSE.get(), NpcEntity.createAttributes().m_22265_());
        e.put(UBUYASHIKI.get(), NpcEntity.createAttributes().m_22265_());
        e.put(MASTER.get(), NpcEntity.createAttributes().m_22265_());
        e.put(UROKODAKI.get(), NpcEntity.createAttributes().m_22265_());
        e.put(JIGORO.get(), NpcEntity.createAttributes().m_22265_());
        e.put(YORIICHI.get(), NpcEntity.createAttributes().m_22265_());
        // The crow reuses the attribute set from the vanilla Parrot class rather than defining its
        // own.
        e.put(CROW.get(), net.minecraft.world.entity.animal.Parrot.m_29438_().m_22265_());
        // Each rank repeats the one passed to slayer for the same field. Changing a rank in only
        // one of the two places leaves a type built with one rank but holding another rank's
        // attributes.
        e.put(SLAYER_ROOKIE.get(),   SlayerNpcEntity.attributes(SlayerNpcEntity.Rank.ROOKIE).m_22265_());
        e.put(SLAYER_BREATHER.get(), SlayerNpcEntity.attributes(SlayerNpcEntity.Rank.BREATHER).m_22265_());
        e.put(SLAYER_VETERAN.get(),  SlayerNpcEntity.attributes(SlayerNpcEntity.Rank.VETERAN).m_22265_());
        // SLAYER_FEMALE was registered with BREATHER, so it gets the same attribute set as
        // SLAYER_BREATHER.
        e.put(SLAYER_FEMALE.get(), SlayerNpcEntity.attributes(SlayerNpcEntity.Rank.BREATHER).m_22265_());
        e.put(QUEST_GIVER.get(), NpcEntity.createAttributes().m_22265_());
        e.put(THUG.get(), ThugEntity.attributes().m_22265_());
        e.put(SAMURAI.get(), SamuraiEntity.attributes().m_22265_());
        // As with the slayers, each Hero constant is repeated by hand and must match the constant
        // the field was built with in hero().
        e.put(TANJIRO_WATER.get(), HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.TANJIRO_WATER).m_22265_());
        e.put(TANJIRO_SUN.get(),   HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.TANJIRO_SUN).m_22265_());
        e.put(ZENITSU.get(),       HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.ZENITSU).m_22265_());
        e.put(ZENITSU_GOD.get(),   HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.ZENITSU_GOD).m_22265_());
        e.put(INOSUKE.get(),       HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.INOSUKE).m_22265_());
        e.put(KANAO.get(),         HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.KANAO).m_22265_());
        e.put(GIYU.get(),          HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.GIYU).m_22265_());
        e.put(RENGOKU.get(),       HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.RENGOKU).m_22265_());
        e.put(MITSURI.get(),       HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.MITSURI).m_22265_());
        e.put(SHINOBU.get(),       HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.SHINOBU).m_22265_());
        e.put(OBANAI.get(),        HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.OBANAI).m_22265_());
        e.put(TENGEN.get(),        HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.TENGEN).m_22265_());
        e.put(MUICHIRO.get(),      HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.MUICHIRO).m_22265_());
        e.put(GYOMEI.get(),        HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.GYOMEI).m_22265_());
        e.put(SANEMI.get(),        HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.SANEMI).m_22265_());
    }

    /**
     * Only DEMON and the four slayer types get placement rules in this handler. REPLACE makes each
     * registration override any rule already set for that type instead of combining with it. Like
     * onAttributes, this relies on get() after registration.
     */
    public static void onSpawnPlacements(SpawnPlacementRegisterEvent e) {
        // ON_GROUND with the MOTION_BLOCKING_NO_LEAVES heightmap places spawns on solid ground,
        // ignoring tree leaves. The final check is delegated to DemonEntity::checkDemonSpawnRules.
        e.register(DEMON.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                DemonEntity::checkDemonSpawnRules, SpawnPlacementRegisterEvent.Operation.REPLACE);
        // The four slayer types share the same placement settings and the predicate
        // SlayerNpcEntity::checkSpawnRules. A new slayer type gets spawn rules only if it is added
        // to this list.
        for (var slayer : List.of(SLAYER_ROOKIE, SLAYER_BREATHER, SLAYER_VETERAN, SLAYER_FEMALE))
            e.register(slayer.get(), SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    SlayerNpcEntity::checkSpawnRules, SpawnPlacementRegisterEvent.Operation.REPLACE);
    }
}
