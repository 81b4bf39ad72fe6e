/*
 * Declares the mod's items as static RegistryObject fields, all registered through one
 * DeferredRegister under the "quavovia" namespace. Each item is built by a supplier that Forge
 * calls only when the item registry event fires. Block items read their block from ModBlocks, and
 * spawn eggs pass ModEntities' entries to ForgeSpawnEggItem, so both rely on those registries
 * being filled by the time the item is built or used. Demon Outfit pieces are generated in a loop,
 * four per outfit, and kept in a nested enum map that outfit() reads. Static fields initialize
 * from top to bottom, so ITEMS must stay declared before every field that registers through it.
 */
package com.quavovia.registry;

import com.quavovia.item.BiwaItem;
import com.quavovia.item.ClothingItem;
import com.quavovia.item.DemonArmorItem;
import com.quavovia.item.DemonOutfit;
import com.quavovia.item.DemonOutfitItem;
import com.quavovia.item.DemonWeaponItem;
import com.quavovia.item.DomaFanItem;
import com.quavovia.item.FullMealItem;
import com.quavovia.item.GourdItem;
import com.quavovia.item.HaoriUniformItem;
import com.quavovia.item.HumanBloodItem;
import com.quavovia.item.ModArmorMaterials;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.item.RecoveryPotionItem;
import com.quavovia.item.StatResetSerumItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** All mod items. */
public final class ModItems {
    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private ModItems() {}
    /**
     * Every field below adds a named supplier to this one register, and each name becomes
     * quavovia:<name>. A supplier only runs once this register is attached to the mod event bus
     * and item registration happens. Nothing may call get() on these RegistryObjects while the
     * class is loading, because they stay empty until then. A name used twice in this register is
     * rejected.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "quavovia");

    // Ores / blocks-as-items
    public static final RegistryObject<Item> SCARLET_IRON_ORE = ITEMS.register("scarlet_iron_ore", () -> new BlockItem(ModBlocks.SCARLET_IRON_ORE.get(), new Item.Properties()));
    /**
     * The block is fetched with ModBlocks.SCARLET_ORE.get() inside the supplier, not at field
     * initialization. Blocks are registered before items, while the block's RegistryObject is
     * still empty when this class loads.
     */
    public static final RegistryObject<Item> SCARLET_ORE = ITEMS.register("scarlet_ore", () -> new BlockItem(ModBlocks.SCARLET_ORE.get(), new Item.Properties()));
    /**
     * Raw scarlet iron and the ingot are plain Items with default properties; they differ only by
     * registry name.
     */
    public static final RegistryObject<Item> RAW_SCARLET_IRON = ITEMS.register("raw_scarlet_iron", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SCARLET_IRON_INGOT = ITEMS.register("scarlet_iron_ingot", () -> new Item(new Item.Properties()));
    /**
     * Rarity.UNCOMMON, passed through m_41497_, is the only property the crystal sets beyond the
     * defaults.
     */
    public static final RegistryObject<Item> SCARLET_CRYSTAL = ITEMS.register("scarlet_crystal", () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    // Weapons
    public static final RegistryObject<Item> NICHIRIN_SWORD = ITEMS.register("nichirin_sword", () -> new NichirinSwordItem(new Item.Properties().m_41503_(2000).m_41497_(Rarity.RARE)));

    // Decorative
    public static final RegistryObject<Item> WISTERIA = ITEMS.register("wisteria", () -> new BlockItem(ModBlocks.WISTERIA.get(), new Item.Properties()));

    // Slayer uniform armor
    public static final RegistryObject<Item> UNIFORM_TOP = ITEMS.register("uniform_top", () -> new ClothingItem(ModArmorMaterials.SLAYER_UNIFORM, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    /**
     * The three slayer uniform pieces share ModArmorMaterials.SLAYER_UNIFORM and differ only in
     * ArmorItem.Type, which decides the armor slot each ClothingItem occupies.
     */
    public static final RegistryObject<Item> UNIFORM_PANTS = ITEMS.register("uniform_pants", () -> new ClothingItem(ModArmorMaterials.SLAYER_UNIFORM, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> UNIFORM_BOOTS = ITEMS.register("uniform_boots", () -> new ClothingItem(ModArmorMaterials.SLAYER_UNIFORM, ArmorItem.Type.BOOTS, new Item.Properties()));
    /**
     * The haori is a plain Item with no behavior of its own. The worn version is the separate
     * HaoriUniformItem registered next, so the two are distinct items with distinct names.
     */
    public static final RegistryObject<Item> HAORI = ITEMS.register("haori", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> HAORI_UNIFORM_TOP = ITEMS.register("haori_uniform_top",
            () -> new com.quavovia.item.HaoriUniformItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    // Meals
    public static final RegistryObject<Item> BENTO = ITEMS.register("bento", () -> new com.quavovia.item.FullMealItem(new Item.Properties(), false));
    /**
     * BENTO and UDON share the FullMealItem class and differ only in its boolean argument: false
     * for bento, true here. What that flag changes is decided inside FullMealItem.
     */
    public static final RegistryObject<Item> UDON = ITEMS.register("udon", () -> new com.quavovia.item.FullMealItem(new Item.Properties(), true));
    /**
     * Like the ores, these block items read their block from ModBlocks only when the supplier
     * runs, after block registration.
     */
    public static final RegistryObject<Item> TAILORING_TABLE = ITEMS.register("tailoring_table", () -> new BlockItem(ModBlocks.TAILORING_TABLE.get(), new Item.Properties()));
    public static final RegistryObject<Item> DEMON_FORGE = ITEMS.register("demon_forge", () -> new BlockItem(ModBlocks.DEMON_FORGE.get(), new Item.Properties()));

    // Demon weapons
    public static final RegistryObject<Item> DEMON_CLAWS = ITEMS.register("demon_claws", () -> new DemonWeaponItem(3, -1.6f, new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /**
     * Each DemonWeaponItem gets its own int and float ahead of the properties, so tuning one
     * weapon means editing only its own line. The rarity is set separately through m_41497_ and is
     * not derived from those numbers.
     */
    public static final RegistryObject<Item> BLOOD_SICKLE = ITEMS.register("blood_sickle", () -> new DemonWeaponItem(5, -2.2f, new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> BONE_CLEAVER = ITEMS.register("bone_cleaver", () -> new DemonWeaponItem(8, -3.0f, new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> KAIGAKU_SWORD = ITEMS.register("kaigaku_sword", () -> new DemonWeaponItem(7, -2.4f, new Item.Properties().m_41497_(Rarity.EPIC)));
    /**
     * The Doma fans use their own DomaFanItem class and take no int and float pair, unlike the
     * DemonWeaponItem entries around them.
     */
    public static final RegistryObject<Item> DOMA_FANS = ITEMS.register("doma_fans", () -> new com.quavovia.item.DomaFanItem(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> KOKUSHIBO_SWORD = ITEMS.register("kokushibo_sword", () -> new DemonWeaponItem(9, -2.6f, new Item.Properties().m_41497_(Rarity.EPIC)));

    // Demon armor
    public static final RegistryObject<Item> DEMON_HELMET = ITEMS.register("demon_helmet", () -> new DemonArmorItem(ArmorItem.Type.HELMET, new Item.Properties()));
    /**
     * The four demon armor pieces share DemonArmorItem and pass only an ArmorItem.Type and
     * properties. No material is passed here, so any choice of material happens inside
     * DemonArmorItem.
     */
    public static final RegistryObject<Item> DEMON_CHESTPLATE = ITEMS.register("demon_chestplate", () -> new DemonArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final RegistryObject<Item> DEMON_LEGGINGS = ITEMS.register("demon_leggings", () -> new DemonArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> DEMON_BOOTS = ITEMS.register("demon_boots", () -> new DemonArmorItem(ArmorItem.Type.BOOTS, new Item.Properties()));

    // Biwa
    public static final RegistryObject<Item> BIWA = ITEMS.register("biwa", () -> new com.quavovia.item.BiwaItem(new Item.Properties()));

    // Misc
    public static final RegistryObject<Item> RECOVERY_POTION = ITEMS.register("recovery_potion", () -> new RecoveryPotionItem(new Item.Properties().m_41487_(16)));

    // Blood vials
    public static final RegistryObject<Item> HUMAN_BLOOD = ITEMS.register("human_blood",
            () -> new HumanBloodItem(new Item.Properties().m_41487_(16), 0.35f, false));
    /**
     * Both blood vials use HumanBloodItem with the same m_41487_(16) call. The rich vial adds
     * Rarity.RARE and passes 0.8f and true where the plain vial passes 0.35f and false. Any
     * difference in behavior comes only from those two arguments.
     */
    public static final RegistryObject<Item> RICH_BLOOD = ITEMS.register("rich_blood",
            () -> new HumanBloodItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE), 0.8f, true));
    /**
     * Unlike the other consumables here, which call m_41487_ with 16, the serum calls it with 1,
     * and it carries Rarity.EPIC.
     */
    public static final RegistryObject<Item> STAT_RESET_SERUM = ITEMS.register("stat_reset_serum", () -> new StatResetSerumItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    /**
     * A block item like the others, except that it also sets Rarity.RARE on its properties.
     */
    public static final RegistryObject<Item> SELECTION_ALTAR = ITEMS.register("selection_altar",
            () -> new BlockItem(ModBlocks.SELECTION_ALTAR.get(), new Item.Properties().m_41497_(Rarity.RARE)));

    /**
     * ForgeSpawnEggItem takes a supplier of the entity type, so ModEntities.SMITH is resolved only
     * when the egg needs the type, after entity registration. The two ints are the egg's
     * background and highlight colors in 0xRRGGBB form.
     */
    public static final RegistryObject<Item> SMITH_SPAWN_EGG =
            ITEMS.register("smith_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SMITH, 0x5A4632, 0xC9A227, new Item.Properties()));
    public static final RegistryObject<Item> UBUYASHIKI_SPAWN_EGG =
            ITEMS.register("ubuyashiki_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.UBUYASHIKI, 0x1C1430, 0x9C7AC8, new Item.Properties()));
    public static final RegistryObject<Item> UROKODAKI_SPAWN_EGG =
            ITEMS.register("urokodaki_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.UROKODAKI, 0x2D5DA8, 0xC8302E, new Item.Properties()));
    public static final RegistryObject<Item> JIGORO_SPAWN_EGG =
            ITEMS.register("jigoro_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.JIGORO, 0xE8C040, 0x6A4A2A, new Item.Properties()));
    public static final RegistryObject<Item> NURSE_SPAWN_EGG =
            ITEMS.register("nurse_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.NURSE, 0xF2F2F2, 0xE88FB8, new Item.Properties()));
    /**
     * The gourd sits among the spawn eggs but is an ordinary GourdItem. Like the other
     * consumables, it calls m_41487_ with 16.
     */
    public static final RegistryObject<Item> GOURD = ITEMS.register("gourd", () -> new GourdItem(new Item.Properties().m_41487_(16)));
    /**
     * A vanilla iron sword with modifiers. Damage is 2 plus the iron tier's bonus of 2, giving a
     * modifier of 4, which is 5 with the player's base of 1. Attack speed is the base of 4.0 plus
     * -2.2, giving 1.8.
     */
    public static final RegistryObject<Item> SICKLE = ITEMS.register("sickle", () -> new SwordItem(Tiers.IRON, 2, -2.2f, new Item.Properties()));
    /**
     * The female, rookie and breather slayer eggs share background 0x1E2029, so only their
     * highlight colors tell them apart.
     */
    public static final RegistryObject<Item> SLAYER_FEMALE_SPAWN_EGG =
            ITEMS.register("slayer_female_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SLAYER_FEMALE, 0x1E2029, 0xF2A7C3, new Item.Properties()));
    /**
     * The thug egg uses the same background color as the smith egg, 0x5A4632, and differs only in
     * its highlight.
     */
    public static final RegistryObject<Item> THUG_SPAWN_EGG =
            ITEMS.register("thug_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.THUG, 0x5A4632, 0xC9B28A, new Item.Properties()));
    public static final RegistryObject<Item> SAMURAI_SPAWN_EGG =
            ITEMS.register("samurai_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SAMURAI, 0x26303F, 0xB8B8C8, new Item.Properties()));
    public static final RegistryObject<Item> SLAYER_ROOKIE_SPAWN_EGG =
            ITEMS.register("slayer_rookie_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SLAYER_ROOKIE, 0x1E2029, 0xECE9DF, new Item.Properties()));
    public static final RegistryObject<Item> SLAYER_BREATHER_SPAWN_EGG =
            ITEMS.register("slayer_breather_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SLAYER_BREATHER, 0x1E2029, 0xB58A3C, new Item.Properties()));
    public static final RegistryObject<Item> SLAYER_VETERAN_SPAWN_EGG =
            ITEMS.register("slayer_veteran_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SLAYER_VETERAN, 0x1F2C4C, 0xE8EEF5, new Item.Properties()));
    public static final RegistryObject<Item> NAKIME_SPAWN_EGG =
            ITEMS.register("nakime_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.NAKIME, 0x2E1B3A, 0xF1DCCB, new Item.Properties()));
    public static final RegistryObject<Item> KAMANUE_SPAWN_EGG =
            ITEMS.register("kamanue_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.KAMANUE, 0x2F4A35, 0xC9C4B8, new Item.Properties()));
    public static final RegistryObject<Item> RUI_SPAWN_EGG =
            ITEMS.register("rui_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.RUI, 0xEDEAE4, 0xB3182B, new Item.Properties()));
    public static final RegistryObject<Item> MUKAGO_SPAWN_EGG =
            ITEMS.register("mukago_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.MUKAGO, 0x6A2E5E, 0xE9D3C2, new Item.Properties()));
    public static final RegistryObject<Item> WAKURABA_SPAWN_EGG =
            ITEMS.register("wakuraba_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.WAKURABA, 0x56606B, 0xB8A88A, new Item.Properties()));
    public static final RegistryObject<Item> ROKURO_SPAWN_EGG =
            ITEMS.register("rokuro_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.ROKURO, 0x3A2A22, 0x8A6A55, new Item.Properties()));
    public static final RegistryObject<Item> ENMU_SPAWN_EGG =
            ITEMS.register("enmu_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.ENMU, 0x1F2633, 0x6A3A7E, new Item.Properties()));
    public static final RegistryObject<Item> DAKI_SPAWN_EGG =
            ITEMS.register("daki_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.DAKI, 0x1E1E1E, 0xE25A8A, new Item.Properties()));
    public static final RegistryObject<Item> GYUTARO_SPAWN_EGG =
            ITEMS.register("gyutaro_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.GYUTARO, 0x5E6E4A, 0xB01020, new Item.Properties()));
    public static final RegistryObject<Item> GYOKKO_SPAWN_EGG =
            ITEMS.register("gyokko_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.GYOKKO, 0xECEFF4, 0x2E5FB8, new Item.Properties()));
    public static final RegistryObject<Item> HANTENGU_SPAWN_EGG =
            ITEMS.register("hantengu_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.HANTENGU, 0xB8B0A0, 0xE8C040, new Item.Properties()));
    public static final RegistryObject<Item> AKAZA_SPAWN_EGG =
            ITEMS.register("akaza_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.AKAZA, 0xF2D6CC, 0x2A3E9A, new Item.Properties()));
    public static final RegistryObject<Item> DOMA_SPAWN_EGG =
            ITEMS.register("doma_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.DOMA, 0xF2EDE4, 0xE8C040, new Item.Properties()));
    public static final RegistryObject<Item> MUZAN_SPAWN_EGG =
            ITEMS.register("muzan_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.MUZAN, 0x151515, 0xB3182B, new Item.Properties()));
    public static final RegistryObject<Item> KOKUSHIBO_SPAWN_EGG =
            ITEMS.register("kokushibo_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.KOKUSHIBO, 0x5A2A6E, 0xE8C040, new Item.Properties()));
    public static final RegistryObject<Item> KAIGAKU_SPAWN_EGG =
            ITEMS.register("kaigaku_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.KAIGAKU, 0x2A1A30, 0x9A40FF, new Item.Properties()));
    public static final RegistryObject<Item> HAIRO_SPAWN_EGG =
            ITEMS.register("hairo_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.HAIRO, 0x1A1A22, 0x6A6A80, new Item.Properties()));
    public static final RegistryObject<Item> SLASHER_SPAWN_EGG =
            ITEMS.register("slasher_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SLASHER, 0x303040, 0xE0E8FF, new Item.Properties()));
    public static final RegistryObject<Item> KYOGAI_SPAWN_EGG =
            ITEMS.register("kyogai_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.KYOGAI, 0x5A3A20, 0xC08040, new Item.Properties()));
    public static final RegistryObject<Item> SPIDER_MOTHER_SPAWN_EGG =
            ITEMS.register("spider_mother_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SPIDER_MOTHER, 0xE8E8F0, 0x8A6AA0, new Item.Properties()));
    public static final RegistryObject<Item> SPIDER_FATHER_SPAWN_EGG =
            ITEMS.register("spider_father_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SPIDER_FATHER, 0x4A3A30, 0xE8E8F0, new Item.Properties()));
    public static final RegistryObject<Item> SPIDER_SON_SPAWN_EGG =
            ITEMS.register("spider_son_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SPIDER_SON, 0x6A5A40, 0x9AE040, new Item.Properties()));
    public static final RegistryObject<Item> SPIDER_SISTER_SPAWN_EGG =
            ITEMS.register("spider_sister_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SPIDER_SISTER, 0xF0F0F0, 0xC04060, new Item.Properties()));
    public static final RegistryObject<Item> SUSAMARU_SPAWN_EGG =
            ITEMS.register("susamaru_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SUSAMARU, 0x2A2420, 0xE88A30, new Item.Properties()));
    public static final RegistryObject<Item> YAHABA_SPAWN_EGG =
            ITEMS.register("yahaba_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.YAHABA, 0x2E5A30, 0xE03040, new Item.Properties()));
    public static final RegistryObject<Item> HAND_DEMON_SPAWN_EGG =
            ITEMS.register("hand_demon_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.HAND_DEMON, 0x6E7A5A, 0x2A3020, new Item.Properties()));
    /**
     * The two Tanjiro eggs share background 0x2A5A40 and differ only in highlight color.
     */
    public static final RegistryObject<Item> TANJIRO_WATER_SPAWN_EGG =
            ITEMS.register("tanjiro_water_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.TANJIRO_WATER, 0x2A5A40, 0x3A8AD0, new Item.Properties()));
    public static final RegistryObject<Item> TANJIRO_SUN_SPAWN_EGG =
            ITEMS.register("tanjiro_sun_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.TANJIRO_SUN, 0x2A5A40, 0xE85020, new Item.Properties()));
    /**
     * The two Zenitsu eggs share background 0xF0C030 and differ only in highlight color.
     */
    public static final RegistryObject<Item> ZENITSU_SPAWN_EGG =
            ITEMS.register("zenitsu_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.ZENITSU, 0xF0C030, 0xF0A030, new Item.Properties()));
    public static final RegistryObject<Item> ZENITSU_GOD_SPAWN_EGG =
            ITEMS.register("zenitsu_god_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.ZENITSU_GOD, 0xF0C030, 0xE04020, new Item.Properties()));
    public static final RegistryObject<Item> INOSUKE_SPAWN_EGG =
            ITEMS.register("inosuke_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.INOSUKE, 0x5A4030, 0x3050A0, new Item.Properties()));
    public static final RegistryObject<Item> KANAO_SPAWN_EGG =
            ITEMS.register("kanao_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.KANAO, 0x2A2030, 0xE890B0, new Item.Properties()));
    public static final RegistryObject<Item> GIYU_SPAWN_EGG =
            ITEMS.register("giyu_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.GIYU, 0x8A2030, 0x2A4AA0, new Item.Properties()));
    /**
     * The Rengoku egg uses exactly the same color pair as ZENITSU_GOD_SPAWN_EGG, so the two eggs
     * differ in name but not in color.
     */
    public static final RegistryObject<Item> RENGOKU_SPAWN_EGG =
            ITEMS.register("rengoku_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.RENGOKU, 0xF0C030, 0xE04020, new Item.Properties()));
    public static final RegistryObject<Item> MITSURI_SPAWN_EGG =
            ITEMS.register("mitsuri_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.MITSURI, 0xF090B0, 0x80C060, new Item.Properties()));
    public static final RegistryObject<Item> SHINOBU_SPAWN_EGG =
            ITEMS.register("shinobu_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SHINOBU, 0x302040, 0xB090E0, new Item.Properties()));
    public static final RegistryObject<Item> OBANAI_SPAWN_EGG =
            ITEMS.register("obanai_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.OBANAI, 0x202030, 0xE0E0E0, new Item.Properties()));
    public static final RegistryObject<Item> TENGEN_SPAWN_EGG =
            ITEMS.register("tengen_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.TENGEN, 0xE0E0E0, 0x3050A0, new Item.Properties()));
    public static final RegistryObject<Item> MUICHIRO_SPAWN_EGG =
            ITEMS.register("muichiro_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.MUICHIRO, 0x202030, 0x60C0C0, new Item.Properties()));
    public static final RegistryObject<Item> GYOMEI_SPAWN_EGG =
            ITEMS.register("gyomei_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.GYOMEI, 0x6A5040, 0x40A060, new Item.Properties()));
    public static final RegistryObject<Item> SANEMI_SPAWN_EGG =
            ITEMS.register("sanemi_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SANEMI, 0xF0F0F0, 0x40A050, new Item.Properties()));
    public static final RegistryObject<Item> NEZUKO_SPAWN_EGG =
            ITEMS.register("nezuko_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.NEZUKO, 0xF0B0C0, 0x3A2A2A, new Item.Properties()));
    /**
     * The generic demon egg is the last fixed item; the outfit items below are registered after
     * it, during the same class initialization.
     */
    public static final RegistryObject<Item> DEMON_SPAWN_EGG =
            ITEMS.register("demon_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.DEMON, 0x3B2A2A, 0xB3182B, new Item.Properties()));

    // Demon Outfit pieces, keyed by outfit and then by armor slot.
    public static final Map<DemonOutfit, Map<EquipmentSlot, RegistryObject<Item>>> OUTFITS = registerOutfits();

    /**
     * Runs from the OUTFITS initializer, so it executes during static initialization after ITEMS
     * and every field above it. If OUTFITS were declared above ITEMS, this method would read ITEMS
     * while it is still null. Registration and map building happen in the same pass, so the map
     * and the register always hold the same RegistryObjects.
     */
    private static Map<DemonOutfit, Map<EquipmentSlot, RegistryObject<Item>>> registerOutfits() {
        // EnumMap keeps outfits in declaration order and rejects null keys. Every DemonOutfit
        // constant gets an entry, so OUTFITS.get(o) finds a map for any non-null outfit.
        EnumMap<DemonOutfit, Map<EquipmentSlot, RegistryObject<Item>>> out = new EnumMap<>(DemonOutfit.class);
        for (DemonOutfit o : DemonOutfit.values()) {
            // One slot map per outfit. Only the four armor slots are filled, so outfit() called
            // with any other slot finds no entry, and its chained get() throws
            // NullPointerException.
            EnumMap<EquipmentSlot, RegistryObject<Item>> m = new EnumMap<>(EquipmentSlot.class);
            // A fixed array of four types is used rather than ArmorItem.Type.values(), so each
            // outfit gets exactly a helmet, chestplate, leggings and boots.
            for (ArmorItem.Type t : new ArmorItem.Type[]{ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS}) {
                // t.m_266308_() is both the map key and the argument to o.itemId, so the registry
                // name and the lookup slot always agree. The lambda captures this iteration's o
                // and t, so each supplier builds its own piece. For example, three outfits give
                // twelve registrations, and itemId must return a distinct name for each, because
                // the register rejects repeats.
                m.put(t.m_266308_(), ITEMS.register(o.itemId(t.m_266308_()), () -> new DemonOutfitItem(o, t, new Item.Properties())));
            }
            // The slot map is stored only after all four of its pieces have been registered.
            out.put(o, m);
        }
        // This map becomes OUTFITS. Its RegistryObjects stay empty until item registration, so
        // outfit() only works after that event.
        return out;
    }

    /** The Demon Outfit item of the given outfit for an armor slot. */
    public static Item outfit(DemonOutfit o, EquipmentSlot slot) { return OUTFITS.get(o).get(slot).get(); }

}
